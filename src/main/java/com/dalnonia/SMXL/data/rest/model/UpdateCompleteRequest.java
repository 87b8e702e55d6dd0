package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class UpdateCompleteRequest {
   /*
    user	Identifiant utilisateur.
complete	Valeur du montant complet actualisé.
ua	Identifiant de l'application.
    */

    @SerializedName("user")
    private int user;

    @SerializedName("complete")
    private String complete;

    @SerializedName("ua")
    private String ua;

    /**
     * complete stays a string and is sent exactly as passed, with no number formatting applied
     * here.
     */
    public UpdateCompleteRequest(int user, String complete, String ua) {
        this.user = user;
        this.complete = complete;
        this.ua = ua;
    }
}
