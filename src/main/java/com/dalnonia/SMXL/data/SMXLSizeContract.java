/*
 * Gathers the names the smxlSize table goes by: a content URI and MIME types under authority
 * com.dalnonia.SMXL.data, and the column names SMXLDBHelper uses to create the table.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class SMXLSizeContract {
    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final String PATH_SMXL_SIZE = "smxlSize";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The private constructor means the class serves only as a holder of constants.
     */
    private SMXLSizeContract() {
    }

    public static abstract class SMXLSizeEntry implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_SMXL_SIZE);

        /**
         * Gives vnd.android.cursor.dir/com.dalnonia.SMXL.data/smxlSize for multi-row results. The
         * item type differs only in its cursor.item prefix.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SMXL_SIZE;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SMXL_SIZE;

        /**
         * Spelled the same as PATH_SMXL_SIZE but held separately, so the URI path and the SQL
         * table name stay equal only if both are edited together.
         */
        public static final String TABLE_NAME = "smxlSize";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_POSITION = "position";
        public static final String COLUMN_CREATED_AT = "createdAt";
        public static final String COLUMN_UPDATED_AT = "updatedAt";
    }


}
