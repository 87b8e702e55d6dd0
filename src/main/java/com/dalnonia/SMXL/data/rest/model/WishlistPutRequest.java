/*
 * Body for updating a wishlist entry by quick size number, with an optional picture.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class WishlistPutRequest {

    @SerializedName("quicksize")
    private int quicksize;

    @SerializedName("picture")
    private String picture;



    /**
     * Delegates with a null picture, which Gson's default settings leave out of the JSON.
     */
    public WishlistPutRequest(int quicksize) {
        this(quicksize, null);
    }

    public WishlistPutRequest(int quicksize, String picture) {
        this.quicksize = quicksize;
        this.picture = picture;
    }
}
