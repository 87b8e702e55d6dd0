package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Facebook login failure variant that holds only a status string.
 */
public class LoginFacebookConnectionFailureResponse implements LoginFacebookResponse {
    @SerializedName("status")
    private String status;
}
