/*
 * Drives the app's friends screens end to end under Robolectric against the test server, with the
 * opposite user acting through the app's RestClient or by being connected in the same activity.
 * Each test seeds users whose last names carry a per-instance tag, sets up friendships through the
 * request and accept helpers, then taps views and polls with waitUntil until screen and server
 * agree. Fragments are found through the child manager of the fragment in R.id.fragment_container,
 * by container id or by dialog tag. Some steps set server switches (answer, hold, release,
 * clearSwitches) to make calls fail or arrive late; the switches are cleared between rounds.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.BrandIdRequest;
import com.dalnonia.SMXL.data.rest.model.CreateUserRequest;
import com.dalnonia.SMXL.data.rest.model.FriendResponse;
import com.dalnonia.SMXL.data.rest.model.GarmentRequest;
import com.dalnonia.SMXL.data.rest.model.GetFriendResponse;
import com.dalnonia.SMXL.data.rest.model.PostFriendRequest;
import com.dalnonia.SMXL.data.rest.model.ProfilePrivateRequest;
import com.dalnonia.SMXL.data.rest.model.PutFriendRequest;
import com.dalnonia.SMXL.data.rest.model.WishlistPutRequest;
import com.dalnonia.SMXL.model.FacebookUser;
import com.dalnonia.SMXL.ui.adapter.FacebookUserAdapter;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends (FragmentFriendsList in the friends tab), finding users and sending requests
 * (FragmentFriendAdd) and a friend's profile (FragmentShowProfile and its three dialogs), with two
 * users or more against the replacement server; the other side acts through the app's RestClient
 * or by being connected in turn.
 */
public class FriendsTest extends AppTestCase {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own tag. The
     * remainder is below 100000000, which takes at most six base-36 digits because 36^6 =
     * 2176782336; a remainder of 1295 (35*36+35) would give "tfzz".
     */
    private final String tag = "tf" + Long.toString(System.nanoTime() % 100000000L, 36);

    /**
     * Clears the Facebook login, so the access token set by the Facebook test does not reach the
     * tests that run after it.
     */
    @After
    public void forgetFacebook() {
        LoginManager.getInstance().logOut();
    }

    /** Jobs 3 and 4: A finds B from 3 letters and asks; B accepts in its list; each lists the other. */
    @Test
    public void requestSentAcceptedAndListed() throws Exception {
        MainNavigationActivity main = launchApp();
        // Both users exist before anyone connects, and A connects first, so the search and the
        // request are made as A.
        int a = user("Alice", "Alpha");
        int b = user("Bruno", "Quill");
        connect(main, a);
        idle();

        // Tab index 1 holds the friends container, as the next assertion checks.
        selectTab(main, 1);
        assertTrue(child(main, R.id.fragment_friends_container) instanceof FragmentFriendsList);
        // A has no friends and no requests yet, so the list shows its empty view.
        waitUntil(() -> main.findViewById(R.id.fragment_friends_list_emptyview).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fragment_friends_list_button_add).performClick();
        idle();
        assertTrue(child(main, R.id.fragment_friends_container) instanceof FragmentFriendAdd);

        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.fragment_friends_add_autocomplete_textview);
        final ListView results = (ListView) main.findViewById(R.id.fragment_friends_add_listview);
        // Two letters are below the three the search needs; the sleep and idle give any search
        // time to run, so a count of zero means nothing was listed.
        search.setText("Qu");
        Thread.sleep(300);
        idle();
        assertEquals(0, results.getAdapter().getCount());
        // The lower-case text with the tag matches only this test's Bruno, so the wait also shows
        // the search ignores case.
        search.setText("quill" + tag);
        waitUntil(() -> names(results, R.id.add_user_list_textview_name).equals(Arrays.asList(full("Bruno", "Quill"))));

        results.getChildAt(0).findViewById(R.id.add_user_list_icon).performClick();
        waitUntil(() -> main.getString(R.string.request_sended).equals(ShadowToast.getTextOfLatestToast()));
        // A second tap on the same row must not send again; the toast changes to already_sended.
        results.getChildAt(0).findViewById(R.id.add_user_list_icon).performClick();
        waitUntil(() -> main.getString(R.string.already_sended).equals(ShadowToast.getTextOfLatestToast()));
        // Back under 3 letters, the results are cleared.
        search.setText("qu");
        idle();
        assertEquals(0, results.getAdapter().getCount());

        // B sees the request, accepts it, and A moves to B's friends.
        connect(main, b);
        idle();
        selectTab(main, 1);
        final RecyclerView requests = (RecyclerView) main.findViewById(R.id.fragment_friends_list_recycler_view_requests);
        waitUntil(() -> names(requests, R.id.name_text_view).equals(Arrays.asList(full("Alice", "Alpha"))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_friends_list_wrapper_requests).getVisibility());
        requests.getChildAt(0).findViewById(R.id.accept).performClick();
        // Accepting moves A from B's requests into B's friends and hides the requests block once
        // it is empty.
        waitUntil(() -> names(friendsList(main), R.id.text_view_name).equals(Arrays.asList(full("Alice", "Alpha")))
                && main.findViewById(R.id.fragment_friends_list_wrapper_requests).getVisibility() == View.GONE);
        // The server is checked too: A's accepted list now holds one friend.
        assertEquals(1, friendsOf(a).getAcceptedResponses().size());

        // A lists B, whose row opens B's profile.
        connect(main, a);
        idle();
        selectTab(main, 1);
        waitUntil(() -> names(friendsList(main), R.id.text_view_name).equals(Arrays.asList(full("Bruno", "Quill"))));
        friendsList(main).getChildAt(0).performClick();
        idle();
        Fragment profile = child(main, R.id.fragment_friends_container);
        assertTrue(profile instanceof FragmentShowProfile);
        waitUntil(() -> full("Bruno", "Quill").equals(text(main, R.id.fragment_profile_show_text_view_name)));
    }

    /** Job 3: a received request refused, a friend deleted after confirming; both gone on the server. */
    @Test
    public void refuseRequestAndDeleteFriend() throws Exception {
        MainNavigationActivity main = launchApp();
        int a = user("Alice", "Alpha");
        int b = user("Bruno", "Beta");
        int c = user("Chloe", "Gamma");
        // Set up through REST: B asks A and A accepts, so B is a friend, while C's request to A
        // stays pending. A then sees one friend and one request.
        request(b, a);
        accept(a, b);
        request(c, a);
        connect(main, a);
        idle();

        selectTab(main, 1);
        final RecyclerView requests = (RecyclerView) main.findViewById(R.id.fragment_friends_list_recycler_view_requests);
        waitUntil(() -> names(requests, R.id.name_text_view).equals(Arrays.asList(full("Chloe", "Gamma")))
                && names(friendsList(main), R.id.text_view_name).equals(Arrays.asList(full("Bruno", "Beta"))));
        requests.getChildAt(0).findViewById(R.id.refuse).performClick();
        // The wait holds both the server side and the hidden requests block, so the refusal is
        // known to have reached both.
        waitUntil(() -> friendsOf(c).getQueuedResponses().isEmpty()
                && main.findViewById(R.id.fragment_friends_list_wrapper_requests).getVisibility() == View.GONE);

        View bin = friendsList(main).getChildAt(0).findViewById(R.id.profile_list_item_bin);
        // Outside selection mode each friend row shows its bin.
        assertEquals(View.VISIBLE, bin.getVisibility());
        bin.performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message is the string resource formatted with the friend's full name.
        assertEquals(main.getString(R.string.are_you_sure_delete_friend, full("Bruno", "Beta")),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, B no longer lists A as accepted and A's list falls back to its empty
        // view.
        waitUntil(() -> friendsOf(b).getAcceptedResponses().isEmpty()
                && main.findViewById(R.id.fragment_friends_list_emptyview).getVisibility() == View.VISIBLE);
    }

    /** Job 3, selection mode: "quick size for a friend" lists my friends only; the one picked gets the quick size. */
    @Test
    public void quickSizeForAFriendPicksFromTheFriendsList() throws Exception {
        MainNavigationActivity main = launchApp();
        int a = user("Alice", "Alpha");
        int b = user("Bruno", "Beta");
        int c = user("Chloe", "Gamma");
        request(b, a);
        accept(a, b);
        request(c, a);
        connect(main, a);
        idle();

        // No tab is selected, so the button is the one on the profile screen; it opens the friends
        // list in the profile container, in selection mode.
        main.findViewById(R.id.fragment_profile_quicsize_button_quicksize_friend).performClick();
        idle();
        assertTrue(child(main, R.id.fragment_profile_container) instanceof FragmentFriendsList);
        // Only B is listed; C's pending request does not count as a friend.
        waitUntil(() -> names(friendsList(main), R.id.text_view_name).equals(Arrays.asList(full("Bruno", "Beta"))));
        // In selection mode the add button, the requests block and each row's bin are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_friends_list_button_add).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_friends_list_wrapper_requests).getVisibility());
        assertEquals(View.GONE, friendsList(main).getChildAt(0).findViewById(R.id.profile_list_item_bin).getVisibility());

        friendsList(main).getChildAt(0).performClick();
        idle();
        // Picking a friend replaces the list with the quick size screen, welcoming that friend by
        // name.
        assertTrue(child(main, R.id.fragment_profile_container) instanceof FragmentProfileQuickSize);
        waitUntil(() -> full("Bruno", "Beta").equals(text(main, R.id.fragment_profile_quicsize_text_view_welcome)));
    }

    /** Job 4, Facebook: friends already mine are checked, the others can be asked. */
    @Test
    public void facebookFriendsMarkedAndAdded() throws Exception {
        MainNavigationActivity main = launchApp();
        int a = user("Alice", "Alpha");
        // Both users also get a Facebook id built from the tag, so the token below can name them.
        int b = server.addFacebookUser("b" + tag + "@tsocial.example", "fb-b-" + tag, "Bruno", "Beta" + tag, 1);
        final int d = server.addFacebookUser("d" + tag + "@tsocial.example", "fb-d-" + tag, "Dora", "Delta" + tag, 2);
        // A and B are friends on the server; D is not.
        request(a, b);
        accept(b, a);
        // The current token lists B's and D's Facebook ids as A's friends, under the same full
        // names the screens show.
        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject("{\"id\":\"fb-a-" + tag + "\",\"name\":\"Alice Alpha\","
                + "\"friends\":[{\"id\":\"fb-b-" + tag + "\",\"name\":\"" + full("Bruno", "Beta") + "\"},{\"id\":\"fb-d-" + tag + "\",\"name\":\"" + full("Dora", "Delta") + "\"}]}")));
        connect(main, a);
        idle();
        selectTab(main, 1);
        main.findViewById(R.id.fragment_friends_list_button_add).performClick();
        idle();

        View facebook = main.findViewById(R.id.fragment_friends_add_button_facebook_friends);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        facebook.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) dialog.findViewById(R.id.fragment_friends_add_popup_facebook_friends_listview);
        // The dialog's list fills asynchronously; two rows means both Facebook friends were
        // matched.
        waitUntil(() -> names(list, R.id.add_user_list_textview_name).size() == 2);
        // Those to ask come first.
        assertEquals(Arrays.asList(full("Dora", "Delta"), full("Bruno", "Beta")), names(list, R.id.add_user_list_textview_name));
        assertEquals(R.drawable.ic_add_friend, icon(list, 0));
        assertEquals(R.drawable.ic_check, icon(list, 1));

        list.getChildAt(0).findViewById(R.id.add_user_list_icon).performClick();
        waitUntil(() -> main.getString(R.string.request_sended).equals(ShadowToast.getTextOfLatestToast()));
        // After sending, D's row turns to the check icon, and D's queue on the server holds one
        // request from A.
        waitUntil(() -> icon(list, 0) == R.drawable.ic_check);
        assertEquals(1, friendsOf(d).getQueuedResponses().size());
        assertEquals(a, friendsOf(d).getQueuedResponses().get(0).getIdUser());
    }

    /** A Facebook row that showed someone to ask, reused for a friend: its check mark asks no one. */
    @Test
    public void aFacebookRowReusedForAFriendSendsNoRequest() {
        // Collects every user the adapter passes to onSendRequest; the test expects none.
        final List<FacebookUser> asked = new ArrayList<>();
        FacebookUser dora = new FacebookUser("Dora Delta", "fb-d");
        FacebookUser bruno = new FacebookUser("Bruno Beta", "fb-b");
        bruno.setFriend(true);
        // The app theme is applied so the adapter's rows can be inflated with its attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FacebookUserAdapter adapter = new FacebookUserAdapter(context, Arrays.asList(dora, bruno),
                new FacebookUserAdapter.Callback() {
                    @Override
                    public void onSendRequest(FacebookUser friend) {
                        asked.add(friend);
                    }
                });
        ListView parent = new ListView(context);
        // The row built for Dora at position 0 is passed back as the convert view for Bruno at
        // position 1, so the reused row must now act as a friend's row.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        row.findViewById(R.id.add_user_list_icon).performClick();
        assertEquals(new ArrayList<FacebookUser>(), asked);
    }

    /** Job 4: the answer to a request comes after I left the search: it is sent, nothing breaks. */
    @Test
    public void requestAnsweredAfterLeavingTheSearch() throws Exception {
        MainNavigationActivity main = launchApp();
        int a = user("Alice", "Alpha");
        final int b = user("Bruno", "Quill");
        connect(main, a);
        idle();
        selectTab(main, 1);
        main.findViewById(R.id.fragment_friends_list_button_add).performClick();
        idle();
        final ListView results = (ListView) main.findViewById(R.id.fragment_friends_add_listview);
        ((AutoCompleteTextView) main.findViewById(R.id.fragment_friends_add_autocomplete_textview)).setText("quill" + tag);
        waitUntil(() -> names(results, R.id.add_user_list_textview_name).equals(Arrays.asList(full("Bruno", "Quill"))));

        // The request's PUT is held, so its answer cannot arrive before the search is left.
        server.hold("PUT", "users/*/friends");
        results.getChildAt(0).findViewById(R.id.add_user_list_icon).performClick();
        // The sleep and idle let the tap's request reach the server before going back.
        Thread.sleep(300);
        idle();
        main.onBackPressed();
        idle();
        assertTrue(child(main, R.id.fragment_friends_container) instanceof FragmentFriendsList);
        // Once released, the request lands: B's queue gets one entry. The last sleep and idle let
        // the late answer run on the main looper; the test passes if nothing throws.
        server.release();
        waitUntil(() -> friendsOf(b).getQueuedResponses().size() == 1);
        Thread.sleep(300);
        idle();
    }

    /** Job 5: a friend's name, avatar and birthday; garments, favourite brands and wishlist dialogs; quick size; measures. */
    @Test
    public void friendProfileShowsDialogsQuickSizeAndMeasures() throws Exception {
        MainNavigationActivity main = launchApp();
        int a = user("Alice", "Alpha");
        // The avatar URL points at the test server and carries the tag, so the image view's
        // controller can be checked for it.
        String avatar = server.baseUrl() + "pictures/none-" + tag + ".png";
        int b = userWithGarments("Bruno", "Beta", avatar, 111, 122);
        // The brand and wishlist services take B's principal profile id, not the user id.
        int pb = server.principalProfileId(b);
        assertTrue(RestClient.getInstance().getBrandService().addFavouriteBrand(String.valueOf(pb), new BrandIdRequest("3", "test")).execute().isSuccessful());
        // blockingFirst waits for the wishlist call to finish before the app is driven.
        RestClient.getInstance().getWishlistService().putWishlist(String.valueOf(pb), new WishlistPutRequest(133)).blockingFirst();
        friendsTabOf(main, a, b);
        waitUntil(() -> friendsList(main).getChildCount() == 1);
        friendsList(main).getChildAt(0).performClick();
        idle();

        waitUntil(() -> full("Bruno", "Beta").equals(text(main, R.id.fragment_profile_show_text_view_name)));
        // The birthday set in userWithGarments is shown day first.
        assertEquals("23/04/1990", text(main, R.id.fragment_profile_show_text_view_birthday));
        // The drawee's controller text is expected to mention the avatar URL it loads.
        assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) main.findViewById(R.id.fragment_profile_show_image_view_avatar)).getController()).contains(avatar));

        // The brand added above is expected to show as Castor in the brands dialog.
        tapAndSeeDialog(main, R.id.fragment_profile_show_wrapper_garment_list, "garmentDialogFragment", "Acme Wear", "S", "32");
        tapAndSeeDialog(main, R.id.fragment_profile_show_wrapper_favourite_brand, "brandDialogFragment", "Castor");
        // Its star is mine: it adds Castor to my favourites.
        Dialog brands = ((DialogFragment) child(main, "brandDialogFragment")).getDialog();
        ((ViewGroup) brands.findViewById(R.id.fragment_profile_show_brands_popup_brands)).getChildAt(0).findViewById(R.id.image_view_favorite).performClick();
        // The star in the friend's dialog acts on the viewer: A's own favourites, read through
        // RestClient, grow to one brand.
        waitUntil(() -> RestClient.getInstance().getBrandService().getFavouriteBrand(String.valueOf(server.principalProfileId(a))).execute().body().size() == 1);
        // One dialog at a time: the garments' one is gone.
        assertNull(child(main, "garmentDialogFragment"));
        tapAndSeeDialog(main, R.id.fragment_profile_show_wrapper_wishlist, "wishlistDialogFragment", "Acme Wear", "10");
        ((DialogFragment) child(main, "wishlistDialogFragment")).dismiss();
        idle();

        // B shares its measures (private != 0): read-only.
        View measures = main.findViewById(R.id.fragment_profile_show_wrapper_measurements);
        assertTrue(measures.isEnabled());
        measures.performClick();
        idle();
        assertTrue(child(main, R.id.fragment_friends_container) instanceof FragmentMeasureDetail);
        waitUntil(() -> "180".equals(text(main, R.id.tvHeight)));
        // The latest dialog is remembered, so a tap on the height that opened an editor would
        // change it; it must stay the same.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.tvHeight).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        main.onBackPressed();
        idle();

        // Quick size for the friend.
        main.findViewById(R.id.fragment_profile_show_image_view_quicksize).performClick();
        idle();
        assertTrue(child(main, R.id.fragment_friends_container) instanceof FragmentProfileQuickSize);
        waitUntil(() -> full("Bruno", "Beta").equals(text(main, R.id.fragment_profile_quicsize_text_view_welcome)));
        main.onBackPressed();
        idle();

        // Once B keeps its measures private (0), the block is dimmed and opens nothing.
        RestClient.getInstance().getProfileService().setPrivate(String.valueOf(pb), new ProfilePrivateRequest(0)).execute();
        selectTab(main, 1);
        waitUntil(() -> friendsList(main) != null && friendsList(main).getChildCount() == 1);
        friendsList(main).getChildAt(0).performClick();
        idle();
        waitUntil(() -> full("Bruno", "Beta").equals(text(main, R.id.fragment_profile_show_text_view_name))
                && !main.findViewById(R.id.fragment_profile_show_wrapper_measurements).isEnabled());
        // The disabled block is dimmed to an alpha of 0.6, and tapping it stays on the profile.
        assertEquals(0.6f, main.findViewById(R.id.fragment_profile_show_wrapper_measurements).getAlpha(), 0.001f);
        main.findViewById(R.id.fragment_profile_show_wrapper_measurements).performClick();
        idle();
        assertTrue(child(main, R.id.fragment_friends_container) instanceof FragmentShowProfile);
    }

    /** Job 5: a friend's garments or wishlist that can't be had: the dialog stops its progress bar and says so. */
    @Test
    public void friendDialogsSayWhenTheirListFails() throws Exception {
        MainNavigationActivity main = launchApp();
        int a = user("Alice", "Alpha");
        int b = user("Bruno", "Beta");
        friendsTabOf(main, a, b);
        openBruno(main);
        // Both lists are switched to fail: the garments with status 500, the wishlist with the
        // other switch value.
        server.answer("GET", "profiles/*/garment", 500);
        server.answer("GET", "users/*/wishlist", 0);

        main.findViewById(R.id.fragment_profile_show_wrapper_garment_list).performClick();
        waitUntil(() -> main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        Dialog garments = ((DialogFragment) child(main, "garmentDialogFragment")).getDialog();
        assertEquals(View.GONE, garments.findViewById(R.id.fragment_profile_show_garments_popup_progress_bar).getVisibility());

        // The toast is reset so the second wait cannot be met by the garments' toast.
        ShadowToast.reset();
        main.findViewById(R.id.fragment_profile_show_wrapper_wishlist).performClick();
        waitUntil(() -> main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        Dialog wishes = ((DialogFragment) child(main, "wishlistDialogFragment")).getDialog();
        assertEquals(View.GONE, wishes.findViewById(R.id.fragment_profile_show_garments_popup_progress_bar).getVisibility());
    }

    /** Job 5, the brands dialog: closed before its answer; then for an account of mine the server keeps no profile for. */
    @Test
    public void brandDialogClosedEarlyOrWithNoProfileOfMine() throws Exception {
        MainNavigationActivity main = launchApp();
        int a = user("Alice", "Alpha");
        int b = user("Bruno", "Beta");
        // B gets one favourite brand, so the brands dialog has something to load.
        assertTrue(RestClient.getInstance().getBrandService().addFavouriteBrand(String.valueOf(server.principalProfileId(b)), new BrandIdRequest("3", "test")).execute().isSuccessful());
        friendsTabOf(main, a, b);
        openBruno(main);

        // Closed before the friend's brands arrive: their late answer touches nothing.
        server.hold("GET", "users/*/brand");
        main.findViewById(R.id.fragment_profile_show_wrapper_favourite_brand).performClick();
        waitUntil(() -> child(main, "brandDialogFragment") != null);
        Thread.sleep(300);
        ((DialogFragment) child(main, "brandDialogFragment")).dismiss();
        idle();
        server.release();
        Thread.sleep(1000); // also the block's guard against a second tap
        idle();
        // The late answer wrote nothing to the log under the dialog's tag.
        assertEquals(new ArrayList<>(), ShadowLog.getLogsForTag("BrandDialogFragment"));

        // No profile of mine on the server: the friend's brands show, and a star changes nothing.
        Utils.setIdUser(main, 999999);
        tapAndSeeDialog(main, R.id.fragment_profile_show_wrapper_favourite_brand, "brandDialogFragment", "Castor");
        Dialog brands = ((DialogFragment) child(main, "brandDialogFragment")).getDialog();
        ((ViewGroup) brands.findViewById(R.id.fragment_profile_show_brands_popup_brands)).getChildAt(0).findViewById(R.id.image_view_favorite).performClick();
        Thread.sleep(300);
        idle();
        assertTrue(RestClient.getInstance().getBrandService().getFavouriteBrand(String.valueOf(server.principalProfileId(a))).execute().body().isEmpty());

        // The friend's brands fail to load: the spinner stops and the failure is told.
        server.answer("GET", "users/*/brand", 500);
        Thread.sleep(1000); // the block's guard against a second tap
        main.findViewById(R.id.fragment_profile_show_wrapper_favourite_brand).performClick();
        waitUntil(() -> main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The dialog's progress bar is gone after the failure.
        assertEquals(View.GONE, ((DialogFragment) child(main, "brandDialogFragment")).getDialog().findViewById(R.id.fragment_profile_show_brands_popup_progress_bar).getVisibility());
    }

    /** A friend's profile whose requests fail closes its loading and says so; so does a block; a block's late answer changes nothing. */
    @Test
    public void friendProfileFailuresAreToldAndLateAnswersIgnored() throws Exception {
        MainNavigationActivity main = launchApp();
        int a = user("Alice", "Alpha");
        int b = user("Bruno", "Beta");
        friendsTabOf(main, a, b);

        // The profile id, then the profile, then the user fails in turn.
        String[][] failing = {{"profiles/*/principal", "0"}, {"profiles/*", "500"}, {"users/*", "404"}};
        for (String[] f : failing) {
            waitUntil(() -> friendsList(main) != null && friendsList(main).getChildCount() == 1);
            server.answer("GET", f[0], Integer.parseInt(f[1]));
            ShadowToast.reset();
            friendsList(main).getChildAt(0).performClick();
            idle();
            // After idle, the latest dialog is the loading one opened by the tap.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil(() -> !loading.isShowing() && main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
            server.clearSwitches();
            main.onBackPressed();
        }

        // A block whose profile id fails says so.
        waitUntil(() -> friendsList(main) != null && friendsList(main).getChildCount() == 1);
        friendsList(main).getChildAt(0).performClick();
        waitUntil(() -> full("Bruno", "Beta").equals(text(main, R.id.fragment_profile_show_text_view_name)));
        // With the profile already shown, failing the profile id makes the garments block toast
        // the failure.
        server.answer("GET", "profiles/*/principal", 0);
        ShadowToast.reset();
        main.findViewById(R.id.fragment_profile_show_wrapper_garment_list).performClick();
        waitUntil(() -> main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        server.clearSwitches();

        // The garments' dialog is answered after I went back to my friends.
        Thread.sleep(1000);
        server.hold("GET", "profiles/*/principal");
        main.findViewById(R.id.fragment_profile_show_wrapper_garment_list).performClick();
        idle();
        main.onBackPressed();
        idle();
        server.release();
        // After going back, the held answer arrives; the friends list must stay in place and no
        // garments dialog may open.
        waitUntil(() -> friendsList(main) != null && friendsList(main).getChildCount() == 1);
        Thread.sleep(1000);
        idle();
        assertTrue(child(main, R.id.fragment_friends_container) instanceof FragmentFriendsList);
        assertNull(child(main, "garmentDialogFragment"));
    }

    // ------------------------------------------------------------------ helpers

    /** A woman seeded on the server; her last name ends with this test's tag, to be told from others' users. */
    private int user(String first, String last) {
        // The address and last name both carry the tag, so users differ between tests; the
        // returned id is the server's user id.
        return server.addUser(first.toLowerCase() + tag + "@tsocial.example", ApiServer.md5("secret1!"), first, last + tag, 2);
    }

    /** The name the screens show for a user of this test. */
    private String full(String first, String last) {
        // Matches the names seeded by user() and userWithGarments(): with tag "tfzz",
        // full("Bruno", "Quill") gives "Bruno Quilltfzz".
        return first + " " + last + tag;
    }

    /** A man signed up through the app's own call, born on 23/04/1990, 180 cm, with these garments. */
    private int userWithGarments(String first, String last, String avatar, int... guides) throws IOException {
        // One garment request per guide id, in the order given.
        GarmentRequest[] garments = new GarmentRequest[guides.length];
        for (int i = 0; i < guides.length; i++) {
            garments[i] = new GarmentRequest(guides[i]);
        }
        Calendar birthday = Calendar.getInstance();
        // clear() first, so the fields not set below are zero instead of coming from the current
        // time.
        birthday.clear();
        birthday.set(1990, Calendar.APRIL, 23, 12, 0);
        CreateUserRequest request = new CreateUserRequest(1, last + tag, first, first.toLowerCase() + tag + "@tsocial.example",
                ApiServer.md5("secret1!"), birthday.getTime(), garments, 180.0);
        request.setAvatar(avatar);
        // Signs the user up through the app's UserService and returns the new user's id from the
        // response body.
        return RestClient.getInstance().getUserService().createUser(request).execute().body().getIdUser();
    }

    /**
     * Sends a friend request from one user's principal profile to the other user's id, and asserts
     * the server reports it sent.
     */
    private static void request(int from, int to) throws IOException {
        assertTrue(RestClient.getInstance().getFriendService().putUserFriend(String.valueOf(server.principalProfileId(from)),
                new PutFriendRequest(String.valueOf(to))).execute().body().isSended());
    }

    /**
     * Accepts, on behalf of by, the request from from, dated now; the server's answer must name
     * from.
     */
    private static void accept(int by, int from) throws IOException {
        FriendResponse accepted = RestClient.getInstance().getFriendService().postUserFriend(String.valueOf(server.principalProfileId(by)),
                String.valueOf(from), new PostFriendRequest(new java.util.Date())).execute().body();
        assertEquals(from, accepted.getIdUser());
    }

    /**
     * Reads the user's friend lists from the server; the tests use its accepted and queued lists.
     */
    private static GetFriendResponse friendsOf(int user) throws IOException {
        return RestClient.getInstance().getFriendService().getUserFriends(String.valueOf(server.principalProfileId(user))).execute().body();
    }

    /**
     * Selecting a tab goes through the TabLayout, and idle lets the fragment change run.
     */
    private static void selectTab(MainNavigationActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        idle();
    }

    /**
     * The top fragment in the activity's container; the tab screens live in its child fragment
     * manager.
     */
    private static Fragment wrapper(MainNavigationActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Fragment child(MainNavigationActivity main, int container) {
        return wrapper(main).getChildFragmentManager().findFragmentById(container);
    }

    /**
     * Dialog fragments are looked up by tag in the same child manager.
     */
    private static Fragment child(MainNavigationActivity main, String tag) {
        return wrapper(main).getChildFragmentManager().findFragmentByTag(tag);
    }

    /** A and B become friends; A connects and opens the Friends tab. */
    private static void friendsTabOf(MainNavigationActivity main, int a, int b) throws IOException {
        // The request goes from A to B, so B accepts.
        request(a, b);
        accept(b, a);
        connect(main, a);
        idle();
        selectTab(main, 1);
    }

    /** Opens the one friend's profile, Bruno Beta's, and waits for his name. */
    private void openBruno(final MainNavigationActivity main) {
        // The profile must be open before a block is tapped, so the wait ends on the shown name.
        waitUntil(() -> friendsList(main).getChildCount() == 1);
        friendsList(main).getChildAt(0).performClick();
        waitUntil(() -> full("Bruno", "Beta").equals(text(main, R.id.fragment_profile_show_text_view_name)));
    }

    private static RecyclerView friendsList(MainNavigationActivity main) {
        // Returns null when no friends list is on screen, which is why some waits check for null
        // first.
        return (RecyclerView) main.findViewById(R.id.fragment_friends_list_recycler_view_friends);
    }

    private static String text(MainNavigationActivity main, int id) {
        TextView view = (TextView) main.findViewById(id);
        // Null when the view is not on screen, so a wait comparing it simply fails.
        return view == null ? null : view.getText().toString();
    }

    /** The texts of the rows shown, in order. */
    private static List<String> names(ViewGroup list, int textId) {
        List<String> names = new ArrayList<>();
        // A null list gives an empty result, and rows without the text view are skipped; only rows
        // that exist as children count.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null) names.add(text.getText().toString());
        }
        return names;
    }

    private static int icon(ListView list, int position) {
        ImageView icon = (ImageView) list.getChildAt(position).findViewById(R.id.add_user_list_icon);
        // Compares by the resource id the shadow recorded for the drawable, not by the drawable
        // object.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Taps a block of the friend's profile and waits until the dialog it opens shows these texts. */
    private static void tapAndSeeDialog(final MainNavigationActivity main, int block, final String dialogTag, final String... expected) {
        main.findViewById(block).performClick();
        // Polls until the dialog is showing and its visible texts include all expected ones, in
        // any order.
        waitUntil(() -> {
            DialogFragment f = (DialogFragment) child(main, dialogTag);
            List<String> texts = new ArrayList<>();
            if (f != null && f.getDialog() != null && f.getDialog().isShowing()) {
                collect(f.getDialog().getWindow().getDecorView(), texts);
            }
            return texts.containsAll(Arrays.asList(expected));
        });
    }

    private static void collect(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped with their whole subtree, so hidden texts do not
        // count.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Walks the tree depth first, collecting non-empty texts in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
