/*
 * A park with its code, name, description, image filename and list of points of interest. Only
 * getters exist, so no code here sets these fields.
 */
package com.obverix.dotit.carthageland.models;

import java.util.List;

/**
 * A park with its points of interest.
 */
public class Parc {

    private String code;
    private String name;
    private String description;
    private String filename;
    private List<POI> pois;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFilename() {
        return filename;
    }

    public List<POI> getPois() {
        return pois;
    }
}
