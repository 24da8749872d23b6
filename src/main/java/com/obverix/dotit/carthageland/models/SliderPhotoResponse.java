package com.obverix.dotit.carthageland.models;

import java.util.List;

/**
 * Reply of APIInterface.getSliders: the slides of both sites.
 */
public class SliderPhotoResponse {

    private List<SlidersListResponse> response;

    public List<SlidersListResponse> getResponse() {
        return response;
    }
}
