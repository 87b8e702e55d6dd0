package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Upload reply, holding the URL the picture is served from.
 */
public class PutPictureResponse {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
