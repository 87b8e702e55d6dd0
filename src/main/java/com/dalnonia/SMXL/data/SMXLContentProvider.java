/*
 * Exposes the app's SQLite tables (garment, brand, quickSizeGuide, garmentSize, user, profile,
 * gender) through the Android ContentProvider interface. A static UriMatcher turns each URI under
 * the authority com.dalnonia.SMXL.data into an int code. Each of query, getType, insert,
 * bulkInsert, delete and update switches on that code and either runs one table operation or
 * throws. Item URIs take the row id from the last path segment and replace the caller's selection,
 * while several collection URIs run fixed raw SQL whose placeholders the caller fills through
 * selectionArgs. All methods share one database helper made in onCreate, and insert, bulkInsert
 * and delete post change notifications that reach cursors registered by query.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dalnonia.SMXL.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SMXLContentProvider extends ContentProvider {

    /**
     * Appended to a column name to form a "column=?" condition; every id filter in this class is
     * built this way.
     */
    public static final String EQUALS = "=?";
    /**
     * Prefix for exception messages thrown by insert, bulkInsert, delete and update; query and
     * getType build their messages from a string resource instead.
     */
    private static final String ERROR = "ERROR:";
    /**
     * Match codes: ITEM_ codes name one row by a trailing numeric id, COLLECTION_ codes read or
     * change a set of rows, some filtered by ids taken from the path. Each code must be distinct
     * because every method switches on it.
     */
    private static final int ITEM_GARMENT = 1;
    private static final int COLLECTION_GARMENT = 2;
    private static final int ITEM_BRAND = 3;
    private static final int COLLECTION_BRAND = 4;
    private static final int COLLECTION_QUICKSIZE_GUIDE = 5;
    private static final int ITEM_QUICKSIZE_GUIDE = 6;
    private static final int COLLECTION_BRAND_THIS_GARMENT = 7;
    private static final int COLLECTION_QUICKSIZE_GUIDE_THIS_BRAND_AND_THIS_GARMENT = 8;
    private static final int COLLECTION_GARMENT_SIZE = 9;
    private static final int COLLECTION_GARMENT_SIZE_THIS_GARMENT = 10;
    private static final int COLLECTION_USER = 11;
    private static final int COLLECTION_BRAND_TOP = 12;
    private static final int COLLECTION_BRAND_BOT = 13;
    private static final int COLLECTION_BRAND_SHOES = 14;
    private static final int COLLECTION_QUICKSIZE_GUIDE_THIS_BRAND = 15;
    private static final int ITEM_USER = 16;
    private static final int ITEM_PROFILE = 17;
    private static final int COLLECTION_PROFILE = 18;
    private static final int ITEM_GENDER = 19;
    private static final int COLLECTION_GENDER = 20;
    private static final int COLLECTION_QUICKSIZE_GUIDE_DELETE_BRAND = 21;
    /**
     * With NO_MATCH as the root code, match returns -1 for any path not registered below, which
     * falls into the default branch of each switch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A "#" matches exactly one numeric segment, so patterns with different segment counts
        // never collide: "brand/#" has two segments and "brand/garment/#" has three.
        uriMatcher.addURI("com.dalnonia.SMXL.data", "brand", COLLECTION_BRAND);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "brand/#", ITEM_BRAND);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "garment", COLLECTION_GARMENT);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "garment/#", ITEM_GARMENT);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "quickSizeGuide", COLLECTION_QUICKSIZE_GUIDE);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "quickSizeGuide/#", ITEM_QUICKSIZE_GUIDE);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "brand/garment/#", COLLECTION_BRAND_THIS_GARMENT);
        // Carries two ids, brand first and garment second; query reads them back in that order
        // through getIds.
        uriMatcher.addURI("com.dalnonia.SMXL.data", "quickSizeGuide/brand/#/garment/#", COLLECTION_QUICKSIZE_GUIDE_THIS_BRAND_AND_THIS_GARMENT);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "garmentSize", COLLECTION_GARMENT_SIZE);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "garmentSize/garment/#", COLLECTION_GARMENT_SIZE_THIS_GARMENT);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "user", COLLECTION_USER);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "user/#", ITEM_USER);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "profile", COLLECTION_PROFILE);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "profile/#", ITEM_PROFILE);

        // Literal paths with no id; the gender id for these three comes from the caller's
        // selectionArgs.
        uriMatcher.addURI("com.dalnonia.SMXL.data", "brand/brands/top", COLLECTION_BRAND_TOP);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "brand/brands/bot", COLLECTION_BRAND_BOT);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "brand/brands/shoes", COLLECTION_BRAND_SHOES);
        // Has no ids in the path; the brand id, gender id and garment name all arrive through
        // selectionArgs.
        uriMatcher.addURI("com.dalnonia.SMXL.data", "quickSizeGuide/brands", COLLECTION_QUICKSIZE_GUIDE_THIS_BRAND);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "gender/#", ITEM_GENDER);
        uriMatcher.addURI("com.dalnonia.SMXL.data", "gender", COLLECTION_GENDER);
        // Used only by delete, where it removes every quickSizeGuide row of the given brand.
        uriMatcher.addURI("com.dalnonia.SMXL.data", "quickSizeGuide/brand/#", COLLECTION_QUICKSIZE_GUIDE_DELETE_BRAND);

    }

    /**
     * Set once in onCreate and read by every other method, so onCreate must run before any of
     * them.
     */
    private SMXLDBHelper smxldbHelper;

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; database work happens later, when a
        // method asks the helper for a database.
        smxldbHelper = new SMXLDBHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One readable database handle serves every branch; the switch only picks the table,
        // filter and SQL.
        SQLiteDatabase smxlDatabase = smxldbHelper.getReadableDatabase();
        Cursor cursor;


        switch (uriMatcher.match(uri)) {
            case ITEM_GARMENT:
                // Item branches discard the caller's selection and arguments. parseId reads the
                // last path segment, so "garment/7" becomes _id=? bound to "7".
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = smxlDatabase.query("garment", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case COLLECTION_GARMENT:
                cursor = smxlDatabase.query("garment", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case ITEM_BRAND:
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = smxlDatabase.query("brand", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case COLLECTION_BRAND:
                cursor = smxlDatabase.query("brand", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case COLLECTION_QUICKSIZE_GUIDE:
                cursor = smxlDatabase.query("quickSizeGuide", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case ITEM_QUICKSIZE_GUIDE:
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = smxlDatabase.query("quickSizeGuide", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case COLLECTION_BRAND_THIS_GARMENT:
                // If either the selection or its arguments are missing, this falls back to listing
                // brands for the garment without any measurement filter.
                if (selectionArgs == null || selection == null) {
                    selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};

                    // The join returns each brand that has at least one quickSizeGuide row for
                    // this garment, once each, ordered by name; the caller's projection and
                    // sortOrder are not used.
                    String reqType = "SELECT DISTINCT B.name, B._id FROM brand AS B, quickSizeGuide AS S WHERE S.idBrand=B._id AND S.idGarment=?" +
                            " ORDER BY name ASC;";

                    cursor = smxlDatabase.rawQuery(reqType, selectionArgs);

                } else {
                    // Each measurement must lie within the given range, unless it is 0 in the guide or in the request
                    selection = "SELECT DISTINCT B.name, B._id FROM brand AS B, quickSizeGuide AS S WHERE B._id=idBrand"
                            + " AND ((CAST(S.collar AS REAL)>? AND CAST(S.collar AS REAL)<? AND CAST(S.collar AS REAL)>0) OR (CAST(S.collar AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.chest AS REAL)>? AND CAST(S.chest AS REAL)<? AND CAST(S.chest AS REAL)>0) OR (CAST(S.chest AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.sleeve AS REAL)>? AND CAST(S.sleeve AS REAL)<? AND CAST(S.sleeve AS REAL)>0) OR (CAST(S.sleeve AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.waist AS REAL)>? AND CAST(S.waist AS REAL)<? AND CAST(S.waist AS REAL)>0) OR (CAST(S.waist AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.hips AS REAL)>? AND CAST(S.hips AS REAL)<? AND CAST(S.hips AS REAL)>0) OR (CAST(S.hips AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.legs AS REAL)>? AND CAST(S.legs AS REAL)<? AND CAST(S.legs AS REAL)>0) OR (CAST(S.legs AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.inseam AS REAL)>? AND CAST(S.inseam AS REAL)<? AND CAST(S.inseam AS REAL)>0) OR (CAST(S.inseam AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.head AS REAL)>? AND CAST(S.head AS REAL)<? AND CAST(S.head AS REAL)>0) OR (CAST(S.head AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.bust AS REAL)>? AND CAST(S.bust AS REAL)<? AND CAST(S.bust AS REAL)>0) OR (CAST(S.bust AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.height AS REAL)>? AND CAST(S.height AS REAL)<? AND CAST(S.height AS REAL)>0) OR (CAST(S.height AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.weight AS REAL)>? AND CAST(S.weight AS REAL)<? AND CAST(S.weight AS REAL)>0) OR (CAST(S.weight AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.thigh AS REAL)>? AND CAST(S.thigh AS REAL)<? AND CAST(S.thigh AS REAL)>0) OR (CAST(S.thigh AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND ((CAST(S.feet AS REAL)>? AND CAST(S.feet AS REAL)<? AND CAST(S.feet AS REAL)>0) OR (CAST(S.feet AS REAL)=0) OR (CAST(? AS REAL)=0))"
                            + " AND S._id IN (SELECT _id FROM quickSizeGuide WHERE idBrand<>? AND idGarment=? AND "
                            + selection + ") ORDER BY B.name ASC;";
                    // The SQL above takes 39 measurement placeholders (low bound, high bound,
                    // requested value for each of 13 columns, in text order), then idBrand<>?,
                    // idGarment=?, then any placeholders in the caller's selection, which is
                    // spliced in as raw SQL. Appending the URI id fills the last placeholder, so
                    // the caller's array must fill all the earlier ones. If the caller's selection
                    // has no placeholders, the caller passes 40 values and the id binds to
                    // idGarment. Bounds are exclusive: a guide collar of 40 passes for bounds 39
                    // and 41, but not for 40 and 41.
                    selectionArgs = ArrayUtils.add(selectionArgs, String.valueOf(ContentUris.parseId(uri)));

                    cursor = smxlDatabase.rawQuery(selection, selectionArgs);
                }
                break;

            case COLLECTION_QUICKSIZE_GUIDE_THIS_BRAND_AND_THIS_GARMENT:
                // Two placeholders, filled in order by the brand id and garment id from the path.
                selection = "idBrand" + EQUALS + " AND " + "idGarment" + EQUALS;

                // Maps each known size to its rank so that results sort by size instead of
                // alphabetically.
                final String[] universalSizes = {"XXS", "XS", "S", "M", "L", "XL", "2XL", "3XL", "4XL", "5XL", "6XL", "7XL", "8XL"};
                String sortString = "CASE ";
                for (int i = 0; i < universalSizes.length; i++) {
                    // Each rank is padded to two digits because the CASE yields text: "M" (index
                    // 3) becomes '03' and "6XL" (index 10) becomes '10', so '03' sorts before
                    // '10'. Unpadded, "10" would sort before "3".
                    sortString += "WHEN universalSize = '" + universalSizes[i] + "' THEN '" + (i < 10 ? "0" + i : String.valueOf(i)) + "' ";
                }
                // A size not in the list sorts by its own text, compared as text against the ranks
                // '00' to '12'.
                sortString += "ELSE universalSize END ASC";

                // The caller's selection, selectionArgs and sortOrder are all replaced; getIds
                // over "quickSizeGuide/brand/4/garment/9" gives {"4", "9"}.
                cursor = smxlDatabase.query("quickSizeGuide", projection, selection, getIds(uri, 2), null, null, sortString);
                break;

            case COLLECTION_GARMENT_SIZE_THIS_GARMENT:
                // Without a caller filter, this returns every garmentSize row of the garment in
                // the URI.
                if (selection == null || selectionArgs == null) {
                    selection = "idGarment" + EQUALS;
                    selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                    cursor = smxlDatabase.query("garmentSize", projection, selection, selectionArgs, null, null, sortOrder);
                } else {
                    // The garment condition is added last, so the id appended to the arguments
                    // lines up with the last placeholder: "universalSize=?" with {"M"} becomes
                    // "universalSize=? AND idGarment=?" with {"M", "5"} for
                    // "garmentSize/garment/5".
                    selection = selection + " AND " + "idGarment" + EQUALS;
                    selectionArgs = ArrayUtils.add(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
                    cursor = smxlDatabase.query("garmentSize", projection, selection, selectionArgs, null, null, sortOrder);
                }
                break;
            case COLLECTION_USER:
                cursor = smxlDatabase.query("user", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ITEM_USER:
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = smxlDatabase.query("user", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case COLLECTION_BRAND_TOP:
                // The only placeholder is idGender, so the caller's selectionArgs must hold
                // exactly the gender id; projection, selection and sortOrder are ignored. It
                // returns brands that have a guide for a garment with bodyPosition 1 and name
                // 'TSHIRT'.
                String reqType = "SELECT * FROM brand WHERE _id IN (SELECT DISTINCT idBrand FROM quickSizeGuide WHERE idGarment IN (SELECT  _id FROM garment " +
                        "WHERE idGender=? AND bodyPosition=1 AND name='TSHIRT'))";
                cursor = smxlDatabase.rawQuery(reqType, selectionArgs);
                break;
            case COLLECTION_BRAND_BOT:
                // Same shape as the top query, restricted to bodyPosition 2 and the garment name
                // 'PANTALON'.
                reqType = "SELECT * FROM brand WHERE _id IN (SELECT DISTINCT idBrand FROM quickSizeGuide WHERE idGarment IN (SELECT _id FROM garment WHERE idGender=? AND bodyPosition=2 AND name='PANTALON'))";
                cursor = smxlDatabase.rawQuery(reqType, selectionArgs);
                break;
            case COLLECTION_BRAND_SHOES:
                // Restricts only by bodyPosition 3 and gender, with no garment name, so any
                // garment in that position counts.
                reqType = "SELECT * FROM brand WHERE _id IN (SELECT DISTINCT idBrand FROM quickSizeGuide WHERE idGarment IN (SELECT _id FROM garment WHERE idGender=? AND bodyPosition=3))";
                cursor = smxlDatabase.rawQuery(reqType, selectionArgs);
                break;
            case COLLECTION_QUICKSIZE_GUIDE_THIS_BRAND:
                // The caller's selectionArgs must supply brand id, gender id and garment name in
                // that order.
                reqType = "SELECT * FROM quickSizeGuide WHERE idBrand=? AND idGarment IN (SELECT _id FROM garment WHERE idGender=? AND name=?)";
                // Builds the same size ranking as the brand-and-garment case, appended here as an
                // ORDER BY clause on the raw SQL.
                String[] universalSizesDeux = {"XXS", "XS", "S", "M", "L", "XL", "2XL", "3XL", "4XL", "5XL", "6XL", "7XL", "8XL"};
                reqType += " ORDER BY CASE ";
                for (int i = 0; i < universalSizesDeux.length; i++) {
                    reqType += "WHEN universalSize = '" + universalSizesDeux[i] + "' THEN '" + (i < 10 ? "0" + i : String.valueOf(i)) + "' ";
                }
                reqType += "ELSE universalSize END ASC";
                cursor = smxlDatabase.rawQuery(reqType, selectionArgs);
                break;

            case ITEM_PROFILE:
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = smxlDatabase.query("profile", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case COLLECTION_PROFILE:
                cursor = smxlDatabase.query("profile", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ITEM_GENDER:
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = smxlDatabase.query("gender", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case COLLECTION_GENDER:
                cursor = smxlDatabase.query("gender", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // Reached for -1 and for any code with no case here, such as garmentSize without a
            // garment id, gender-free paths aside, or the brand delete path.
            default:
                Resources res = getContext().getResources();
                throw new IllegalArgumentException(res.getString(R.string.unknown_uri_error) + uri);
        }

        // Registers the cursor on the request URI, so a notifyChange from insert, bulkInsert or
        // delete on a matching URI tells its observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Collects every all-digit path segment in path order. numberIds only sizes the list, so the
     * result can be longer or shorter than requested.
     */
    String[] getIds(Uri uri, int numberIds) {
        List<String> segments = uri.getPathSegments();
        List<String> ids = new ArrayList<>(numberIds);
        for (String segment : segments) {
            // Anchored to the whole segment, so "12" is kept but "brand" and "12a" are not.
            if (segment.matches("^\\d+$")) {
                ids.add(segment);
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String type;
        // Item codes give a vnd.android.cursor.item type and collection codes a
        // vnd.android.cursor.dir type, each followed by the authority and table name.
        switch (uriMatcher.match(uri)) {
            case ITEM_GARMENT:
                type = "vnd.android.cursor.item/com.dalnonia.SMXL.data/garment";
                break;
            case COLLECTION_GARMENT:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/garment";
                break;
            case ITEM_BRAND:
                type = "vnd.android.cursor.item/com.dalnonia.SMXL.data/brand";
                break;
            case COLLECTION_BRAND:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/brand";
                break;
            case COLLECTION_QUICKSIZE_GUIDE:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/quickSizeGuide";
                break;
            case ITEM_QUICKSIZE_GUIDE:
                type = "vnd.android.cursor.item/com.dalnonia.SMXL.data/quickSizeGuide";
                break;
            case COLLECTION_BRAND_THIS_GARMENT:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/brand";
                break;
            case COLLECTION_QUICKSIZE_GUIDE_THIS_BRAND_AND_THIS_GARMENT:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/quickSizeGuide";
                break;
            case COLLECTION_GARMENT_SIZE:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/garmentSize";
                break;
            case COLLECTION_GARMENT_SIZE_THIS_GARMENT:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/garmentSize";
                break;
            case ITEM_USER:
                type = "vnd.android.cursor.item/com.dalnonia.SMXL.data/user";
                break;
            case COLLECTION_USER:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/user";
                break;

            case COLLECTION_BRAND_TOP:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/brand";
                break;
            case COLLECTION_BRAND_BOT:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/brand";
                break;
            case COLLECTION_BRAND_SHOES:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/brand";
                break;
            case COLLECTION_QUICKSIZE_GUIDE_THIS_BRAND:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/quickSizeGuide";
                break;
            case ITEM_PROFILE:
                type = "vnd.android.cursor.item/com.dalnonia.SMXL.data/profile";
                break;
            case COLLECTION_PROFILE:
                type = "vnd.android.cursor.dir/com.dalnonia.SMXL.data/profile";
                break;
            // The gender codes and the brand delete path have no case here, so they end here and
            // raise IllegalStateException, unlike the IllegalArgumentException thrown by the other
            // methods.
            default:
                Resources res = getContext().getResources();
                throw new IllegalStateException(res.getString(R.string.unknown_uri_error) + uri);
        }
        return type;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Stays null unless an insert succeeds, so a failed insert returns null to the resolver.
        long id = 0;
        Uri returnUri = null;
        switch (uriMatcher.match(uri)) {
            case COLLECTION_GARMENT:
                // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted
                // and the new row is inserted in its place, so repeated inserts update instead of
                // failing.
                id = smxldbHelper.getWritableDatabase().insertWithOnConflict("garment",
                        null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                // -1 signals failure: the error is logged, no notification is sent and null is
                // returned.
                if (id == -1) {
                    Log.e("TAG", "Failed to insert row for " + uri);
                    break;
                }
                getContext().getContentResolver().notifyChange(uri, null);
                // Appending the new row id gives an item URI such as "brand/12", which query
                // resolves through ITEM_BRAND.
                returnUri = ContentUris.withAppendedId(uri, id);
                break;
            case COLLECTION_BRAND:
                id = smxldbHelper.getWritableDatabase().insertWithOnConflict("brand",
                        null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (id == -1) {
                    Log.e("TAG", "Failed to insert row for " + uri);
                    break;
                }
                getContext().getContentResolver().notifyChange(uri, null);
                returnUri = ContentUris.withAppendedId(uri, id);
                break;
            case COLLECTION_QUICKSIZE_GUIDE:
                id = smxldbHelper.getWritableDatabase().insertWithOnConflict("quickSizeGuide",
                        null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (id == -1) {
                    Log.e("TAG", "Failed to insert row for " + uri);
                    break;
                }
                getContext().getContentResolver().notifyChange(uri, null);
                returnUri = ContentUris.withAppendedId(uri, id);
                break;
            case COLLECTION_USER:
                id = smxldbHelper.getWritableDatabase().insertWithOnConflict("user",
                        null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (id == -1) {
                    Log.e("TAG", "Failed to insert row for " + uri);
                    break;
                }
                getContext().getContentResolver().notifyChange(uri, null);
                returnUri = ContentUris.withAppendedId(uri, id);
                break;

            case COLLECTION_PROFILE:
                id = smxldbHelper.getWritableDatabase().insertWithOnConflict("profile",
                        null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (id == -1) {
                    Log.e("TAG", "Failed to insert row for " + uri);
                    break;
                }
                getContext().getContentResolver().notifyChange(uri, null);
                returnUri = ContentUris.withAppendedId(uri, id);
                break;
            // Only the five collection URIs above accept a single insert; gender and garmentSize
            // rows are written only through bulkInsert.
            default:
                throw new IllegalArgumentException(ERROR + uri);
        }
        return returnUri;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Accepts five collection URIs and delegates the work, so all the batching rules are in
        // optimisedInsertOrReplace.
        switch (uriMatcher.match(uri)) {
            case COLLECTION_GARMENT:
                return optimisedInsertOrReplace("garment", uri, values);
            case COLLECTION_BRAND:
                return optimisedInsertOrReplace("brand", uri, values);
            case COLLECTION_QUICKSIZE_GUIDE:
                return optimisedInsertOrReplace("quickSizeGuide", uri, values);
            case COLLECTION_GARMENT_SIZE:
                return optimisedInsertOrReplace("garmentSize", uri, values);
            case COLLECTION_GENDER:
                return optimisedInsertOrReplace("gender", uri, values);
            default:
                throw new IllegalArgumentException(ERROR+uri);
        }
    }

    /**
     * Writes all rows with one compiled INSERT OR REPLACE inside one transaction, so either every
     * row is stored or none is. An empty array returns 0 at once without opening a transaction or
     * sending a notification.
     */
    private int optimisedInsertOrReplace(String tableName, Uri uri, ContentValues values[]) {
        if (values.length == 0) {
            return 0;
        }
        // The column list comes from the first row alone, so every row must carry the same keys as
        // the first.
        ContentValues cv = values[0];

        boolean firstTime = true;
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT OR REPLACE INTO ").append(tableName).append(" (");
        for (String key : cv.keySet()) {
            if (firstTime) {
                sql.append(key);
                firstTime = false;
            } else {
                sql.append(", ").append(key);
            }
        }
        firstTime = true;
        sql.append(") VALUES (");
        // Emits one placeholder per column, for example "(?, ?, ?)" for three keys.
        for (int i = 0; i < cv.keySet().size(); i++) {
            if (firstTime) {
                sql.append("?");
                firstTime = false;
            } else {
                sql.append(", ?");
            }
        }
        sql.append(")");

        final String sqlString = sql.toString();

        // Write-ahead logging with synchronous NORMAL cuts disk syncs during the batch; the
        // finally block sets synchronous back to FULL.
        smxldbHelper.getWritableDatabase().enableWriteAheadLogging();
        smxldbHelper.getWritableDatabase().execSQL("PRAGMA synchronous = NORMAL");
        // The transaction must start before any executeInsert so that a failure partway through
        // can roll back the rows already written.
        smxldbHelper.getWritableDatabase().beginTransaction();

        // Compiled once and reused for every row; closed in the finally block.
        final SQLiteStatement stmt = smxldbHelper.getWritableDatabase().compileStatement(sqlString);
        Iterator<String> propsIterator;
        try {
            for (ContentValues cvToInsert : values) {
                // Clears the previous row's values so none carry over.
                stmt.clearBindings();
                propsIterator = cvToInsert.keySet().iterator();
                // Binds values in the order of each row's own key iteration, relying on it
                // matching the first row's column order. Every value is bound as text through
                // getAsString, and a null value makes bindString throw, which aborts the batch.
                for (int i = 1; i < cvToInsert.keySet().size() + 1; i++) {
                    stmt.bindString(i, cvToInsert.getAsString(propsIterator.next()));
                }
                // On -1 the SQLException leaves the try without setTransactionSuccessful, so
                // endTransaction in finally rolls back the whole batch.
                if (stmt.executeInsert() == -1) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            smxldbHelper.getWritableDatabase().setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            // Reports the number of input rows, whether each was a new insert or a replacement.
            return values.length;
        } finally {
            // Runs on success and failure alike: it closes the statement, ends the transaction
            // (commit or rollback), then restores full synchronous writes.
            stmt.close();
            smxldbHelper.getWritableDatabase().endTransaction();
            smxldbHelper.getWritableDatabase().enableWriteAheadLogging();
            smxldbHelper.getWritableDatabase().execSQL("PRAGMA synchronous = FULL");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id;
        int rowsDeleted;
        // Item codes delete by the id in the URI and ignore the caller's filter; collection codes
        // pass the caller's filter straight through.
        switch (uriMatcher.match(uri)) {
            case ITEM_BRAND:
                id = ContentUris.parseId(uri);
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(id)};
                rowsDeleted = smxldbHelper.getWritableDatabase().delete("brand", selection, selectionArgs);
                break;
            case ITEM_GARMENT:
                id = ContentUris.parseId(uri);
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(id)};
                rowsDeleted = smxldbHelper.getWritableDatabase().delete("garment", selection, selectionArgs);
                break;
            case ITEM_GENDER:
                id = ContentUris.parseId(uri);
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(id)};
                rowsDeleted = smxldbHelper.getWritableDatabase().delete("gender", selection, selectionArgs);
                break;
            case COLLECTION_GARMENT_SIZE:
                // A null selection deletes every row of garmentSize; the same holds for
                // quickSizeGuide below.
                rowsDeleted = smxldbHelper.getWritableDatabase().delete("garmentSize", selection, selectionArgs);
                break;
            case COLLECTION_QUICKSIZE_GUIDE:
                rowsDeleted = smxldbHelper.getWritableDatabase().delete("quickSizeGuide", selection, selectionArgs);
                break;
            case COLLECTION_QUICKSIZE_GUIDE_DELETE_BRAND:
                // parseId takes the last segment, so "quickSizeGuide/brand/3" deletes every guide
                // row with idBrand 3.
                id = ContentUris.parseId(uri);
                selection = "idBrand" + EQUALS;
                selectionArgs = new String[]{String.valueOf(id)};
                rowsDeleted = smxldbHelper.getWritableDatabase().delete("quickSizeGuide", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(ERROR + uri);
        }
        // Sent after every delete that reaches this point, even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int rowsUpdated;
        long id;
        // Only single brand, user and profile rows can be updated, each by the id in the URI; the
        // caller's selection is replaced.
        switch (uriMatcher.match(uri)) {
            case ITEM_BRAND:
                id = ContentUris.parseId(uri);
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(id)};
                rowsUpdated = smxldbHelper.getWritableDatabase().update("brand", contentValues, selection, selectionArgs);
                break;
            case ITEM_USER:
                id = ContentUris.parseId(uri);
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(id)};
                rowsUpdated = smxldbHelper.getWritableDatabase().update("user", contentValues, selection, selectionArgs);
                break;
            case ITEM_PROFILE:
                id = ContentUris.parseId(uri);
                selection = "_id" + EQUALS;
                selectionArgs = new String[]{String.valueOf(id)};
                rowsUpdated = smxldbHelper.getWritableDatabase().update("profile", contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(ERROR + uri);
        }
        // Returns the number of changed rows; this method posts no change notification.
        return rowsUpdated;
    }

    /**
     * Callback interface with one method that takes an int value.
     */
    public interface InsertionUpdateListener {
        void update(int value);
    }

}
