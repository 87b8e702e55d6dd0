/*
 * Describes one locked profile field as returned by the server: profile id, field name, parsed
 * Date timestamps, a token and a float value. Unlike FieldResponse, it also carries value and
 * reads its update time from updated_at with an underscore.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DeleteLockedFieldResponse {
    @SerializedName("id_profile")
    private int idProfile;

    @SerializedName("field_name")
    private String fieldName;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("token")
    private String token;

    @SerializedName("value")
    private float value;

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

    public float getValue() {
        return value;
    }
}
