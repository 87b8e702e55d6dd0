package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body variant of GarmentPutResponse that carries only an id_quicksize_guide value, read back
 * through its getter.
 */
public class GarmentPutResponseBodyAlreadyAddedWithAnotherSize implements GarmentPutResponseBody {
    @SerializedName("id_quicksize_guide")
    private int idQuicksizeGuide;

    public int getIdQuicksizeGuide() {
        return idQuicksizeGuide;
    }
}
