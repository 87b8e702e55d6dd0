/*
 * Request body that adds a garment by quick size id for a user at a given date; the constructor
 * takes quicksize before date, and idUser goes out under a camelCase key.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GarmentAddRequestWithQS {
    @SerializedName("idUser")
    private int idUser;
    @SerializedName("date")
    private Date date;
    @SerializedName("quicksize")
    private int quicksize;

    public GarmentAddRequestWithQS(int idUser, int quicksize, Date date) {
        this.idUser = idUser;
        this.quicksize = quicksize;
        this.date = date;
    }
}
