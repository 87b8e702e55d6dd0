/*
 * Runs the app's main screen: a bottom TabLayout of four custom-icon tabs, a right-side navigation
 * drawer, and one fragment container whose content is swapped by fragment transactions. Which
 * fragments tabs 0 to 2 show depends on Utils.isConnected. connect and disconnect rebuild that tab
 * array, restyle the drawer menu and jump to a tab. Drawer items open their fragment only while
 * connected; otherwise a dialog appears. Back presses close the drawer first, then pop the current
 * fragment's child back stack, then finish the activity.
 */
package com.dalnonia.SMXL.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import bolts.AppLinks;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.ui.fragment.FragmentBrands;
import com.dalnonia.SMXL.ui.fragment.FragmentFavouriteBrands;
import com.dalnonia.SMXL.ui.fragment.FragmentFriends;
import com.dalnonia.SMXL.ui.fragment.FragmentGarments;
import com.dalnonia.SMXL.ui.fragment.FragmentMeasureDetail;
import com.dalnonia.SMXL.ui.fragment.FragmentProfile;
import com.dalnonia.SMXL.ui.fragment.FragmentQuickSize;
import com.dalnonia.SMXL.ui.fragment.FragmentQuickSizeHistoricalWrapper;
import com.dalnonia.SMXL.ui.fragment.FragmentSetting;
import com.dalnonia.SMXL.ui.fragment.FragmentWishlistWrapper;
import com.dalnonia.SMXL.utils.Utils;
import com.onesignal.OneSignal;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainNavigationActivity extends AppCompatActivity {

    private static final String TAG = "MainNavigationActivity";

    /**
     * Tab positions passed to goToTab. They index tabFragments; position 3 is the drawer tab,
     * which has no fragment.
     */
    public final static int INDEX_HOME = 0;
    public final static int INDEX_PROFILE = 1;
    public final static int INDEX_BRAND = 2;

    private Toolbar toolbar;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TabLayout tabLayout;

    /**
     * Bound to the main looper and used to defer drawer closing until the current listener
     * callback has returned.
     */
    private Handler mHandler;

    /**
     * Content for tab positions 0 to 2, indexed by tab position. connect and disconnect replace it
     * as a whole, and a tab reselect replaces one slot.
     */
    private Fragment[] tabFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation_main);

        // APPLINKS

        // Get deep link from result (may be null if no link is found)
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        // The deep link target is only logged; nothing else in this activity reads it.
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }

        // INIT

        // Tab content
        if (Utils.isConnected(getApplicationContext())) {
            // Connected: tab 0 shows the profile and tab 1 friends. Disconnected: tab 0 shows
            // quick size and tab 1 the profile. Tab 2 is brands either way.
            tabFragments = new Fragment[]{new FragmentProfile(), new FragmentFriends(), new FragmentBrands()};
        } else {
            tabFragments = new Fragment[]{new FragmentQuickSize(), new FragmentProfile(), new FragmentBrands()};
        }

        // Tab layout
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Handler
        mHandler = new Handler(Looper.getMainLooper());

        // Navigation layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Navigation view
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The setUpCustomTabs call below commits tabFragments[INDEX_HOME] at once, and its
        // listeners use drawerLayout and mHandler, so the array, handler and drawer must be
        // assigned before it runs.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Custom tabs
        setUpCustomTabs(tabLayout);

        // Setting the actions on item click
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Posted rather than called directly, so the drawer closes after this
                        // selection callback has returned; it closes on every click, including the
                        // dialog branch.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.closeDrawers();
                            }
                        });

                        // The connection state is read on every click, so items open their
                        // fragments right after connect without re-registering this listener.
                        if (Utils.isConnected(getApplicationContext())) {
                            switch (item.getItemId()) {
                                case R.id.nav_measures:
                                    // Each case replaces the container's content without adding to
                                    // the back stack, so back does not return to the previous
                                    // screen. Returning true marks the item as selected in the
                                    // drawer.
                                    getSupportFragmentManager().beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .replace(R.id.fragment_container, FragmentMeasureDetail.newInstance(Utils.getIdUser(MainNavigationActivity.this), true))
                                            .commit();
                                    return true;
                                case R.id.nav_garment_list:
                                    getSupportFragmentManager().beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .replace(R.id.fragment_container, new FragmentGarments())
                                            .commit();
                                    return true;
                                case R.id.nav_quicksize:
                                    getSupportFragmentManager().beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .replace(R.id.fragment_container, new FragmentQuickSize())
                                            .commit();
                                    return true;
                                case R.id.nav_friends:
                                    getSupportFragmentManager().beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .replace(R.id.fragment_container, new FragmentFriends())
                                            .commit();
                                    return true;
                                case R.id.nav_quicksizes:
                                    getSupportFragmentManager().beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .replace(R.id.fragment_container, new FragmentQuickSizeHistoricalWrapper())
                                            .commit();
                                    return true;
                                case R.id.nav_favourite_brands:
                                    getSupportFragmentManager().beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .replace(R.id.fragment_container, new FragmentFavouriteBrands())
                                            .commit();
                                    return true;
                                case R.id.nav_wishlist:
                                    getSupportFragmentManager().beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .replace(R.id.fragment_container, new FragmentWishlistWrapper())
                                            .commit();
                                    return true;
                                case R.id.nav_settings:
                                    getSupportFragmentManager().beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .replace(R.id.fragment_container, new FragmentSetting())
                                            .commit();
                                    return true;
                                // Unknown item ids are neither handled nor marked selected.
                                default:
                                    return false;
                            }
                        } else {
                            // While not connected no fragment is shown. A dismiss-only dialog is
                            // shown instead, and returning false leaves the item unselected.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainNavigationActivity.this);
                            builder.setMessage(getString(R.string.sign_in_to_the_app_to_acces))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                            return false;
                        }
                    }
                }
        );

        // Disable the items in the navigation drawer
        if (!Utils.isConnected(getApplicationContext())) {
            disableNavItem(true);
        } else {
            disableNavItem(false);
        }
    }

    /**
     * Method to use to set the various tabs icons
     * @param tabLayout : the tabs on the bottom of the activity
     */
    public void setUpCustomTabs(TabLayout tabLayout) {
        // Create a custom view
        View homeTab = getLayoutInflater().inflate(R.layout.custom_tab, null);

        // Load our custom icon
        ImageView homeTabIcon = (ImageView) homeTab.findViewById(R.id.icon);
        homeTabIcon.setImageResource(R.drawable.ic_home);

        View profileTab = getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView profileTabIcon = (ImageView) profileTab.findViewById(R.id.icon);
        profileTabIcon.setImageResource(R.drawable.ic_profile);

        View brandTab = getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView brandTabIcon = (ImageView) brandTab.findViewById(R.id.icon);
        brandTabIcon.setImageResource(R.drawable.ic_brand);

        View moreTab = getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView moreTabIcon = (ImageView) moreTab.findViewById(R.id.icon);
        moreTabIcon.setImageResource(R.drawable.ic_more);

        // All four tabs share the custom_tab layout and differ only in icon. Their order fixes the
        // positions the listener relies on: 0 to 2 for tabFragments and 3 for the drawer.
        tabLayout.addTab(tabLayout.newTab().setCustomView(homeTab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(profileTab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(brandTab));
        // The selection listener is added only after these tabs exist, so the first tab becoming
        // selected here runs no transaction; the explicit replace at the end of this method shows
        // tab 0's content.
        tabLayout.addTab(tabLayout.newTab().setCustomView(moreTab));

        // Setting the listener for the tabs to change content
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The fourth tab acts as a drawer toggle rather than a content tab, so selecting
                // it never touches the fragment container.
                if (tab.getPosition() == 3) {
                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawer(Gravity.END);
                    } else {
                        drawerLayout.openDrawer(Gravity.END);
                    }
                } else {
                    // Switching to a content tab closes an open drawer, posted so it runs after
                    // this callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                drawerLayout.closeDrawer(Gravity.END);
                            }
                        }
                    });

                    // Uses the fragment instance stored for this position, so returning to a tab
                    // reuses the same instance until a reselect, connect or disconnect rebuilds
                    // it.
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.fragment_container, tabFragments[tab.getPosition()])
                            .commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting a content tab rebuilds its fragment, which resets that tab's screen.
            // Reselecting the drawer tab toggles the drawer just as selecting it does. goToTab
            // also lands here when its target tab is already selected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                if (tabPosition == 3) {
                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawer(Gravity.END);
                    } else {
                        drawerLayout.openDrawer(Gravity.END);
                    }
                } else {
                    // Rebuilds the slot with the same fragment type the constructor arrays use for
                    // the current connection state. For example, tab 1 becomes FragmentFriends
                    // when connected and FragmentProfile when not.
                    switch (tabPosition) {
                        case 0:
                            if (Utils.isConnected(getApplicationContext())) {
                                tabFragments[tabPosition] = new FragmentProfile();
                            } else {
                                tabFragments[tabPosition] = new FragmentQuickSize();
                            }
                            break;
                        case 1:
                            if (Utils.isConnected(getApplicationContext())) {
                                tabFragments[tabPosition] = new FragmentFriends();
                            } else {
                                tabFragments[tabPosition] = new FragmentProfile();
                            }
                            break;
                        case 2:
                            tabFragments[tabPosition] = new FragmentBrands();
                            break;
                    }

                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawer(Gravity.END);
                    }

                    // executePendingTransactions returns true when queued transactions were run
                    // just now. In that case no new replace is committed, so the fresh fragment is
                    // shown only when nothing was pending.
                    if (!getSupportFragmentManager().executePendingTransactions()) {
                        getSupportFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(R.id.fragment_container, tabFragments[tabPosition])
                                .commit();
                    }
                }
            }
        });

        // Set the default tab to the home tab
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_container, tabFragments[INDEX_HOME])
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it pops the current fragment's own child
        // back stack and finishes the activity only when that stack is empty. The activity-level
        // back stack is not consulted, since tab and drawer transactions never add to it.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            if (!f.getChildFragmentManager().popBackStackImmediate()) {
                finish();
            }
        }
    }

    /**
     * Selecting through the TabLayout runs the tab listener, so this performs the same transaction
     * as a user tap. An index whose tab is already selected goes through onTabReselected and
     * rebuilds that tab's fragment.
     */
    public void goToTab(int index) {
        tabLayout.getTabAt(index).select();
    }

    /**
     * Tags the push subscription with key "id" set to the user id as a string, and stores the id
     * through Utils. tabFragments is replaced before goToTab so the listener reads the connected
     * set, in which INDEX_HOME (0) shows FragmentProfile.
     */
    public void connect(int idUser) {
        disableNavItem(false);
        OneSignal.sendTag("id", String.valueOf(idUser));
        Utils.setIdUser(getApplicationContext(), idUser);

        tabFragments = new Fragment[]{new FragmentProfile(), new FragmentFriends(), new FragmentBrands()};

        goToTab(INDEX_HOME);
    }

    /**
     * Reverses connect: removes the "id" tag, stores -1 as the user id and installs the
     * disconnected tab set. INDEX_PROFILE (1) then shows FragmentProfile, which sits at position 1
     * in that set.
     */
    public void disconnect() {
        disableNavItem(true);
        OneSignal.deleteTag("id");
        Utils.setIdUser(getApplicationContext(), -1);

        tabFragments = new Fragment[]{new FragmentQuickSize(), new FragmentProfile(), new FragmentBrands()};

        goToTab(INDEX_PROFILE);
    }

    /**
     * Handles the disable effect of the navigationView items
     * @param disable true to disable, false to enable -> will change text color of items and
     *               toggle the visibility of certain special ones
     */
    private void disableNavItem(Boolean disable) {
        // One span instance is applied to every listed title. A null argument throws
        // NullPointerException when unboxed in the check below.
        ForegroundColorSpan foregroundColorSpan;

        if (disable) {
            // Disabled titles use the whiteAlpha0_6 color resource, and enabled ones plain white.
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.whiteAlpha0_6));
        } else {
            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white));
        }

        // The settings and quick size entries are shown only when enabled.
        navigationView.getMenu().findItem(R.id.nav_settings).setVisible(!disable);

        navigationView.getMenu().findItem(R.id.nav_quicksize).setVisible(!disable);

        navigationView.getMenu().findItem(R.id.nav_friends).setVisible(disable);

        int[] ids = new int[]{
                R.id.nav_measures,
                R.id.nav_garment_list,
                R.id.nav_friends,
                R.id.nav_quicksizes,
                R.id.nav_favourite_brands,
                R.id.nav_wishlist
        };

        // Restyling copies each title into a SpannableString and sets the chosen color from 0 to
        // length(), so the item keeps its text and only its color changes.
        for (int i = 0; i < ids.length; i++) {
            // Make the text appear "disabled"
            MenuItem item = navigationView.getMenu().findItem(ids[i]);
            SpannableString disabledText = new SpannableString(item.getTitle());
            disabledText.setSpan(foregroundColorSpan, 0, disabledText.length(), 0);
            item.setTitle(disabledText);
        }
    }

    /**
     * Wraps the base context with CalligraphyContextWrapper so views inflated by this activity get
     * Calligraphy's font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
