/*
 * Checks the app's SQLite catalogue through its ContentResolver and contract helpers. Rows come
 * either from the replacement server's init answer or from JSON that small string helpers build
 * and Gson parses. A single query helper reads columns back, and the tests compare them as list
 * text. Every progress value is added into ticks, so tests can count the rows that the bulk
 * inserts and updates report.
 */
package com.dalnonia.SMXL.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.BaseInitRequest;
import com.dalnonia.SMXL.data.rest.model.BaseInitResponse;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

/**
 * The catalogue in SQLite through the app's ContentResolver and contracts: the first load, the
 * C/U/D update with its progress, and the brand filter by measurement ranges.
 */
public class CatalogueProviderTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so this sum starts at 0 in every test.
     */
    private int ticks;
    /**
     * Passed to every bulk insert and update, each of which adds its reported value to ticks.
     */
    private final SMXLContentProvider.InsertionUpdateListener progress = new SMXLContentProvider.InsertionUpdateListener() {
        @Override
        public void update(int value) {
            ticks += value;
        }
    };

    /** A catalogue answer as the server sends it (base/{uid}/init or /base/{uid}/update). */
    private static BaseInitResponse answer(String garments, String brands, String guides) {
        String json = "{\"app_garment\":[" + garments + "],\"app_brand\":[" + brands + "],\"app_quicksize\":[" + guides + "]}";
        // Each helper ends its object with a comma, so the last one leaves ",]" and the replace
        // removes it: "[{..},{..},]" becomes "[{..},{..}]". An empty list stays "[]".
        return new Gson().fromJson(json.replace(",]", "]"), BaseInitResponse.class);
    }

    /**
     * op becomes query_operation: the tests use C to create, U to update and D to delete the row
     * with this id.
     */
    private static String garment(int id, String name, int position, String op) {
        return "{\"id\":" + id + ",\"id_gender\":1,\"name\":\"" + name + "\",\"topMiddleBottom\":" + position
                + ",\"query_operation\":\"" + op + "\"},";
    }

    private static String brand(int id, String name, String op) {
        return "{\"id\":" + id + ",\"id_category\":1,\"name\":\"" + name + "\",\"website\":\"https://b" + id
                + ".example/\",\"icon\":\"icons/" + id + ".png\",\"created_at\":\"2019-01-01 00:00:00\","
                + "\"updated_at\":\"2019-01-01 00:00:00\",\"query_operation\":\"" + op + "\"},";
    }

    /**
     * Every guide field is sent as a quoted string, so chest 94 goes out as "94.0", and each
     * measure other than chest and waist is "0".
     */
    private static String guide(int id, int garment, int brand, double chest, double waist, String size, String op) {
        return "{\"id\":\"" + id + "\",\"id_garment\":\"" + garment + "\",\"id_brand\":\"" + brand + "\",\"collar\":\"0\","
                + "\"chest\":\"" + chest + "\",\"sleeve\":\"0\",\"waist\":\"" + waist + "\",\"hips\":\"0\",\"legs\":\"0\","
                + "\"feet\":\"0\",\"inseam\":\"0\",\"head\":\"0\",\"bust\":\"0\",\"height\":\"0\",\"weight\":\"0\","
                + "\"thigh\":\"0\",\"universal_size\":\"" + size + "\",\"universal_format\":\"US\","
                + "\"created_at\":\"2019-01-01 00:00:00\",\"updated_at\":\"2019-01-01 00:00:00\",\"query_operation\":\"" + op + "\"},";
    }

    /**
     * Inserts garments, then brands, then guides with each contract's bulk insert; genders and
     * garment sizes are not loaded here.
     */
    private void load(BaseInitResponse base) {
        GarmentContract.GarmentEntry.builkInsertInDatabase(base.getAppGarment(), context, progress);
        BrandContract.BrandEntry.builkInsertInDatabase(base.getAppBrand(), context, progress);
        QuickSizeGuideContract.QuickSizeGuideEntry.builkInsertInDatabase(base.getAppQuicksize(), context, progress);
    }

    /** One column of every row, in the order given. */
    private List<String> column(Uri uri, String column, String selection, String[] args, String order) {
        List<String> values = new ArrayList<>();
        // A null projection returns all columns, and the column index is looked up by name for
        // each row.
        Cursor c = context.getContentResolver().query(uri, null, selection, args, order);
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        c.close();
        return values;
    }

    @Test
    public void firstLoadInsertsEveryListWithOneTickPerRow() throws Exception {
        // Fetches the whole catalogue synchronously from the replacement server; the random uid
        // makes each run's id distinct.
        BaseInitResponse base = RestClient.getInstance().getBaseService()
                .getBaseInit("tdata-" + UUID.randomUUID(), new BaseInitRequest("tdata")).execute().body();
        GenderContract.GenderEntry.builkInsertInDatabase(base.getAppGender(), context, progress);
        GarmentSizeContract.GarmentSizeEntry.builkInsertInDatabase(base.getAppGarmentSize(), context, progress);
        load(base);

        // All five lists report to the same listener, so ticks must equal their total row count:
        // lists of 2, 5, 3, 9 and 4 rows give 23.
        assertEquals(base.getAppGender().size() + base.getAppGarment().size() + base.getAppBrand().size()
                + base.getAppGarmentSize().size() + base.getAppQuicksize().size(), ticks);
        assertEquals(base.getAppGender().size(), column(GenderContract.GenderEntry.CONTENT_URI, "_id", null, null, null).size());
        assertEquals(base.getAppGarment().size(), column(GarmentContract.GarmentEntry.CONTENT_URI, "_id", null, null, null).size());
        assertEquals(base.getAppQuicksize().size(), column(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, "_id", null, null, null).size());
        // Garment sizes are read through the garment/1 sub-path, and the server's catalogue holds
        // three size rows for garment 1.
        assertEquals(3, column(Uri.withAppendedPath(GarmentSizeContract.GarmentSizeEntry.CONTENT_URI, "garment/1"), "valueUS", null, null, null).size());
        // a row sent again replaces the one with its id
        BrandContract.BrandEntry.builkInsertInDatabase(base.getAppBrand(), context, progress);
        assertEquals(base.getAppBrand().size(), column(BrandContract.BrandEntry.CONTENT_URI, "_id", null, null, null).size());
    }

    @Test
    public void updateAppliesCreationsUpdatesAndDeletions() {
        // Starting catalogue: garments 1 and 2; brands 1 to 3; guides 11 and 12 for brand 1, 21
        // for brand 2 and 31 for brand 3, all of them for garment 1.
        load(answer(garment(1, "TSHIRT", 1, "C") + garment(2, "PANTALON", 2, "C"),
                brand(1, "Acme", "C") + brand(2, "Lumen", "C") + brand(3, "Castor", "C"),
                guide(11, 1, 1, 94, 80, "S", "C") + guide(12, 1, 1, 102, 88, "M", "C")
                        + guide(21, 1, 2, 100, 84, "M", "C") + guide(31, 1, 3, 98, 82, "M", "C")));
        // Drops the ticks of the initial load so that only the update's rows are counted.
        ticks = 0;

        // as IntroActivity and FragmentProfileQuickSize apply /base/{uid}/update: garments, brands, guides
        BaseInitResponse update = answer(garment(2, "PANTALON", 2, "D") + garment(7, "CHAUSSURES", 3, "C"),
                brand(1, "Acme New", "U") + brand(3, "Castor", "D") + brand(4, "Nova", "C"),
                guide(11, 1, 1, 95, 81, "S", "U") + guide(41, 1, 4, 100, 84, "M", "C"));
        GarmentContract.GarmentEntry.manageUpdateInDatabase(update.getAppGarment(), context, progress);
        BrandContract.BrandEntry.manageUpdateInDatabase(update.getAppBrand(), context, progress);
        QuickSizeGuideContract.QuickSizeGuideEntry.manageUpdateInDatabase(update.getAppQuicksize(), context, progress);

        // Garment 2 is deleted and 7 created; brand 1 is renamed, 3 deleted and 4 created.
        // Ordering by _id keeps the list text stable.
        assertEquals("[1, 7]", column(GarmentContract.GarmentEntry.CONTENT_URI, "_id", null, null, "_id").toString());
        assertEquals("[Acme New, Lumen, Nova]", column(BrandContract.BrandEntry.CONTENT_URI, "name", null, null, "_id").toString());
        // the updated brand keeps only the guides sent again; the deleted brand's guides are gone
        assertEquals("[11, 21, 41]", column(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, "_id", null, null, "_id").toString());
        // Guide 11's chest is read back as text and parsed, then compared with zero tolerance.
        assertEquals(95, Double.parseDouble(column(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, "chest", "_id=11", null, null).get(0)), 0);
        // one tick per row written: garment C, brand C, guides U and C
        assertEquals(4, ticks);
    }

    @Test
    public void brandFilterKeepsBrandsWhoseGuideFitsTheCarriedMeasures() {
        load(answer(garment(1, "TSHIRT", 1, "C") + garment(2, "PANTALON", 2, "C"),
                brand(1, "Acme", "C") + brand(2, "Brio", "C") + brand(3, "Castor", "C") + brand(4, "Dune", "C") + brand(5, "Edge", "C"),
                guide(11, 1, 1, 100, 80, "M", "C") + guide(21, 1, 2, 110, 80, "L", "C") + guide(31, 1, 3, 98, 0, "M", "C")
                        + guide(41, 1, 4, 104, 80, "L", "C") + guide(51, 2, 5, 100, 80, "M", "C")));

        // carried chest 99 and waist 81: Acme fits, Castor has no waist, Brio is too wide,
        // Dune sits on the excluded bound (99 + 5), Edge has no guide for this garment
        assertEquals("[Acme, Castor]", brandsFitting(99, 81, 0).toString());
        // With brand 1 given as the carried brand, Acme drops out and only Castor remains.
        assertEquals("[Castor]", brandsFitting(99, 81, 1).toString());
    }

    @Test
    public void aUserRowKeepsTheUsersOwnValues() {
        // Distinct first and last names, address lines and dates, so a swapped column would show
        // in the result.
        UserResponse user = new Gson().fromJson("{\"id\":5,\"email\":\"row@example.com\",\"firstname\":\"Ann\",\"lastname\":\"Row\","
                + "\"address1\":\"1 Main St\",\"address2\":\"Flat 2\",\"created_at\":\"2019-01-01 10:00:00\","
                + "\"updated_at\":\"2019-02-01 11:00:00\"}", UserResponse.class);
        context.getContentResolver().insert(UserContract.UserEntry.CONTENT_URI, UserContract.UserEntry.createContentValues(user));

        List<String> row = new ArrayList<>();
        // The table holds this one row, so each column query adds one value; the last name is read
        // from the name column.
        for (String column : new String[]{"firstname", "name", "address1", "address2", "createdAt", "updatedAt"}) {
            row.addAll(column(UserContract.UserEntry.CONTENT_URI, column, null, null, null));
        }
        assertEquals("[Ann, Row, 1 Main St, Flat 2, 2019-01-01 10:00:00, 2019-02-01 11:00:00]", row.toString());
    }

    /** The query of FragmentQuickSizeStepSelectBrand: ranges of +/-5 around each measure, the carried brand left out. */
    private List<String> brandsFitting(double chest, double waist, int carriedBrand) {
        // Thirteen measures with three arguments each fill indexes 0 to 38, and index 39 takes the
        // carried brand's id.
        String[] args = new String[40];
        double[] measures = new double[13];
        measures[1] = chest;
        measures[3] = waist;
        for (int i = 0; i < 13; i++) {
            // Each measure writes a lower bound, an upper bound and the value itself: chest 99 at
            // index 1 writes "94.0", "104.0" and "99.0" at 3 to 5, and a zero measure writes
            // "-5.0", "5.0" and "0.0".
            args[3 * i] = String.valueOf(measures[i] - 5);
            args[3 * i + 1] = String.valueOf(measures[i] + 5);
            args[3 * i + 2] = String.valueOf(measures[i]);
        }
        args[39] = String.valueOf(carriedBrand);
        // The garment/1 sub-path limits the result to brands with a guide for garment 1, and the
        // selection keeps guides with a positive chest or waist.
        return column(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, "garment/1"), "name",
                "(CAST(chest AS REAL)>0 OR  CAST(waist AS REAL)>0)", args, null);
    }
}
