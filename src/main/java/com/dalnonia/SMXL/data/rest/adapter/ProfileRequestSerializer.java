/*
 * Serializes a ProfileRequest to a new JSON object to which no properties are added, so the output
 * is {} whatever the request holds.
 */
package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.ProfileRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ProfileRequestSerializer implements JsonSerializer<ProfileRequest> {
    @Override
    public JsonElement serialize(ProfileRequest src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();

        return obj;
    }
}
