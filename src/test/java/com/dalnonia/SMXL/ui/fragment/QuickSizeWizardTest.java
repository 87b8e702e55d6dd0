package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline quick-size wizard of the home tab (FragmentQuickSize and its four steps) and its
 * result screen, on the catalogue that the first launch put in SQLite. Expected sizes are worked
 * out by hand from stubs/server/catalogue.json: the wanted brand's guide row with the smallest sum
 * of differences over the measures both rows give, the largest such size on a tie.
 */
public class QuickSizeWizardTest extends AppTestCase {

    private MainNavigationActivity main;
    /** What the wizard showed on the way: the prompts of steps 2-4 and the two brand pickers. */
    private final List<String> prompts = new ArrayList<>();
    private List<String> carriedBrandsOffered, wantedBrandsOffered;

    /**
     * Men's T-shirt, Acme Wear M (collar 40, chest 102, sleeve 64, waist 88) wanted at Lumen: the
     * rows 36/92/60/78 (44), 38/100/62/86 (46) and 40/108/64/94 (48) are off by 28, 8 and 12, so 46.
     * A brand whose only T-shirt row is far from those measures is offered as a brand worn but not
     * as a brand wanted, nor is the brand worn itself. Each step's Next with nothing chosen toasts.
     */
    @Test
    public void wizardRecommendsTheWantedBrandsSizeForTheSizeWorn() {
        main = launchApp();
        ContentValues brand = new ContentValues();
        brand.put("_id", 4);
        brand.put("idCategory", 1);
        brand.put("name", "Zircon");
        main.getContentResolver().insert(BrandContract.BrandEntry.CONTENT_URI, brand);
        ContentValues row = new ContentValues();
        row.put("_id", 411);
        row.put("idGarment", 1);
        row.put("idBrand", 4);
        row.put("collar", 50);
        row.put("chest", 130);
        row.put("sleeve", 75);
        row.put("waist", 115);
        row.put("universalSize", "XL");
        row.put("universalFormat", "US");
        main.getContentResolver().insert(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, row);

        View result = runWizard(R.id.fragment_step_select_garment_radio_button_men, "TSHIRT", "Acme Wear", "M", "Lumen");

        assertEquals(Arrays.asList("Acme Wear", "Castor", "Lumen", "Zircon"), carriedBrandsOffered);
        assertEquals(Arrays.asList("Castor", "Lumen"), wantedBrandsOffered);
        assertEquals("46", text(result, R.id.fragment_quicksize_result_button_size));
        assertEquals("Lumen", text(result, R.id.fragment_quicksize_result_text_view_brand));
        assertEquals(main.getString(R.string.TSHIRT), text(result, R.id.fragment_quicksize_result_text_view_garment));
    }

    /**
     * The same T-shirt result, offline: the hint's "don't show again" silences it and not the
     * brands' hint; the converter lists the garment's conversion row that holds FR 46; the target
     * opens the shopping search; Back returns to the result, whose "save my measures" goes to the
     * profile tab. The connected-only actions are hidden.
     */
    @Test
    public void offlineResultConvertsSearchesAndLeadsToTheProfileTab() {
        main = launchApp();
        View result = runWizard(R.id.fragment_step_select_garment_radio_button_men, "TSHIRT", "Acme Wear", "M", "Lumen");

        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(main.getString(R.string.info_touch_quicksize_result), text(hint.getWindow().getDecorView(), android.R.id.message));
        hint.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(Utils.displayPopupQuickSizeResult(main));
        assertTrue(Utils.displayPopupBrand(main));
        assertEquals(View.GONE, result.findViewById(R.id.fragment_quicksize_result_button_add).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.fragment_quicksize_result_button_quicksize_friend).getVisibility());

        result.findViewById(R.id.fragment_quicksize_result_button_measures).performClick();
        idle();
        Dialog converter = ShadowDialog.getLatestDialog();
        ListView countries = (ListView) converter.findViewById(R.id.listViewCountry);
        ListView sizes = (ListView) converter.findViewById(R.id.listViewSize);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            rows.put((String) countries.getAdapter().getItem(i), (String) sizes.getAdapter().getItem(i));
        }
        Map<String, String> expected = new HashMap<>();
        String[] pairs = {"US", "M", "UK", "38", "ESP", "48", "FR", "46", "ITA", "48", "JAP", "L", "CH", "170", "RUS", "48", "BRA", "M", "DE", "46"};
        for (int i = 0; i < pairs.length; i += 2) {
            expected.put(pairs[i], pairs[i + 1]);
        }
        assertEquals(expected, rows);
        converter.dismiss();

        result.findViewById(R.id.fragment_quicksize_result_button_target).performClick();
        FragmentWebSite site = step(FragmentWebSite.class);
        WebView webView = (WebView) site.getView().findViewById(R.id.fragment_web_site_web_view);
        assertEquals("https://www.google.com/search?tbm=shop&q=T-shirt+Lumen+46+MEN", shadowOf(webView).getLastLoadedUrl());

        main.onBackPressed();
        result = step(FragmentQuickSizeResult.class).getView();
        result.findViewById(R.id.fragment_quicksize_result_button_save_measurements).performClick();
        idle();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentProfile);
    }

    /**
     * Women's shoes, stored as CHAUSSURES: every step asks for a shoe size. Acme Wear 7 (feet 24.2)
     * wanted at Castor: rows 23.7 (4), 24.4 (5), 25.2 (6) are off by 0.5, 0.2 and 1, so 5.
     */
    @Test
    public void shoesAreAskedForAsShoeSizes() {
        main = launchApp();
        View result = runWizard(R.id.fragment_step_select_garment_radio_button_women, "CHAUSSURES", "Acme Wear", "7", "Castor");

        assertEquals(Arrays.asList(main.getString(R.string.text_quicksize_brand_carried_shoes),
                main.getString(R.string.text_quicksize_size_carried_shoes),
                main.getString(R.string.text_quicksize_select_brand_shoes)), prompts);
        assertEquals("5", text(result, R.id.fragment_quicksize_result_button_size));
        assertEquals(main.getString(R.string.text_quicksize_result_shoes), text(result, R.id.fragment_quicksize_result_text_view_text));
    }

    /**
     * Back from the result, the brand wanted lists each brand once. A brand whose guide rows for the
     * garment went away meanwhile (as a catalogue update does) gives Next back and says so. Back
     * while the step waits before its result leaves the user on the step before.
     */
    @Test
    public void backToTheBrandWantedListsEachBrandOnceAndNextComesBack() throws Exception {
        main = launchApp();
        runWizard(R.id.fragment_step_select_garment_radio_button_men, "TSHIRT", "Acme Wear", "M", "Lumen");
        main.onBackPressed();
        View v = step(FragmentQuickSizeStepSelectBrand.class).getView();
        click(v, R.id.fragment_step_select_brand_button_brand);
        assertEquals(2, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_popup_recyclerview)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Castor", "Lumen"), pickBrand("Castor"));

        main.getContentResolver().delete(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, "idGarment=? AND idBrand=?", new String[]{"1", "3"});
        final View next = v.findViewById(R.id.fragment_step_select_brand_button_next);
        next.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.getVisibility() == View.VISIBLE;
            }
        });
        assertToast(R.string.no_brand_size);
        assertEquals(View.GONE, v.findViewById(R.id.fragment_step_select_brand_quicksize_progress_bar).getVisibility());

        click(v, R.id.fragment_step_select_brand_button_brand);
        pickBrand("Lumen");
        click(v, R.id.fragment_step_select_brand_button_next);
        main.onBackPressed();
        Thread.sleep(2500); // the two seconds the step waits before its result
        idle();
        step(FragmentQuickSizeStepSizeCarried.class);
    }

    /** Goes through the four steps as a user would, Next first with nothing chosen; returns the result's view. */
    private View runWizard(int genderRadio, String garment, String brandWorn, String sizeWorn, String brandWanted) {
        View v = step(FragmentQuickSizeStepSelectGarment.class).getView();
        click(v, R.id.fragment_step_select_garment_button_next);
        assertToast(R.string.choose_gender);
        click(v, genderRadio);
        click(v, R.id.fragment_step_select_garment_button_next);
        assertToast(R.string.choose_garment);
        select((Spinner) v.findViewById(R.id.fragment_step_select_garment_spinner_garment), "name", garment);
        click(v, R.id.fragment_step_select_garment_button_next);

        v = step(FragmentQuickSizeStepBrandCarried.class).getView();
        prompts.add(text(v, R.id.fragment_step_brand_carried_text_view));
        click(v, R.id.fragment_step_brand_carried_button_next);
        assertToast(R.string.choose_brand);
        click(v, R.id.fragment_step_brand_carried_button_brand);
        carriedBrandsOffered = pickBrand(brandWorn);
        assertEquals(brandWorn, text(v, R.id.fragment_step_brand_carried_button_brand));
        click(v, R.id.fragment_step_brand_carried_button_next);

        v = step(FragmentQuickSizeStepSizeCarried.class).getView();
        prompts.add(text(v, R.id.fragment_step_size_carried_text_view));
        click(v, R.id.fragment_step_size_carried_button_next);
        assertToast(garment.equals("CHAUSSURES") ? R.string.choose_shoe_size : R.string.choose_size);
        select((Spinner) v.findViewById(R.id.fragment_step_size_carried_spinner_size), "universalSize", sizeWorn);
        click(v, R.id.fragment_step_size_carried_button_next);

        v = step(FragmentQuickSizeStepSelectBrand.class).getView();
        prompts.add(text(v, R.id.fragment_step_select_brand_text_view));
        click(v, R.id.fragment_step_select_brand_button_next);
        assertToast(R.string.choose_brand);
        click(v, R.id.fragment_step_select_brand_button_brand);
        wantedBrandsOffered = pickBrand(brandWanted);
        click(v, R.id.fragment_step_select_brand_button_next);

        return step(FragmentQuickSizeResult.class).getView();
    }

    /** Waits for the wizard's container (in the home tab's FragmentQuickSize) to show a resumed fragment of that class. */
    private <T extends Fragment> T step(final Class<T> type) {
        final Fragment[] found = new Fragment[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                found[0] = wrapper == null ? null : wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_quicksize_container);
                return type.isInstance(found[0]) && found[0].isResumed() && found[0].getView() != null;
            }
        });
        return type.cast(found[0]);
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertToast(int stringId) {
        assertEquals(main.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    /** Selects the spinner row (past the "nothing selected" prompt) whose cursor column has that value. */
    static void select(Spinner spinner, String column, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            if (value.equals(row.getString(row.getColumnIndex(column)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        fail(value + " is not offered");
    }

    /** In the brand picker dialog shown last, taps that brand; answers the brands it listed. */
    static List<String> pickBrand(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.fragment_popup_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        List<String> names = new ArrayList<>();
        View picked = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            String brand = ((TextView) item.findViewById(R.id.item_simple_list_name)).getText().toString();
            names.add(brand);
            if (brand.equals(name)) {
                picked = item;
            }
        }
        if (picked == null) {
            fail(name + " is not in the picker: " + names);
        }
        picked.performClick();
        idle();
        assertFalse(dialog.isShowing());
        return names;
    }
}
