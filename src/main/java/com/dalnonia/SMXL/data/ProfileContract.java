/*
 * Defines the names a content provider and its database use for stored profiles: the authority and
 * URIs that address the profile table, the MIME types for one row or many, and the column names.
 * createContentValues turns one profile detail response from the REST layer into a ContentValues
 * row keyed by those column names, ready to pass to a ContentResolver insert or update on
 * CONTENT_URI. Some columns are copied from the response and others get fixed values. The class
 * holds only constants and a static helper and cannot be instantiated.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;

public class ProfileContract {

    /**
     * The quick size guide contract uses this same authority string, so both tables are addressed
     * under one provider authority; changing it in one contract alone would put the tables under
     * different authorities.
     */
    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_PROFILE = "profile";

    /**
     * BaseColumns supplies the _ID column, which createContentValues fills from the server id of
     * the profile.
     */
    public static abstract class ProfileEntry implements BaseColumns {

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of profiles.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PROFILE;

        /**
         * The MIME type of the {@link #CONTENT_URI} for one profile.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PROFILE;

        /**
         * The content URI to access the profile data in the provider
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, PATH_PROFILE);

        /**
         * Holds the same text as PATH_PROFILE, but the two are separate constants, so renaming one
         * does not rename the other.
         */
        public static final String TABLE_NAME = "profile";

        public static final String COLUMN_ID_USER = "idUser";
        public static final String COLUMN_LABEL = "label";
        public static final String COLUMN_BIRTHDAY = "birthday";
        public static final String COLUMN_GENDER = "gender";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_HEIGHT = "height";
        public static final String COLUMN_WEIGHT = "weight";
        public static final String COLUMN_CHEST = "chest";
        public static final String COLUMN_COLLAR = "collar";
        public static final String COLUMN_BUST = "bust";
        public static final String COLUMN_WAIST = "waist";
        public static final String COLUMN_HIPS = "hips";
        public static final String COLUMN_SLEEVE = "sleeve";
        public static final String COLUMN_INSEAM = "inseam";
        public static final String COLUMN_FEET = "feet";
        public static final String COLUMN_HEAD = "head";
        public static final String COLUMN_LEGS = "legs";
        public static final String COLUMN_THIGH = "thigh";
        public static final String COLUMN_POSITION = "position";
        public static final String COLUMN_PRIVATE = "private";
        public static final String COLUMN_DELETED_AT = "deletedAt";
        public static final String COLUMN_CREATED_AT = "createdAt";

        /**
         * Builds one row from a profile response by putting each getter's result under its column
         * constant; no value is checked or converted, so whatever the response holds is stored as
         * is, and the row still has to be handed to a ContentResolver by the caller.
         */
        public static ContentValues createContentValues(ProfileDetailResponse profileResponse) {
            ContentValues values = new ContentValues();
            // The local row key is the id the response carries, so inserting the same profile
            // twice gives two rows with the same _ID.
            values.put(_ID, profileResponse.getId());
            values.put(COLUMN_ID_USER, COLUMN_ID_USER); // TODO: dorobit response z uzivatela ci sa tu ma vobec nachadzat
            values.put(COLUMN_LABEL, COLUMN_LABEL); // TODO: dorobit response z uzivatela
            values.put(COLUMN_BIRTHDAY, profileResponse.getBirthday());
            values.put(COLUMN_GENDER, profileResponse.getGender());
            values.put(COLUMN_AVATAR, profileResponse.getAvatar());
            values.put(COLUMN_DESCRIPTION, profileResponse.getDescription());
            values.put(COLUMN_HEIGHT, profileResponse.getHeight());
            values.put(COLUMN_WEIGHT, profileResponse.getWeight());
            values.put(COLUMN_CHEST, profileResponse.getChest());
            values.put(COLUMN_COLLAR, profileResponse.getCollar());
            values.put(COLUMN_BUST, profileResponse.getBust());
            values.put(COLUMN_WAIST, profileResponse.getWaist());
            values.put(COLUMN_HIPS, profileResponse.getHips());
            values.put(COLUMN_SLEEVE, profileResponse.getSleeve());
            values.put(COLUMN_INSEAM, profileResponse.getInseam());
            values.put(COLUMN_FEET, profileResponse.getFeet());
            values.put(COLUMN_HEAD, 0.0d); // TODO: dorobit response z uzivatela
            values.put(COLUMN_LEGS, 0.0d); // TODO: dorobit response z uzivatela
            values.put(COLUMN_THIGH, 0.0d); // TODO: dorobit response z uzivatela
            values.put(COLUMN_POSITION, 1); // TODO: dorobit response z uzivatela
            values.put(COLUMN_PRIVATE, 0); // TODO: dorobit response z uzivatela
            values.put(COLUMN_CREATED_AT, profileResponse.getCreated_at());
            values.put(COLUMN_DELETED_AT, profileResponse.getUpdated_at());

            return values;
        }
    }

    /**
     * A private constructor keeps this constant holder from being instantiated; callers use only
     * its static members.
     */
    private ProfileContract() {
    }

}
