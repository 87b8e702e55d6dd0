package com.dalnonia.SMXL.ui.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
        MainNavigationActivity main = launchApp();

        Cursor brands = main.getContentResolver().query(BrandContract.BrandEntry.CONTENT_URI, null, null, null, null);
        assertEquals(3, brands.getCount());
        brands.close();
        Cursor guides = main.getContentResolver().query(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, null, null, null, null);
        assertTrue(guides.getCount() > 0);
        guides.close();

        System.out.println("Activity reached: " + main.getClass().getName());
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
