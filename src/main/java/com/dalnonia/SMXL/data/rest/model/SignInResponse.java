/*
 * Decodes a sign-in reply made of a status string and a user id, which is 0 when absent. Both
 * checks compare the exact text and throw if signin is missing.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class SignInResponse {


    @SerializedName("signin")
    private String signin;

    @SerializedName("id_user")
    private int idUser;

    public int getIdUser() {
        return idUser;
    }


    public boolean isSuccess() {
        return signin.equals("success");
    }

    public boolean isUserAlreadySignIn() {
        return signin.equals("user already signin");
    }
}
