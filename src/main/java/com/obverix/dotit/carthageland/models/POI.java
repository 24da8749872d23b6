package com.obverix.dotit.carthageland.models;

/**
 * A point of interest of a park (attraction, restaurant...).
 */
public class POI {

    private String name;
    private String description;
    private String filename;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFilename() {
        return filename;
    }
}
