/*
 * Defines and maintains the app's local SQLite schema through Android's SQLiteOpenHelper. Fourteen
 * CREATE TABLE strings and fourteen matching DROP TABLE strings are held as constants. onCreate
 * runs every CREATE when the database is first built, and onUpgrade drops every table and then
 * calls onCreate. Four tables (smxlSize, user, userQuicksize, userProfile) take their table and
 * column names from the contract classes, so renaming a constant there changes the schema here;
 * the other ten tables have their names written inline. Foreign keys tie garments, brands, size
 * guides, users and profiles together, and the link tables use composite primary keys instead of
 * an _id column.
 */
package com.dalnonia.SMXL.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SMXLDBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens or creates the database file under this name in the app's database
     * directory. Changing the name starts a new, empty database rather than carrying the old one
     * over.
     */
    public static final String DATABASE_NAME = "SMXL.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it, for example
     * from 1 to 2, makes the next open call onUpgrade, which here wipes and rebuilds every table.
     */
    public static final int DATABASE_VERSION = 1;

    // TABLES CREATE statement

    private static final String SQL_CREATE_GENDER_ENTRIES =
            "CREATE TABLE gender (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "createdAt TEXT," +
                    "updatedAt TEXT)";
    /**
     * Built from SMXLSizeContract constants, so it becomes CREATE TABLE smxlSize (_id INTEGER
     * PRIMARY KEY, name TEXT, position INTEGER, createdAt TEXT, updatedAt TEXT).
     */
    private static final String SQL_CREATE_SMXL_SIZE_ENTRIES =
            "CREATE TABLE " + SMXLSizeContract.SMXLSizeEntry.TABLE_NAME + " (" +
                    SMXLSizeContract.SMXLSizeEntry._ID + " INTEGER PRIMARY KEY," +
                    SMXLSizeContract.SMXLSizeEntry.COLUMN_NAME + " TEXT, " +
                    SMXLSizeContract.SMXLSizeEntry.COLUMN_POSITION + " INTEGER," +
                    SMXLSizeContract.SMXLSizeEntry.COLUMN_CREATED_AT + " TEXT," +
                    SMXLSizeContract.SMXLSizeEntry.COLUMN_UPDATED_AT + " TEXT)";
    /**
     * Each garment points at a gender row through idGender. Unlike most tables here, it has no
     * createdAt or updatedAt column.
     */
    private static final String SQL_CREATE_GARMENT_ENTRIES =
            "CREATE TABLE garment (" +
                    "_id INTEGER PRIMARY KEY," +
                    "idGender INTEGER," +
                    "name TEXT," +
                    "bodyPosition INTEGER," +

                    "FOREIGN KEY(idGender) REFERENCES gender(_id)" + ")";
    /**
     * brand references brandCategory, which onCreate creates in the next statement. SQLite accepts
     * a foreign key that names a table not yet created, because the reference is resolved only
     * when rows change.
     */
    private static final String SQL_CREATE_BRAND_ENTRIES =
            "CREATE TABLE brand (" +
                    "_id INTEGER PRIMARY KEY," +
                    "idCategory INTEGER," +
                    "name TEXT," +
                    "website TEXT," +
                    "icon TEXT," +
                    "createdAt TEXT," +
                    "updatedAt TEXT," +
                    "FOREIGN KEY(idCategory) REFERENCES brandCategory(_id)" + ")";


    private static final String SQL_CREATE_BRAND_CATEGORY_ENTRIES =
            "CREATE TABLE brandCategory (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "createdAt TEXT," +
                    "updatedAt TEXT )";


    /**
     * Every one of the thirteen measurement columns defaults to 0. An insert that supplies only
     * chest and waist therefore stores 0, not NULL, in the other eleven, so a stored 0 may mean
     * either "not given" or a real zero.
     */
    private static final String SQL_CREATE_QUICKSIZE_GUIDE_ENTRIES =
            "CREATE TABLE quickSizeGuide (" +
                    "_id INTEGER PRIMARY KEY," +
                    "idGarment INTEGER," +
                    "idBrand INTEGER," +
                    "collar REAL DEFAULT 0," +
                    "chest REAL DEFAULT 0," +
                    "sleeve REAL DEFAULT 0," +
                    "waist REAL DEFAULT 0," +
                    "hips REAL DEFAULT 0," +
                    "legs REAL DEFAULT 0," +
                    "feet REAL DEFAULT 0," +
                    "inseam REAL DEFAULT 0," +
                    "head REAL DEFAULT 0," +
                    "bust REAL DEFAULT 0," +
                    "height REAL DEFAULT 0," +
                    "weight REAL DEFAULT 0," +
                    "thigh REAL DEFAULT 0," +
                    "universalSize TEXT," +
                    "universalFormat TEXT," +
                    "createdAt TEXT, " +
                    "updatedAt TEXT, " +


                    "FOREIGN KEY(idBrand) REFERENCES brand(_id)," +

                    "FOREIGN KEY(idGarment) REFERENCES garment(_id)" + ")";


    /**
     * Holds one row per size of a garment: valueSMXL and ten further value columns give that
     * size's label as text in each system. A row found by idGarment and one column's value yields
     * the equivalent values in all the others.
     */
    private static final String SQL_CREATE_GARMENT_SIZE_ENTRIES =
            "CREATE TABLE garmentSize (" +
                    "_id INTEGER PRIMARY KEY," +
                    "idGarment INTEGER," +
                    "valueSMXL TEXT," +
                    "valueUS TEXT," +
                    "valueUK TEXT," +
                    "valueESP TEXT," +
                    "valueFR TEXT," +
                    "valueITA TEXT," +
                    "valueJAP TEXT," +
                    "valueCH TEXT," +
                    "valueRUS TEXT," +
                    "valueBRA TEXT," +
                    "valueDE TEXT," +
                    "createdAt TEXT," +
                    "updatedAt TEXT," +
                    "FOREIGN KEY(idGarment) REFERENCES garment(_id)" + ")";


    /**
     * Uses the same UserContract.UserEntry constants that createContentValues fills, so the
     * ContentValues built there match this table column for column. facebookId is INTEGER; the
     * name, address and email fields are TEXT.
     */
    private static final String SQL_CREATE_USER_ENTRIES =
            "CREATE TABLE " + UserContract.UserEntry.TABLE_NAME + " (" +
                    UserContract.UserEntry._ID + " INTEGER PRIMARY KEY," +
                    UserContract.UserEntry.COLUMN_NAME + " TEXT," +
                    UserContract.UserEntry.COLUMN_FIRSTNAME + " TEXT," +
                    UserContract.UserEntry.COLUMN_ADDRESS1 + " TEXT," +
                    UserContract.UserEntry.COLUMN_ADDRESS2 + " TEXT," +
                    UserContract.UserEntry.COLUMN_POSTAL_CODE + " TEXT," +
                    UserContract.UserEntry.COLUMN_CITY + " TEXT," +
                    UserContract.UserEntry.COLUMN_EMAIL + " TEXT," +
                    UserContract.UserEntry.COLUMN_FACEBOOK_ID + " INTEGER," +
                    UserContract.UserEntry.COLUMN_CREATED_AT + " TEXT," +
                    UserContract.UserEntry.COLUMN_UPDATED_AT + " TEXT " + ")";

    /**
     * This link table between user and quickSizeGuide has no _id column. The composite primary key
     * (idUser, idQuicksizeGuide) lets each pair appear once, so a second plain insert of the same
     * pair fails with a constraint error.
     */
    private static final String SQL_CREATE_USER_QUICKSIZE_ENTRIES =
            "CREATE TABLE " + UserQuicksizeContract.UserQuicksizeEntry.TABLE_NAME + " (" +
                    UserQuicksizeContract.UserQuicksizeEntry.COLUMN_ID_USER + " INTEGER," +
                    UserQuicksizeContract.UserQuicksizeEntry.COLUMN_ID_QUICKSIZE_GUIDE + " INTEGER," +
                    UserQuicksizeContract.UserQuicksizeEntry.COLUMN_CREATED_AT + " TEXT," +

                    "PRIMARY KEY (" + UserQuicksizeContract.UserQuicksizeEntry.COLUMN_ID_USER
                    + "," + UserQuicksizeContract.UserQuicksizeEntry.COLUMN_ID_QUICKSIZE_GUIDE + ")," +

                    "FOREIGN KEY(" + UserQuicksizeContract.UserQuicksizeEntry.COLUMN_ID_USER +
                    ") REFERENCES " + UserContract.UserEntry.TABLE_NAME
                    + "(" + UserContract.UserEntry._ID + ")," +

                    "FOREIGN KEY(" + UserQuicksizeContract.UserQuicksizeEntry.COLUMN_ID_QUICKSIZE_GUIDE +
                    ") REFERENCES quickSizeGuide(_id)" + ")";

    /**
     * Profiles carry the same thirteen measurement columns as quickSizeGuide, also defaulting to
     * 0. idUser links a profile to a user and may be NULL because it has no NOT NULL constraint.
     * The table has deletedAt but no updatedAt.
     */
    private static final String SQL_CREATE_PROFILE_ENTRIES =
            "CREATE TABLE profile (" +
                    "_id INTEGER PRIMARY KEY," +
                    "label TEXT," +
                    "idUser INTEGER," +
                    "birthday TEXT," +
                    "gender INTEGER," +
                    "avatar TEXT," +
                    "description TEXT," +
                    "height REAL DEFAULT 0," +
                    "weight REAL DEFAULT 0," +
                    "chest REAL DEFAULT 0," +
                    "collar REAL DEFAULT 0," +
                    "bust REAL DEFAULT 0," +
                    "waist REAL DEFAULT 0," +
                    "hips REAL DEFAULT 0," +
                    "sleeve REAL DEFAULT 0," +
                    "inseam REAL DEFAULT 0," +
                    "feet REAL DEFAULT 0," +
                    "head REAL DEFAULT 0," +
                    "legs REAL DEFAULT 0," +
                    "thigh REAL DEFAULT 0," +
                    "position INTEGER," +
                    "private INTEGER," +
                    "createdAt TEXT," +
                    "deletedAt TEXT," +
                    "FOREIGN KEY(idUser) REFERENCES " + UserContract.UserEntry.TABLE_NAME
                    + "(" + UserContract.UserEntry._ID + ")" + ")";

    /**
     * Pairs a profile with a size guide and an optional picture. Because the key order is
     * (idQuickSizeGuide, idProfile), its index serves lookups by guide first, and each pair can
     * exist only once.
     */
    private static final String SQL_CREATE_DRESSING_ENTRIES =
            "CREATE TABLE dressing (" +
                    "idProfile INTEGER," +
                    "idQuickSizeGuide INTEGER," +
                    "picture TEXT," +
                    "createdAt TEXT," +
                    "updatedAt TEXT," +

                    "PRIMARY KEY (idQuickSizeGuide,idProfile)," +

                    "FOREIGN KEY(idQuickSizeGuide) REFERENCES quickSizeGuide(_id)," +
                    "FOREIGN KEY(idProfile) REFERENCES profile(_id)" + ")";

    /**
     * Keyed on (idProfile, fieldName), so a profile can record each field name at most once.
     * fieldName is free text and is not checked against profile's columns.
     */
    private static final String SQL_CREATE_PROFILE_LOCK_PROPERTIES_ENTRIES =
            "CREATE TABLE profileLockProperties (" +
                    "fieldName TEXT," +
                    "idProfile INTEGER," +
                    "createdAt TEXT," +
                    "updatedAt TEXT," +


                    "PRIMARY KEY (idProfile,fieldName)," +

                    "FOREIGN KEY(idProfile) REFERENCES profile(_id)" + ")";

    /**
     * Adding a brand to a profile again while a row for that pair still exists, even one with
     * deletedAt set, conflicts with the (idBrand, idProfile) key unless that row is updated
     * instead.
     */
    private static final String SQL_CREATE_PROFILE_BRAND_ENTRIES =
            "CREATE TABLE profileBrand (" +
                    "idBrand INTEGER," +
                    "idProfile INTEGER ," +
                    "createdAt TEXT," +
                    "deletedAt TEXT," +

                    "PRIMARY KEY (idBrand,idProfile)," +

                    "FOREIGN KEY(idBrand) REFERENCES brand(_id)," +
                    "FOREIGN KEY(idProfile) REFERENCES profile(_id)" + ")";

    /**
     * Links users to profiles and stores acceptedAt and isModifiable for each pair, under a
     * (idUser, idProfile) key. Like the other contract-backed tables, it takes its names from
     * UserProfileContract.
     */
    private static final String SQL_CREATE_USER_PROFILE_CONTRACT =
            "CREATE TABLE " + UserProfileContract.UserProfileEntry.TABLE_NAME + " (" +
                    UserProfileContract.UserProfileEntry.COLUMN_ID_USER + " INTEGER," +
                    UserProfileContract.UserProfileEntry.COLUMN_ID_PROFILE + " INTEGER," +
                    UserProfileContract.UserProfileEntry.COLUMN_CREATED_AT + " TEXT," +
                    UserProfileContract.UserProfileEntry.COLUMN_ACCEPTED_AT + " TEXT," +
                    UserProfileContract.UserProfileEntry.COLUMN_IS_MODIFIABLE + " INTEGER," +

                    "PRIMARY KEY (" + UserProfileContract.UserProfileEntry.COLUMN_ID_USER
                    + "," + UserProfileContract.UserProfileEntry.COLUMN_ID_PROFILE + ")," +

                    "FOREIGN KEY(" + UserProfileContract.UserProfileEntry.COLUMN_ID_USER +
                    ") REFERENCES " + UserContract.UserEntry.TABLE_NAME
                    + "(" + UserContract.UserEntry._ID + ")," +
                    "FOREIGN KEY(" + UserProfileContract.UserProfileEntry.COLUMN_ID_PROFILE +
                    ") REFERENCES profile(_id)" + ")";

    //DROP TABLE statements

    private static final String SQL_DELETE_GENDER_ENTRIES =
            "DROP TABLE IF EXISTS gender";
    /**
     * IF EXISTS turns each drop into a no-op when the table is absent, so onUpgrade still
     * completes on a database that lacks some tables.
     */
    private static final String SQL_DELETE_SMXL_SIZE_ENTRIES =
            "DROP TABLE IF EXISTS " + SMXLSizeContract.SMXLSizeEntry.TABLE_NAME;

    private static final String SQL_DELETE_GARMENT_ENTRIES =
            "DROP TABLE IF EXISTS garment";
    private static final String SQL_DELETE_BRAND_ENTRIES =
            "DROP TABLE IF EXISTS brand";
    private static final String SQL_DELETE_BRAND_CATEGORY_ENTRIES =
            "DROP TABLE IF EXISTS brandCategory";
    private static final String SQL_DELETE_QUICKSIZE_GUIDE_ENTRIES =
            "DROP TABLE IF EXISTS quickSizeGuide";
    private static final String SQL_DELETE_GARMENT_SIZE_ENTRIES =
            "DROP TABLE IF EXISTS garmentSize";
    private static final String SQL_DELETE_USER_ENTRIES =
            "DROP TABLE IF EXISTS " + UserContract.UserEntry.TABLE_NAME;
    private static final String SQL_DELETE_USER_QUICKSIZE_ENTRIES =
            "DROP TABLE IF EXISTS " + UserQuicksizeContract.UserQuicksizeEntry.TABLE_NAME;
    private static final String SQL_DELETE_PROFILE_ENTRIES =
            "DROP TABLE IF EXISTS profile";
    private static final String SQL_DELETE_DRESSING_ENTRIES =
            "DROP TABLE IF EXISTS dressing";
    private static final String SQL_DELETE_PROFILE_LOCK_PROPERTIES_ENTRIES =
            "DROP TABLE IF EXISTS profileLockProperties";
    private static final String SQL_DELETE_PROFILE_BRAND_ENTRIES =
            "DROP TABLE IF EXISTS profileBrand";
    private static final String SQL_DELETE_USER_PROFILE_CONTRACT =
            "DROP TABLE IF EXISTS " + UserProfileContract.UserProfileEntry.TABLE_NAME;


    /**
     * Passes a null CursorFactory, so queries return the default cursor type. The file is opened
     * lazily on the first getReadableDatabase or getWritableDatabase call, and onCreate or
     * onUpgrade runs at that point.
     */
    public SMXLDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this once, when the database has no schema yet, inside a transaction
     * it manages, so if one statement throws, none of the tables remain. A new table needs both
     * its CREATE here and its DROP in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_GENDER_ENTRIES);
        db.execSQL(SQL_CREATE_SMXL_SIZE_ENTRIES);
        db.execSQL(SQL_CREATE_GARMENT_ENTRIES);
        db.execSQL(SQL_CREATE_BRAND_ENTRIES);
        db.execSQL(SQL_CREATE_BRAND_CATEGORY_ENTRIES);
        db.execSQL(SQL_CREATE_QUICKSIZE_GUIDE_ENTRIES);
        db.execSQL(SQL_CREATE_GARMENT_SIZE_ENTRIES);
        db.execSQL(SQL_CREATE_USER_ENTRIES);
        db.execSQL(SQL_CREATE_USER_QUICKSIZE_ENTRIES);
        db.execSQL(SQL_CREATE_PROFILE_ENTRIES);
        db.execSQL(SQL_CREATE_DRESSING_ENTRIES);
        db.execSQL(SQL_CREATE_PROFILE_LOCK_PROPERTIES_ENTRIES);
        db.execSQL(SQL_CREATE_PROFILE_BRAND_ENTRIES);
        db.execSQL(SQL_CREATE_USER_PROFILE_CONTRACT);
    }

    /**
     * Discards all local data on every version change; oldVersion and newVersion are not
     * consulted. Tables are dropped from link tables down to base tables before onCreate rebuilds
     * them empty. A table created in onCreate but not dropped here would make the rebuild fail
     * with a "table already exists" error.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_USER_PROFILE_CONTRACT);
        db.execSQL(SQL_DELETE_PROFILE_BRAND_ENTRIES);
        db.execSQL(SQL_DELETE_PROFILE_LOCK_PROPERTIES_ENTRIES);
        db.execSQL(SQL_DELETE_DRESSING_ENTRIES);
        db.execSQL(SQL_DELETE_PROFILE_ENTRIES);
        db.execSQL(SQL_DELETE_USER_QUICKSIZE_ENTRIES);
        db.execSQL(SQL_DELETE_USER_ENTRIES);
        db.execSQL(SQL_DELETE_GARMENT_SIZE_ENTRIES);
        db.execSQL(SQL_DELETE_QUICKSIZE_GUIDE_ENTRIES);
        db.execSQL(SQL_DELETE_GARMENT_ENTRIES);
        db.execSQL(SQL_DELETE_BRAND_CATEGORY_ENTRIES);
        db.execSQL(SQL_DELETE_BRAND_ENTRIES);
        db.execSQL(SQL_DELETE_SMXL_SIZE_ENTRIES);
        db.execSQL(SQL_DELETE_GENDER_ENTRIES);
        // The drops above have to run first, because every CREATE TABLE in onCreate fails if its
        // table still exists.
        onCreate(db);
    }
}
