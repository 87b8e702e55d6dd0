/*
 * Names the garment table, its columns and content URIs, and writes server garment type records
 * through the content resolver. A change list is split into rows to insert and ids to delete. The
 * deletions by id run first and one bulk insert follows, with C and U records both written as full
 * rows carrying their _ID. A full list can instead be bulk-inserted in one call. Each row built
 * ticks the listener once.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalnonia.SMXL.data.SMXLContentProvider.InsertionUpdateListener;
import com.dalnonia.SMXL.data.rest.model.GarmentTypeResponse;

import java.util.ArrayList;
import java.util.List;

public class GarmentContract {

    private GarmentContract() {

    }

    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_GARMENT = "garment";

    public static abstract class GarmentEntry implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI,
                PATH_GARMENT);

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of garments.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" +
                        PATH_GARMENT;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single garment.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" +
                        PATH_GARMENT;

        public static final String TABLE_NAME = "garment";
        public static final String COLUMN_ID_GENDER = "idGender";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_BODY_POSITION = "bodyPosition";

        /**
         * D records tick nothing. Example: [C id 3, D id 5, U id 7] ticks twice, deletes
         * .../garment/5, then bulk-inserts rows 3 and 7. Since deletes run before the insert, a C
         * and a D for the same id in one list leave that row inserted.
         */
        public static void manageUpdateInDatabase(List<GarmentTypeResponse> garmentType,
                Context context, InsertionUpdateListener listener) {
            List<ContentValues> toInsertContentValuesList = new ArrayList<>();
            List<Integer> toDeleteIDs = new ArrayList<>();
            for (GarmentTypeResponse garment : garmentType) {
                // A null operation throws here, before any provider call is made.
                switch (garment.getQueryOperation()) {
                    case C:
                    case U:
                        toInsertContentValuesList.add(createContentValues(garment));
                        listener.update(1);
                        break;
                    case D:
                        toDeleteIDs.add(garment.getId());
                        break;
                }
            }

            if (!toDeleteIDs.isEmpty()) {
                for (Integer garmentId : toDeleteIDs) {
                    context.getContentResolver().delete(
                            Uri.withAppendedPath(CONTENT_URI, String.valueOf(garmentId)), null,
                            null);
                }
            }

            if (!toInsertContentValuesList.isEmpty()) {
                // U records reach the table through this insert too; how an existing id is handled
                // is left to the provider.
                context.getContentResolver().bulkInsert(
                        CONTENT_URI, toInsertContentValuesList.toArray(
                                new ContentValues[toInsertContentValuesList.size()]));
            }
        }

        /**
         * Builds one row per record, in list order; an empty list still sends an empty bulk
         * insert.
         */
        public static void builkInsertInDatabase(List<GarmentTypeResponse> garmentTypes,
                Context context, InsertionUpdateListener listener) {
            ContentValues[] values = new ContentValues[garmentTypes.size()];
            for (int i = 0; i < garmentTypes.size(); i++) {
                values[i] = createContentValues(garmentTypes.get(i));
                listener.update(1);
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, values);
        }

        private static ContentValues createContentValues(GarmentTypeResponse garment) {
            ContentValues values = new ContentValues();
            values.put(_ID, garment.getId());
            values.put(COLUMN_ID_GENDER, garment.getIdGender());
            values.put(COLUMN_NAME, garment.getName());
            // The body position column is filled from getTopMiddleBottom.
            values.put(COLUMN_BODY_POSITION, garment.getTopMiddleBottom());
            return values;
        }
    }

}
