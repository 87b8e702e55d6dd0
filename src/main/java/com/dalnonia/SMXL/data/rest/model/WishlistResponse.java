/*
 * Read-only wishlist entry decoded by Gson, linking a quick size guide and a profile with a
 * picture and a comment.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WishlistResponse {

    /**
     * Ids are primitive ints, so an absent key decodes as 0 rather than null.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("id_quicksize_guide")
    private int idQuicksizeGuide;

    @SerializedName("id_profile")
    private int idProfile;

    @SerializedName("picture")
    private String picture;

    @SerializedName("comment")
    private String comment;

    /**
     * Timestamps are parsed into Date by the Gson instance's date settings, unlike the string
     * timestamps in ProfileDetailResponse.
     */
    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;


    public int getId() {
        return id;
    }

    public int getIdQuicksizeGuide() {
        return idQuicksizeGuide;
    }

    public int getIdProfile() {
        return idProfile;
    }

    public String getPicture() {
        return picture;
    }

    public String getComment() {
        return comment;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
