/*
 * Names the user table for SMXLDBHelper and for content URIs under authority
 * com.dalnonia.SMXL.data. It also converts a UserResponse into a ContentValues row for that table.
 * The column constants are shared with SMXLDBHelper, so one set of names governs both the CREATE
 * TABLE and every row built by createContentValues.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalnonia.SMXL.data.rest.model.UserResponse;

public class UserContract {
    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final String PATH_USER = "user";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private UserContract() {}

    public static abstract class UserEntry implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_USER);

        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_USER;

        /**
         * Yields vnd.android.cursor.item/com.dalnonia.SMXL.data/user for a single row;
         * CONTENT_LIST_TYPE differs only in its cursor.dir prefix.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_USER;

        public static final String TABLE_NAME = "user";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_FIRSTNAME = "firstname";
        public static final String COLUMN_ADDRESS1 = "address1";
        public static final String COLUMN_ADDRESS2 = "address2";
        public static final String COLUMN_POSTAL_CODE = "postalCode";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_FACEBOOK_ID = "facebookId";
        public static final String COLUMN_CREATED_AT = "createdAt";
        public static final String COLUMN_UPDATED_AT = "updatedAt";

        /**
         * Copies every column of one user from the response, including _ID, so an insert keeps the
         * response's id as the local primary key. Inserting the same user twice collides on _id
         * unless the caller updates or replaces. The response's last name goes into the name
         * column, and both timestamps are stored as the response returns them.
         */
        public static ContentValues createContentValues(UserResponse user){
            ContentValues cv = new ContentValues();
            cv.put(UserContract.UserEntry._ID, user.getId());
            cv.put(UserContract.UserEntry.COLUMN_NAME, user.getLastname());
            cv.put(UserContract.UserEntry.COLUMN_FIRSTNAME, user.getFirstname());
            cv.put(UserContract.UserEntry.COLUMN_ADDRESS1, user.getAddress1());
            cv.put(UserContract.UserEntry.COLUMN_ADDRESS2, user.getAddress2());
            cv.put(UserContract.UserEntry.COLUMN_POSTAL_CODE, user.getPostal_code());
            cv.put(UserContract.UserEntry.COLUMN_CITY, user.getCity());
            cv.put(UserContract.UserEntry.COLUMN_EMAIL, user.getEmail());
            cv.put(UserContract.UserEntry.COLUMN_FACEBOOK_ID, user.getIdFacebook());
            cv.put(UserContract.UserEntry.COLUMN_UPDATED_AT, user.getUpdatedAt());
            cv.put(UserContract.UserEntry.COLUMN_CREATED_AT, user.getCreatedAt());
            return cv;
        }
    }
}
