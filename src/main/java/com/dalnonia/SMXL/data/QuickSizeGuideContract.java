/*
 * Defines the provider names for the quick size guide table and writes server responses into it
 * through the ContentResolver. Each QuickSizeGuideResponse is mapped to a ContentValues row by the
 * private createContentValues helper, which only the two write methods in this class call.
 * builkInsertInDatabase writes a full list in one bulkInsert, while manageUpdateInDatabase applies
 * a change list: created and updated rows are collected and written in one bulkInsert at the end,
 * and deleted rows are removed one by one as they are met. Both methods report each written row to
 * the supplied listener with a count of one.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalnonia.SMXL.data.rest.model.QuickSizeGuideResponse;

import java.util.ArrayList;
import java.util.List;

public class QuickSizeGuideContract {

    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Holds the same text as TABLE_NAME, but the URI path and the table name are kept as separate
     * constants.
     */
    public static final String PATH_QUICK_SIZE_GUIDE = "quickSizeGuide";

    /**
     * BaseColumns supplies _ID, which holds the id from the server response and is the key
     * manageUpdateInDatabase deletes by.
     */
    public static abstract class QuickSizeGuideEntry implements BaseColumns {

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of quick size guides.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_QUICK_SIZE_GUIDE;

        /**
         * The MIME type of the {@link #CONTENT_URI} for one quick size guide.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_QUICK_SIZE_GUIDE;

        /**
         * The content URI to access the quick size guide data in the provider
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, PATH_QUICK_SIZE_GUIDE);

        public static final String TABLE_NAME = "quickSizeGuide";

        public static final String COLUMN_ID_GARMENT = "idGarment";
        public static final String COLUMN_ID_BRAND = "idBrand";
        public static final String COLUMN_BUST = "bust";
        public static final String COLUMN_COLLAR = "collar";
        public static final String COLUMN_CHEST = "chest";
        public static final String COLUMN_FEET = "feet";
        public static final String COLUMN_HEAD = "head";
        public static final String COLUMN_HEIGHT = "height";
        public static final String COLUMN_HIPS = "hips";
        public static final String COLUMN_SLEEVE = "sleeve";
        public static final String COLUMN_WAIST = "waist";
        public static final String COLUMN_INSEAM = "inseam";
        public static final String COLUMN_WEIGHT = "weight";
        public static final String COLUMN_LEGS = "legs";
        public static final String COLUMN_THIGH = "thigh";
        /**
         * Universal size and its format are copied straight from the response; nothing in this
         * class reads or interprets them.
         */
        public static final String COLUMN_UNIVERSAL_SIZE = "universalSize";
        public static final String COLUMN_UNIVERSAL_FORMAT = "universalFormat";
        public static final String COLUMN_CREATED_AT = "createdAt";
        public static final String COLUMN_UPDATED_AT = "updatedAt";

        /**
         * Copies every field of the response into a row keyed by the column constants, with _ID
         * set from getId; being private, it is reached from outside only through the two write
         * methods below.
         */
        private static ContentValues createContentValues(QuickSizeGuideResponse QSGResponse) {
            ContentValues values = new ContentValues();
            values.put(QuickSizeGuideEntry._ID, QSGResponse.getId());
            values.put(COLUMN_ID_GARMENT, QSGResponse.getIdGarment());
            values.put(COLUMN_ID_BRAND, QSGResponse.getIdBrand());
            values.put(COLUMN_BUST, QSGResponse.getBust());
            values.put(COLUMN_COLLAR, QSGResponse.getCollar());
            values.put(COLUMN_CHEST, QSGResponse.getChest());
            values.put(COLUMN_FEET, QSGResponse.getFeet());
            values.put(COLUMN_HEAD, QSGResponse.getHead());
            values.put(COLUMN_HEIGHT, QSGResponse.getHeight());
            values.put(COLUMN_HIPS, QSGResponse.getHips());
            values.put(COLUMN_SLEEVE, QSGResponse.getSleeve());
            values.put(COLUMN_WAIST, QSGResponse.getWaist());
            values.put(COLUMN_INSEAM, QSGResponse.getInseam());
            values.put(COLUMN_WEIGHT, QSGResponse.getWeight());
            values.put(COLUMN_LEGS, QSGResponse.getLegs());
            values.put(COLUMN_THIGH, QSGResponse.getThigh());
            values.put(COLUMN_UNIVERSAL_SIZE, QSGResponse.getUniversalSize());
            values.put(COLUMN_UNIVERSAL_FORMAT, QSGResponse.getUniversalFormat());
            values.put(COLUMN_CREATED_AT, QSGResponse.getCreatedAt());
            values.put(COLUMN_UPDATED_AT, QSGResponse.getUpdatedAt());

            return values;
        }

        /**
         * Writes the whole list in one bulkInsert call on CONTENT_URI. An empty list still reaches
         * bulkInsert, with an array of length zero. A null list throws NullPointerException at the
         * size call, and a null listener throws on the first element, so in both cases nothing is
         * written.
         */
        public static void builkInsertInDatabase(List<QuickSizeGuideResponse> QSGResponses, Context context, SMXLContentProvider.InsertionUpdateListener listener) {
            ContentValues[] valuesArray = new ContentValues[QSGResponses.size()];
            for (int i = 0; i < QSGResponses.size(); i++) {
                valuesArray[i] = createContentValues(QSGResponses.get(i));
                // The listener is told about each row as it is built, so for three responses it
                // receives update(1) three times before bulkInsert runs; the count is therefore
                // already reported even if the insert itself then fails.
                listener.update(1);
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, valuesArray);
        }

        /**
         * Responses whose query operation is C or U are written and counted by the listener; D
         * rows are deleted by their _ID.
         */
        public static void manageUpdateInDatabase(List<QuickSizeGuideResponse> QSGResponses, Context context, SMXLContentProvider.InsertionUpdateListener listener) {
            // Created and updated rows wait here so they reach the provider in one bulkInsert
            // instead of one call per row.
            List<ContentValues> insertValues = new ArrayList<>();

            for (QuickSizeGuideResponse QSGResponse : QSGResponses) {

                // Switching on a null operation throws NullPointerException; any value other than
                // C, U and D matches no case and is skipped without a listener update.
                switch (QSGResponse.getQueryOperation()) {
                    case C:
                    case U:
                        insertValues.add(createContentValues(QSGResponse));
                        listener.update(1);
                        break;
                    case D:
                        // Deletes run at once inside the loop, while C and U rows are written only
                        // after it ends. For a list holding U and then D for the same id, the
                        // delete runs first and the later bulkInsert writes the row again. Deletes
                        // are not reported to the listener.
                        context.getContentResolver().delete(CONTENT_URI, _ID + " = ?",
                                new String[]{QSGResponse.getId()});
                        break;
                }
            }

            // Skips the provider call when the list was empty or held only deletes or unmatched
            // operations.
            if (!insertValues.isEmpty()) {
                ContentValues[] valuesArray = new ContentValues[insertValues.size()];
                // The array is sized to the list, so toArray fills it in place and returns it.
                context.getContentResolver().bulkInsert(CONTENT_URI, insertValues.toArray(valuesArray));
            }
        }
    }

    /**
     * A private constructor keeps this constant holder from being instantiated; callers use only
     * its static members.
     */
    private QuickSizeGuideContract() {
    }
}
