package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.ProfileContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.PostFriendRequest;
import com.dalnonia.SMXL.data.rest.model.PutFriendRequest;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connected profile tab (FragmentProfileQuickSize): my principal profile read from the server
 * and cached in SQLite, a garment and a brand, the size recommended from my measures, kept in my
 * history on the server; the first connection's catalogue update and device log; and the result
 * screen's connected actions.
 */
public class ProfileQuickSizeTest extends AppTestCase {

    /**
     * Collar 39, chest 98, sleeve 63, waist 84 lie half-way between Acme Wear's T-shirt rows S
     * (38/94/62/80) and M (40/102/64/88): both are off by 10, and the larger one is recommended.
     */
    static final String MEASURES = "{\"collar\":\"39\",\"chest\":\"98\",\"sleeve\":\"63\",\"waist\":\"84\"}";

    private MainNavigationActivity main;

    /**
     * While the server's catalogue has a brand renamed since this install got it, the first
     * connection shows the update's progress dialog until the new name (and that brand's guide
     * rows, which the app drops and gets again) are in SQLite, and sends the device log.
     */
    @Test
    public void profileQuickSizeRecommendsFromMyMeasuresAndKeepsItInMyHistory() throws Exception {
        int user = seedUser("tquick.profile@example.com", "Paula", MEASURES);
        main = launchApp();

        byte[] catalogue = renameCastor();
        final ProgressDialog update;
        try {
            connect(main, user);
            update = shownProgressDialog(main.getString(R.string.update));
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !update.isShowing();
                }
            });
        } finally {
            Files.write(server.cataloguePath(), catalogue);
        }
        assertEquals(19, update.getMax()); // the brand and its 18 guide rows
        Cursor brand = main.getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, "3"), null, null, null, null);
        assertTrue(brand.moveToFirst());
        assertEquals("Castor & Co", brand.getString(brand.getColumnIndex("name")));
        brand.close();
        Cursor guides = main.getContentResolver().query(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, null, "idBrand=?", new String[]{"3"}, null);
        assertEquals(18, guides.getCount());
        guides.close();

        View profile = profileScreen("Paula");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onResponse")) {
                    if (item.msg.contains("logged")) {
                        return true;
                    }
                }
                return false;
            }
        });
        Cursor cached = main.getContentResolver().query(Uri.withAppendedPath(ProfileContract.ProfileEntry.CONTENT_URI,
                String.valueOf(server.principalProfileId(user))), null, null, null, null);
        assertTrue(cached.moveToFirst());
        assertEquals(98.0, cached.getDouble(cached.getColumnIndex("chest")), 0);
        cached.close();

        View result = quickSize(profile, "TSHIRT", "Acme Wear", Arrays.asList("Acme Wear", "Castor & Co", "Lumen"));
        assertEquals("M", ((TextView) result.findViewById(R.id.fragment_quicksize_result_button_size)).getText().toString());
        final String history = "users/" + user + "/quicksize";
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                return http("GET", history, null).contains("\"id_quicksize_guide\":112");
            }
        });
    }

    /**
     * The first connection while the server fails: the profile's loading dialog and the update's
     * progress dialog close, and the user is told that the request failed; a refused device log is
     * no crash.
     */
    @Test
    public void firstConnectionWhileTheServerFailsClosesItsDialogsAndSaysSo() throws Exception {
        int user = seedUser("tquick.fail@example.com", "Fabio", MEASURES);
        main = launchApp();
        server.answer("GET", "time", 0);
        server.answer("PUT", "users/*/log", 500);
        server.answer("GET", "profiles/*/principal", 500);
        connect(main, user);
        assertEquals(main.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the profile tab while the first connection's update is on its way: the update is still written in full. */
    @Test
    public void updateIsWrittenInFullWhenTheProfileIsLeft() throws Exception {
        int user = seedUser("tquick.leave@example.com", "Lea", MEASURES);
        main = launchApp();
        byte[] catalogue = renameCastor();
        try {
            server.hold("PUT", "base/*/update");
            main.connect(user);
            shownProgressDialog(main.getString(R.string.update));
            final String welcome = main.getString(R.string.welcome_profile, "Lea");
            waitUntil(() -> profileTab() != null && profileTab().getView() != null && welcome.equals(
                    ((TextView) profileTab().getView().findViewById(R.id.fragment_profile_quicsize_text_view_welcome)).getText().toString()));
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quicksize, 0);
            idle();
            server.release();
            waitUntil(() -> {
                Cursor guides = main.getContentResolver().query(QuickSizeGuideContract.QuickSizeGuideEntry.CONTENT_URI, null, "idBrand=?", new String[]{"3"}, null);
                Cursor brand = main.getContentResolver().query(Uri.withAppendedPath(BrandContract.BrandEntry.CONTENT_URI, "3"), null, null, null, null);
                boolean written = guides.getCount() == 18 && brand.moveToFirst() && "Castor & Co".equals(brand.getString(brand.getColumnIndex("name")));
                guides.close();
                brand.close();
                return written;
            });
        } finally {
            Files.write(server.cataloguePath(), catalogue);
        }
    }

    /**
     * On the connected result, + adds the recommended size to my garments (the principal
     * profile's), and says so when it is there already; "quick size for a friend" opens the friends
     * list for picking one, in the profile tab.
     */
    @Test
    public void connectedResultAddsTheSizeToMyGarmentsOnce() throws Exception {
        final int user = seedUser("tquick.result@example.com", "Rob", MEASURES);
        main = launchApp();
        connect(main, user);
        View result = quickSize(profileScreen("Rob"), "TSHIRT", "Acme Wear", null);
        assertEquals(View.GONE, result.findViewById(R.id.fragment_quicksize_result_button_save_measurements).getVisibility());

        result.findViewById(R.id.fragment_quicksize_result_button_add).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add T-shirt Acme Wear in size M to your garments?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.garment_added_to_your_list);
        assertTrue(http("GET", "profiles/" + server.principalProfileId(user) + "/garment", null).contains("\"id_quicksize_guide\":112"));

        ShadowToast.reset();
        result.findViewById(R.id.fragment_quicksize_result_button_add).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.garment_already_added);

        result.findViewById(R.id.fragment_quicksize_result_button_quicksize_friend).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profileTab() instanceof FragmentFriendsList;
            }
        });
    }

    /**
     * On the connected result, + when my principal profile can't be read is no crash; nor is
     * leaving the result while the garment is being added, which is added all the same.
     */
    @Test
    public void connectedResultSurvivesAFailureAndBeingLeft() throws Exception {
        final int user = seedUser("tquick.result2@example.com", "Ruth", MEASURES);
        main = launchApp();
        connect(main, user);
        View result = quickSize(profileScreen("Ruth"), "TSHIRT", "Acme Wear", null);

        server.answer("GET", "profiles/*/principal", 500);
        result.findViewById(R.id.fragment_quicksize_result_button_add).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowLog.getLogsForTag("FragmentQuickSizeResult").stream().anyMatch(i -> i.msg.startsWith("getProfilPrincipal")));
        server.clearSwitches();

        server.hold("PUT", "profiles/*/garment");
        final int principalAnswers = principalAnswers();
        result.findViewById(R.id.fragment_quicksize_result_button_add).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> principalAnswers() > principalAnswers);
        Thread.sleep(300);
        idle(); // the garment's PUT is sent, and held
        main.onBackPressed();
        idle();
        server.release();
        final String garments = "profiles/" + server.principalProfileId(user) + "/garment";
        waitUntil(() -> http("GET", garments, null).contains("\"id_quicksize_guide\":112"));
        Thread.sleep(300);
        idle(); // the PUT's answer
    }

    /**
     * From the drawer's quick size (home container), the result's "quick size for a friend" lists
     * my friend, whose quick size shows its result in that same container.
     */
    @Test
    public void drawerQuickSizeForAFriendShowsTheFriendsResultThere() throws Exception {
        int a = seedUser("tquick.home.a@example.com", "Hugo", null);
        int b = seedUser("tquick.home.b@example.com", "Hanna", MEASURES);
        assertTrue(RestClient.getInstance().getFriendService().putUserFriend(String.valueOf(server.principalProfileId(a)),
                new PutFriendRequest(String.valueOf(b))).execute().body().isSended());
        assertTrue(RestClient.getInstance().getFriendService().postUserFriend(String.valueOf(server.principalProfileId(b)),
                String.valueOf(a), new PostFriendRequest(new Date())).execute().isSuccessful());
        main = launchApp();
        connect(main, a);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quicksize, 0);
        idle();

        View v = home(FragmentQuickSizeStepSelectGarment.class);
        v.findViewById(R.id.fragment_step_select_garment_radio_button_men).performClick();
        QuickSizeWizardTest.select((Spinner) v.findViewById(R.id.fragment_step_select_garment_spinner_garment), "name", "TSHIRT");
        v.findViewById(R.id.fragment_step_select_garment_button_next).performClick();
        v = home(FragmentQuickSizeStepBrandCarried.class);
        v.findViewById(R.id.fragment_step_brand_carried_button_brand).performClick();
        QuickSizeWizardTest.pickBrand("Acme Wear");
        v.findViewById(R.id.fragment_step_brand_carried_button_next).performClick();
        v = home(FragmentQuickSizeStepSizeCarried.class);
        QuickSizeWizardTest.select((Spinner) v.findViewById(R.id.fragment_step_size_carried_spinner_size), "universalSize", "M");
        v.findViewById(R.id.fragment_step_size_carried_button_next).performClick();
        v = home(FragmentQuickSizeStepSelectBrand.class);
        v.findViewById(R.id.fragment_step_select_brand_button_brand).performClick();
        QuickSizeWizardTest.pickBrand("Lumen");
        v.findViewById(R.id.fragment_step_select_brand_button_next).performClick();
        home(FragmentQuickSizeResult.class).findViewById(R.id.fragment_quicksize_result_button_quicksize_friend).performClick();

        final RecyclerView friends = (RecyclerView) home(FragmentFriendsList.class).findViewById(R.id.fragment_friends_list_recycler_view_friends);
        waitUntil(() -> friends.getChildCount() == 1);
        friends.getChildAt(0).performClick();
        final View profile = home(FragmentProfileQuickSize.class);
        waitUntil(() -> "Hanna Quick".equals(((TextView) profile.findViewById(R.id.fragment_profile_quicsize_text_view_welcome)).getText().toString()));
        QuickSizeWizardTest.select((Spinner) profile.findViewById(R.id.fragment_profile_quicsize_spinner_garment), "name", "TSHIRT");
        profile.findViewById(R.id.fragment_profile_quicksize_button_brand).performClick();
        idle();
        QuickSizeWizardTest.pickBrand("Acme Wear");
        profile.findViewById(R.id.fragment_profile_quicsize_image_view_quicksize).performClick();

        View result = home(FragmentQuickSizeResult.class);
        assertEquals("M", ((TextView) result.findViewById(R.id.fragment_quicksize_result_button_size)).getText().toString());
        assertEquals(main.getString(R.string.text_quicksize_result_firstname, "Hanna"),
                ((TextView) result.findViewById(R.id.fragment_quicksize_result_text_view_text)).getText().toString());
    }

    /** A profile with no measure yet has no brand to offer for a garment. */
    @Test
    public void profileWithoutMeasuresHasNoBrandToOffer() throws Exception {
        int user = seedUser("tquick.nomeasure@example.com", "Nina", null);
        main = launchApp();
        connect(main, user);
        View profile = profileScreen("Nina");
        QuickSizeWizardTest.select((Spinner) profile.findViewById(R.id.fragment_profile_quicsize_spinner_garment), "name", "TSHIRT");
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(none.isShowing());
        assertEquals(main.getString(R.string.no_brand_available), ((TextView) none.findViewById(android.R.id.message)).getText().toString());
    }

    /** A man with his principal profile, whose measures are set to {@code measures} (JSON) when given. */
    static int seedUser(String email, String firstname, String measures) throws IOException {
        int user = server.addUser(email, ApiServer.md5("secret1"), firstname, "Quick", 1);
        if (measures != null) {
            http("POST", "profiles/" + server.principalProfileId(user), measures);
        }
        return user;
    }

    /** Renames Castor (brand 3) in the server's catalogue after this install got it; answers the catalogue as it was. */
    private static byte[] renameCastor() throws IOException {
        byte[] catalogue = Files.readAllBytes(server.cataloguePath());
        JsonObject changed = new JsonParser().parse(new String(catalogue, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject castor = changed.getAsJsonArray("app_brand").get(2).getAsJsonObject();
        castor.addProperty("name", "Castor & Co");
        castor.addProperty("updated_at", "2020-01-01 00:00:00");
        Files.write(server.cataloguePath(), changed.toString().getBytes(StandardCharsets.UTF_8));
        return catalogue;
    }

    /** How many answers to the principal profile's id the app has had so far. */
    private static int principalAnswers() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoggingInterceptor")) {
            if (item.msg.contains("/principal -> ")) {
                n++;
            }
        }
        return n;
    }

    private Fragment profileTab() {
        Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return wrapper == null ? null : wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_profile_container);
    }

    /** Waits for the drawer's quick-size container to show a resumed fragment of that class; answers its view. */
    private View home(final Class<? extends Fragment> type) {
        final Fragment[] shown = new Fragment[1];
        waitUntil(() -> {
            Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            shown[0] = wrapper == null ? null : wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_quicksize_container);
            return type.isInstance(shown[0]) && shown[0].isResumed() && shown[0].getView() != null;
        });
        return shown[0].getView();
    }

    /** Waits for the profile tab to show my profile loaded (welcome text) with no progress dialog left; answers its view. */
    private View profileScreen(String firstname) {
        final String welcome = main.getString(R.string.welcome_profile, firstname);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = profileTab();
                if (!(f instanceof FragmentProfileQuickSize) || f.getView() == null) {
                    return false;
                }
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ProgressDialog && d.isShowing()) {
                        return false;
                    }
                }
                return welcome.equals(((TextView) f.getView().findViewById(R.id.fragment_profile_quicsize_text_view_welcome)).getText().toString());
            }
        });
        return profileTab().getView();
    }

    /** Picks the garment and the brand (checking the brands offered when given), taps quick size; answers the result's view. */
    private View quickSize(View profile, String garment, String brand, List<String> offered) {
        profile.findViewById(R.id.fragment_profile_quicsize_image_view_quicksize).performClick();
        assertEquals(main.getString(R.string.choose_garment), ShadowToast.getTextOfLatestToast());
        QuickSizeWizardTest.select((Spinner) profile.findViewById(R.id.fragment_profile_quicsize_spinner_garment), "name", garment);
        profile.findViewById(R.id.fragment_profile_quicsize_image_view_quicksize).performClick();
        assertEquals(main.getString(R.string.choose_brand), ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.fragment_profile_quicksize_button_brand).performClick();
        idle();
        List<String> listed = QuickSizeWizardTest.pickBrand(brand);
        if (offered != null) {
            assertEquals(offered, listed);
        }
        profile.findViewById(R.id.fragment_profile_quicsize_image_view_quicksize).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profileTab() instanceof FragmentQuickSizeResult && profileTab().isResumed();
            }
        });
        return profileTab().getView();
    }

    private static ProgressDialog shownProgressDialog(final String message) {
        final ProgressDialog[] found = new ProgressDialog[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ProgressDialog && message.equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) {
                        found[0] = (ProgressDialog) d;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private void waitForToast(final int stringId) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getString(stringId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A call to the replacement server, as another client would make it; answers the body. */
    static String http(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getInputStream();
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = s.hasNext() ? s.next() : "";
        in.close();
        return body;
    }
}
