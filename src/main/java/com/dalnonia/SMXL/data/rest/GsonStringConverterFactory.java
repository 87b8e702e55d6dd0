package com.dalnonia.SMXL.data.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Writes path and query values with the shared Gson, so a Date parameter uses the same text as the
 * JSON bodies. A JSON primitive is unwrapped, so no quotes reach the URL. Strings are left to
 * Retrofit's own toString.
 */
public class GsonStringConverterFactory extends Converter.Factory {
    private final Gson gson;

    public GsonStringConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if(type == String.class) {
            return null;
        }
        return new Converter<Object, String>() {
            @Override
            public String convert(Object value) {
                JsonElement element = gson.toJsonTree(value);
                return element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
        };
    }
}
