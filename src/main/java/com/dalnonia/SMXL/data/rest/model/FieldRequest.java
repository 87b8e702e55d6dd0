/*
 * Request body that names a single field under the JSON key field.
 */
package com.dalnonia.SMXL.data.rest.model;

import com.google.gson.annotations.SerializedName;

public class FieldRequest {
    @SerializedName("field")
    private String field;

    public FieldRequest(String field) {
        this.field = field;
    }
}
