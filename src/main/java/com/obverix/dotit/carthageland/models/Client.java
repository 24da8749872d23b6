/*
 * Holds the logged-in client's identity, contact details and card, all set at once by the
 * constructor. Only the client id has a getter here, and the tests read it back through
 * prefs().getUser() after logging in.
 */
package com.obverix.dotit.carthageland.models;

/**
 * The logged-in client, kept in preferences as JSON.
 */
public class Client {

    private String id_client;
    private String id_member;
    private String lastname;
    private String firstname;
    private String email;
    private String birthday;
    private String address;
    private String phone;
    private Carte carte;

    public Client(String id_client, String id_member, String lastname, String firstname, String email,
                  String birthday, String address, String phone, Carte carte) {
        this.id_client = id_client;
        this.id_member = id_member;
        this.lastname = lastname;
        this.firstname = firstname;
        this.email = email;
        this.birthday = birthday;
        this.address = address;
        this.phone = phone;
        this.carte = carte;
    }

    public String getId_client() {
        return id_client;
    }
}
