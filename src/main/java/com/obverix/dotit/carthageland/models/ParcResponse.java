/*
 * Holds the list of parks that the park-list call returns, under response.
 */
package com.obverix.dotit.carthageland.models;

import java.util.List;

/**
 * Reply of APIInterface.getParcsList.
 */
public class ParcResponse {

    private List<Parc> response;

    public List<Parc> getResponse() {
        return response;
    }
}
