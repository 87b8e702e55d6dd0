/*
 * Body pairing a quick size number with a date; the constructor's id argument is sent under the
 * quicksize key.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class QuickSizeRequest {

    @SerializedName("quicksize")
    private int quicksize;

    @SerializedName("date")
    private Date date;

    public QuickSizeRequest(int id, Date date) {
        quicksize = id;
        this.date = date;
    }
}
