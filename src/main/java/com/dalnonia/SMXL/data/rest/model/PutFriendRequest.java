/*
 * Request body naming one user by id, sent under the id_user key.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class PutFriendRequest {

    @SerializedName("id_user")
    private  String iduser;

    public PutFriendRequest(String id_user) {
        iduser = id_user;
    }
}
