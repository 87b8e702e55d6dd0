/*
 * Reads JSON values into Double, turning an empty string into 0.0 where Gson's default parsing
 * would fail.
 */
package com.dalnonia.SMXL.data.rest.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DoubleDeserializer implements JsonDeserializer<Double> {
    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Example: "" gives 0.0, and "12.5" or 12.5 gives 12.5; other non-numeric text still makes
        // getAsDouble throw NumberFormatException.
        return json.getAsString().isEmpty() ? 0 : json.getAsDouble();
    }
}
