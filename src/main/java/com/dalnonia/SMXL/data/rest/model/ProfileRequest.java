/*
 * Collects profile changes to send as JSON, with one optional string per key. Callers set only the
 * values that changed and leave the rest null. Under Gson's default settings null fields are left
 * out of the output, so a request with only setHeight called serializes to a single height key.
 * isEmpty tells whether nothing was set, which lets a caller skip sending an empty update.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class ProfileRequest {

    /**
     * Measurements are strings here, unlike the Double fields of ProfileDetailResponse, so the
     * caller must format each number before setting it.
     */
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("gender")
    private String gender;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("height")
    private String height;
    @SerializedName("weight")
    private String weight;
    @SerializedName("waist")
    private String waist;
    @SerializedName("hips")
    private String hips;
    @SerializedName("head")
    private String head;
    @SerializedName("collar")
    private String collar;
    @SerializedName("sleeve")
    private String sleeve;
    @SerializedName("thigh")
    private String thigh;
    @SerializedName("legs")
    private String legs;
    @SerializedName("chest")
    private String chest;
    @SerializedName("bust")
    private String bust;
    @SerializedName("feet")
    private String feet;
    @SerializedName("inseam")
    private String inseam;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setCollar(String collar) {
        this.collar = collar;
    }

    public void setChest(String chest) {
        this.chest = chest;
    }

    public void setBust(String bust) {
        this.bust = bust;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public void setSleeve(String sleeve) {
        this.sleeve = sleeve;
    }

    public void setHips(String hips) {
        this.hips = hips;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setThigh(String thigh) {
        this.thigh = thigh;
    }

    public void setLegs(String legs) {
        this.legs = legs;
    }

    public void setFeet(String feet) {
        this.feet = feet;
    }

    public void setInseam(String inseam) {
        this.inseam = inseam;
    }

    /**
     * True only when all sixteen fields are null; any set value, even a blank string, makes it
     * false. A fresh instance returns true, and after a single setGender call it returns false. A
     * field added to this class must also be added to this check, or a request holding only that
     * field will read as empty.
     */
    public boolean isEmpty() {
        return birthday == null &&
                gender == null &&
                avatar == null &&
                head == null &&
                collar == null &&
                chest == null &&
                bust == null &&
                waist == null &&
                sleeve == null &&
                hips == null &&
                height == null &&
                weight == null &&
                thigh == null &&
                legs == null &&
                feet == null &&
                inseam == null;
    }
}
