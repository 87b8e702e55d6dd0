package com.dalnonia.SMXL.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The id of this install, kept in its own private preferences file so it survives restarts.
 */
public class Installation {

    private static final String INSTALLATION_FILE_NAME = "Installation";
    private static final String INSTALLATION_ID = "installationId";

    /**
     * True while no id has been stored by createId.
     */
    public static boolean isFirstLaunch(Context context) {
        return id(context) == null;
    }

    /**
     * Stores the UUID's text as this install's id and returns it.
     */
    public static String createId(Context context, UUID uuid) {
        String id = uuid.toString();
        context.getSharedPreferences(INSTALLATION_FILE_NAME, Context.MODE_PRIVATE).edit().putString(INSTALLATION_ID, id).apply();
        return id;
    }

    /**
     * Returns null until createId has been called.
     */
    public static String id(Context context) {
        return context.getSharedPreferences(INSTALLATION_FILE_NAME, Context.MODE_PRIVATE).getString(INSTALLATION_ID, null);
    }
}
