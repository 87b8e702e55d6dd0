/*
 * Describes one brand as received from the server: its ids, name, website, icon, three timestamp
 * strings and a Query value read from query_operation. The getters return the fields unchanged,
 * and toString lists every field except queryOperation.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class BrandResponse {
    @SerializedName("id")
    private int id;
    @SerializedName("id_category")
    private int idCategory;
    @SerializedName("name")
    private String name;
    @SerializedName("website")
    private String website;
    @SerializedName("icon")
    private String icon;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Stays null when the JSON carries null or omits the key; otherwise it holds the raw string,
     * with no date parsing.
     */
    @SerializedName("deleted_at")
    private String deletedAt;
    /**
     * Query value from query_operation; GarmentSizeResponse and GarmentTypeResponse carry the same
     * kind of field under the same key.
     */
    @SerializedName("query_operation")
    private Query queryOperation;


    public int getId() {
        return id;
    }

    public int getIdCategory() {
        return idCategory;
    }

    public String getName() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    public String getIcon() {
        return icon;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public Query getQueryOperation() {
        return queryOperation;
    }

    @Override
    public String toString() {
        return "BrandResponse{" +
                "id=" + id +
                ", idCategory=" + idCategory +
                ", name='" + name + '\'' +
                ", website='" + website + '\'' +
                ", icon='" + icon + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", deletedAt=" + deletedAt +
                '}';
    }
}
