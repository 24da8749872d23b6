package com.obverix.dotit.carthageland.models;

/**
 * A product or gift of the promotions list. An empty prixPTS marks a product priced in dinars.
 */
public class Produit {

    private String nom_produit;
    private String designation;
    private String prixTND;
    private String prixPTS;

    public String getNom_produit() {
        return nom_produit;
    }

    public void setNom_produit(String nom_produit) {
        this.nom_produit = nom_produit;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getPrixTND() {
        return prixTND;
    }

    public void setPrixTND(String prixTND) {
        this.prixTND = prixTND;
    }

    public String getPrixPTS() {
        return prixPTS;
    }

    public void setPrixPTS(String prixPTS) {
        this.prixPTS = prixPTS;
    }
}
