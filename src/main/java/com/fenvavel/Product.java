/*
 * Holds one promoted app's details and its Banner list; there are only getters, so each field
 * stays at its default, 0 or null, until something outside this class sets it.
 */
package com.fenvavel;

import java.util.List;

/**
 * A promoted app as the cross promo server lists it.
 */
public class Product {
    private int id;
    private String name;
    private String bundleId;
    private String ref;
    private String minOsVersion;
    private int platformId;
    private List<Banner> banners;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getRef() {
        return ref;
    }

    public String getMinOsVersion() {
        return minOsVersion;
    }

    public int getPlatformId() {
        return platformId;
    }

    public List<Banner> getBanners() {
        return banners;
    }
}
