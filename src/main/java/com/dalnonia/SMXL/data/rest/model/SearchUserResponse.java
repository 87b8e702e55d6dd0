package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class SearchUserResponse {

    @SerializedName("id")
    private int id;

    @SerializedName("libelle")
    private String libelle;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("id_country")
    private String idCountry;

    @SerializedName("avatar")
    private String avatar;


    public int getId() {
        return id;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getIdCountry() {
        return idCountry;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Equality depends only on id, so results with the same id are equal even when their name,
     * country or avatar differ. This affects List.contains, indexOf and remove, and hashCode
     * follows it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchUserResponse that = (SearchUserResponse) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "SearchUserResponse{" +
                "id=" + id +
                ", libelle='" + libelle + '\'' +
                '}';
    }
}
