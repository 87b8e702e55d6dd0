/*
 * Defines the names that a brand category table and its content URIs are addressed by: the
 * authority, the path, the table and column names, and the list and item MIME types built from
 * them. It holds only constants, and the private constructor keeps the outer class from being
 * instantiated.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class BrandCategoryContract {
    private BrandCategoryContract() {
    }

    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_BRAND_CATEGORY = "brandCategory";

    public static abstract class BrandCategoryEntry implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI,
                PATH_BRAND_CATEGORY);

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of brand categories.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" +
                        PATH_BRAND_CATEGORY;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single brand category.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" +
                        PATH_BRAND_CATEGORY;

        /**
         * TABLE_NAME and PATH_BRAND_CATEGORY hold the same text but are separate constants, so
         * changing one does not change the other.
         */
        public static final String TABLE_NAME = "brandCategory";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CREATED_AT = "createdAt";
        public static final String COLUMN_UPDATED_AT = "updatedAt";
    }

}
