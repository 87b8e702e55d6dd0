package com.dalnonia.SMXL.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My quick-size history (drawer nav_quicksizes, FragmentQuickSizeHistorical): the entries the
 * server keeps for me, grouped under one header per day; delete one; make one a garment of mine;
 * the shopping search for one.
 */
public class QuickSizeHistoryTest extends AppTestCase {

    private MainNavigationActivity main;
    private ListView list;

    /**
     * One entry on 04/03/2024, then two on 05/03/2024, list under two headers. Deleting the lone
     * entry of a day takes its header too, on the server as on screen; after a pull-to-refresh the
     * remaining day, the one loaded last before, still has its header, and deleting that day's
     * entries one by one empties the list.
     */
    @Test
    public void historyListsEntriesByDayAndDeletesThem() throws Exception {
        int user = seedHistory("tquick.history@example.com", 311, "2024-03-04 12:00:00", 112, "2024-03-05 12:00:00", 212, "2024-03-05 15:00:00");
        openHistory(user, 5);
        assertEquals("04/03/2024", header(0));
        assertEquals("Castor", row(1, R.id.quicksize_list_item_brand).getText().toString());
        assertEquals("T-shirt", row(1, R.id.quicksize_list_item_garment).getText().toString());
        assertEquals("36", row(1, R.id.quicksize_list_item_size).getText().toString());
        assertEquals("05/03/2024", header(2));
        assertEquals("46", row(4, R.id.quicksize_list_item_size).getText().toString());

        delete(1, 3);
        String history = ProfileQuickSizeTest.http("GET", "users/" + user + "/quicksize", null);
        assertFalse(history.contains(":311"));
        assertTrue(history.contains(":212"));

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull down calls
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment().getView().findViewById(R.id.fragment_quicksize_historical_swiperefresh))).onRefresh();
        waitForCount(3);
        assertEquals("05/03/2024", header(0));

        delete(1, 2);
        delete(1, 0);
        assertEquals("[]", ProfileQuickSizeTest.http("GET", "users/" + user + "/quicksize", null));
    }

    /**
     * The check icon makes an entry a garment of mine (it leaves the history), or says that garment
     * is there already in another size; the size opens the shopping search in the history's
     * container.
     */
    @Test
    public void historyEntryBecomesMyGarmentOrAShoppingSearch() throws Exception {
        int user = seedHistory("tquick.history2@example.com", 112, "2024-03-05 12:00:00", 111, "2024-03-05 13:00:00");
        openHistory(user, 3);

        rowView(1).findViewById(R.id.image_view_accept_quicksize).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.garment_added_to_your_list);
        waitForCount(2);
        assertTrue(ProfileQuickSizeTest.http("GET", "profiles/" + server.principalProfileId(user) + "/garment", null).contains("\"id_quicksize_guide\":112"));

        ShadowToast.reset();
        rowView(1).findViewById(R.id.image_view_accept_quicksize).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.garment_already_added);
        assertEquals(2, list.getAdapter().getCount());

        row(1, R.id.quicksize_list_item_size).performClick();
        idle();
        Fragment shown = fragment();
        assertTrue(shown instanceof FragmentWebSite);
        WebView webView = (WebView) shown.getView().findViewById(R.id.fragment_web_site_web_view);
        assertEquals("https://www.google.com/search?tbm=shop&q=T-shirt+Acme+Wear+S", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * In Paris (UTC+1), entries made at 00:30 and at 12:00 on 05/03/2024 list under that one day. A
     * pull-to-refresh that fails stops its spinner and says so.
     */
    @Test
    public void historyDaysAreLocalDaysAndAFailedRefreshSaysSo() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            int user = seedHistory("tquick.history3@example.com", 112, "2024-03-05 00:30:00", 212, "2024-03-05 12:00:00");
            openHistory(user, 3);
            assertEquals("05/03/2024", header(0));

            server.answer("GET", "users/*/quicksize", 0);
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment().getView().findViewById(R.id.fragment_quicksize_historical_swiperefresh);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true); // as a pull down does, before it calls the listener
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !swipe.isRefreshing();
                }
            });
            assertEquals(main.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A user whose history on the server holds these (guide id, date) entries, in this order. */
    private static int seedHistory(String email, Object... entries) throws Exception {
        int user = ProfileQuickSizeTest.seedUser(email, "Hana", ProfileQuickSizeTest.MEASURES);
        for (int i = 0; i < entries.length; i += 2) {
            ProfileQuickSizeTest.http("PUT", "users/" + user + "/quicksize",
                    "{\"quicksize\":" + entries[i] + ",\"date\":\"" + entries[i + 1] + "\"}");
        }
        return user;
    }

    /** Connects, lets the profile tab load, opens the history from the drawer and waits for its rows. */
    private void openHistory(int user, int rows) {
        main = launchApp();
        connect(main, user);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                Fragment profile = wrapper == null ? null : wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_profile_container);
                if (!(profile instanceof FragmentProfileQuickSize) || profile.getView() == null) {
                    return false;
                }
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ProgressDialog && d.isShowing()) {
                        return false;
                    }
                }
                return ((TextView) profile.getView().findViewById(R.id.fragment_profile_quicsize_text_view_welcome)).getText().length() > 0;
            }
        });
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quicksizes, 0);
        idle();
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.reminder_click_quicksize), ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list = (ListView) fragment().getView().findViewById(R.id.fragment_quicksize_historical_recycler_view);
        waitForCount(rows);
    }

    private Fragment fragment() {
        Fragment wrapper = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_quicksize_historical_container);
    }

    /** The row the list's adapter draws at that position. */
    private View rowView(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private TextView row(int position, int id) {
        return (TextView) rowView(position).findViewById(id);
    }

    private String header(int position) {
        assertTrue(((ListAdapter) list.getAdapter()).getItemViewType(position) == 1);
        return ((TextView) rowView(position).findViewById(R.id.section_name)).getText().toString();
    }

    /** Taps the bin of that row, confirms, and waits for the list to hold {@code left} rows. */
    private void delete(int position, int left) {
        rowView(position).findViewById(R.id.image_view_bin_quicksize).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.are_you_sure_delete_quicksize), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(left);
    }

    private void waitForCount(final int rows) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    private void waitForToast(final int stringId) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getString(stringId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
