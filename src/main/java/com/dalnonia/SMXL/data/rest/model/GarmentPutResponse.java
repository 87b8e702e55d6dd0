/*
 * Interprets a garment add reply by its status string; each predicate matches one distinct
 * literal, so at most one is true, and any other status makes all three false.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class GarmentPutResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("response")
    private GarmentPutResponseBody response;

    public boolean isSuccess() {
        return status.equals("success");
    }

    public boolean isOtherSizeAlreadyAdded() {
        return status.equals("other size already added");
    }

    public boolean isGarmentAlreadyAdded() {
        return status.equals("garment already added");
    }
}
