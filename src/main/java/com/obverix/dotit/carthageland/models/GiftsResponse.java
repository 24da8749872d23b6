/*
 * Wraps the product list that the products call returns, under offerList.
 */
package com.obverix.dotit.carthageland.models;

import java.util.List;

/**
 * Reply of APIInterface.getProducts.
 */
public class GiftsResponse {

    private List<Product> offerList;

    public List<Product> getOfferList() {
        return offerList;
    }
}
