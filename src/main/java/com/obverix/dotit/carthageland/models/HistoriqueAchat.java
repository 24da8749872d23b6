/*
 * Extends Historique with an NbPointsConv value, held as a String and read or replaced only
 * through its getter and setter.
 */
package com.obverix.dotit.carthageland.models;

public class HistoriqueAchat extends Historique {

    private String NbPointsConv;

    public HistoriqueAchat() {
        super();
    }

    public String getNbPointsConv() {
        return NbPointsConv;
    }

    public void setNbPointsConv(String nbPointsConv) {
        NbPointsConv = nbPointsConv;
    }
}
