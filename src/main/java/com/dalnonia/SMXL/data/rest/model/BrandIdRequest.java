/*
 * Request body that sends a brand id and a second string, both as strings; the second one goes out
 * under the JSON key new.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class BrandIdRequest {
     @SerializedName("brand")
     private String brandId;
     @SerializedName("new")
     private String uid;

    public String getBrandId() {
        return brandId;
    }

    public BrandIdRequest(String brandId, String uid) {
        this.brandId = brandId;
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Both values are quoted, so a null field prints as 'null', e.g.
        // BrandIdRequest{brandId='4', uid='null'}.
        return "BrandIdRequest{" +
                "brandId='" + brandId + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
