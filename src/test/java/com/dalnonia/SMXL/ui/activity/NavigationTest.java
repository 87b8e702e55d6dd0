/*
 * Drives MainNavigationActivity through its bottom tabs and its end drawer, first with no user
 * signed in and then connected, by selecting tabs, firing drawer menu actions and pressing Back.
 * assertScreen checks two levels: the wrapper fragment in fragment_container and the child that
 * wrapper holds in its own container. The drawer moves only while it is drawn, so slideDrawer
 * draws the decor view as main-looper time advances before any drawer state is read. The connected
 * test also follows the OneSignal id tag, which is set by connect and removed by disconnect.
 */
package com.dalnonia.SMXL.ui.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import com.dalnonia.SMXL.AppTestCase;
import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.ui.fragment.FragmentBrands;
import com.dalnonia.SMXL.ui.fragment.FragmentBrandsList;
import com.dalnonia.SMXL.ui.fragment.FragmentFriends;
import com.dalnonia.SMXL.ui.fragment.FragmentFriendsList;
import com.dalnonia.SMXL.ui.fragment.FragmentLogIn;
import com.dalnonia.SMXL.ui.fragment.FragmentProfile;
import com.dalnonia.SMXL.ui.fragment.FragmentProfileQuickSize;
import com.dalnonia.SMXL.ui.fragment.FragmentQuickSize;
import com.dalnonia.SMXL.ui.fragment.FragmentQuickSizeStepSelectGarment;
import com.dalnonia.SMXL.ui.fragment.FragmentSetting;
import com.dalnonia.SMXL.ui.fragment.FragmentSettings;
import com.dalnonia.SMXL.ui.fragment.FragmentWebSite;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's bottom tabs, end drawer, Back, and the switch between the offline and connected sets. */
public class NavigationTest extends AppTestCase {

    @Test
    public void offlineTabsAndDrawerAskToSignIn() {
        // launchApp without connect leaves no user, so the first tab opens on the quick size
        // garment step and the profile tab shows the log-in screen.
        MainNavigationActivity main = launchApp();
        idle();
        assertScreen(main, FragmentQuickSize.class, R.id.fragment_quicksize_container, FragmentQuickSizeStepSelectGarment.class);
        selectTab(main, 1);
        assertScreen(main, FragmentProfile.class, R.id.fragment_profile_container, FragmentLogIn.class);
        selectTab(main, 2);
        assertScreen(main, FragmentBrands.class, R.id.fragment_brands_container, FragmentBrandsList.class);

        // Tab 3 opens the drawer instead of a content screen; offline, the settings and quick size
        // items are hidden while friends stays visible.
        selectTab(main, 3);
        slideDrawer(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.END));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_settings).isVisible());
        assertFalse(menu.findItem(R.id.nav_quicksize).isVisible());
        assertTrue(menu.findItem(R.id.nav_friends).isVisible());
        // The current fragment is kept to show that the measures item swaps nothing in: offline it
        // only shows a sign-in dialog and closes the drawer.
        Fragment shown = content(main);
        menu.performIdentifierAction(R.id.nav_measures, 0);
        slideDrawer(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.sign_in_to_the_app_to_acces), shadowOf(dialog).getMessage().toString());
        assertSame(shown, content(main));
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));

        // Selecting tab 3 twice in a row toggles the drawer, open after the first select and
        // closed after the second.
        selectTab(main, 3);
        slideDrawer(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.END));
        selectTab(main, 3);
        slideDrawer(main);
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
    }

    @Test
    public void connectedTabsDrawerItemBackAndDisconnect() {
        MainNavigationActivity main = launchApp();
        // Once the server-created user is connected, the content becomes the profile's quick size
        // screen, and tabs 1 and 2 hold friends and brands.
        int user = server.addUser("navigation.connected@test.example", ApiServer.md5("secret1!"), "Nav", "Connected", 1);
        connect(main, user);
        idle();
        // The tag holds the user id as text; the disconnect step below checks that it is removed.
        assertEquals(String.valueOf(user), OneSignal.getTags().get("id"));
        assertScreen(main, FragmentProfile.class, R.id.fragment_profile_container, FragmentProfileQuickSize.class);
        selectTab(main, 1);
        assertScreen(main, FragmentFriends.class, R.id.fragment_friends_container, FragmentFriendsList.class);
        selectTab(main, 2);
        assertScreen(main, FragmentBrands.class, R.id.fragment_brands_container, FragmentBrandsList.class);

        // A drawer item shows its screen; a screen it pushes is popped by Back.
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_settings).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
        assertScreen(main, FragmentSetting.class, R.id.fragment_settings_container, FragmentSettings.class);
        // The legal notice row pushes a web page into the settings container, and Back pops back
        // to the settings list instead of leaving the tab.
        main.findViewById(R.id.fragment_settings_legal_notice).performClick();
        idle();
        assertScreen(main, FragmentSetting.class, R.id.fragment_settings_container, FragmentWebSite.class);
        main.onBackPressed();
        idle();
        assertScreen(main, FragmentSetting.class, R.id.fragment_settings_container, FragmentSettings.class);

        // Back with the drawer open only closes it.
        selectTab(main, 3);
        slideDrawer(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.END));
        // With the drawer open, Back only closes it; the settings screen stays and the activity
        // keeps running.
        main.onBackPressed();
        slideDrawer(main);
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
        assertScreen(main, FragmentSetting.class, R.id.fragment_settings_container, FragmentSettings.class);
        assertFalse(main.isFinishing());

        // Disconnect brings back the offline set: log-in in the profile, the settings item hidden,
        // and the quick size on tab 0.
        main.disconnect();
        idle();
        assertNull(OneSignal.getTags().get("id"));
        assertScreen(main, FragmentProfile.class, R.id.fragment_profile_container, FragmentLogIn.class);
        assertFalse(nav.getMenu().findItem(R.id.nav_settings).isVisible());
        selectTab(main, 0);
        assertScreen(main, FragmentQuickSize.class, R.id.fragment_quicksize_container, FragmentQuickSizeStepSelectGarment.class);

        // Back at a tab's first screen finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Lets the end drawer's slide run to its end: the drawer moves when it is drawn, which
     * Robolectric does not do by itself.
     */
    private static void slideDrawer(MainNavigationActivity main) {
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifteen 50 ms steps advance the looper by 750 ms in all, with a draw after each step so
        // the drawer's slide can move on; the final idle runs whatever the last draw posted.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
        idle();
    }

    /**
     * Selects the tab at this index, then runs idle so that the fragment changes it triggers are
     * done before anything is asserted.
     */
    private static void selectTab(MainNavigationActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        idle();
    }

    private static DrawerLayout drawer(MainNavigationActivity main) {
        return main.findViewById(R.id.drawer_layout);
    }

    /**
     * The fragment in the activity's top-level fragment_container, the one every tab and drawer
     * item replaces.
     */
    private static Fragment content(MainNavigationActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The wrapper in fragment_container and the screen it shows in its own container. */
    private static void assertScreen(MainNavigationActivity main, Class<?> wrapper, int container, Class<?> child) {
        // Exact classes are compared, so a subclass fails; if the wrapper holds nothing in the
        // container, the lookup returns null and getClass throws.
        Fragment f = content(main);
        assertEquals(wrapper, f.getClass());
        assertEquals(child, f.getChildFragmentManager().findFragmentById(container).getClass());
    }
}
