/*
 * Request body that changes a garment's quick size guide id, optionally together with a picture.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class GarmentModifyRequest {
    @SerializedName("id_quicksize_guide")
    private int idQuicksizeGuide;
    @SerializedName("picture")
    private String picture;

    public GarmentModifyRequest(int idQuicksizeGuide, String picture) {
        this.idQuicksizeGuide = idQuicksizeGuide;
        this.picture = picture;
    }

    /**
     * Leaves picture null, and Gson omits null fields by default, so only the guide id is sent.
     */
    public GarmentModifyRequest(int idQuicksizeGuide) {
        this.idQuicksizeGuide = idQuicksizeGuide;
    }
}
