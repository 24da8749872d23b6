/*
 * Holds four card fields as strings, set once in the constructor, with no setters.
 */
package com.obverix.dotit.carthageland.models;

/**
 * The client's loyalty card, kept in preferences as JSON.
 */
public class Carte {

    private String num_carte;
    private String solde_points;
    private String type;
    private String id_client;

    public Carte(String num_carte, String solde_points, String type, String id_client) {
        this.num_carte = num_carte;
        this.solde_points = solde_points;
        this.type = type;
        this.id_client = id_client;
    }

    public String getNum_carte() {
        return num_carte;
    }

    /**
     * The points balance is returned as the stored string, not as a number.
     */
    public String getSolde_points() {
        return solde_points;
    }

    public String getType() {
        return type;
    }
}
