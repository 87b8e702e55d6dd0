package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the profileLockProperties table. Each row pairs a profile id (idProfile) with a
 * field name.
 */
public class ProfileLockPropertiesContract {

    /**
     * Must stay equal to the authority in the other contracts of this package, so that all their
     * URIs reach the same provider.
     */
    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_PROFILE_LOCK_PROPERTIES = "profileLockProperties";

    public static abstract class ProfileLockPropertiesEntry implements BaseColumns {

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of profile lock properties.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PROFILE_LOCK_PROPERTIES;

        /**
         * The MIME type of the {@link #CONTENT_URI} for one profile lock property.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PROFILE_LOCK_PROPERTIES;

        /**
         * The content URI to access the profile lock properties data in the provider
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, PATH_PROFILE_LOCK_PROPERTIES);

        public static final String TABLE_NAME = "profileLockProperties";

        public static final String COLUMN_ID_PROFILE = "idProfile";
        public static final String COLUMN_FIELD_NAME = "fieldName";
        public static final String COLUMN_UPDATED_AT = "updatedAt";
        public static final String COLUMN_CREATED_AT = "createdAt";
    }

    private ProfileLockPropertiesContract() {
    }
}
