/*
 * Reply that names one brand id with its creation and update timestamps, which are kept as raw
 * strings and not parsed into dates.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class BaseBrandUpdateResponse {
    @SerializedName("id_brand")
    private int idBrand;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    public int getIdBrand() {
        return idBrand;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
