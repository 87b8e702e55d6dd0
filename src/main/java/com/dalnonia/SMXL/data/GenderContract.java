/*
 * Names the gender table, its columns and content URIs, and writes server gender records through
 * the content resolver. Rows carry their _ID from the response. A change list deletes D records
 * one by one by id as it goes and bulk-inserts the C and U rows at the end, while a full list is
 * bulk-inserted in one call. The listener ticks once per row built.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalnonia.SMXL.data.SMXLContentProvider.InsertionUpdateListener;
import com.dalnonia.SMXL.data.rest.model.GenderResponse;

import java.util.ArrayList;
import java.util.List;

public class GenderContract {
    private GenderContract() {
    }

    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_GENDER = "gender";

    public static abstract class GenderEntry implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI,
                PATH_GENDER);

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of genders.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" +
                        PATH_GENDER;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single gender.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" +
                        PATH_GENDER;

        public static final String TABLE_NAME = "gender";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CREATED_AT = "createdAt";
        public static final String COLUMN_UPDATED_AT = "updatedAt";


        /**
         * C and U rows are written with one listener tick each; D rows are deleted by id first.
         */
        public static void manageUpdateInDatabase(List<GenderResponse> appGender,
                Context context, InsertionUpdateListener listener) {
            // Because deletes run during the loop and inserts after it, a C then a D for the same
            // id in one list leaves the row stored, while a D then a C deletes it and re-inserts
            // it. Example: [U id 1, D id 2] ticks once, deletes .../gender/2, then bulk-inserts
            // row 1.
            List<ContentValues> toInsertContentValuesList = new ArrayList<>();
            for (GenderResponse gender : appGender) {
                // A null operation throws here, after any earlier D records in the list were
                // already deleted.
                switch (gender.getQueryOperation()) {
                    case C:
                    case U:
                        toInsertContentValuesList.add(createContentValues(gender));
                        listener.update(1);
                        break;
                    case D:
                        context.getContentResolver().delete(
                                Uri.withAppendedPath(CONTENT_URI, String.valueOf(gender.getId())),
                                null, null);
                        break;
                }
            }

            if (!toInsertContentValuesList.isEmpty()) {
                context.getContentResolver().bulkInsert(
                        CONTENT_URI, toInsertContentValuesList.toArray(
                                new ContentValues[toInsertContentValuesList.size()]));
            }
        }

        /**
         * An empty list still sends an empty bulk insert.
         */
        public static void builkInsertInDatabase(List<GenderResponse> genderTypes,
                Context context, InsertionUpdateListener listener) {
            ContentValues[] values = new ContentValues[genderTypes.size()];
            for (int i = 0; i < genderTypes.size(); i++) {
                values[i] = createContentValues(genderTypes.get(i));
                listener.update(1);
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, values);
        }

        /**
         * Includes _ID, so a U row reaches the table as an insert with the existing id; what
         * happens on a clash is left to the provider.
         */
        private static ContentValues createContentValues(GenderResponse gender) {
            ContentValues values = new ContentValues();
            values.put(_ID, gender.getId());
            values.put(COLUMN_NAME, gender.getName());
            values.put(COLUMN_CREATED_AT, gender.getCreatedAt());
            values.put(COLUMN_UPDATED_AT, gender.getUpdatedAt());
            return values;
        }
    }
}
