/*
 * Exercises the launcher's later starts against the test server. With a stored user id it takes
 * the update path; without a network, or when a request fails, it shows a non-cancelable dialog
 * whose buttons differ between a first and a later launch. The update test edits a copy of the
 * catalogue into a temp file, which the server serves until the finally block restores the
 * original. The helpers relaunch and wait for the main screen, read brand names through the
 * content resolver, drop the active network in the shadow connectivity manager, and find the
 * launcher's dialog. Data written by one launch stays for the next within a test, so launchApp
 * comes before any check of a later launch.
 */
package com.dalnonia.SMXL.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.GarmentSizeContract;
import com.dalnonia.SMXL.data.GenderContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.ui.fragment.FragmentQuickSize;
import com.dalnonia.SMXL.ui.fragment.FragmentQuickSizeStepSelectGarment;
import com.dalnonia.SMXL.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The later launches: the catalogue update for a known user, and the offline start (the
 * no-connection dialog, and the stand-alone quick size it offers after a first launch); a failed
 * launch request shows the same dialog with its own message.
 */
public class LaunchTest extends AppTestCase {

    @Test
    public void aNewerCatalogueIsAppliedAtLaunchForAKnownUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // launchApp performs the first launch, so every relaunch below takes the later-launch
        // path.
        launchApp();

        // Nothing changed on the server: the bar is filled at once and the main screen opens
        // (an update run would have set the bar's maximum to the number of rows received, 0).
        Utils.setIdUser(app, server.addUser("launch.update@test.example", ApiServer.md5("secret1!"), "Ann", "Update", 2));
        ProgressBar bar = relaunch().findViewById(R.id.progress_bar);
        assertEquals(100, bar.getMax());
        assertEquals(100, bar.getProgress());

        // The server's catalogue changes: brand 1 renamed (U), the last brand and its guides
        // removed (D), a new brand (C); women renamed (U); men's trousers lose S (D), change M
        // (U) and gain XL (C); a guide row of brand 2 removed (D).
        Path original = server.cataloguePath();
        // The parsed tree is edited in place; picks such as brands.get(0) and the gender at index
        // 1 depend on the row order in the served file.
        JsonObject catalogue = new JsonParser().parse(new String(Files.readAllBytes(original), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray brands = catalogue.getAsJsonArray("app_brand");
        JsonObject renamed = brands.get(0).getAsJsonObject();
        renamed.addProperty("name", "Acme Wear Renamed");
        renamed.addProperty("updated_at", "2030-01-01 00:00:00");
        // The last brand is removed, and its id is kept so that its guide rows, which point to
        // brands through id_brand, can be dropped too.
        int removed = brands.remove(brands.size() - 1).getAsJsonObject().get("id").getAsInt();
        // Iterator.remove is used because removing from the JsonArray during a for-each walk would
        // throw a ConcurrentModificationException.
        for (Iterator<JsonElement> it = catalogue.getAsJsonArray("app_quicksize").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("id_brand").getAsInt() == removed) {
                it.remove();
            }
        }
        // The new brand is a deep copy of the already renamed first brand, so it also carries the
        // later updated_at; only id, name and icon are replaced, and the copy shares no objects
        // with the original.
        JsonObject created = brands.get(0).getAsJsonObject().deepCopy();
        created.addProperty("id", 90);
        created.addProperty("name", "Nova");
        created.addProperty("icon", "icons/90.png");
        brands.add(created);
        JsonObject women = catalogue.getAsJsonArray("app_gender").get(1).getAsJsonObject();
        women.addProperty("name", "women");
        women.addProperty("updated_at", "2030-01-01 00:00:00");
        JsonArray sizes = catalogue.getAsJsonArray("app_garment_size");
        JsonObject trousersL = null;
        // Only rows of garment 2 are touched: S is removed, M gets a new FR value and a later
        // timestamp, and L is kept as the template for XL.
        for (Iterator<JsonElement> it = sizes.iterator(); it.hasNext(); ) {
            JsonObject size = it.next().getAsJsonObject();
            if (size.get("id_garment").getAsInt() != 2) {
                continue;
            }
            switch (size.get("val_smxl").getAsString()) {
                case "S":
                    it.remove();
                    break;
                case "M":
                    size.addProperty("val_fr", "43");
                    size.addProperty("updated_at", "2030-01-01 00:00:00");
                    break;
                case "L":
                    trousersL = size;
                    break;
            }
        }
        // If garment 2 has no L row, trousersL is still null here and deepCopy throws before the
        // server is pointed at any edited file.
        JsonObject trousersXL = trousersL.deepCopy();
        trousersXL.addProperty("val_smxl", "XL");
        trousersXL.addProperty("val_fr", "46");
        sizes.add(trousersXL);
        JsonArray guideRows = catalogue.getAsJsonArray("app_quicksize");
        String removedGuide = null;
        // The loop stops only once it has removed a row of brand 2; without such a row, get(i)
        // runs past the end and throws. The removed id is kept as text to serve as the selection
        // argument below.
        for (int i = 0; removedGuide == null; i++) {
            if (guideRows.get(i).getAsJsonObject().get("id_brand").getAsInt() == 2) {
                removedGuide = guideRows.remove(i).getAsJsonObject().get("id").getAsString();
            }
        }
        // A TreeSet sorts the expected names, so comparing it with brandNames ignores row order.
        Set<String> expectedNames = new TreeSet<>();
        for (JsonElement brand : brands) {
            expectedNames.add(brand.getAsJsonObject().get("name").getAsString());
        }
        // The edited tree goes to a temp file that the server then serves; the finally block
        // points the server back at the original and deletes the copy even when an assertion
        // fails, so later tests see the unchanged catalogue.
        Path edited = Files.createTempFile("catalogue", ".json");
        Files.write(edited, catalogue.toString().getBytes(StandardCharsets.UTF_8));
        server.useCatalogue(edited);
        try {
            // An unknown user gets no update.
            Utils.setIdUser(app, -1);
            relaunch();
            // Only the rename is checked: if the update had run for the unknown user, the renamed
            // brand would be in the table.
            assertFalse(brandNames().contains("Acme Wear Renamed"));

            // A known user gets it: /time/, /update/{uid}, the brand check, /base/{uid}/update,
            // the rows applied, /update/{uid} complete, the brand check, then the main screen.
            Utils.setIdUser(app, server.addUser("launch.update2@test.example", ApiServer.md5("secret1!"), "Bob", "Update", 1));
            relaunch();
            // Equality with the sorted set shows that the rename, the removed last brand and the
            // added brand were all applied, with no extra rows.
            assertEquals(expectedNames, brandNames());
            Cursor guides = app.getContentResolver().query(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, null, null, null, null);
            // The expected count comes from the edited file, which already lacks the removed
            // brand's guides and the one removed row of brand 2.
            assertEquals(catalogue.getAsJsonArray("app_quicksize").size(), guides.getCount());
            guides.close();
            guides = app.getContentResolver().query(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, null,
                    "_id = ?", new String[]{removedGuide}, null);
            // Selecting by _id with the removed row's id must return no rows.
            assertEquals(0, guides.getCount());
            guides.close();
            // Gender 2 is read by appending its id to the URI, which takes the second gender in
            // the file to have id 2.
            Cursor genders = app.getContentResolver().query(Uri.withAppendedPath(GenderContract.GenderEntry.CONTENT_URI, "2"),
                    new String[]{GenderContract.GenderEntry.COLUMN_NAME}, null, null, null);
            assertTrue(genders.moveToFirst());
            assertEquals("women", genders.getString(0));
            genders.close();
            Map<String, String> trousers = new TreeMap<>();
            // The garment/2 path lists the sizes of garment 2; a TreeMap keyed by letter size
            // gives toString a fixed text order.
            Cursor c = app.getContentResolver().query(Uri.withAppendedPath(GarmentSizeContract.GarmentSizeEntry.CONTENT_URI, "garment/2"),
                    new String[]{GarmentSizeContract.GarmentSizeEntry.COLUMN_VALUE_SMXL, GarmentSizeContract.GarmentSizeEntry.COLUMN_VALUE_FR}, null, null, null);
            while (c.moveToNext()) {
                trousers.put(c.getString(0), c.getString(1));
            }
            c.close();
            // S is gone, M took 43, and XL was added with 46; the L entry keeps the FR value it
            // has in the file.
            assertEquals("{L=44, M=43, XL=46}", trousers.toString());
        } finally {
            server.useCatalogue(original);
            Files.delete(edited);
        }
    }

    @Test
    public void offlineFirstLaunchOffersOnlyReload() {
        // The active network is cleared before the launcher is built, so the launcher's first
        // check already finds no connection.
        goOffline();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // On an offline first launch the progress bar and the positive button are both hidden,
        // leaving Reload on the neutral button as the only choice.
        assertEquals(View.GONE, intro.findViewById(R.id.progress_bar).getVisibility());
        AlertDialog dialog = launcherDialog(R.string.no_internet_connection);
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        Button reload = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(intro.getString(R.string.reload), reload.getText().toString());

        // Reload starts a new launcher activity and finishes this one, rather than retrying inside
        // it.
        reload.performClick();
        idle();
        assertEquals(IntroActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /**
     * A first launch whose request fails or gets an error status offers Reload alone; the launch
     * started again is still the first, and downloads the catalogue.
     */
    @Test
    public void aFailedFirstLaunchOffersReloadAndTheNextLaunchDownloads() {
        // Each row is a method, a path pattern and a status handed to server.answer: status 0 for
        // the user-id request, and status 0 and then 500 for the init request.
        String[][] failures = {{"GET", "uid/*", "0"}, {"PUT", "base/*/init", "0"}, {"PUT", "base/*/init", "500"}};
        for (String[] failure : failures) {
            server.answer(failure[0], failure[1], Integer.parseInt(failure[2]));
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            AlertDialog dialog = launcherDialog(R.string.request_failed);
            assertEquals(View.GONE, intro.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            assertEquals(IntroActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
            assertTrue(intro.isFinishing());
            // clearSwitches removes the forced answer, so the next case and the final launchApp
            // meet a server that answers normally.
            server.clearSwitches();
        }
        // After the three failed attempts the launch still counts as the first, so launchApp
        // downloads the catalogue and fills the brands table.
        launchApp();
        assertFalse(brandNames().isEmpty());
    }

    @Test
    public void offlineLaterLaunchOffersTheQuickSizeAlone() {
        // launchApp comes first so that this start is a later launch; only then is the network
        // dropped.
        launchApp();
        goOffline();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        AlertDialog dialog = launcherDialog(R.string.no_internet_connection);
        // On a later launch the buttons change: Reload moves to the positive button and the
        // neutral button offers the quick size.
        assertEquals(intro.getString(R.string.reload), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Button quickSize = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(intro.getString(R.string.do_quicksize), quickSize.getText().toString());

        quickSize.performClick();
        idle();
        Intent started = nextStartedActivity();
        assertEquals(QuicksizeActivty.class.getName(), started.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // The stand-alone quick size, built from the captured intent, shows the garment step
        // inside FragmentQuickSize without the main screen's tab layout, and Back finishes it.
        QuicksizeActivty activity = Robolectric.buildActivity(QuicksizeActivty.class, started).setup().get();
        idle();
        Fragment wrapper = activity.getSupportFragmentManager().findFragmentById(R.id.quicksize_activity_container);
        assertTrue(wrapper instanceof FragmentQuickSize);
        assertTrue(wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_quicksize_container) instanceof FragmentQuickSizeStepSelectGarment);
        assertNull(activity.findViewById(R.id.tab_layout));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A later launch whose update request fails offers Reload and the quick size, as offline. */
    @Test
    public void aFailedUpdateOffersReloadAndTheQuickSize() {
        launchApp();
        // A known user sends this launch down the update path, whose time request is forced to
        // answer 500.
        Utils.setIdUser(RuntimeEnvironment.getApplication(), server.addUser("launch.failed@test.example", ApiServer.md5("secret1!"), "Cid", "Update", 1));
        server.answer("GET", "time", 500);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        AlertDialog dialog = launcherDialog(R.string.request_failed);
        assertEquals(intro.getString(R.string.do_quicksize), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Here Reload is the positive button, and as in the offline case it starts the launcher
        // again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(IntroActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** Starts the launcher again (not a first launch now) and waits until it opens the main screen. */
    private static IntroActivity relaunch() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStartedActivity()) != null);
        assertEquals(MainNavigationActivity.class.getName(), started[0].getComponent().getClassName());
        // The label must read the update text, which marks a later launch; FirstLaunchTest checks
        // the loading text shown on a first launch.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update), ((TextView) intro.findViewById(R.id.loading)).getText().toString());
        return intro;
    }

    /**
     * Only the name column is read; the TreeSet sorts the names and counts any name shared by two
     * rows once.
     */
    private static Set<String> brandNames() {
        Set<String> names = new TreeSet<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BrandContract.BrandEntry.CONTENT_URI,
                new String[]{BrandContract.BrandEntry.COLUMN_NAME}, null, null, null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info is how the shadow connectivity manager reports that there is no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The non-cancelable dialog with this message that the launcher shows. */
    private static AlertDialog launcherDialog(int message) {
        // The launcher may open its dialog after background work, so this polls until a latest
        // dialog exists and is showing, then requires it to be non-cancelable with the given
        // message.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }
}
