/*
 * Request body carrying a single ua string under the JSON key ua.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class BaseInitRequest {
    @SerializedName("ua")
    private String ua;

    public BaseInitRequest(String ua) {
        this.ua = ua;
    }
}
