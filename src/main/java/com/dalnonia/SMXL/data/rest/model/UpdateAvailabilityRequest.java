package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UpdateAvailabilityRequest {
    /*
     user	Identifiant utilisateur.
    new	Nouvelle date de disponibilité.
    ua	Identifiant de l'application.
     */

    @SerializedName("user")
    private int user;

    @SerializedName("new")
    private Date newDate;

    @SerializedName("ua")
    private String ua;

    /**
     * All three arguments go into the body unchecked, and a null date or ua is passed on as is.
     */
    public UpdateAvailabilityRequest(int user, Date newDate, String ua) {
        this.user = user;
        this.newDate = newDate;
        this.ua = ua;
    }
}
