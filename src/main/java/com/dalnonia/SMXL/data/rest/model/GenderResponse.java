package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * One gender row from the reference data. The dates stay as raw strings.
 */
public class GenderResponse {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * This value is kept as received.
     */
    @SerializedName("query_operation")
    private Query queryOperation;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Query getQueryOperation() {
        return queryOperation;
    }
}
