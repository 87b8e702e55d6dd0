package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads one user from an object or from a one-element array. An empty array yields null.
 */
public class UserResponseDeserializer implements JsonDeserializer<UserResponse> {
    @Override
    public UserResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // A fresh Gson with only the Date adapter: going through the context would call this
        // deserializer again, without end.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = builder.create();

        if(json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            return array.size() == 0 ? null : gson.fromJson(array.get(0), UserResponse.class);
        }
        return gson.fromJson(json, UserResponse.class);
    }
}
