/*
 * Request body holding one int, sent under the JSON key private and fixed by the constructor.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class ProfilePrivateRequest {

    @SerializedName("private")
    private int privateIndicator;

    public ProfilePrivateRequest(int privateIndicator) {
        this.privateIndicator = privateIndicator;
    }
}
