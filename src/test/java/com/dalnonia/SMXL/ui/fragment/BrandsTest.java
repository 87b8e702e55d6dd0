/*
 * Drives the brands tab and the favourite brands screen against the test server, checking both
 * what the UI shows and what the server stores for the user's principal profile, which the test
 * reads with direct RestClient calls. connectedApp launches the app and signs in a new user named
 * with a per-instance tag, so each test starts with no favourites. The row helpers read the
 * RecyclerView's attached children, so they see only rows that are laid out. Results that arrive
 * later are awaited with waitUntil, or with a short sleep and idle where no visible change can be
 * polled. pull calls the refresh listener through reflection, as a swipe would.
 */
package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.BrandIdRequest;
import com.dalnonia.SMXL.data.rest.model.IDNameResponse;
import com.dalnonia.SMXL.model.BrandFavoriteItem;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;
import com.dalnonia.SMXL.ui.adapter.BrandFavoriteListAdapter;
import com.dalnonia.SMXL.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brands tab (FragmentBrandsList) and favourite brands (FragmentFavouriteBrandsList), connected,
 * against the replacement server: favourites are read back from the server.
 */
public class BrandsTest extends AppTestCase {

    /**
     * The nanosecond clock modulo 10^8, written in base 36, gives a suffix of at most six
     * characters, so each test instance registers a different user.
     */
    private final String tag = "tb" + Long.toString(System.nanoTime() % 100000000L, 36);

    /** Job 1: every brand with its logo, the search box, the star on the server, a website, the hint. */
    @Test
    public void brandsTabListsFiltersStarsOpensWebsiteAndHint() throws Exception {
        // Favourites are stored against this profile id from the server, not against the user id.
        MainNavigationActivity main = connectedApp();
        final int profile = server.principalProfileId(userId(main));

        selectTab(main, 2);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_brand_list_recycler_view);
        // Waits until all three brands are laid out before comparing their order.
        waitUntil(() -> names(list, R.id.text_view_brand_name).size() == 3);
        assertEquals(Arrays.asList("Acme Wear", "Castor", "Lumen"), names(list, R.id.text_view_brand_name));
        // Each logo is the brand's icon from the server, not the error placeholder.
        waitUntil(() -> {
            // The wait ends only when every attached row has a drawable; a row still loading has
            // none, and checking the resource id before then would fail.
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView logo = (ImageView) list.getChildAt(i).findViewById(R.id.image_view_logo);
                if (logo.getDrawable() == null) return false;
            }
            return true;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView logo = (ImageView) list.getChildAt(i).findViewById(R.id.image_view_logo);
            assertNotEquals(R.drawable.icon_blue, shadowOf(logo.getDrawable()).getCreatedFromResId());
        }

        // The hint for a connected user; "don't show again" silences it for the next visit.
        List<Dialog> hints = shownWithMessage(main.getString(R.string.info_touch_brand));
        // Exactly one dialog with this hint has been shown so far; its neutral button is the
        // don't-show-again choice.
        assertEquals(1, hints.size());
        Dialog hint = hints.get(0);
        ((AlertDialog) hint).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(!hint.isShowing());

        // The search box keeps the brands whose name holds the text, whatever its case.
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.my_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // The mixed-case query matches only Lumen, which shows the filter ignores case; the wait
        // checks both the adapter count and the laid-out rows, because the rows refresh after the
        // filter runs.
        search.setQuery("uMe", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && names(list, R.id.text_view_brand_name).size() == 1);
        assertEquals(Arrays.asList("Lumen"), names(list, R.id.text_view_brand_name));

        // The star adds the favourite on the server, then removes it.
        list.getChildAt(0).findViewById(R.id.image_view_favorite).performClick();
        // Lumen has id 2 on the server, so the profile's favourite list must become exactly [2];
        // the star drawable is then polled on its own.
        waitUntil(() -> favourites(profile).equals(Arrays.asList(2)));
        waitUntil(() -> star(list, 0) == R.drawable.ic_star_full);
        list.getChildAt(0).findViewById(R.id.image_view_favorite).performClick();
        waitUntil(() -> favourites(profile).isEmpty() && star(list, 0) == R.drawable.ic_empty_star);

        // A row opens the brand's website in the brands tab.
        list.getChildAt(0).performClick();
        idle();
        Fragment page = child(main, R.id.fragment_brands_container);
        assertTrue(page instanceof FragmentWebSite);
        assertEquals("https://lumen.example/", shadowOf((WebView) page.getView().findViewById(R.id.fragment_web_site_web_view)).getLastLoadedUrl());

        // Coming back to the tab: no hint any more.
        selectTab(main, 2);
        assertTrue(child(main, R.id.fragment_brands_container) instanceof FragmentBrandsList);
        // The list still holds only the first hint dialog, so coming back to the tab opened no new
        // one.
        assertEquals(Arrays.asList(hint), shownWithMessage(main.getString(R.string.info_touch_brand)));
    }

    /** Job 1, offline: the same brands without stars, and the hint for a user not signed in. */
    @Test
    public void offlineBrandsHaveNoStarAndTheSignInHint() {
        // launchApp alone signs no one in, which is the offline case.
        MainNavigationActivity main = launchApp();
        selectTab(main, 2);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_brand_list_recycler_view);
        waitUntil(() -> names(list, R.id.text_view_brand_name).size() == 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.image_view_favorite).getVisibility());
        }
        assertEquals(1, shownWithMessage(main.getString(R.string.info_touch_brand_not_connected)).size());
    }

    /** A brand row bound again to another brand, as a filter does: after a sign-in it has its star; no website, no tap. */
    @Test
    public void aBrandRowBoundAgainShowsItsStarAndOpensNoOtherWebsite() {
        Context app = RuntimeEnvironment.getApplication();
        final List<BrandFavoriteItem> opened = new ArrayList<>();
        // The adapter is used without a RecyclerView: one holder is created, bound first to Acme
        // Wear, which has a website, and then bound again to Castor, whose website is empty.
        RecyclerView.Adapter adapter = new BrandFavoriteListAdapter(app, Arrays.asList(
                new BrandFavoriteItem(1, "Acme Wear", "icons/1.png", "https://acme-wear.example/", false),
                new BrandFavoriteItem(3, "Castor", "icons/3.png", "", false)), new BrandFavoriteListAdapter.Callbacks() {
            @Override
            public void onFavoriteSelected(BrandFavoriteItem item) {
            }

            @Override
            public void onWebiteSelected(BrandFavoriteItem item) {
                opened.add(item);
            }
        });
        // The parent is given a themed context so the styled row views can be inflated.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme)), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.image_view_favorite).getVisibility());
        // A user id set between the two binds makes the star visible on the second bind, and a tap
        // on Castor's row must not reach onWebiteSelected.
        com.dalnonia.SMXL.utils.Utils.setIdUser(app, 1);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.image_view_favorite).getVisibility());
        holder.itemView.performClick();
        assertEquals(new ArrayList<BrandFavoriteItem>(), opened);
    }

    /** Job 1: the search box is still there when the app comes back to the front. */
    @Test
    public void searchBackWhenTheAppReturns() {
        MainNavigationActivity main = launchApp();
        selectTab(main, 2);
        final Toolbar toolbar = (Toolbar) main.findViewById(R.id.my_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnStop(main);
        app.callActivityOnRestart(main);
        app.callActivityOnStart(main);
        app.callActivityOnResume(main);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
    }

    /** Job 1 for an account the server keeps no profile for: the brands show, unstarred, and a star changes nothing. */
    @Test
    public void brandsWithNoProfileOnTheServer() throws Exception {
        MainNavigationActivity main = connectedApp();
        final int profile = server.principalProfileId(userId(main));
        addFavourite(profile, 3);
        // A favourite is first added to the real profile, then the stored id is switched to one
        // with no profile, so the screen's lookups fail while the test can still read the real
        // profile.
        Utils.setIdUser(main, NO_PROFILE);

        selectTab(main, 2);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_brand_list_recycler_view);
        waitUntil(() -> names(list, R.id.text_view_brand_name).size() == 3);
        // There is no change to poll for, so short sleeps and idles give background calls time to
        // finish before the star and the server are read.
        Thread.sleep(300);
        idle();
        row(list, R.id.text_view_brand_name, "Castor").findViewById(R.id.image_view_favorite).performClick();
        Thread.sleep(300);
        idle();
        // Castor sits in row 1 of the unfiltered list; its star stays empty and the real profile
        // still holds only brand 3.
        assertEquals(R.drawable.ic_empty_star, star(list, 1));
        assertEquals(Arrays.asList(3), favourites(profile));
    }

    /** Job 2: my favourites from the drawer; delete one; the website; the empty view and + to add one. */
    @Test
    public void favouriteBrandsDeleteWebsiteEmptyViewAndAdd() throws Exception {
        MainNavigationActivity main = connectedApp();
        final int profile = server.principalProfileId(userId(main));
        // Castor (3) and Lumen (2) are stored before the screen opens, so the first load shows
        // both, Castor first.
        addFavourite(profile, 3);
        addFavourite(profile, 2);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourite_brands, 0);
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_favourite_brands_list_recycler_view);
        waitUntil(() -> names(favouritesList(main), R.id.favourite_brand_text_view_brand_name).size() == 2);
        assertEquals(Arrays.asList("Castor", "Lumen"), names(list, R.id.favourite_brand_text_view_brand_name));

        // The bin asks first, then deletes on the server.
        row(list, R.id.favourite_brand_text_view_brand_name, "Castor").findViewById(R.id.favourite_brand_image_view_bin).performClick();
        idle();
        // The latest dialog is the confirmation; only its positive button deletes, after which the
        // server list and the shown rows are polled together.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.are_you_sure_delete_brand), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> favourites(profile).equals(Arrays.asList(2))
                && names(favouritesList(main), R.id.favourite_brand_text_view_brand_name).equals(Arrays.asList("Lumen")));

        // A row opens the website in the favourites container; Back returns to the list.
        row(favouritesList(main), R.id.favourite_brand_text_view_brand_name, "Lumen").performClick();
        idle();
        Fragment page = child(main, R.id.fragment_favourite_brands_container);
        assertTrue(page instanceof FragmentWebSite);
        assertEquals("https://lumen.example/", shadowOf((WebView) page.getView().findViewById(R.id.fragment_web_site_web_view)).getLastLoadedUrl());
        main.onBackPressed();
        idle();
        // favouritesList looks the view up again on each poll, because after Back the list may be
        // a new view rather than the one found earlier.
        waitUntil(() -> names(favouritesList(main), R.id.favourite_brand_text_view_brand_name).equals(Arrays.asList("Lumen")));

        // Deleting the last one leaves the empty view, whose button opens the brands to add one.
        row(favouritesList(main), R.id.favourite_brand_text_view_brand_name, "Lumen").findViewById(R.id.favourite_brand_image_view_bin).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no favourites left the empty view shows, and its button opens the brands list
        // inside the favourites container.
        waitUntil(() -> favourites(profile).isEmpty()
                && main.findViewById(R.id.fragment_favourite_brands_list_emptyview).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fragment_favourite_brands_list_empty_button).performClick();
        idle();
        assertTrue(child(main, R.id.fragment_favourite_brands_container) instanceof FragmentBrandsList);
        final RecyclerView brands = (RecyclerView) main.findViewById(R.id.fragment_brand_list_recycler_view);
        waitUntil(() -> row(brands, R.id.text_view_brand_name, "Acme Wear") != null);
        row(brands, R.id.text_view_brand_name, "Acme Wear").findViewById(R.id.image_view_favorite).performClick();
        // Acme Wear has id 1, so the server list becomes [1].
        waitUntil(() -> favourites(profile).equals(Arrays.asList(1)));

        // Opened from the favourites, the brands list keeps its websites in the favourites container.
        row(brands, R.id.text_view_brand_name, "Acme Wear").performClick();
        idle();
        assertTrue(child(main, R.id.fragment_favourite_brands_container) instanceof FragmentWebSite);
    }

    /** Job 2 for an account the server keeps no profile for: a removal changes nothing; a reload says it failed. */
    @Test
    public void favouritesWithNoProfileOnTheServer() throws Exception {
        MainNavigationActivity main = connectedApp();
        final int profile = server.principalProfileId(userId(main));
        addFavourite(profile, 3);
        openFavourites(main);
        waitUntil(() -> names(favouritesList(main), R.id.favourite_brand_text_view_brand_name).equals(Arrays.asList("Castor")));
        // The list is loaded with the real user first; only then is the id switched, so the delete
        // and the reload run for a user with no profile.
        Utils.setIdUser(main, NO_PROFILE);

        row(favouritesList(main), R.id.favourite_brand_text_view_brand_name, "Castor").findViewById(R.id.favourite_brand_image_view_bin).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failed removal changes nothing visible, so a sleep lets it settle; the server still
        // lists brand 3.
        Thread.sleep(300);
        idle();
        assertEquals(Arrays.asList(3), favourites(profile));

        // The reload fails, and once the spinner stops the latest toast must be the request-failed
        // text.
        pull(main);
        waitUntil(() -> !swipe(main).isRefreshing());
        assertEquals(main.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Job 2 pulled down: during the first load, each brand is listed once; a failed reload stops the spinner and says so. */
    @Test
    public void favouritesPulledDuringTheLoadOrFailing() throws Exception {
        MainNavigationActivity main = connectedApp();
        final int profile = server.principalProfileId(userId(main));
        addFavourite(profile, 3);
        addFavourite(profile, 2);
        // hold keeps the favourites request pending, so the pull arrives while the first load is
        // still running; release lets it answer.
        server.hold("GET", "users/*/brand");
        openFavourites(main);
        Thread.sleep(300);
        pull(main);
        Thread.sleep(300);
        idle();
        server.release();
        waitUntil(() -> !swipe(main).isRefreshing());
        Thread.sleep(300);
        idle();
        // Even with the two loads overlapping, each brand is listed once.
        assertEquals(Arrays.asList("Castor", "Lumen"), names(favouritesList(main), R.id.favourite_brand_text_view_brand_name));

        // The count taken before the failures shows one toast per failed reload: first the
        // profiles request answering 500, then the brand request answering with status 0.
        final int toasts = ShadowToast.shownToastCount();
        server.answer("GET", "users/*/profiles", 500);
        pull(main);
        waitUntil(() -> !swipe(main).isRefreshing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        server.clearSwitches();
        // clearSwitches drops the 500 before the next answer is set, so only the brand request is
        // forced this time.
        server.answer("GET", "users/*/brand", 0);
        pull(main);
        waitUntil(() -> !swipe(main).isRefreshing() && ShadowToast.shownToastCount() == toasts + 2);
    }

    // ------------------------------------------------------------------ helpers

    /** A user id the server has no profile for. */
    private static final int NO_PROFILE = 999999;

    /** The first launch, then a new user connected as login does. */
    private MainNavigationActivity connectedApp() {
        MainNavigationActivity main = launchApp();
        int user = server.addUser(tag + "@tsocial.example", ApiServer.md5("secret1!"), "Brenda", "Tb" + tag, 2);
        connect(main, user);
        idle();
        return main;
    }

    private static int userId(MainNavigationActivity main) {
        return com.dalnonia.SMXL.utils.Utils.getIdUser(main);
    }

    private static void selectTab(MainNavigationActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        idle();
    }

    /**
     * Adds through the same REST client the app uses, calling execute on the test thread, and
     * fails the test unless the server answers with a success code.
     */
    private static void addFavourite(int profile, int brand) throws IOException {
        assertTrue(RestClient.getInstance().getBrandService().addFavouriteBrand(String.valueOf(profile), new BrandIdRequest(String.valueOf(brand), "test")).execute().isSuccessful());
    }

    /** The favourite brand ids the server keeps for the profile. */
    private static List<Integer> favourites(int profile) throws IOException {
        // The request runs on the test thread with execute; a response without a body makes the
        // loop throw.
        List<Integer> ids = new ArrayList<>();
        for (IDNameResponse b : RestClient.getInstance().getBrandService().getFavouriteBrand(String.valueOf(profile)).execute().body()) {
            ids.add(b.getId());
        }
        return ids;
    }

    /**
     * The child the wrapper in fragment_container holds in the given container; if
     * fragment_container is empty this throws.
     */
    private static Fragment child(MainNavigationActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().findFragmentById(container);
    }

    private static void openFavourites(MainNavigationActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourite_brands, 0);
        idle();
    }

    private static SwipeRefreshLayout swipe(MainNavigationActivity main) {
        return (SwipeRefreshLayout) main.findViewById(R.id.fragment_favourite_brands_list_swiperefresh);
    }

    /** What a pull down does: the spinner shows and the listener runs. */
    private static void pull(MainNavigationActivity main) throws Exception {
        swipe(main).setRefreshing(true);
        // mListener is private in SwipeRefreshLayout, so it is read through reflection after
        // setAccessible; the spinner is turned on first, as a pull would do, because the listener
        // is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe(main))).onRefresh();
        idle();
    }

    private static RecyclerView favouritesList(MainNavigationActivity main) {
        return (RecyclerView) main.findViewById(R.id.fragment_favourite_brands_list_recycler_view);
    }

    /** The texts of the rows shown, in order. */
    private static List<String> names(ViewGroup list, int textId) {
        List<String> names = new ArrayList<>();
        // A null list gives an empty result, so waits can poll before the RecyclerView exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first attached row whose text matches, or null when no such row is laid out,
     * which lets waitUntil conditions poll for a row.
     */
    private static View row(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int star(RecyclerView list, int position) {
        ImageView star = (ImageView) list.getChildAt(position).findViewById(R.id.image_view_favorite);
        // Returns 0 when the star has no drawable, otherwise the resource id its drawable was
        // created from, for comparison with the full and empty star drawables.
        return star.getDrawable() == null ? 0 : shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /** The dialogs shown so far with this message. */
    private static List<Dialog> shownWithMessage(String text) {
        List<Dialog> found = new ArrayList<>();
        // Scans every dialog shown so far, not only the latest, so earlier hints are counted too;
        // dialogs without the standard message view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) d.findViewById(android.R.id.message);
            if (message != null && text.equals(message.getText().toString())) found.add(d);
        }
        return found;
    }

    private static String message(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // Fails the test if the dialog has no standard message view.
        assertNotNull(message);
        return message.getText().toString();
    }
}
