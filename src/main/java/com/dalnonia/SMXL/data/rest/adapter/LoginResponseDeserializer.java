package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.LoginErrorResponse;
import com.dalnonia.SMXL.data.rest.model.LoginResponse;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Chooses the subtype from the presence of "msg", since the body has no discriminator field.
 */
public class LoginResponseDeserializer implements JsonDeserializer<LoginResponse> {
    @Override
    public LoginResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // Built on every call with only the Date adapter, so other adapters from RestClient are
        // not applied.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = builder.create();

        // Only an object carrying "msg" is an error; anything else is read as the user.
        if(json.isJsonObject() && json.getAsJsonObject().has("msg")) {
            return gson.fromJson(json, LoginErrorResponse.class);
        }
        return gson.fromJson(json, UserResponse.class);
    }
}
