/*
 * Holds a brand's int id and name, with an optional logo and web link. The shorter constructors
 * leave the logo and the link null. Items sort by brand name.
 */
package com.dalnonia.SMXL.model;

import android.support.annotation.NonNull;

public class BrandSelectionItem implements Comparable<BrandSelectionItem> {
    private String webLink;

    public String getWebLink() {
        return webLink;
    }

    public BrandSelectionItem(int id, String brand, String logo, String webLink) {
        this.id = id;
        this.brand = brand;
        this.logo = logo;
        this.webLink = webLink;
    }

    public BrandSelectionItem(int id, String brand, String logo) {
        this.id = id;
        this.brand = brand;
        this.logo = logo;
    }

    public BrandSelectionItem(int id, String brand) {
        this.id = id;
        this.brand = brand;
    }

    private int id;

    public int getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    private String brand;
    private String logo;

    public String getLogo() {
        return logo;
    }

    /**
     * Uses case-sensitive natural String order on brand, so "adidas" sorts after "Zara". A null
     * brand on this item throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull BrandSelectionItem o) {
        return brand.compareTo(o.getBrand());
    }
}
