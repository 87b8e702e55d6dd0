/*
 * Request body carrying a single quick size guide id under the id_quicksize key.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class QuickSizeIdRequest {

    @SerializedName("id_quicksize")
    private String idQuicksize;

    public QuickSizeIdRequest(String id_quicksizeGuide) {
        idQuicksize = id_quicksizeGuide;
    }
}
