/*
 * Drives the My measures screen opened from the drawer, checking the shown values, their text
 * colours, and the profile and locks stored on the server. Each test creates a user with signUp
 * from GarmentsTest, then openMeasures launches and connects the app, opens the screen through
 * showMeasures, and waits until the height is shown. showMeasures also dismisses the reminder and
 * sets measures, which view and text read. colorPrimary marks an unlocked value and redSMXL a
 * locked one; edit and unlock work the dialogs, while lockedFields and the profile service read
 * back what the server holds.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.FieldRequest;
import com.dalnonia.SMXL.data.rest.model.FieldResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileRequest;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.latestDialog;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.message;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My measures (drawer), through the real screen against the replacement server. */
public class MeasuresTest extends AppTestCase {

    /**
     * main comes from launchApp in each test, and measures is reassigned on every showMeasures
     * call.
     */
    private MainNavigationActivity main;
    private FragmentMeasureDetail measures;

    @Test
    public void aMeasureEditedIsLockedAndSavedThenUnlockedBackToTheServersValue() throws Exception {
        // a woman whose garments tell a bust of 84 (guide 141)
        int user = signUp("me-edit@measures.test", 2, 141, 151, 161);
        openMeasures(user);
        // The woman's figure is checked through the resource id the background drawable was
        // created from.
        assertEquals(R.drawable.femme_measure, shadowOf(((ImageView) measures.getView().findViewById(R.id.fragment_measure_detail_background_image))
                .getDrawable()).getCreatedFromResId());
        assertEquals("84", text(R.id.tvBust));
        assertEquals("180", text(R.id.tvHeight));
        // colorPrimary means the value is the server's estimate and is not locked.
        assertEquals(color(R.color.colorPrimary), view(R.id.tvBust).getCurrentTextColor());

        // a lone separator confirmed: nothing changes
        edit(R.id.tvBust, ".");
        assertEquals("84", text(R.id.tvBust));
        assertEquals(color(R.color.colorPrimary), view(R.id.tvBust).getCurrentTextColor());
        // The server holds no bust lock either.
        assertFalse(lockedFields(String.valueOf(server.principalProfileId(user))).contains("bust"));

        // edit: the value, then the warning, both OK
        final int toasts = ShadowToast.shownToastCount();
        view(R.id.tvBust).performClick();
        ((EditText) latestDialog().findViewById(R.id.etDialogUserInput)).setText("90.5");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog is the warning, whose message is the warning text and the question
        // separated by a blank line.
        assertEquals(main.getString(R.string.warning_modification_measures) + "\n\n" + main.getString(R.string.continue_question_mark),
                message(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String profile = String.valueOf(server.principalProfileId(user));
        // saved twice: by the field's own watcher, then with its lock
        waitForToasts(toasts + 2);
        assertEquals(main.getString(R.string.modification_done), ShadowToast.getTextOfLatestToast());
        assertEquals("90.5", text(R.id.tvBust));
        assertEquals(color(R.color.redSMXL), view(R.id.tvBust).getCurrentTextColor());
        // The server now holds 90.5 for bust, and the field is red because it is locked.
        assertEquals(90.5, RestClient.getInstance().getProfileService().getProfile(profile).execute().body().getBust(), 0.001);
        assertTrue(lockedFields(profile).contains("bust"));

        // unlock: confirmed, the value estimated by the server comes back
        unlock(R.id.tvBust, "84");
        // The bust lock is gone on the server, and unlock has already seen 84 come back.
        assertFalse(lockedFields(profile).contains("bust"));
    }

    @Test
    public void aFailedLoadClosesTheLoadingAndSaysSoAndFailedLocksShowTheValuesUnlocked() throws Exception {
        int user = signUp("me-load@measures.test", 1, 111, 121, 131);
        String profile = String.valueOf(server.principalProfileId(user));
        // Chest is locked before the app starts, so the load has a lock list to fetch.
        RestClient.getInstance().getProfileFieldService().putLockedField(profile, new FieldRequest("chest")).execute();
        main = launchApp();
        connect(main, user);
        idle();
        // the profile id, then the profile: an error status, then no answer
        String[][] failures = {{"profiles/*/principal", "500"}, {"profiles/*/principal", "0"}, {"profiles/*", "500"}, {"profiles/*", "0"}};
        // Each round forces one failure on one request of the load; the screen must show
        // request_failed and leave no loading dialog open.
        for (String[] failure : failures) {
            server.answer("GET", failure[0], Integer.parseInt(failure[1]));
            showMeasures();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertFalse(failure[0] + " " + failure[1], loadingShown());
            // Switches and toasts are reset so the next round waits for its own request_failed
            // toast and not this one.
            server.clearSwitches();
            ShadowToast.reset();
        }

        // the locks answer an error status: the values are shown, all unlocked
        server.answer("GET", "profiles/*/field", 500);
        showMeasures();
        waitForValues();
        assertFalse(loadingShown());
        // Chest is locked on the server, yet with the lock list failed it is shown in
        // colorPrimary.
        assertEquals(color(R.color.colorPrimary), view(R.id.tvChest).getCurrentTextColor());
        server.clearSwitches();

        // the screen left (replaced) before the profile arrives: no crash when it does
        server.hold("GET", "profiles/*");
        showMeasures();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_garment_list, 0);
        idle();
        server.release();
        // About a second of idling after the release lets the late answer be delivered; the test
        // passes if nothing throws meanwhile.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void inInchesAndPoundsAnUnlockShowsTheServersValueAndAnEditIsSavedInCentimetresAndKilograms() throws Exception {
        // a man whose garments tell a chest of 94; chest set to 100 and weight to 80, both locked
        int user = signUp("me-units@measures.test", 1, 111, 121, 131);
        String profile = String.valueOf(server.principalProfileId(user));
        ProfileRequest values = new ProfileRequest();
        values.setChest("100");
        values.setWeight("80");
        RestClient.getInstance().getProfileService().updateProfile(profile, values).execute();
        RestClient.getInstance().getProfileFieldService().putLockedField(profile, new FieldRequest("chest")).execute();
        // With both values locked, the screen shows 100 in red rather than the estimated 94.
        RestClient.getInstance().getProfileFieldService().putLockedField(profile, new FieldRequest("weight")).execute();
        openMeasures(user);
        assertEquals("100", text(R.id.tvChest));
        assertEquals(color(R.color.redSMXL), view(R.id.tvChest).getCurrentTextColor());

        ((SwitchCompat) measures.getView().findViewById(R.id.switch_size)).setChecked(true);
        // In inches, 100 / 2.54 = 39.37 and 180 / 2.54 = 70.87, while weight stays in kg until its
        // own switch is set.
        assertEquals("39.37", text(R.id.tvChest));
        assertEquals("70.87", text(R.id.tvHeight));
        assertEquals("80", text(R.id.tvWeight));
        ((SwitchCompat) measures.getView().findViewById(R.id.switch_weight)).setChecked(true);
        // 80 kg shows as 176.37 lb.
        assertEquals("176.37", text(R.id.tvWeight));

        // unlocked in inches and pounds: the server's 94 cm and 80 kg, shown in inches and pounds
        unlock(R.id.tvChest, "37.01");
        unlock(R.id.tvWeight, "176.37");

        ((SwitchCompat) measures.getView().findViewById(R.id.switch_size)).setChecked(false);
        ((SwitchCompat) measures.getView().findViewById(R.id.switch_weight)).setChecked(false);
        assertEquals("94", text(R.id.tvChest));
        assertEquals("180", text(R.id.tvHeight));
        assertEquals("80", text(R.id.tvWeight));
        // an unlock saves nothing
        assertEquals(0, ShadowToast.shownToastCount());

        // edits in inches and pounds: each field's own save, answered before the lock is, sends cm and kg
        ((SwitchCompat) measures.getView().findViewById(R.id.switch_size)).setChecked(true);
        ((SwitchCompat) measures.getView().findViewById(R.id.switch_weight)).setChecked(true);
        // Inseam is read first to show that a legs edit leaves it unchanged.
        double inseam = RestClient.getInstance().getProfileService().getProfile(profile).execute().body().getInseam();
        // Holding the lock requests lets the test see each field's own save land first.
        server.hold("PUT", "profiles/*/field");
        edit(R.id.tvLegs, "30");
        waitForToasts(1);
        // 30 in × 2.54 = 76.2 cm is stored while its lock request is still held.
        assertEquals(76.2, RestClient.getInstance().getProfileService().getProfile(profile).execute().body().getLegs(), 0.001);
        assertEquals(inseam, RestClient.getInstance().getProfileService().getProfile(profile).execute().body().getInseam(), 0.001);
        edit(R.id.tvWeight, "200");
        waitForToasts(2);
        // 200 lb is about 90.72 kg, and the server holds 90.7 to within 0.001.
        assertEquals(90.7, RestClient.getInstance().getProfileService().getProfile(profile).execute().body().getWeight(), 0.001);
        server.release();
        // Releasing the two held lock requests brings their toasts, four in all, and the stored
        // values stay as they were.
        waitForToasts(4);
        assertEquals(76.2, RestClient.getInstance().getProfileService().getProfile(profile).execute().body().getLegs(), 0.001);
        assertEquals(90.7, RestClient.getInstance().getProfileService().getProfile(profile).execute().body().getWeight(), 0.001);
        assertTrue(lockedFields(profile).contains("legs"));
        assertTrue(lockedFields(profile).contains("weight"));
    }

    /** Types the value in the measure dialog, then OK and OK on the warning. */
    private void edit(int id, String value) {
        view(id).performClick();
        ((EditText) latestDialog().findViewById(R.id.etDialogUserInput)).setText(value);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first OK confirms the value; the warning then becomes the latest dialog and the
        // second OK confirms it.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void waitForToasts(final int count) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The count compared is the test's running total, so callers pass totals rather
                // than increments.
                return ShadowToast.shownToastCount() >= count;
            }
        });
    }

    private void unlock(final int id, final String expected) {
        view(id).performClick();
        // Tapping a locked field asks for confirmation to unlock instead of opening the value
        // dialog.
        assertTrue(message(latestDialog()).startsWith(main.getString(R.string.are_you_sure_unlock_measure)));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The colour going back to colorPrimary marks the unlock as handled, and only then
                // is the shown value compared.
                return view(id).getCurrentTextColor() == color(R.color.colorPrimary);
            }
        });
        assertEquals(expected, text(id));
    }

    // ------------------------------------------------------------------ helpers

    private void openMeasures(int user) {
        main = launchApp();
        connect(main, user);
        idle();
        showMeasures();
        waitForValues();
    }

    private void showMeasures() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_measures, 0);
        idle();
        // Reassigned on each visit so that view and text read the current instance.
        measures = (FragmentMeasureDetail) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // the reminder shown on each visit until "don't show again"
        assertEquals(main.getString(R.string.reminder_add_garment), message(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void waitForValues() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Height is non-empty only once the profile values are shown.
                return text(R.id.tvHeight).length() > 0;
            }
        });
    }

    private static boolean loadingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any ProgressDialog still showing counts as the loading being open.
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private TextView view(int id) {
        return (TextView) measures.getView().findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private int color(int id) {
        // Resolved against the activity so it can be compared with getCurrentTextColor.
        return ContextCompat.getColor(main, id);
    }

    private static List<String> lockedFields(String profile) throws Exception {
        List<String> fields = new ArrayList<>();
        // Reads the lock list straight from the server through RestClient rather than from the
        // screen.
        for (FieldResponse f : RestClient.getInstance().getProfileFieldService().getLockedFields(profile).execute().body()) {
            fields.add(f.getFieldName());
        }
        return fields;
    }
}
