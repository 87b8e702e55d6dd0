/*
 * Describes one friend entry: the other user's id, names and avatar, the request and acceptance
 * dates, and two integer flags. isARequestSendedbyMe is derived only from whether sended_at was
 * filled in.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FriendResponse {
    @SerializedName("id_user")
    private int idUser;

    @SerializedName("sended_at")
    private Date sendedAt;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("accepted_at")
    private Date acceptedAt;

    /**
     * Integer flag from is_modifiable, returned as it is and not converted to a boolean.
     */
    @SerializedName("is_modifiable")
    private int isModifiable;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Integer read from the key private; that word is a Java keyword, so the field needs a
     * different name.
     */
    @SerializedName("private")
    private int mensurationsPrivate;

    public int getIdUser() {
        return idUser;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getSendedAt() {
        return sendedAt;
    }

    public Date getAcceptedAt() {
        return acceptedAt;
    }

    public int getIsModifiable() {
        return isModifiable;
    }

    public String getLastname() {
        return lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMensurationsPrivate() {
        return mensurationsPrivate;
    }

    /**
     * True exactly when sended_at was present and non-null; the date itself is not examined.
     */
    public boolean isARequestSendedbyMe() {
        return sendedAt!=null;
    }
}
