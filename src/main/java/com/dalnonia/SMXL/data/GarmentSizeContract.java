/*
 * Names the garment size table and its columns, maps country codes to size columns and back, and
 * writes server garment size records through the content resolver. Each row holds one garment's
 * SMXL size plus values in ten country columns. Change lists find stored rows by garment id and
 * SMXL value. Matching rows are deleted during the pass, and all new rows are inserted in one bulk
 * call at the end.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalnonia.SMXL.data.SMXLContentProvider.InsertionUpdateListener;
import com.dalnonia.SMXL.data.rest.model.GarmentSizeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GarmentSizeContract {

    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_GARMENT_SIZE = "garmentSize";

    private GarmentSizeContract() {
    }

    /**
     * Built with an anonymous HashMap subclass and an instance initializer, it maps each of the
     * ten country columns to its code, e.g. valueFR to FR. valueSMXL has no entry, so a lookup for
     * it returns null.
     */
    public static final Map<String, String> columnToCountry = new HashMap<String, String>() {{
        put(GarmentSizeEntry.COLUMN_VALUE_US, "US");
        put(GarmentSizeEntry.COLUMN_VALUE_UK, "UK");
        put(GarmentSizeEntry.COLUMN_VALUE_ESP, "ESP");
        put(GarmentSizeEntry.COLUMN_VALUE_FR, "FR");
        put(GarmentSizeEntry.COLUMN_VALUE_ITA, "ITA");
        put(GarmentSizeEntry.COLUMN_VALUE_JAP, "JAP");
        put(GarmentSizeEntry.COLUMN_VALUE_CH, "CH");
        put(GarmentSizeEntry.COLUMN_VALUE_RUS, "RUS");
        put(GarmentSizeEntry.COLUMN_VALUE_BRA, "BRA");
        put(GarmentSizeEntry.COLUMN_VALUE_DE, "DE");
    }};

    /**
     * Inverse of columnToCountry over the same ten pairs, e.g. JAP to valueJAP. Codes are
     * case-sensitive, so fr returns null.
     */
    public static final Map<String, String> countryToColumn = new HashMap<String, String>() {{
        put("US", GarmentSizeEntry.COLUMN_VALUE_US);
        put("UK", GarmentSizeEntry.COLUMN_VALUE_UK);
        put("ESP", GarmentSizeEntry.COLUMN_VALUE_ESP);
        put("FR", GarmentSizeEntry.COLUMN_VALUE_FR);
        put("ITA", GarmentSizeEntry.COLUMN_VALUE_ITA);
        put("JAP", GarmentSizeEntry.COLUMN_VALUE_JAP);
        put("CH", GarmentSizeEntry.COLUMN_VALUE_CH);
        put("RUS", GarmentSizeEntry.COLUMN_VALUE_RUS);
        put("BRA", GarmentSizeEntry.COLUMN_VALUE_BRA);
        put("DE", GarmentSizeEntry.COLUMN_VALUE_DE);

    }};

    public static abstract class GarmentSizeEntry implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI,
                PATH_GARMENT_SIZE);

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of garment sizes.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" +
                        PATH_GARMENT_SIZE;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single garment size.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" +
                        PATH_GARMENT_SIZE;

        public static final String TABLE_NAME = "garmentSize";
        public static final String COLUMN_ID_GARMENT = "idGarment";
        /**
         * valueSMXL holds the label matched against stored rows when a record is updated or
         * deleted.
         */
        public static final String COLUMN_VALUE_SMXL = "valueSMXL";
        public static final String COLUMN_VALUE_US = "valueUS";
        public static final String COLUMN_VALUE_UK = "valueUK";
        public static final String COLUMN_VALUE_ESP = "valueESP";
        public static final String COLUMN_VALUE_FR = "valueFR";
        public static final String COLUMN_VALUE_ITA = "valueITA";
        public static final String COLUMN_VALUE_JAP = "valueJAP";
        public static final String COLUMN_VALUE_CH = "valueCH";
        public static final String COLUMN_VALUE_RUS = "valueRUS";
        public static final String COLUMN_VALUE_BRA = "valueBRA";
        public static final String COLUMN_VALUE_DE = "valueDE";
        public static final String COLUMN_CREATED_AT = "createdAt";
        public static final String COLUMN_UPDATED_AT = "updatedAt";

        /**
         * C and U rows are written with one listener tick each. Rows carry no id, so a U or D row
         * first removes the stored row of the same garment and SMXL size.
         */
        public static void manageUpdateInDatabase(List<GarmentSizeResponse> garmentSizes,
                Context context, InsertionUpdateListener listener) {
            // Deletes for U and D happen inline during the loop, while inserts wait for the end.
            // So a C followed by a D for the same garment and size in one list still leaves the C
            // row stored; in the reverse order the row is deleted and then re-inserted.
            List<ContentValues> toInsertContentValuesList = new ArrayList<>();
            for (GarmentSizeResponse garmentSize : garmentSizes) {
                // A null operation throws here, after the deletes of earlier records in the list
                // have already run.
                switch (garmentSize.getQueryOperation()) {
                    case U:
                        // Example: a U for garment 4 size M first deletes stored rows with
                        // idGarment 4 and valueSMXL M, then its new row is queued.
                        deleteSameSize(garmentSize, context);
                        // Falls through: the new values are then written as for C.
                    case C:
                        toInsertContentValuesList.add(createContentValues(garmentSize));
                        listener.update(1);
                        break;
                    case D:
                        // D records tick the listener nothing and queue no row.
                        deleteSameSize(garmentSize, context);
                        break;
                }
            }

            if (!toInsertContentValuesList.isEmpty()) {
                context.getContentResolver().bulkInsert(
                        CONTENT_URI, toInsertContentValuesList.toArray(
                                new ContentValues[toInsertContentValuesList.size()]));
            }
        }

        private static void deleteSameSize(GarmentSizeResponse garmentSize, Context context) {
            // Both selection values are bound through ? placeholders, and the garment id is turned
            // to text with String.valueOf. The selection matches on both columns together.
            context.getContentResolver().delete(CONTENT_URI,
                    COLUMN_ID_GARMENT + " = ? AND " + COLUMN_VALUE_SMXL + " = ?",
                    new String[]{String.valueOf(garmentSize.getIdGarment()), garmentSize.getValSmxl()});
        }

        /**
         * Builds one row per record, in list order, each ticking the listener; an empty list still
         * sends an empty bulk insert. Nothing is deleted first.
         */
        public static void builkInsertInDatabase(List<GarmentSizeResponse> garmentSizes,
                Context context, InsertionUpdateListener listener) {
            ContentValues[] values = new ContentValues[garmentSizes.size()];
            for (int i = 0; i < garmentSizes.size(); i++) {
                values[i] = createContentValues(garmentSizes.get(i));
                listener.update(1);
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, values);
        }

        /**
         * No _ID is put, so the row id is not taken from the response. Getter names differ from
         * column names in places: getValEs fills valueESP and getValIt fills valueITA.
         */
        private static ContentValues createContentValues(GarmentSizeResponse garmentSizeResponse) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID_GARMENT, garmentSizeResponse.getIdGarment());
            values.put(COLUMN_VALUE_SMXL, garmentSizeResponse.getValSmxl());
            values.put(COLUMN_VALUE_US, garmentSizeResponse.getValUs());
            values.put(COLUMN_VALUE_UK, garmentSizeResponse.getValUk());
            values.put(COLUMN_VALUE_ESP, garmentSizeResponse.getValEs());
            values.put(COLUMN_VALUE_FR, garmentSizeResponse.getValFr());
            values.put(COLUMN_VALUE_ITA, garmentSizeResponse.getValIt());
            values.put(COLUMN_VALUE_JAP, garmentSizeResponse.getValJap());
            values.put(COLUMN_VALUE_CH, garmentSizeResponse.getValCh());
            values.put(COLUMN_VALUE_RUS, garmentSizeResponse.getValRus());
            values.put(COLUMN_VALUE_BRA, garmentSizeResponse.getValBra());
            values.put(COLUMN_VALUE_DE, garmentSizeResponse.getValDe());
            values.put(COLUMN_CREATED_AT, garmentSizeResponse.getCreatedAt());
            values.put(COLUMN_UPDATED_AT, garmentSizeResponse.getUpdatedAt());
            return values;
        }
    }
}
