package com.fenvavel;

import java.util.List;

/**
 * The products of the current campaign.
 */
public class Campaign {
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
