/*
 * Checks the preference helpers in Utils against Robolectric's application context: the connected
 * user id, the first-connection flags kept per account, the two independent popup switches and
 * both birthdate conversions.
 */
package com.dalnonia.SMXL.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The preferences that say who is connected, which accounts came already, and which hints to show. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Each test relies on starting with empty preferences: no user, and both popups on.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectedUserAndFirstConnectionPerAccount() {
        assertFalse(Utils.isConnected(context));
        assertTrue(Utils.isFirstConnection(context));

        Utils.setIdUser(context, 42);
        assertTrue(Utils.isConnected(context));
        assertEquals(42, Utils.getIdUser(context));
        assertTrue(Utils.isFirstConnectionWithThisAccount(context, "42"));
        // The first call records the account, so a second call for the same id is false.
        assertFalse(Utils.isFirstConnectionWithThisAccount(context, "42"));
        assertFalse(Utils.isFirstConnection(context));
        // The flag is kept per account, so a new id counts as first again.
        assertTrue(Utils.isFirstConnectionWithThisAccount(context, "43"));

        // disconnect, as MainNavigationActivity.disconnect stores it
        Utils.setIdUser(context, -1);
        // Storing -1 is what counts as disconnected.
        assertFalse(Utils.isConnected(context));
        // An account seen before stays recorded after disconnecting.
        assertFalse(Utils.isFirstConnectionWithThisAccount(context, "42"));
    }

    @Test
    public void silencingOnePopupLeavesTheOtherOn() {
        assertTrue(Utils.displayPopupBrand(context));
        assertTrue(Utils.displayPopupQuickSizeResult(context));

        Utils.setPopupQuicksizePref(context, false);
        // Turning one switch off leaves the other on.
        assertFalse(Utils.displayPopupQuickSizeResult(context));
        assertTrue(Utils.displayPopupBrand(context));

        Utils.setPopupQuicksizePref(context, true);
        Utils.setPopupBrandPref(context, false);
        assertFalse(Utils.displayPopupBrand(context));
        assertTrue(Utils.displayPopupQuickSizeResult(context));
    }

    @Test
    public void birthdatesChangeFormBothWaysAndOtherTextIsGivenBack() {
        assertEquals("1990-12-25", Utils.changeDateFormat("25/12/1990"));
        assertEquals("25/12/1990", Utils.changeDateFormatToFrenchFormat("1990-12-25"));
        // a date already in the wanted form, or none: no crash, the text comes back as it was
        assertEquals("1990-12-25", Utils.changeDateFormat("1990-12-25"));
        assertEquals("", Utils.changeDateFormatToFrenchFormat(""));
    }
}
