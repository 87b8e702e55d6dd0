/*
 * Drives a first launch from end to end under Robolectric with native graphics. It builds the
 * launcher and uses the inherited waitUntil helper to wait for the activity the launcher starts.
 * It checks that this activity is the main screen and that the launcher finishes, then builds the
 * main screen from the captured intent. The server's catalogue file is parsed to count the rows of
 * each list, and those counts are compared with the launcher's progress bar and with a query on
 * each contract's content URI. Last, the main screen's decor view is drawn into a bitmap and
 * written as a PNG under target.
 */
package com.dalnonia.SMXL.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.GarmentContract;
import com.dalnonia.SMXL.data.GenderContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * First launch, and the start command of the README: the launcher downloads the catalogue from
 * the replacement server, fills SQLite and opens the main screen, whose picture goes to
 * target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLaunchTest extends AppTestCase {

    @Test
    public void firstLaunchFillsTheCatalogueAndOpensTheMainScreen() throws Exception {
        // setup() takes the launcher through create, start and resume before the label is read, so
        // the text checked is the one shown while loading, before anything is awaited.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(intro.getString(R.string.loading), ((TextView) intro.findViewById(R.id.loading)).getText().toString());
        // A lambda can only capture effectively final locals, so a one-element array lets the
        // polling condition store the intent it fetches as well as test it.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStartedActivity()) != null);
        assertEquals(MainNavigationActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(intro.isFinishing());
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class, started[0]).setup().get();

        // Every row of the server's catalogue is in SQLite, and the bar counted each one.
        JsonObject catalogue = new JsonParser().parse(new String(Files.readAllBytes(server.cataloguePath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // The bar's maximum and progress must both equal the sum of rows over all five lists, so a
        // list left out of this array, or one the launcher skips, breaks the equality.
        int rows = 0;
        for (String list : new String[]{"app_gender", "app_garment", "app_brand", "app_garment_size", "app_quicksize"}) {
            rows += catalogue.getAsJsonArray(list).size();
        }
        ProgressBar bar = intro.findViewById(R.id.progress_bar);
        assertEquals(rows, bar.getMax());
        assertEquals(rows, bar.getProgress());
        // Sizes count toward the bar total but have no per-table check here; each of the other
        // four tables must hold exactly as many rows as its list, so both duplicated and skipped
        // rows fail.
        assertEquals(catalogue.getAsJsonArray("app_gender").size(), count(main, GenderContract.GenderEntry.CONTENT_URI));
        assertEquals(catalogue.getAsJsonArray("app_garment").size(), count(main, GarmentContract.GarmentEntry.CONTENT_URI));
        assertEquals(catalogue.getAsJsonArray("app_brand").size(), count(main, BrandContract.BrandEntry.CONTENT_URI));
        assertEquals(catalogue.getAsJsonArray("app_quicksize").size(), count(main, QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI));

        System.out.println("Activity reached: " + main.getClass().getName());
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height; if the view had not been
        // laid out, a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run, and FileOutputStream
        // replaces any earlier picture on each run.
        FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Counts the rows of an unfiltered query on the whole URI and closes the cursor before
     * returning; a null cursor from the resolver would throw at getCount.
     */
    private static int count(MainNavigationActivity main, Uri uri) {
        Cursor c = main.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
