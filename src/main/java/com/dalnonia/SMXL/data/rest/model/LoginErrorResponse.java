/*
 * Login failure variant of LoginResponse. Each predicate compares msg to one exact English
 * message, so a different wording or case makes all three false, and a missing msg throws.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class LoginErrorResponse implements LoginResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("code")
    private String code;

    public Boolean isWrongPassword() {
        return msg.equals("Wrong Password") ? true : false;
    }

    public Boolean isWrongEmail() {
        return msg.equals("Wrong Email") ? true : false;
    }
    public Boolean isInvalidEmail() {
        return msg.equals("Email invalid") ? true : false;
    }
}
