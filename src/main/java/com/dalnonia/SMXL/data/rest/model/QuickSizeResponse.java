package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One quick size history entry: the recommended quick size guide and the date it was made.
 */
public class QuickSizeResponse {
    @SerializedName("id_quicksize_guide")
    private int id;
    @SerializedName("date")
    private Date date;

    public int getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }
}
