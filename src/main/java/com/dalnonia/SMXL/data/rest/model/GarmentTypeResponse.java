/*
 * Describes one garment type: its id, gender id, name, an integer topMiddleBottom code, parsed
 * Date timestamps and a Query value. The getters return the fields unchanged, and toString prints
 * all of them except queryOperation.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GarmentTypeResponse {

    @SerializedName("id")
    private int id;
    /**
     * Gender id as a primitive int, so a missing id_gender reads as 0.
     */
    @SerializedName("id_gender")
    private int idGender;
    @SerializedName("name")
    private String name;
    /**
     * Read from the camelCase key topMiddleBottom and kept as a plain int; nothing here checks its
     * value.
     */
    @SerializedName("topMiddleBottom")
    private int topMiddleBottom;
    /**
     * Gson parses these into Date objects, so a date string it cannot parse fails the whole
     * deserialization.
     */
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("query_operation")
    private Query queryOperation;

    public int getId() {
        return id;
    }

    public int getIdGender() {
        return idGender;
    }

    public String getName() {
        return name;
    }

    public int getTopMiddleBottom() {
        return topMiddleBottom;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Query getQueryOperation() {
        return queryOperation;
    }

    @Override
    public String toString() {
        return "GarmentTypeResponse{" +
                "id=" + id +
                ", idGender=" + idGender +
                ", name='" + name + '\'' +
                ", topMiddleBottom=" + topMiddleBottom +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
