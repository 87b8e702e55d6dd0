/*
 * Describes one profile field record with its profile id, field name, timestamps and token; the
 * getters return the fields unchanged and toString prints them all.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Fields are package-private, so other classes in this package can read them without the getters.
 */
public class FieldResponse {
    @SerializedName("id_profile")
    int idProfile;

    @SerializedName("field_name")
    String fieldName;

    @SerializedName("created_at")
    Date createdAt;

    /**
     * Read from the camelCase key updatedAt, whereas DeleteLockedFieldResponse reads the same kind
     * of value from updated_at.
     */
    @SerializedName("updatedAt")
    Date updatedAt;

    @SerializedName("token")
    String token;

    public int getIdProfile() {
        return idProfile;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "FieldResponse{" +
                "idProfile=" + idProfile +
                ", fieldName='" + fieldName + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", token='" + token + '\'' +
                '}';
    }
}
