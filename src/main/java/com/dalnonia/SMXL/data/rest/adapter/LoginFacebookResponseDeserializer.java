/*
 * Decides whether a Facebook login response is a user or a connection failure. It then parses the
 * body into that subclass with a Gson, built anew on every call, whose only custom adapter handles
 * dates.
 */
package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.LoginFacebookConnectionFailureResponse;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookResponse;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookUserResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class LoginFacebookResponseDeserializer implements JsonDeserializer<LoginFacebookResponse> {
    @Override
    public LoginFacebookResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = builder.create();

        // The choice rests only on the key count: an object with exactly 14 keys is a user, while
        // 13 or 15 keys, an array or a primitive all fall through to the failure type.
        if(json.isJsonObject() && json.getAsJsonObject().size() == 14) {
            return gson.fromJson(json, LoginFacebookUserResponse.class);
        }
        return gson.fromJson(json, LoginFacebookConnectionFailureResponse.class);
    }
}
