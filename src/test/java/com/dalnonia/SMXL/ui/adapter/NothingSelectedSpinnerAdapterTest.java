/*
 * Checks NothingSelectedSpinnerAdapter wrapped around a SimpleCursorAdapter over a MatrixCursor of
 * garments. The wrapper puts a prompt row ahead of the cursor rows: position 0 gives a null item,
 * and a later position gives the cursor itself, moved to the matching row. The main looper is
 * idled after each change so that the spinner handles adapter and selection updates before the
 * asserts.
 */
package com.dalnonia.SMXL.ui.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.dalnonia.SMXL.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The spinner's prompt row stands for "nothing chosen"; a chosen row leaves the cursor on it. */
@RunWith(RobolectricTestRunner.class)
public class NothingSelectedSpinnerAdapterTest {

    /**
     * Builds a cursor with _id counting up from 1 and one name per row; CursorAdapter needs the
     * _id column.
     */
    private static Cursor garments(String... names) {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "name"});
        for (int i = 0; i < names.length; i++) {
            c.addRow(new Object[]{i + 1, names[i]});
        }
        return c;
    }

    @Test
    public void firstRowIsNullAndTheOthersAreTheCursorRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        activity.setContentView(spinner);
        Cursor cursor = garments("TSHIRT", "PANTALON");
        SimpleCursorAdapter inner = new SimpleCursorAdapter(activity, R.layout.custom_spinner_item, cursor,
                new String[]{"name"}, new int[]{R.id.custom_spinner_item}, 0);
        spinner.setAdapter(new NothingSelectedSpinnerAdapter(inner, R.layout.custom_spinner_item_nothing_selected_garment, activity));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(spinner.getSelectedItem());
        // Position 2 is the second garment because position 0 is the prompt: 2 minus 1 gives
        // cursor row 1, PANTALON, whose _id is 2.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cursor, spinner.getSelectedItem());
        // callers read the chosen garment from the cursor's current row
        assertEquals("PANTALON", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals(2, spinner.getSelectedItemId());

        // a new cursor in the inner adapter reaches the spinner
        inner.changeCursorAndColumns(garments("TSHIRT", "PANTALON", "CHAUSSURES"), new String[]{"name"}, new int[]{R.id.custom_spinner_item});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, spinner.getCount());
    }
}
