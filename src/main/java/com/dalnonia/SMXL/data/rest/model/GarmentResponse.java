/*
 * Describes one garment owned by a profile: its id, quick size guide id, profile id, picture and
 * timestamp strings. The getters return the fields unchanged, and toString prints them all with
 * the string values quoted.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class GarmentResponse {
    @SerializedName("id")
    int id;
    /**
     * Read from id_quicksize_guide; the Java name drops the guide suffix.
     */
    @SerializedName("id_quicksize_guide")
    int idQuicksize;
    @SerializedName("id_profile")
    int idProfile;
    @SerializedName("picture")
    String picture;
    /**
     * Timestamps stay raw strings, so any date parsing happens in the caller.
     */
    @SerializedName("created_at")
    String createdAt;
    @SerializedName("updated_at")
    String updatedAt;

    public int getId() {
        return id;
    }

    public int getIdQuicksize() {
        return idQuicksize;
    }

    public int getIdProfile() {
        return idProfile;
    }

    public String getPicture() {
        return picture;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }


    @Override
    public String toString() {
        return "GarmentResponse{" +
                "id=" + id +
                ", idQuicksize=" + idQuicksize +
                ", idProfile=" + idProfile +
                ", picture='" + picture + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
