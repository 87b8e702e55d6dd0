package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * A single id, a user id or a profile id depending on the call.
 */
public class IDResponse {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
