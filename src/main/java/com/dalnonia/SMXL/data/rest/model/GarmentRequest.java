/*
 * One garment entry in a user creation request: a quick size id and an optional picture, which the
 * single-argument constructor leaves null.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class GarmentRequest {
    @SerializedName("quicksize")
    private int quicksize;
    @SerializedName("picture")
    private String picture;


    public GarmentRequest(int quicksize) {
        this.quicksize = quicksize;
    }

    public GarmentRequest(int quicksize, String picture) {
        this.quicksize = quicksize;
        this.picture = picture;
    }

}
