/*
 * A shop product whose code, name, price, webPath and filename are text, with two integer point
 * figures beside them; only getters exist.
 */
package com.obverix.dotit.carthageland.models;

/**
 * A product of the park shop, bought with fidelity points.
 */
public class Product {

    private String code;
    private String name;
    private String price;
    /**
     * This is an int, while price stays a String.
     */
    private int fidPointsEstimation;
    private int fidelityPriceNbr;
    private String webPath;
    private String filename;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getFidPointsEstimation() {
        return fidPointsEstimation;
    }

    public int getFidelityPriceNbr() {
        return fidelityPriceNbr;
    }

    public String getWebPath() {
        return webPath;
    }

    public String getFilename() {
        return filename;
    }
}
