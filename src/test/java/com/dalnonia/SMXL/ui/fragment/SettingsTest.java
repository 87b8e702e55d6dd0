/*
 * Drives the settings screen of a connected user under Robolectric. Each test first calls
 * openSettings, which creates a fresh user on the test server, launches the main activity,
 * connects that user and opens Settings from the drawer. From then on, settingsScreen reads
 * whatever fragment the settings container holds, so the same lookup sees the settings list, the
 * web page or the confidentiality screen as navigation replaces them. The log-out test checks that
 * cancelling keeps the user and that confirming clears the id and the push tag, lands on the login
 * fragment and hides the drawer item. The confidentiality test sets the server flag through the
 * REST client, then polls the server after each switch tap.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.ProfilePrivateRequest;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.utils.Utils;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings of a connected user (drawer): log out, legal notice, confidentiality.
 */
public class SettingsTest extends AppTestCase {

    /**
     * Set by openSettings, which every test calls first; settingsScreen dereferences it, so using
     * the helpers before openSettings throws a NullPointerException.
     */
    private MainNavigationActivity main;
    /**
     * The id the test server gave the new user; log-out compares the stored id against it, and
     * confidentiality looks up its principal profile.
     */
    private int user;

    @Test
    public void logOutAfterTheConfirmationLandsOnTheLogInScreen() {
        openSettings("settings.logout@test.example");

        settingsScreen().getView().findViewById(R.id.fragment_settings_disconnect).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.are_you_sure_to_disconect), shadowOf(confirm).getMessage().toString());
        // The neutral button acts as the cancel here: the next assertion requires the stored user
        // id to be unchanged.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(user, Utils.getIdUser(main));

        settingsScreen().getView().findViewById(R.id.fragment_settings_disconnect).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After the positive button, Utils.getIdUser must answer -1, the value the test treats as
        // no connected user.
        assertEquals(-1, Utils.getIdUser(main));
        assertFalse(OneSignal.getTags().containsKey("id"));
        // Tab position 1 is the profile tab, whose wrapper must be FragmentProfile holding the
        // login fragment in its child container.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(wrapper instanceof FragmentProfile);
        assertTrue(wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_profile_container) instanceof FragmentLogIn);
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings).isVisible());
    }

    @Test
    public void theLegalNoticeOpensInTheWebPageScreen() {
        openSettings("settings.legal@test.example");

        settingsScreen().getView().findViewById(R.id.fragment_settings_legal_notice).performClick();
        idle();

        assertTrue(settingsScreen() instanceof FragmentWebSite);
        // The legal-notice click replaced the fragment in the settings container, so this view
        // belongs to the web page fragment.
        WebView page = settingsScreen().getView().findViewById(R.id.fragment_web_site_web_view);
        assertEquals("https://www.sizeguide.example/application/legal", shadowOf(page).getLastLoadedUrl());
        // Links load in this WebView, not in a browser.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.sizeguide.example/other"));

        // Back pops the web page, and the same container must show FragmentSettings again.
        main.onBackPressed();
        idle();
        assertTrue(settingsScreen() instanceof FragmentSettings);
    }

    @Test
    public void confidentialityShowsAndSetsMyPrincipalProfilesPrivateFlag() throws Exception {
        openSettings("settings.private@test.example");
        // Profile ids go to the REST services as strings, so the server's numeric principal
        // profile id is converted once here.
        final String profile = String.valueOf(server.principalProfileId(user));
        // 0: friends can't open my measures.
        RestClient.getInstance().getProfileService().setPrivate(profile, new ProfilePrivateRequest(0)).execute();

        settingsScreen().getView().findViewById(R.id.fragment_settings_confidentialities).performClick();
        idle();
        assertTrue(settingsScreen() instanceof FragmentMeasureSettings);
        // Taken right after the click, the latest dialog is the screen's loading dialog; the
        // switch is read only after it hides, so it shows the loaded flag and not a default.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        SwitchCompat visible = settingsScreen().getView().findViewById(R.id.fragment_measure_settings_switch_measures_visible);
        assertFalse(visible.isChecked());

        visible.performClick();
        // The switch's request completes asynchronously, so the server is polled until the flag
        // reads 1 instead of being asserted at once.
        waitUntil(() -> privateFlag(profile) == 1);
        waitUntil(() -> main.getString(R.string.modification_done).equals(ShadowToast.getTextOfLatestToast()));

        // A second tap must turn the flag back to 0, so the switch works in both directions.
        visible.performClick();
        waitUntil(() -> privateFlag(profile) == 0);
    }

    /** Connects a new user as the login does, then opens Settings from the drawer. */
    private void openSettings(String email) {
        // The password goes to addUser hashed with ApiServer.md5; the returned id is kept for
        // later assertions.
        user = server.addUser(email, ApiServer.md5("abc12!"), "Eve", "Ng", 2);
        main = launchApp();
        connect(main, user);
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
    }

    private Fragment settingsScreen() {
        Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_settings_container);
    }

    /**
     * Runs the request synchronously on the calling thread and reads the private indicator off the
     * body; waitUntil calls it repeatedly while polling.
     */
    private static int privateFlag(String profile) throws IOException {
        return RestClient.getInstance().getProfileService().getProfile(profile).execute().body().getPrivateIndicator();
    }
}
