/*
 * Supplies the content URI, MIME types and column names for the userQuicksize table, which links a
 * user to a quick size guide and has no _id column of its own.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class UserQuicksizeContract {
    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final String PATH_USER_QUICKSIZE = "userQuicksize";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private UserQuicksizeContract(){}

    public static abstract class UserQuicksizeEntry implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_USER_QUICKSIZE);

        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_USER_QUICKSIZE;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_USER_QUICKSIZE;

        public static final String TABLE_NAME = "userQuicksize";
        public static final String COLUMN_ID_USER = "idUser";
        /**
         * The column is spelled idQuicksizeGuide with a lowercase s, while the table it references
         * is quickSizeGuide, so queries should use this constant rather than retype the name.
         */
        public static final String COLUMN_ID_QUICKSIZE_GUIDE = "idQuicksizeGuide";
        public static final String COLUMN_CREATED_AT = "createdAt";
    }
}
