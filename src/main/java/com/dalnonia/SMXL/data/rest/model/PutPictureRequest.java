package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Picture upload body: the encoded picture and its format.
 */
public class PutPictureRequest {
    @SerializedName("picture")
    private String picture;
    @SerializedName("format")
    private String format;

    public PutPictureRequest(String picture, String format) {
        this.picture = picture;
        this.format = format;
    }
}
