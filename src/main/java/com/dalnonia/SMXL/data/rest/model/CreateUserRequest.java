/*
 * Builds the sign-up body for a new user. Profile fields, birthday, garments and height go in
 * through the constructor, while the Facebook id and the avatar are optional setters applied
 * afterwards.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CreateUserRequest {
    @SerializedName("gender")
    int gender;
    @SerializedName("lastname")
    String lastname;
    @SerializedName("firstname")
    String firstname;
    @SerializedName("email")
    String email;
    @SerializedName("password")
    String password;
    @SerializedName("id_facebook")
    String idFacebook;
    @SerializedName("birthday")
    Date birthday;
    @SerializedName("garments")
    GarmentRequest[] garments;
    @SerializedName("avatar")
    String avatar;
    /**
     * Boxed Double, so a null height can be passed and is then left out of the body.
     */
    @SerializedName("height")
    Double height;

    public CreateUserRequest(int gender, String lastname, String firstname, String email, String password, Date birthday, GarmentRequest[] garments, Double height) {
        this.gender = gender;
        this.lastname = lastname;
        this.firstname = firstname;
        this.email = email;
        this.password = password;
        this.birthday = birthday;
        this.garments = garments;
        this.height = height;
    }

    /**
     * Also overwrites password with the literal facebook, which replaces whatever password the
     * constructor stored; calling order therefore matters.
     */
    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
        this.password = "facebook";
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
