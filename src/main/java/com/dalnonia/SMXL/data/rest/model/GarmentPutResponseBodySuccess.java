/*
 * Body variant of GarmentPutResponse that describes the stored garment record: its id, profile id,
 * quick size guide id, picture and timestamps. The timestamps are parsed into Date objects,
 * whereas GarmentResponse keeps the same kinds of values as strings.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GarmentPutResponseBodySuccess implements GarmentPutResponseBody {
    @SerializedName("id_profile")
    private int idProfile;
    @SerializedName("id_quicksize_guide")
    private int idQuicksizeGuide;
    @SerializedName("picture")
    private String picture;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    public int getIdProfile() {
        return idProfile;
    }

    public int getIdQuicksizeGuide() {
        return idQuicksizeGuide;
    }

    public String getPicture() {
        return picture;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
