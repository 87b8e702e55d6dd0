/*
 * Holds one profile record that Gson decodes from a JSON object, using the key named in each
 * @SerializedName. Id, user id, label, birthday, gender, avatar and description arrive as strings,
 * the body measurements as boxed Doubles, and the timestamps as raw strings. Every field except
 * position and privateIndicator has both a getter and a setter, so callers can read a decoded
 * profile and also adjust it in place. Those two int fields can only be read after decoding.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class ProfileDetailResponse {

    @SerializedName("id")
    private String id;
    @SerializedName("id_user")
    private String id_user;
    @SerializedName("label")
    private String label;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("gender")
    private String gender;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("description")
    private String description;
    /**
     * Measurements are boxed Double, so a key that is missing or null in the JSON stays null
     * rather than 0.0. A profile sent without height gives getHeight() == null, and unboxing it
     * without a check throws.
     */
    @SerializedName("height")
    private Double height;
    @SerializedName("weight")
    private Double weight;
    @SerializedName("chest")
    private Double chest;
    @SerializedName("collar")
    private Double collar;
    @SerializedName("bust")
    private Double bust;
    @SerializedName("waist")
    private Double waist;
    @SerializedName("hips")
    private Double hips;
    @SerializedName("sleeve")
    private Double sleeve;
    @SerializedName("inseam")
    private Double inseam;
    @SerializedName("feet")
    private Double feet;
    @SerializedName("legs")
    private Double legs;
    @SerializedName("head")
    private Double head;
    @SerializedName("thigh")
    private Double thigh;
    /**
     * Timestamps are kept as the server's raw strings and are never parsed here, unlike the Date
     * fields of WishlistResponse.
     */
    @SerializedName("created_at")
    private String created_at;
    @SerializedName("updated_at")
    private String updated_at;

    /**
     * Primitive int, so an absent position key decodes as 0 and can't be told apart from an
     * explicit 0.
     */
    @SerializedName("position")
    private int position;

    /**
     * private is a Java keyword, so the field takes another name and the annotation maps it to the
     * JSON key private. Like position, it reads 0 when the key is absent.
     */
    @SerializedName("private")
    private int privateIndicator;


    /**
     * Lists every field except position and privateIndicator; a null field prints as the text
     * null.
     */
    @Override
    public String toString() {
        return "ProfileDetailResponse{" +
                "id='" + id + '\'' +
                ", id_user='" + id_user + '\'' +
                ", label='" + label + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", avatar='" + avatar + '\'' +
                ", description='" + description + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", chest=" + chest +
                ", collar=" + collar +
                ", bust=" + bust +
                ", waist=" + waist +
                ", hips=" + hips +
                ", sleeve=" + sleeve +
                ", inseam=" + inseam +
                ", feet=" + feet +
                ", legs='" + legs + '\'' +
                ", head='" + head + '\'' +
                ", thigh='" + thigh + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public Double getLegs() {
        return legs;
    }

    public void setLegs(Double legs) {
        this.legs = legs;
    }

    public Double getHead() {
        return head;
    }

    public void setHead(Double head) {
        this.head = head;
    }

    public Double getThigh() {
        return thigh;
    }

    public void setThigh(Double thigh) {
        this.thigh = thigh;
    }

    public String getId_user() {
        return id_user;
    }

    public String getLabel() {
        return label;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDescription() {
        return description;
    }

    public Double getHeight() {
        return height;
    }

    public Double getWeight() {
        return weight;
    }

    public Double getChest() {
        return chest;
    }

    public Double getCollar() {
        return collar;
    }

    public Double getBust() {
        return bust;
    }

    public Double getWaist() {
        return waist;
    }

    public Double getHips() {
        return hips;
    }

    public Double getSleeve() {
        return sleeve;
    }

    public Double getInseam() {
        return inseam;
    }

    public Double getFeet() {
        return feet;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setChest(Double chest) {
        this.chest = chest;
    }

    public void setCollar(Double collar) {
        this.collar = collar;
    }

    public void setBust(Double bust) {
        this.bust = bust;
    }

    public void setWaist(Double waist) {
        this.waist = waist;
    }

    public void setHips(Double hips) {
        this.hips = hips;
    }

    public void setSleeve(Double sleeve) {
        this.sleeve = sleeve;
    }

    public void setInseam(Double inseam) {
        this.inseam = inseam;
    }

    public void setFeet(Double feet) {
        this.feet = feet;
    }

    /**
     * No setter exists for position or privateIndicator, so only Gson decoding gives them values.
     */
    public int getPosition() {
        return position;
    }

    public int getPrivateIndicator() {
        return privateIndicator;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
