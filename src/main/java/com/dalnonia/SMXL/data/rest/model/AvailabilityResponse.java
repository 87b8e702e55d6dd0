/*
 * Holds an integer response code; zero, or an absent response field, reads as available.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class AvailabilityResponse {
    @SerializedName("response")
    private int response;

    public boolean isResponseAvailable() {
        return (response == 0);
    }
}
