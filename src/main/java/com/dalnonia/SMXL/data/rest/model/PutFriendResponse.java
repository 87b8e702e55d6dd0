/*
 * Decodes a friend request reply whose response text both checks compare exactly. A missing
 * response makes either check throw NullPointerException.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class PutFriendResponse {


    @SerializedName("response")
    private String response;


    public String getResponse() {
        return response;
    }

    public boolean isSended() {
        return response.equals("sended");
    }

    public boolean isAlreadySended() {

        return response.equals("already sended");
    }
}
