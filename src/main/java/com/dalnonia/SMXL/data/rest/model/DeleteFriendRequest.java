/*
 * Holds a creation date and the user and profile ids under the keys created_at, id_user and
 * id_profile.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DeleteFriendRequest {
    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("id_user")
    private int idUser;

    @SerializedName("id_profile")
    private int idProfile;
}
