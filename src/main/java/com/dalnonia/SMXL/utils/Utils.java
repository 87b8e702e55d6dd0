/*
 * Static helpers, mostly over one private SharedPreferences file: the signed-in user and profile
 * ids, the set of account ids seen so far, and flags for popups and a help button. Getters return
 * a default (-1 or true) when the context is null or the key is absent, and setters do nothing on
 * a null context; writes use apply, so they are saved asynchronously. There are also a network
 * check, a keyboard toggle and date format conversions.
 */
package com.dalnonia.SMXL.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class Utils {

    /**
     * Preference keys; each getter and setter pair must use the same one.
     */
    private static final String ID_USER = "idUser";
    private static final String ID_PROFILE = "profileId";
    private static final String POPUP_QUICKSIZE = "popup_quicksize";
    private static final String POPUP_BRAND = "popup_brand";
    private static final String BUTTON_HELP = "button_help";
    private static final String SHARED_PREF_FILE_NAME = "SharedPrefFileName";
    private static final String LIST_CONNECTED_ID = "listConnectedId";

    /**
     * A user counts as signed in once an id other than the -1 default has been stored under
     * ID_USER.
     */
    public static boolean isConnected(Context context) {
        int idUser = context.getSharedPreferences(SHARED_PREF_FILE_NAME,Context.MODE_PRIVATE).getInt(ID_USER, -1);
        return idUser != -1;
    }

    /**
     * Returns true only the first time a given id is passed: with stored ids {"3"}, id "5" is
     * added and true is returned, and a second call with "5" returns false.
     */
    public static boolean isFirstConnectionWithThisAccount(Context context, String id) {
        boolean firstConnection = false;
        // Copy the stored set: the instance returned by SharedPreferences must not be modified
        Set<String> setConnectedId = new TreeSet<String>(context.getSharedPreferences(SHARED_PREF_FILE_NAME,Context.MODE_PRIVATE).getStringSet(LIST_CONNECTED_ID, new TreeSet<String>()));
        if(!setConnectedId.contains(id)) {
            setConnectedId.add(id);
            context.getSharedPreferences(SHARED_PREF_FILE_NAME,Context.MODE_PRIVATE).edit().putStringSet(LIST_CONNECTED_ID, setConnectedId).apply();
            firstConnection = true;
        }
        return firstConnection;
    }

    /**
     * True until the first account id has been recorded by isFirstConnectionWithThisAccount.
     */
    public static boolean isFirstConnection(Context context) {
        Set<String> setConnectedId = context.getSharedPreferences(SHARED_PREF_FILE_NAME,Context.MODE_PRIVATE).getStringSet(LIST_CONNECTED_ID, new TreeSet<String>());
        return setConnectedId.isEmpty();
    }

    /**
     * -1 means no user is stored or no context is available.
     */
    public static int getIdUser(Context context) {
        if (context != null) {
            return context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(ID_USER, -1);
        }
        return -1;
    }

    /**
     * The Integer is unboxed for putInt, so a null idUser would throw a NullPointerException.
     */
    public static void setIdUser(Context context, Integer idUser) {
        if (context != null) {
            context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(ID_USER, idUser).apply();
        }
    }

    public static int getProfileId(Context context) {
        if (context != null) {
            return context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(ID_PROFILE, -1);
        }
        return -1;
    }

    public static void setProfileID(Context context, Integer profileId) {
        if (context != null) {
            context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(ID_PROFILE, profileId).apply();
        }
    }

    /**
     * The popup flags default to true, so each popup shows until its setter stores false.
     */
    public static Boolean displayPopupBrand(Context context){
        if (context != null) {
            return context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(POPUP_BRAND, true);
        }
        return true;
    }

    public static void setPopupBrandPref(Context context, Boolean popup) {
        if (context != null) {
            context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(POPUP_BRAND, popup).apply();
        }
    }

    public static Boolean displayButtonHelp(Context context){
        if (context != null) {
            return context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(BUTTON_HELP, true);
        }
        return true;
    }

    public static void setButtonHelp(Context context, Boolean buttonHelp){
        if (context != null) {
            context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(BUTTON_HELP, buttonHelp).apply();
        }
    }

    public static Boolean displayPopupQuickSizeResult(Context context){
        if (context != null) {
            return context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(POPUP_QUICKSIZE, true);
        }
        return true;
    }

    public static void setPopupQuicksizePref(Context context, Boolean popup) {
        if (context != null) {
            context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(POPUP_QUICKSIZE, popup).apply();
        }
    }

    /**
     * Toggles the soft keyboard, hiding it if shown and showing it if hidden, only when the view
     * is over 200 pixels taller than the focus height; view 1800 and focus 1000 differ by 800, so
     * it toggles.
     */
    public static void disableKeyBoard(Context context, int heightFocus, int heightView){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(heightView - heightFocus > 200){
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * No active network gives a null NetworkInfo and therefore false; a network still connecting
     * counts as online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Converts dd/MM/yyyy to yyyy-MM-dd, for example "25/12/1990" to "1990-12-25". Returns the
     * input unchanged when it does not parse.
     */
    public static String changeDateFormat(String birthdate) {
        // SimpleDateFormat is lenient by default, so out-of-range input such as "32/01/1990"
        // parses as 1 February 1990 instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date startDate = null;
        try {
            startDate = sdf.parse(birthdate);
        } catch (ParseException e) {
            e.printStackTrace();
            return birthdate;
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(startDate);
    }

    /**
     * The reverse of changeDateFormat, for example "1990-12-25" to "25/12/1990". Returns the
     * input unchanged when it does not parse.
     */
    public static String changeDateFormatToFrenchFormat(String birthdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        try {
            startDate = sdf.parse(birthdate);
        } catch (ParseException e) {
            e.printStackTrace();
            return birthdate;
        }

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(startDate);
    }

    /**
     * Unlike the two methods above, a string that cannot be parsed yields an empty string, not the
     * input; for example "1990-12-25" with formats yyyy-MM-dd and dd/MM/yyyy gives "25/12/1990".
     */
    public static String convertDate(String birthday, SimpleDateFormat fromDateFormat, SimpleDateFormat toDateFormat) {
        String dateConverted = "";
        try {
            Date date = fromDateFormat.parse(birthday);
            dateConverted = toDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateConverted;
    }
}
