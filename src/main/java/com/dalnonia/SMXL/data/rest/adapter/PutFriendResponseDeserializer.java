/*
 * Deserializes a PutFriendResponse by returning null for every input, so a value of that type read
 * through this adapter is always null.
 */
package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.PutFriendResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PutFriendResponseDeserializer implements JsonDeserializer<PutFriendResponse> {
    @Override
    public PutFriendResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return null;
    }
}
