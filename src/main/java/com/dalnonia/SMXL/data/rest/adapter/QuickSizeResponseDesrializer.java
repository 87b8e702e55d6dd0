package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.QuickSizeResponse;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads only the first element of an array body. An empty array (no match) or any non-array body
 * yields null.
 */
public class QuickSizeResponseDesrializer implements JsonDeserializer<QuickSizeResponse> {
    @Override
    public QuickSizeResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // A plain Gson with no custom adapters, so Date and Double fields use default parsing.
        Gson gson = new Gson();
        if(json.isJsonArray() && json.getAsJsonArray().size() > 0) {
            return gson.fromJson(json.getAsJsonArray().get(0), QuickSizeResponse.class);
        }
        return null;
    }
}
