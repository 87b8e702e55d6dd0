/*
 * Pairs a string id with a date string, both taken as is from the JSON.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class IDDateResponse {
    @SerializedName("id")
    private String id;

    @SerializedName("date")
    private String date;

    /**
     * Returns only the id, so printing the object shows just the id, or null when it is absent.
     */
    @Override
    public String toString() {
        return id;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}
