/*
 * Request body that pairs one user id with a list of brand ids, sent under the JSON keys user and
 * brand.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseBrandUpdateRequest {
        @SerializedName("user")
        private int idUser;
        @SerializedName("brand")
        private List<Integer> brands;

        public BaseBrandUpdateRequest(int idUser, List<Integer> brands) {
            this.idUser = idUser;
            this.brands = brands;
        }
    }
