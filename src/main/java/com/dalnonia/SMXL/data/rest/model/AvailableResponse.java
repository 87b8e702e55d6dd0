/*
 * Reports availability by matching status exactly against "available"; a reply without status
 * throws NullPointerException.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class AvailableResponse {
    @SerializedName("status")
    private String status;

    public boolean isAvailable() {
        return status.equals("available");
    }
}
