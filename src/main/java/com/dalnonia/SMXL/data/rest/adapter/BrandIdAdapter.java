/*
 * Writes a BrandIdRequest as a JSON object with a single "brand" property holding the request's
 * brand id, in place of Gson's field-by-field output for that type.
 */
package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.BrandIdRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BrandIdAdapter implements JsonSerializer<BrandIdRequest> {
    @Override
    public JsonElement serialize(BrandIdRequest src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();

        obj.addProperty("brand", src.getBrandId());

        return obj;
    }
}
