/*
 * Friend request body whose constructor sets only acceptedAt, so Gson leaves out the null
 * sended_at and sends is_modifiable as 0.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PostFriendRequest {

    @SerializedName("accepted_at")
    private Date acceptedAt;

    @SerializedName("sended_at")
    private Date sendedAt;

    @SerializedName("is_modifiable")
    private int isModifiable;


    public PostFriendRequest(Date date) {
        acceptedAt = date;
    }

}
