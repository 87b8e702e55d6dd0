/*
 * Groups the five reference lists that one reply returns together: garment types, garment sizes,
 * genders, brands and quick size entries, each read from its own app_ prefixed key. The getters
 * return the stored lists as they are, and a key absent from the JSON leaves its list null, so
 * callers must check for null before iterating.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseInitResponse {
    @SerializedName("app_garment")
    private List<GarmentTypeResponse> appGarment;
    @SerializedName("app_garment_size")
    private List<GarmentSizeResponse> appGarmentSize;
    @SerializedName("app_gender")
    private List<GenderResponse> appGender;
    @SerializedName("app_brand")
    private List<BrandResponse> appBrand;
    @SerializedName("app_quicksize")
    private List<QuickSizeGuideResponse> appQuicksize;

    // getters

    public List<GarmentTypeResponse> getAppGarment() {
        return appGarment;
    }

    public List<GarmentSizeResponse> getAppGarmentSize() {
        return appGarmentSize;
    }

    public List<GenderResponse> getAppGender() {
        return appGender;
    }

    public List<BrandResponse> getAppBrand() {
        return appBrand;
    }

    public List<QuickSizeGuideResponse> getAppQuicksize() {
        return appQuicksize;
    }
}
