/*
 * Drives the drawer's wishlist screen end to end under Robolectric. Each test signs up a user with
 * the shared GarmentsTest helpers and puts wishlist entries on the server through RestClient, then
 * opens the wishlist and acts on its rows. The helpers read the activity kept in main, so
 * connectAs must run before showWishlist, screen or any main.getString call. Assertions compare
 * the rows the list shows with what the server returns from serverWishes. The server's hold,
 * answer and clearSwitches calls delay replies, or make them fail, for the requests named.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.WishlistPutRequest;
import com.dalnonia.SMXL.data.rest.model.WishlistResponse;
import com.dalnonia.SMXL.model.GarmentItem;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.download;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.latestDialog;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.pickPicture;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.pull;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.refreshing;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.row;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.rows;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.settle;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.sidewaysJpeg;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.signUp;
import static com.dalnonia.SMXL.ui.fragment.GarmentsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The wishlist (drawer), through the real screen against the replacement server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WishlistTest extends AppTestCase {

    /**
     * Set by connectAs and replaced on each call; it stays null until a test connects.
     */
    private MainNavigationActivity main;

    @Test
    public void wishlistEntriesDeletedDownToTheEmptyViewWhoseButtonOpensMyGarments() throws Exception {
        final int user = signUp("wl-delete@wishlist.test", 1, 111, 121, 131);
        // Each wish is a quicksize guide id; the rows show each garment under its own section
        // header, so two wishes give four rows.
        wish(user, 212);
        wish(user, 122);
        final FragmentWishlist wishlist = openWishlist(user);
        assertEquals(Arrays.asList(main.getString(R.string.top_garment), "TSHIRT Lumen 46",
                main.getString(R.string.bot_garment), "PANTALON Acme Wear 32"), rows(wishlist));

        // delete returns only after the row count drops; here it falls from four to two, because
        // the bottom header goes with its only garment.
        delete(wishlist, "PANTALON");
        assertEquals(Arrays.asList(main.getString(R.string.top_garment), "TSHIRT Lumen 46"), rows(wishlist));
        // The server is read separately so that the removal is known to reach it, not just the
        // adapter; the entry left is guide 212, so PANTALON was the 122 entry.
        assertEquals(1, serverWishes(user).size());
        assertEquals(212, serverWishes(user).get(0).getIdQuicksizeGuide());

        delete(wishlist, "TSHIRT");
        assertEquals(Collections.emptyList(), rows(wishlist));
        assertEquals(0, serverWishes(user).size());
        View empty = wishlist.getView().findViewById(R.id.fragment_wishlist_emptyview);
        // The empty view is checked only after the last entry is gone.
        assertEquals(View.VISIBLE, empty.getVisibility());

        wishlist.getView().findViewById(R.id.fragment_wishlist_empty_button).performClick();
        // idle lets the fragment transaction run before screen reads the container.
        idle();
        final Fragment garments = screen();
        assertTrue(garments instanceof FragmentGarmentList);
        // The garment list loads asynchronously, so the test waits for a known row instead of
        // asserting at once.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(garments).contains("TSHIRT Acme Wear S");
            }
        });
    }

    /**
     * A pull down while the wishlist still loads: each entry shows once, whichever answer comes
     * last. A pull that fails stops its spinner and says so.
     */
    @Test
    public void aWishlistPulledWhileLoadingShowsEachEntryOnceAndAFailedPullIsTold() throws Exception {
        int user = signUp("wl-pull@wishlist.test", 1, 111, 121, 131);
        wish(user, 212);
        wish(user, 122);
        connectAs(user);
        // The first wishlist GET is held, so the pull below starts a second load while the first
        // is still out.
        server.hold("GET", "users/*/wishlist");
        final FragmentWishlist wishlist = showWishlist();
        pull(wishlist);
        // Releasing lets both answers arrive, in either order; the rows must still not double.
        server.release();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // At least four rows, not exactly four, so a doubled list also ends the wait;
                // settle then lets any late answer land before the exact comparison.
                return rows(wishlist).size() >= 4 && !refreshing(wishlist);
            }
        });
        settle();
        List<String> once = Arrays.asList(main.getString(R.string.top_garment), "TSHIRT Lumen 46",
                main.getString(R.string.bot_garment), "PANTALON Acme Wear 32");
        assertEquals(once, rows(wishlist));

        // The next wishlist GET answers 500, so this pull fails.
        server.answer("GET", "users/*/wishlist", 500);
        pull(wishlist);
        waitForToast(R.string.request_failed);
        assertFalse(refreshing(wishlist));
        // After the failed pull the spinner is off and the rows from the earlier load stay as they
        // were.
        assertEquals(once, rows(wishlist));
    }

    @Test
    public void aWishlistEntryGetsANewPhotoShownFullScreenAndOpensTheShoppingSearch() throws Exception {
        final int user = signUp("wl-photo@wishlist.test", 2, 141, 151, 161);
        wish(user, 252);
        final FragmentWishlist wishlist = openWishlist(user);

        // a tap on the entry picks a new photo, uploaded and kept on the server
        row(wishlist, "PANTALON").performClick();
        // The 30-by-20 sideways JPEG comes back 20 wide below, which shows the image was turned
        // before it was stored.
        pickPicture(main, sidewaysJpeg(30, 20));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits until the server has a picture and the adapter's item shows that same one,
                // so both the upload and the list refresh are done.
                return !serverWishes(user).get(0).getPicture().isEmpty()
                        && serverWishes(user).get(0).getPicture().equals(item(wishlist).getImage());
            }
        });
        assertEquals(20, download(item(wishlist).getImage()).getWidth());

        // the photo full screen
        Dialog before = ShadowDialog.getLatestDialog();
        // The earlier latest dialog is kept so that a dialog already open can't pass as the
        // full-screen one.
        row(wishlist, "PANTALON").findViewById(R.id.image_view_garment).performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the size opens the shopping search in the wishlist
        row(wishlist, "PANTALON").findViewById(R.id.text_view_size).performClick();
        idle();
        Fragment web = screen();
        assertTrue(web instanceof FragmentWebSite);
        // The query is the URL-encoded localized garment name followed by brand, size and gender
        // joined with plus signs: here PANTALON, Lumen, 38, FEMME.
        assertEquals("https://www.google.com/search?tbm=shop&q=" + URLEncoder.encode(main.getString(R.string.PANTALON), "utf-8")
                + "+Lumen+38+FEMME", web.getArguments().getString("Url"));
    }

    /** A new photo that can't be sent (the profile asked first, or the upload) closes its progress and says so. */
    @Test
    public void aNewPhotoThatFailsClosesItsProgressAndSaysSo() throws Exception {
        int user = signUp("wl-photofail@wishlist.test", 2, 141, 151, 161);
        wish(user, 252);
        FragmentWishlist wishlist = openWishlist(user);
        // The profile request fails, so the upload is never reached.
        server.answer("GET", "profiles/*/principal", 0);
        row(wishlist, "PANTALON").performClick();
        pickPicture(main, sidewaysJpeg(30, 20));
        waitForToast(R.string.request_failed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Drops the forced profile failure; the toast reset makes waitForToast wait for a new
        // toast instead of finding the first one.
        server.clearSwitches();
        ShadowToast.reset();
        server.answer("POST", "photo/*", 500);
        row(wishlist, "PANTALON").performClick();
        pickPicture(main, sidewaysJpeg(30, 20));
        waitForToast(R.string.request_failed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failed upload the server still has no picture for the entry.
        assertTrue(serverWishes(user).get(0).getPicture().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static void wish(int user, int guide) {
        // blockingFirst makes the PUT finish before the test goes on; entries belong to the user's
        // principal profile, not to the user id.
        RestClient.getInstance().getWishlistService()
                .putWishlist(String.valueOf(server.principalProfileId(user)), new WishlistPutRequest(guide)).blockingFirst();
    }

    private static List<WishlistResponse> serverWishes(int user) {
        return RestClient.getInstance().getWishlistService()
                .getWishlist(String.valueOf(server.principalProfileId(user))).blockingFirst();
    }

    /**
     * Unlike showWishlist, this waits for at least one row, so it is only for users who already
     * have wishes.
     */
    private FragmentWishlist openWishlist(int user) {
        connectAs(user);
        final FragmentWishlist wishlist = showWishlist();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(wishlist).size() > 0;
            }
        });
        return wishlist;
    }

    private void connectAs(int user) {
        // A fresh activity for each call, replacing main.
        main = launchApp();
        connect(main, user);
        idle();
    }

    /** The wishlist from the drawer, as soon as the screen shows (its request may still be out). */
    private FragmentWishlist showWishlist() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wishlist, 0);
        idle();
        return (FragmentWishlist) screen();
    }

    /**
     * The wishlist, the garment list and the web page all show in the child container of the
     * fragment in fragment_container.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.fragment_wishlist_container);
    }

    private static GarmentItem item(FragmentWishlist wishlist) {
        ListView list = (ListView) wishlist.getView().findViewById(R.id.fragment_wishlist_listview);
        // Position 1 because position 0 is the section header; this reads the first garment only.
        return (GarmentItem) list.getAdapter().getItem(1);
    }

    private void delete(final FragmentWishlist wishlist, String text) {
        // The count is taken first so the wait ends on any drop, including a header that goes with
        // the entry.
        final int before = rows(wishlist).size();
        row(wishlist, text).findViewById(R.id.image_view_bin).performClick();
        // The bin opens a confirmation dialog, and the entry is removed only once its positive
        // button is pressed.
        assertEquals(main.getString(R.string.are_you_sure_delete_garment), GarmentsTest.message(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(wishlist).size() < before;
            }
        });
        idle();
    }
}
