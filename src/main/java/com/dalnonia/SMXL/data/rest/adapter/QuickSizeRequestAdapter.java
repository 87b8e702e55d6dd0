/*
 * Serializes a QuickSizeRequest to a new JSON object to which no properties are added, so the
 * output is {} whatever the request holds.
 */
package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.QuickSizeRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class QuickSizeRequestAdapter implements JsonSerializer<QuickSizeRequest> {
    @Override
    public JsonElement serialize(QuickSizeRequest src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        return object;
    }
}
