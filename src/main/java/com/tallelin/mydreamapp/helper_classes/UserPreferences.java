/*
 * Reads and writes string values in one private SharedPreferences file, under keys the caller
 * passes. A single lazily created instance is shared. The Context is passed on each call, so the
 * object itself keeps no Context.
 */
package com.tallelin.mydreamapp.helper_classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's values (keys in Constant), kept in SharedPreferences.
 */
public class UserPreferences {

    private static final String PREFERENCES = "user_preferences";
    private static UserPreferences userPreferences;

    public static UserPreferences getUserPreferences() {
        if (userPreferences == null) {
            userPreferences = new UserPreferences();
        }
        return userPreferences;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never set.
     */
    public String getString(Context context, String key) {
        // The file is looked up again on every call from the given Context.
        return preferences(context).getString(key, null);
    }

    public void setString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }
}
