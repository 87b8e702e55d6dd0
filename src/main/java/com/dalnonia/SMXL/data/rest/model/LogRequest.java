package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Device description sent once per account and install.
 */
public class LogRequest {
    @SerializedName("user_agent")
    private String user_agent;
    @SerializedName("device")
    private String device;
    @SerializedName("product")
    private String product;
    @SerializedName("manufacturer")
    private String manufacturer;
    @SerializedName("uid")
    private String uid;
    @SerializedName("brand")
    private String brand;

    public String getUser_agent() {
        return user_agent;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
