/*
 * Picks which GarmentPutResponseBody subclass to build from the shape of the response body. It
 * then parses the body into that subclass with a separate Gson whose only custom adapter handles
 * dates.
 */
package com.dalnonia.SMXL.data.rest.adapter;

import com.dalnonia.SMXL.data.rest.model.GarmentPutResponseBody;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponseBodyAlreadyAddedWithAnotherSize;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponseBodyGarmentAlreadyAdded;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponseBodySuccess;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class GarmentPutResponseBodyDeserializer implements JsonDeserializer<GarmentPutResponseBody> {
    @Override
    public GarmentPutResponseBody deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A new Gson is built on every call, and the Double adapter registered in RestClient does
        // not apply to fields read here.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = builder.create();

        if(json.isJsonObject()) {
            // An object with exactly one key becomes the another-size variant. Any other object,
            // including an empty one or one with three keys, becomes the success variant.
            if(json.getAsJsonObject().size() == 1) {
                return gson.fromJson(json, GarmentPutResponseBodyAlreadyAddedWithAnotherSize.class);
            } else {
                return gson.fromJson(json, GarmentPutResponseBodySuccess.class);
            }
        } else {
            // Any non-object body, such as an array or a bare string, is read as the already-added
            // variant.
            return gson.fromJson(json, GarmentPutResponseBodyGarmentAlreadyAdded.class);
        }
    }
}
