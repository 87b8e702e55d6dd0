/*
 * Pairs a brand id, read from id_brand, with a brand name.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class IDNameResponse {
    @SerializedName("id_brand")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }


    @Override
    public String toString() {
        // Prints the int id inside quotes, e.g. IDNameResponse{id='3', name='x'}.
        return "IDNameResponse{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }
}
