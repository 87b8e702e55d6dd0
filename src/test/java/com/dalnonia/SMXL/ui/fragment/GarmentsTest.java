/*
 * Robolectric tests that drive MainNavigationActivity through the garment list, the add-garment
 * screen and the modify screen, then check both what the screens show and what the server holds.
 * Each test first creates a user through RestClient with signUp, then opens the list from the
 * drawer; the field main holds the running activity that every later helper reads. The list is
 * read back as plain strings by rows(), and a row's view is fetched by text with row(), so clicks
 * go through the adapter's own listeners. Request timing is controlled on the shared server object
 * by calling hold before an action and release after it, or by making a request answer 500; settle
 * or waitUntil then lets the callbacks run. Server state is checked afterwards through
 * serverGarments and serverGarment.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.CreateUserRequest;
import com.dalnonia.SMXL.data.rest.model.GarmentRequest;
import com.dalnonia.SMXL.data.rest.model.GarmentResponse;
import com.dalnonia.SMXL.data.rest.model.WishlistResponse;
import com.dalnonia.SMXL.model.GarmentItem;
import com.dalnonia.SMXL.model.ListItem;
import com.dalnonia.SMXL.model.SectionItem;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My garments (drawer), adding a garment and modifying one, through the real screens against the
 * replacement server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GarmentsTest extends AppTestCase {

    /**
     * The activity under test. connectAs sets it and the restore test replaces it, so a test must
     * open the app before calling screen(), titles(), latestDialog-based checks or pickPicture.
     */
    private MainNavigationActivity main;

    @Test
    public void myGarmentsAreListedBySectionAndADeleteIsRefusedOrDone() throws Exception {
        // Gender 1 with four guide ids; only the first gets a picture. The list below expects two
        // tops, one bottom and one pair of shoes from these ids.
        int user = signUp("gl-delete@garments.test", 1, 111, 211, 121, 131);
        final FragmentGarmentList list = openMyGarments(user);

        // top, bottom, shoes sections, the garments in each
        assertEquals(titles(R.string.top_garment, "TSHIRT Acme Wear S", "TSHIRT Lumen 44", R.string.bot_garment,
                "PANTALON Acme Wear 30", R.string.shoes_garment, "CHAUSSURES Acme Wear 8"), rows(list));
        // rows() builds its text from the item's raw garment code, but the row's text view shows
        // the localized TSHIRT resource, so the adapter maps the code to a label.
        assertEquals(main.getString(R.string.TSHIRT),
                ((TextView) row(list, "Lumen").findViewById(R.id.text_view_garment)).getText().toString());

        // the only bottom: refused
        row(list, "30").findViewById(R.id.image_view_bin).performClick();
        // The bottom section has one garment, so the bin shows a refusal instead of a
        // confirmation.
        assertEquals(main.getString(R.string.cant_delete_garment), message(latestDialog()));
        // Dismissed so the refusal does not stay open behind the confirmation that the next click
        // opens.
        latestDialog().dismiss();

        // one of two tops: deleted on the server and from the list
        row(list, "Lumen").findViewById(R.id.image_view_bin).performClick();
        assertEquals(main.getString(R.string.are_you_sure_delete_garment), message(latestDialog()));
        // The delete runs asynchronously after the positive button, so the list is polled rather
        // than read at once.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Three section titles plus four garments made seven rows; one delete leaves six.
                return rows(list).size() == 6;
            }
        });
        assertEquals(titles(R.string.top_garment, "TSHIRT Acme Wear S", R.string.bot_garment,
                "PANTALON Acme Wear 30", R.string.shoes_garment, "CHAUSSURES Acme Wear 8"), rows(list));
        // Signed up with four garments, so three remain on the server.
        assertEquals(3, serverGarments(user).size());

        // now the last top: refused, and the server keeps it
        row(list, "Acme Wear S").findViewById(R.id.image_view_bin).performClick();
        // With one top left the top section is also down to a single garment, so the same refusal
        // appears.
        assertEquals(main.getString(R.string.cant_delete_garment), message(latestDialog()));
        // Still three, proving the refusal sent nothing to the server.
        assertEquals(3, serverGarments(user).size());
    }

    /**
     * A pull down while my garments still load: each garment shows once, whichever answer comes
     * last. A pull that fails stops its spinner and says so.
     */
    @Test
    public void myGarmentsPulledWhileLoadingShowOnceAndAFailedPullIsTold() throws Exception {
        // One garment per section gives six rows: three titles and three garments.
        int user = signUp("gl-pull@garments.test", 1, 111, 121, 131);
        connectAs(user);
        // Held before the list opens, so the list's first load is still pending when the pull
        // below sends a second request; release lets both answer.
        server.hold("GET", "profiles/*/garment");
        final FragmentGarmentList list = showMyGarments();
        pull(list);
        server.release();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least six rows, not exactly six, so a doubled list of nine rows
                // also ends the wait and then fails the exact comparison below.
                return rows(list).size() >= 6 && !refreshing(list);
            }
        });
        // Gives any answer that arrives later the time to run, so a late duplicate would show up
        // before the check.
        settle();
        List<String> once = titles(R.string.top_garment, "TSHIRT Acme Wear S", R.string.bot_garment,
                "PANTALON Acme Wear 30", R.string.shoes_garment, "CHAUSSURES Acme Wear 8");
        assertEquals(once, rows(list));

        // From now on the garment list GET answers 500, so the next pull fails.
        server.answer("GET", "profiles/*/garment", 500);
        pull(list);
        waitForToast(R.string.request_failed);
        assertFalse(refreshing(list));
        // A failed pull keeps the rows from the last successful load.
        assertEquals(once, rows(list));
    }

    /** Leaving my garments before they load is no crash; a garment the wishlist refuses says so. */
    @Test
    public void myGarmentsLeftWhileLoadingAndAWishThatFailsDoNotCrash() throws Exception {
        int user = signUp("gl-fail@garments.test", 1, 111, 121, 131);
        FragmentGarmentList list = openMyGarments(user);
        // The pull's request is held, then the drawer switches to the wishlist before release, so
        // the answer arrives after the list fragment has left; the test passes if nothing throws.
        server.hold("GET", "profiles/*/garment");
        pull(list);
        settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wishlist, 0);
        idle();
        server.release();
        settle();

        // A new list fragment loads normally now that nothing is held.
        final FragmentGarmentList again = showMyGarments();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(again).size() > 0;
            }
        });
        // The wishlist PUT answers 500; the heart's confirmation then must end in the
        // request_failed toast.
        server.answer("PUT", "users/*/wishlist", 500);
        row(again, "PANTALON").findViewById(R.id.image_view_heart).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.request_failed);
    }

    @Test
    public void aGarmentGoesToTheWishlistShowsItsPhotoAndOpensTheShoppingSearchAndTheAddScreen() throws Exception {
        int user = signUp("gl-actions@garments.test", 1, 111, 121, 131);
        final FragmentGarmentList list = openMyGarments(user);

        // heart: confirm, then the wishlist on the server holds that guide row
        row(list, "PANTALON").findViewById(R.id.image_view_heart).performClick();
        // The heart first asks for confirmation; only the positive button sends the wishlist
        // request.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.garment_added_to_your_wishlist).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // blockingFirst waits for the first value of the wishlist observable, reading the server
        // directly for the principal profile.
        List<WishlistResponse> wishes = RestClient.getInstance().getWishlistService()
                .getWishlist(String.valueOf(server.principalProfileId(user))).blockingFirst();
        assertEquals(1, wishes.size());
        // The bottom row came from guide id 121 in signUp, and that id is what the wishlist
        // stores.
        assertEquals(121, wishes.get(0).getIdQuicksizeGuide());

        // the photo full screen: only a garment with a picture opens the viewer
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, "PANTALON").findViewById(R.id.image_view_garment).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        row(list, "TSHIRT").findViewById(R.id.image_view_garment).performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the size opens the shopping search in the garments container
        row(list, "TSHIRT").findViewById(R.id.text_view_size).performClick();
        idle();
        Fragment web = screen();
        assertTrue(web instanceof FragmentWebSite);
        // The shopping query is the URL-encoded localized garment label, then brand words and size
        // joined by +, then HOMME for this gender-1 user.
        assertEquals("https://www.google.com/search?tbm=shop&q=" + URLEncoder.encode(main.getString(R.string.TSHIRT), "utf-8")
                + "+Acme+Wear+S+HOMME", web.getArguments().getString("Url"));
        // Back pops the web screen so the toolbar below belongs to the list again.
        main.onBackPressed();
        idle();

        // + in the toolbar opens the add screen in the same container
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.garments_toolbar_add, 0);
        idle();
        assertTrue(screen() instanceof FragmentAddGarmentSize);
    }

    @Test
    public void aGarmentAddedWithAPhotoShowsInTheListAndADoubleIsToldApart() throws Exception {
        final int user = signUp("gl-add@garments.test", 1, 111, 121, 131);
        FragmentGarmentList list = openMyGarments(user);
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.garments_toolbar_add, 0);
        final FragmentAddGarmentSize add = (FragmentAddGarmentSize) screenAfterIdle();
        final Spinner garments = (Spinner) add.getView().findViewById(R.id.fragment_add_garment_size_spinner_garment);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Index 0 of the garment spinner is a prompt row, so a count above one means the
                // garments have loaded; the loop below also starts at 1.
                return garments.getAdapter().getCount() > 1;
            }
        });
        // only the garments of my gender (men: garments 1 to 3)
        List<String> offered = new ArrayList<>();
        for (int i = 1; i < garments.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) garments.getAdapter().getItem(i);
            offered.add(c.getInt(c.getColumnIndex("_id")) + " " + c.getString(c.getColumnIndex("name")));
        }
        // Only the three men's garments, in descending id order.
        assertEquals(java.util.Arrays.asList("3 CHAUSSURES", "2 PANTALON", "1 TSHIRT"), offered);

        // a size chosen, then shoes picked: the size prompt asks for a shoe size
        fill(add, "TSHIRT", "Lumen", "46");
        select(garments, "name", "CHAUSSURES");
        Spinner sizes = (Spinner) add.getView().findViewById(R.id.fragment_add_garment_size_spinner_size);
        assertEquals(main.getString(R.string.choose_shoe_size),
                ((TextView) sizes.getAdapter().getView(0, null, sizes)).getText().toString());

        // TSHIRT Lumen 46 with a photo taken sideways (EXIF: turn 90°)
        fill(add, "TSHIRT", "Lumen", "46");
        add.getView().findViewById(R.id.fragment_add_garment_size_garment_picture).performClick();
        // Stored 40 wide and 20 high with an EXIF 90° turn; the upload checked below is 20 wide
        // and 40 high, so the app applies the turn before sending.
        pickPicture(sidewaysJpeg(40, 20));
        validate(add, R.string.garment_added_to_your_list);
        // The test expects the server to record this garment under guide id 212.
        GarmentResponse added = serverGarment(user, 212);
        assertNotNull(added);
        Bitmap uploaded = download(added.getPicture());
        assertEquals(20, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());

        // the same again, then another size of it
        fill(add, "TSHIRT", "Lumen", "46");
        // The same garment, brand and size again gives garment_already_added; a new size of the
        // same garment gives a different message.
        validate(add, R.string.garment_already_added);
        fill(add, "TSHIRT", "Lumen", "48");
        validate(add, R.string.same_gament_already_added_in_different_size);
        // Three from signUp plus the one added; neither refused add reached the server.
        assertEquals(4, serverGarments(user).size());

        // back in my garments, it shows
        main.onBackPressed();
        final FragmentGarmentList back = (FragmentGarmentList) screenAfterIdle();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(back).contains("TSHIRT Lumen 46");
            }
        });
    }

    /** Leaving the add screen before it loads is no crash; an add the server refuses closes its progress and says so. */
    @Test
    public void theAddScreenLeftEarlyIsNoCrashAndAnAddThatFailsIsTold() throws Exception {
        int user = signUp("gl-addfail@garments.test", 1, 111, 121, 131);
        openMyGarments(user);
        // Held so the add screen's user request is still pending when back leaves it; release and
        // settle then run its callback after the screen is gone.
        server.hold("GET", "users/*");
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.garments_toolbar_add, 0);
        assertTrue(screenAfterIdle() instanceof FragmentAddGarmentSize);
        main.onBackPressed();
        idle();
        server.release();
        settle();

        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.garments_toolbar_add, 0);
        final FragmentAddGarmentSize add = (FragmentAddGarmentSize) screenAfterIdle();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The second add screen must load fully before it is filled.
                return ((Spinner) add.getView().findViewById(R.id.fragment_add_garment_size_spinner_garment)).getAdapter().getCount() > 1;
            }
        });
        fill(add, "TSHIRT", "Lumen", "46");
        // The garment PUT answers 500; validate waits for request_failed and for the form reset.
        server.answer("PUT", "profiles/*/garment", 500);
        validate(add, R.string.request_failed);
        // The progress dialog opened by validate must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing stored under the id a successful add would get.
        assertNull(serverGarment(user, 212));
    }

    @Test
    public void aGarmentModifiedGetsAnotherSizeAndPhotoOnTheServer() throws Exception {
        // The first guide id 112 gets the picture and becomes the top whose modification is
        // tested.
        final int user = signUp("gl-modify@garments.test", 1, 112, 121, 131);
        FragmentGarmentList list = openMyGarments(user);
        row(list, "TSHIRT").performClick();
        FragmentModifyGarment modify = (FragmentModifyGarment) screenAfterIdle();
        Spinner sizes = (Spinner) modify.getView().findViewById(R.id.fragment_modify_garment_spinner_size);
        Button validate = (Button) modify.getView().findViewById(R.id.fragment_modify_garment_size_button_validate);

        // preselected on my size; unchanged, nothing is sent
        assertEquals("M", ((Cursor) sizes.getSelectedItem()).getString(((Cursor) sizes.getSelectedItem()).getColumnIndex("universalSize")));
        // Validating with nothing changed shows garment_modified at once, checked without waiting,
        // since no request is sent.
        validate.performClick();
        assertEquals(main.getString(R.string.garment_modified), ShadowToast.getTextOfLatestToast());

        // another size and a new photo
        select(sizes, "universalSize", "L");
        modify.getView().findViewById(R.id.fragment_modify_garment_size_garment_picture).performClick();
        pickPicture(sidewaysJpeg(30, 30));
        validate.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.changes_made).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Changing the size moves the garment from guide id 112 to 113 on the server.
        assertNull(serverGarment(user, 112));
        GarmentResponse changed = serverGarment(user, 113);
        assertNotNull(changed);
        // The new photo must be a decodable image at the URL the server returned.
        assertNotNull(download(changed.getPicture()));

        main.onBackPressed();
        final FragmentGarmentList back = (FragmentGarmentList) screenAfterIdle();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(back).contains("TSHIRT Acme Wear L");
            }
        });
    }

    @Test
    public void theAppComesBackFromItsSavedStateWhileAGarmentIsBeingModified() throws Exception {
        // A single garment is enough; the test only needs the modify screen open.
        row(openMyGarments(signUp("gl-restore@garments.test", 1, 112)), "TSHIRT").performClick();
        assertTrue(screenAfterIdle() instanceof FragmentModifyGarment);

        // the system keeps the saved state in a parcel while the app is away, and restores from it
        Bundle saved = new Bundle();
        // onSaveInstanceState is protected, so reflection calls it with the bundle to fill.
        ReflectionHelpers.callInstanceMethod(main, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, saved));
        Parcel parcel = Parcel.obtain();
        // Writing through a parcel and reading it back is what the system does, so anything in the
        // state that cannot be parceled fails here or on restore.
        saved.writeToParcel(parcel, 0);
        // The position must go back to 0 or createFromParcel would read past the written data.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // the modify screen reads its garment back from the parcel as it is restored
        main = Robolectric.buildActivity(MainNavigationActivity.class, main.getIntent()).setup(restored).get();
        idle();
        // The restored activity must put a fragment back in its container.
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** A modify the server refuses closes its progress and says so; turning the device during one is no crash. */
    @Test
    public void aGarmentModifyThatFailsIsToldAndATurnDuringOneIsNoCrash() throws Exception {
        int user = signUp("gl-modfail@garments.test", 1, 112, 121, 131);
        FragmentGarmentList list = openMyGarments(user);
        row(list, "TSHIRT").performClick();
        FragmentModifyGarment modify = (FragmentModifyGarment) screenAfterIdle();
        select((Spinner) modify.getView().findViewById(R.id.fragment_modify_garment_spinner_size), "universalSize", "L");
        View validate = modify.getView().findViewById(R.id.fragment_modify_garment_size_button_validate);
        // The modify POST answers 500; the server must keep guide id 112.
        server.answer("POST", "profiles/*/garment/*", 500);
        validate.performClick();
        waitForToast(R.string.request_failed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(serverGarment(user, 112));

        // Removes the 500 answer so the held request below can succeed after release.
        server.clearSwitches();
        server.hold("POST", "profiles/*/garment/*");
        validate.performClick();
        // The activity is recreated while the modify request is held; the request still completes,
        // moving the garment to 113.
        main.recreate();
        server.release();
        settle();
        assertNull(serverGarment(user, 112));
        assertNotNull(serverGarment(user, 113));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs up as the app does (PUT users with garments = guide ids); the first garment has a picture. */
    static int signUp(String email, int gender, int... guides) throws Exception {
        // The first garment gets a picture URL on the server's base URL; the rest are sent with
        // the guide id alone.
        GarmentRequest[] garments = new GarmentRequest[guides.length];
        for (int i = 0; i < guides.length; i++) {
            garments[i] = i == 0 ? new GarmentRequest(guides[i], server.baseUrl() + "pictures/none.png") : new GarmentRequest(guides[i]);
        }
        // execute() runs the Retrofit call synchronously; the returned user id is what connectAs
        // and the server lookups take.
        return RestClient.getInstance().getUserService().createUser(new CreateUserRequest(gender, "Doe", "Jo", email,
                ApiServer.md5("secret1!"), new Date(90, 0, 1), garments, 180.0)).execute().body().getIdUser();
    }

    /**
     * Returns only after the first load has put at least one row in the list.
     */
    private FragmentGarmentList openMyGarments(int user) {
        connectAs(user);
        final FragmentGarmentList list = showMyGarments();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() > 0;
            }
        });
        return list;
    }

    /**
     * Launches a fresh activity into main, connects it as the user, then runs pending main-looper
     * work.
     */
    private void connectAs(int user) {
        main = launchApp();
        connect(main, user);
        idle();
    }

    /** My garments from the drawer, as soon as the screen shows (their request may still be out). */
    private FragmentGarmentList showMyGarments() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_garment_list, 0);
        // Only waits for the main looper, so the list's request may still be out when this
        // returns.
        return (FragmentGarmentList) screenAfterIdle();
    }

    /** A pull down on the list: the layout shows its spinner and calls its listener, as a swipe does. */
    static void pull(Fragment list) throws Exception {
        // setRefreshing(true) alone does not call the refresh listener, so the layout's private
        // listener field is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout swipe = swipe(list);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static boolean refreshing(Fragment list) {
        return swipe(list).isRefreshing();
    }

    /**
     * Picks the wishlist or garment-list layout id by the fragment's type, so the pull helpers
     * serve both screens.
     */
    private static SwipeRefreshLayout swipe(Fragment list) {
        return (SwipeRefreshLayout) list.getView().findViewById(list instanceof FragmentWishlist
                ? R.id.fragment_wishlist_swiperefresh : R.id.fragment_garment_list_swiperefresh);
    }

    /** Lets the answers of the requests out arrive and their callbacks run. */
    static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms sleep let network threads deliver, and each idle runs the
        // callbacks they posted; with no condition to wait for, it suits checks where success is
        // that nothing changes or nothing throws.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Reads the string through the application, not main, so the helper can stay static.
     */
    static void waitForToast(final int text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The activity's container holds a fragment whose child manager holds the garments container,
     * so this returns the inner screen; it throws if the outer fragment is missing.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.fragment_garments_container);
    }

    private Fragment screenAfterIdle() {
        idle();
        return screen();
    }

    /** The list as shown: section titles and "GARMENT Brand size" rows. */
    static List<String> rows(Fragment list) {
        ListView view = (ListView) list.getView().findViewById(list instanceof FragmentWishlist
                ? R.id.fragment_wishlist_listview : R.id.fragment_garment_list_listview);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            // Section rows give their title; garment rows give the raw garment code, brand and
            // size, as in "TSHIRT brand 44".
            rows.add(item.isSection() ? ((SectionItem) item).getTitle()
                    : ((GarmentItem) item).getGarment() + " " + ((GarmentItem) item).getBrand() + " " + ((GarmentItem) item).getSize());
        }
        return rows;
    }

    private List<String> titles(Object... rows) {
        List<String> titles = new ArrayList<>();
        // Integers are string resources resolved through main; anything else is taken as a string,
        // so expected lists mix both.
        for (Object row : rows) titles.add(row instanceof Integer ? main.getString((Integer) row) : (String) row);
        return titles;
    }

    /** The row view the list's adapter gives for the first garment whose text holds {@code text}. */
    static View row(Fragment list, String text) {
        // Indexes into rows() line up with adapter positions, so a text match at i gives the
        // adapter's item at i.
        ListView view = (ListView) list.getView().findViewById(list instanceof FragmentWishlist
                ? R.id.fragment_wishlist_listview : R.id.fragment_garment_list_listview);
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Section rows are skipped and the first garment row whose text contains the given
            // text wins, so "30" finds the bottom of size 30 and "TSHIRT" the first top.
            if (!((ListItem) view.getAdapter().getItem(i)).isSection() && rows.get(i).contains(text)) {
                // Builds a view from the adapter with no recycled view, not the one on screen;
                // clicks on its children reach the listeners the adapter sets.
                return view.getAdapter().getView(i, null, view);
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    static AlertDialog latestDialog() {
        // Runs pending work first so a dialog the last click opened is created; the cast fails if
        // the latest dialog is not an AlertDialog.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks the spinner row whose cursor column holds the value, as a user would. */
    private static void select(Spinner spinner, String column, String value) {
        // Items can be null, so they are skipped; setSelection then idle lets the spinner's
        // listener run before returning. Throws if no row matches.
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            if (c != null && value.equals(c.getString(c.getColumnIndex(column)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + value + " in the spinner");
    }

    private void fill(FragmentAddGarmentSize add, String garment, String brand, String size) {
        // The garment is chosen first because it decides the size spinner's rows; the size is
        // chosen last.
        select((Spinner) add.getView().findViewById(R.id.fragment_add_garment_size_spinner_garment), "name", garment);
        add.getView().findViewById(R.id.fragment_add_garment_brand_button).performClick();
        idle();
        RecyclerView brands = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_popup_recyclerview);
        // The brand list in the popup is measured and laid out by hand so its children exist for
        // getChildAt; only rows within the 2000 px height are created and searched.
        brands.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        brands.layout(0, 0, 1000, brands.getMeasuredHeight());
        boolean found = false;
        for (int i = 0; i < brands.getChildCount(); i++) {
            View brandRow = brands.getChildAt(i);
            if (brand.equals(((TextView) brandRow.findViewById(R.id.item_simple_list_name)).getText().toString())) {
                brandRow.performClick();
                found = true;
                break;
            }
        }
        assertTrue("no brand " + brand, found);
        idle();
        // The brand button showing the chosen name proves the popup's click reached the form.
        assertEquals(brand, ((Button) add.getView().findViewById(R.id.fragment_add_garment_brand_button)).getText().toString());
        select((Spinner) add.getView().findViewById(R.id.fragment_add_garment_size_spinner_size), "universalSize", size);
    }

    private void validate(FragmentAddGarmentSize add, final int expectedToast) {
        final Spinner garments = (Spinner) add.getView().findViewById(R.id.fragment_add_garment_size_spinner_garment);
        final SpinnerAdapter before = garments.getAdapter();
        // Cleared so an earlier toast with the same text cannot end the wait.
        ShadowToast.reset();
        add.getView().findViewById(R.id.fragment_add_garment_size_button_validate).performClick();
        // the answer, then the form put back to "choose a garment"
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Besides the toast, waits for a new garment adapter and no selection, which is
                // the form put back to its prompt, so the next fill starts clean.
                return main.getString(expectedToast).equals(ShadowToast.getTextOfLatestToast())
                        && garments.getAdapter() != before && garments.getSelectedItem() == null;
            }
        });
    }

    /** A JPEG whose EXIF says the camera was turned: width x height as stored, shown turned 90°. */
    static File sidewaysJpeg(int width, int height) throws Exception {
        // A red bitmap of the given size is compressed to JPEG, then the EXIF orientation is
        // written into the saved file, since compress writes no orientation.
        File f = File.createTempFile("sideways", ".jpg");
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return f;
    }

    private void pickPicture(File picture) {
        pickPicture(main, picture);
    }

    /** Answers the picture chooser (the EasyImage stand-in) the screen started. */
    static void pickPicture(Activity main, File picture) {
        // Idle first so the activity start the last click made is recorded; the next started
        // activity for result is consumed and answered with RESULT_OK and the file's URI.
        idle();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertNotNull("no chooser started", chooser);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    static Bitmap download(String url) throws Exception {
        // Opens the URL, decodes it to a bitmap, asserts it decoded, and closes the stream in the
        // finally block either way.
        InputStream in = new URL(url).openStream();
        try {
            Bitmap b = BitmapFactory.decodeStream(in);
            assertNotNull("not a picture: " + url, b);
            return b;
        } finally {
            in.close();
        }
    }

    private static List<GarmentResponse> serverGarments(int user) throws Exception {
        // Runs synchronously for the user's principal profile; the body is the server's garment
        // list.
        return RestClient.getInstance().getGarmentService()
                .getProfileGarments(String.valueOf(server.principalProfileId(user))).execute().body();
    }

    private static GarmentResponse serverGarment(int user, int guide) throws Exception {
        // Returns the first garment with that guide id, or null when none has it.
        for (GarmentResponse g : serverGarments(user)) if (g.getIdQuicksize() == guide) return g;
        return null;
    }
}
