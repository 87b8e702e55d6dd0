/*
 * Describes one brand change: its id, a DatabaseAction of INSERT, UPDATE or DELETE, its name, and
 * a list of BrandResponse entries read from the key guide.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandUpdateResponse {
    /**
     * Boxed Long, so a missing id_brand stays null instead of defaulting to 0.
     */
    @SerializedName("id_brand")
    private Long id_brand;

    @SerializedName("action")
    private DatabaseAction action;

    @SerializedName("name")
    private String name;

    @SerializedName("guide")
    private List<BrandResponse> guides;

    public Long getId_brand() {
        return id_brand;
    }

    public DatabaseAction getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public List<BrandResponse> getGuides() {
        return guides;
    }

    @Override
    public String toString() {
        return "BrandUpdateResponse{" +
                "id_brand=" + id_brand +
                ", action=" + action +
                ", name='" + name + '\'' +
                ", guides=" + guides +
                '}';
    }
}
