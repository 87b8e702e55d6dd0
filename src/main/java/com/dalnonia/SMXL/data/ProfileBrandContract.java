package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class ProfileBrandContract {

    private ProfileBrandContract() {
    }

    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_PROFILE_BRAND = "profileBrand";

    public static abstract class ProfileBrandEntry implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_PROFILE_BRAND);

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of profile brands.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PROFILE_BRAND;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single profile brand.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PROFILE_BRAND;

        public static final String TABLE_NAME = "profileBrand";
        public static final String COLUMN_ID_PROFILE = "idProfile";
        public static final String COLUMN_ID_BRAND = "idBrand";
        public static final String COLUMN_CREATED_AT = "createdAt";
        /**
         * The timestamps are createdAt and deletedAt; there is no updatedAt column.
         */
        public static final String COLUMN_DELETED_AT = "deletedAt";
    }
}
