/*
 * One purchase-history entry, built with the empty constructor and then filled field by field
 * through its setters.
 */
package com.obverix.dotit.carthageland.models;

/**
 * One entry of the client's purchase history.
 */
public class Historique {

    private String id_historique;
    private String creationDate;
    /**
     * The amount is kept as text, and nothing here parses it as a number.
     */
    private String montant;

    public Historique() {
    }

    public String getId_historique() {
        return id_historique;
    }

    public void setId_historique(String id_historique) {
        this.id_historique = id_historique;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getMontant() {
        return montant;
    }

    public void setMontant(String montant) {
        this.montant = montant;
    }
}
