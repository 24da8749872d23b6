/*
 * Holds the parks, each with its points of interest, that the park photos call returns.
 */
package com.obverix.dotit.carthageland.models;

import java.util.List;

/**
 * Reply of APIInterface.getParcPhotos.
 */
public class ParcPhotoResponse {

    private List<Parc> response;

    public List<Parc> getResponse() {
        return response;
    }
}
