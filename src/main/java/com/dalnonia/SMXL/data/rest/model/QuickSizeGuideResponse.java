/*
 * Read-only record of one quick size guide entry decoded by Gson. It holds its own id, the garment
 * and brand ids, a string value for each measurement key, a universal size with its format, raw
 * timestamps and a Query value. The class has only getters, so every value comes from decoding.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class QuickSizeGuideResponse {

    /**
     * Ids stay as JSON strings, while WishlistResponse holds idQuicksizeGuide as an int, so
     * matching the two needs a conversion.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("id_garment")
    private String idGarment;


    @SerializedName("id_brand")
    private String idBrand;

    @SerializedName("bust")
    private String bust;

    @SerializedName("collar")
    private String collar;

    @SerializedName("chest")
    private String chest;

    @SerializedName("feet")
    private String feet;

    @SerializedName("head")
    private String head;

    @SerializedName("height")
    private String height;

    @SerializedName("hips")
    private String hips;

    @SerializedName("sleeve")
    private String sleeve;

    @SerializedName("waist")
    private String waist;

    @SerializedName("inseam")
    private String inseam;

    @SerializedName("weight")
    private String weight;

    @SerializedName("legs")
    private String legs;

    @SerializedName("thigh")
    private String thigh;

    /**
     * Universal size and its format are kept as separate strings, and neither is checked against
     * the other.
     */
    @SerializedName("universal_size")
    private String universalSize;

    @SerializedName("universal_format")
    private String universalFormat;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Gson matches the JSON text to a Query constant by its name, C, U or D. Any other text, or a
     * missing key, leaves this null, so a caller that switches on it must handle null first.
     */
    @SerializedName("query_operation")
    private Query queryOperation;

    public String getId() {
        return id;
    }

    public String getIdGarment() {
        return idGarment;
    }

    public String getIdBrand() {
        return idBrand;
    }

    public String getBust() {
        return bust;
    }

    public String getCollar() {
        return collar;
    }

    public String getChest() {
        return chest;
    }

    public String getFeet() {
        return feet;
    }

    public String getHead() {
        return head;
    }

    public String getHeight() {
        return height;
    }

    public String getHips() {
        return hips;
    }

    public String getSleeve() {
        return sleeve;
    }

    public String getWaist() {
        return waist;
    }

    public String getInseam() {
        return inseam;
    }

    public String getWeight() {
        return weight;
    }

    public String getLegs() {
        return legs;
    }

    public String getThigh() {
        return thigh;
    }

    public String getUniversalSize() {
        return universalSize;
    }

    public String getUniversalFormat() {
        return universalFormat;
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

    /**
     * Quotes the measurement and universal fields but prints the ids and timestamps bare;
     * queryOperation is left out.
     */
    @Override
    public String toString() {
        return "QuickSizeGuideResponse{" +
                "id=" + id +
                ", idGarment=" + idGarment +
                ", idBrand=" + idBrand +
                ", bust='" + bust + '\'' +
                ", collar='" + collar + '\'' +
                ", chest='" + chest + '\'' +
                ", feet='" + feet + '\'' +
                ", head='" + head + '\'' +
                ", height='" + height + '\'' +
                ", hips='" + hips + '\'' +
                ", sleeve='" + sleeve + '\'' +
                ", waist='" + waist + '\'' +
                ", inseam='" + inseam + '\'' +
                ", weight='" + weight + '\'' +
                ", legs='" + legs + '\'' +
                ", thigh='" + thigh + '\'' +
                ", universalSize='" + universalSize + '\'' +
                ", universalFormat='" + universalFormat + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }

}
