/*
 * Request body carrying a user id together with the ua string, under the JSON keys user and ua.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class BaseUpdateRequest {
    @SerializedName("user")
    private int user;

    @SerializedName("ua")
    private String ua;

    public BaseUpdateRequest(int user, String ua) {
        this.user = user;
        this.ua = ua;
    }

}
