/*
 * Supplies the content URI, MIME types and column names for the userProfile link table.
 * SMXLDBHelper builds that table with a composite key of idUser and idProfile.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class UserProfileContract {
        public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
        public static final String PATH_USER_PROFILE = "userProfile";

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

        private UserProfileContract(){}

        public static abstract class UserProfileEntry implements BaseColumns {
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_USER_PROFILE);

            public static final String CONTENT_LIST_TYPE =
                    ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_USER_PROFILE;

            public static final String CONTENT_ITEM_TYPE =
                    ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_USER_PROFILE;

            /**
             * Implementing BaseColumns adds an _ID constant, but the table is created without an
             * _id column, so only the columns named here exist.
             */
            public static final String TABLE_NAME = "userProfile";
            public static final String COLUMN_ID_USER = "idUser";
            public static final String COLUMN_ID_PROFILE = "idProfile";
            public static final String COLUMN_IS_MODIFIABLE = "isModifiable";
            public static final String COLUMN_CREATED_AT = "createdAt";
            public static final String COLUMN_ACCEPTED_AT = "acceptedAt";
        }
    }
