/*
 * Body for adding a wishlist entry with an id and a picture string; Gson's defaults omit a null
 * picture.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class WishlistPostRequest {

    @SerializedName("id")
    private int id;

    @SerializedName("picture")
    private String picture;


    public WishlistPostRequest(int id, String picture) {
        this.id = id;
        this.picture = picture;
    }

}
