/*
 * Maps one garment size across sizing systems: each val_ field holds the size in the system named
 * by its key suffix, alongside the garment id, timestamp strings and a Query value. All size
 * values are kept as strings, so non-numeric sizes pass through unchanged. toString prints every
 * field except queryOperation.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class GarmentSizeResponse {

    @SerializedName("id_garment")
    private int idGarment;
    /**
     * Size under val_smxl; every val_ field is copied as a string from the JSON and is null when
     * its key is absent.
     */
    @SerializedName("val_smxl")
    private String valSmxl;
    @SerializedName("val_us")
    private String valUs;
    @SerializedName("val_uk")
    private String valUk;
    @SerializedName("val_es")
    private String valEs;
    @SerializedName("val_fr")
    private String valFr;
    @SerializedName("val_it")
    private String valIt;
    @SerializedName("val_jap")
    private String valJap;
    @SerializedName("val_ch")
    private String valCh;
    @SerializedName("val_rus")
    private String valRus;
    @SerializedName("val_bra")
    private String valBra;
    @SerializedName("val_de")
    private String valDe;
    /**
     * Timestamps stay raw strings and are printed without quotes, unlike the size values.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Query value from query_operation; it is not included in the toString output.
     */
    @SerializedName("query_operation")
    private Query queryOperation;

    public int getIdGarment() {
        return idGarment;
    }

    public String getValSmxl() {
        return valSmxl;
    }

    public String getValUs() {
        return valUs;
    }

    public String getValUk() {
        return valUk;
    }

    public String getValEs() {
        return valEs;
    }

    public String getValFr() {
        return valFr;
    }

    public String getValIt() {
        return valIt;
    }

    public String getValJap() {
        return valJap;
    }

    public String getValCh() {
        return valCh;
    }

    public String getValRus() {
        return valRus;
    }

    public String getValBra() {
        return valBra;
    }

    public String getValDe() {
        return valDe;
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



    @Override
    public String toString() {
        // Quotes each val_ string, so a missing value prints as 'null' inside quotes, while the
        // timestamps print bare.
        return "GarmentSizeResponse{" +
                "idGarment=" + idGarment +
                ", valSmxl='" + valSmxl + '\'' +
                ", valUs='" + valUs + '\'' +
                ", valUk='" + valUk + '\'' +
                ", valEs='" + valEs + '\'' +
                ", valFr='" + valFr + '\'' +
                ", valIt='" + valIt + '\'' +
                ", valJap='" + valJap + '\'' +
                ", valCh='" + valCh + '\'' +
                ", valRus='" + valRus + '\'' +
                ", valBra='" + valBra + '\'' +
                ", valDe='" + valDe + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
