/*
 * Names the brand table, its columns and content URIs, and turns server brand records into content
 * resolver calls. BrandEntry either bulk-inserts a full list or applies a change list in which
 * each record is tagged C, U or D. In a change list, deletions run first, then updates, then one
 * bulk insert of the new rows. Before a brand is deleted or updated, the quick size guide rows
 * addressed under that brand's id are deleted as well. The listener gets one tick per row built
 * for insertion.
 */
package com.dalnonia.SMXL.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalnonia.SMXL.data.QuickSizeGuideContract.QuickSizeGuideEntry;
import com.dalnonia.SMXL.data.SMXLContentProvider.InsertionUpdateListener;
import com.dalnonia.SMXL.data.rest.model.BrandResponse;
import com.dalnonia.SMXL.data.rest.model.BrandUpdateResponse;

import java.util.ArrayList;
import java.util.List;

public class BrandContract {

    private BrandContract() {
    }

    public static final String CONTENT_AUTHORITY = "com.dalnonia.SMXL.data";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_BRAND = "brand";

    public static abstract class BrandEntry implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_BRAND);

        /**
         * The MIME type of the {@link #CONTENT_URI} for a list of brands.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_BRAND;

        /**
         * The MIME type of the {@link #CONTENT_URI} for a single brand.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_BRAND;

        public static final String TABLE_NAME = "brand";

        public static final String COLUMN_ID_CATEGORY = "idCategory";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_WEBSITE = "website";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_CREATED_AT = "createdAt";
        public static final String COLUMN_UPDATED_AT = "updatedAt";

        /**
         * Records are first sorted into three lists, so every provider call happens after the
         * loop; a null operation makes the switch throw before any call is made. Only C records
         * tick the listener. Example: [C id 2, U id 5, D id 9] ticks once, deletes the guides of
         * brand 9 and then brand 9, deletes the guides of brand 5 and updates brand 5, then
         * bulk-inserts brand 2.
         */
        public static void manageUpdateInDatabase(List<BrandResponse> brands, Context context,
                                                  InsertionUpdateListener listener) {
            List<ContentValues> toInsertContentValuesList = new ArrayList<>();
            List<Integer> toDeleteIDs = new ArrayList<>();
            List<BrandResponse> toUpdate = new ArrayList<>();
            for (BrandResponse brand : brands) {
                switch (brand.getQueryOperation()) {
                    case C:
                        toInsertContentValuesList.add(createContentValuesForInsert(brand));
                        listener.update(1);
                        break;
                    case U:
                        toUpdate.add(brand);
                        break;
                    case D:
                        toDeleteIDs.add(brand.getId());
                        break;
                }
            }

            if (!toDeleteIDs.isEmpty()) {
                for (Integer brandId : toDeleteIDs) {
                    // The guide rows are addressed by appending brand/<id> to the quick size guide
                    // URI. They are removed before the brand row, whose URI is CONTENT_URI plus
                    // the id.
                    context.getContentResolver().delete(
                            Uri.withAppendedPath(QuickSizeGuideEntry.CONTENT_URI,
                                    PATH_BRAND + "/" + brandId), null, null);
                    context.getContentResolver().delete(
                            Uri.withAppendedPath(CONTENT_URI, String.valueOf(brandId)), null, null);
                }
            }

            if (!toUpdate.isEmpty()) {
                ContentValues values;
                for (BrandResponse brand : toUpdate) {
                    // Stored guide rows for an updated brand are deleted, not rewritten, before
                    // the brand row is updated in place by id.
                    context.getContentResolver().delete(Uri.withAppendedPath(
                            QuickSizeGuideEntry.CONTENT_URI,
                            PATH_BRAND + "/" + brand.getId()), null, null);
                    values = createContentValuesForUpdate(brand);
                    context.getContentResolver().update(
                            Uri.withAppendedPath(CONTENT_URI, String.valueOf(brand.getId())),
                            values, null,null);
                }
            }

            if (!toInsertContentValuesList.isEmpty()) {
                // toArray with a presized array passes exactly the collected rows, in list order.
                context.getContentResolver().bulkInsert(
                        CONTENT_URI, toInsertContentValuesList.toArray(
                                new ContentValues[toInsertContentValuesList.size()]));
            }
        }

        /**
         * Builds one row per brand, including its _ID, and ticks the listener once per row, then
         * sends a single bulk insert. An empty list still makes the call, with an empty array.
         */
        public static void builkInsertInDatabase(List<BrandResponse> brands, Context context,
                                                 InsertionUpdateListener listener) {
            ContentValues[] values = new ContentValues[brands.size()];
            for (int i = 0; i < brands.size(); i++) {
                values[i] = createContentValuesForInsert(brands.get(i));
                listener.update(1);
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, values);
        }

        /**
         * Carries only the name and the id taken from getId_brand, unlike the insert and update
         * builders.
         */
        public static ContentValues createContentValues(BrandUpdateResponse brand) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, brand.getName());
            values.put(_ID, brand.getId_brand());
            return values;
        }

        /**
         * Includes _ID, so the row id comes from the response.
         */
        private static ContentValues createContentValuesForInsert(BrandResponse brand) {
            ContentValues values = new ContentValues();
            values.put(_ID, brand.getId());
            values.put(COLUMN_ID_CATEGORY, brand.getIdCategory());
            values.put(COLUMN_NAME, brand.getName());
            values.put(COLUMN_WEBSITE, brand.getWebsite());
            values.put(COLUMN_ICON, brand.getIcon());
            values.put(COLUMN_CREATED_AT, brand.getCreatedAt());
            values.put(COLUMN_UPDATED_AT, brand.getUpdatedAt());
            return values;
        }

        /**
         * Omits _ID because the row is chosen by the id appended to the update URI.
         */
        private static ContentValues createContentValuesForUpdate(BrandResponse brand) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID_CATEGORY, brand.getIdCategory());
            values.put(COLUMN_NAME, brand.getName());
            values.put(COLUMN_WEBSITE, brand.getWebsite());
            values.put(COLUMN_ICON, brand.getIcon());
            values.put(COLUMN_CREATED_AT, brand.getCreatedAt());
            values.put(COLUMN_UPDATED_AT, brand.getUpdatedAt());
            return values;

        }

    }

}
