/*
 * Writes a LogRequest as a flat JSON object with five properties, user_agent, device, product,
 * manufacturer and uid, each copied from the matching getter, instead of Gson's reflection-based
 * output.
 */
package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.LogRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LogRequestSerializer implements JsonSerializer<LogRequest> {
    @Override
    public JsonElement serialize(LogRequest src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();

        obj.addProperty("user_agent", src.getUser_agent());
        obj.addProperty("device", src.getDevice());
        obj.addProperty("product", src.getProduct());
        obj.addProperty("manufacturer", src.getManufacturer());
        obj.addProperty("uid", src.getUid());

        return obj;
    }
}
