/*
 * Wraps a single time value that Gson decodes from the time key into a Date.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TimeResponse {

    @SerializedName("time")
    private Date time;


    public Date getTime() {
        return time;
    }
}
