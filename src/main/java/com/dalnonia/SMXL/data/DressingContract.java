/*
 * Names the dressing table, its columns and content URIs, as constants only; the private
 * constructor prevents instances. The list and item MIME types are the cursor dir and item base
 * types followed by the authority and path. Columns hold a profile id, a quick size guide id, a
 * picture and two timestamps, plus _ID from BaseColumns.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class DressingContract {
    private DressingContract() {
    }

    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_DRESSING = "dressing";

    public static abstract class DressingEntry implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_DRESSING);

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of dressing items.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_DRESSING;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single dressing item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_DRESSING;

        public static final String TABLE_NAME = "dressing";
        public static final String COLUMN_ID_PROFILE = "idProfile";
        public static final String COLUMN_ID_QUICKSIZE_GUIDE = "idQuickSizeGuide";
        public static final String COLUMN_PICTURE = "picture";
        public static final String COLUMN_CREATED_AT = "createdAt";
        public static final String COLUMN_UPDTAED_AT = "updatedAt";
    }

}
