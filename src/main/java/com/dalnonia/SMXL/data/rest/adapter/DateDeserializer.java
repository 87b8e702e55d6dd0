package com.dalnonia.SMXL.data.rest.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's date text, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", and writes dates as
 * "yyyy-MM-dd HH:mm:ss", both in the device time zone, so a date read from the server is sent back
 * unchanged. A format is built per call, since SimpleDateFormat is not thread-safe.
 */
public class DateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String text = json.getAsString();
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
            } catch (ParseException e2) {
                throw new JsonParseException(text, e2);
            }
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(src));
    }
}
