/*
 * Request body carrying a uid string and the email address for a password reset.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest {
    @SerializedName("uid")
    private String uid;
    @SerializedName("email")
    private String email;

    public ForgotPasswordRequest(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }
}
