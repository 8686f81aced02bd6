package com.talviren.akt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file, "com.talviren.akt". Keys in use: com.talviren.akt.SHARE_FIRST_OPEN
 * (a String, "0" once the guide was shown) and com.talviren.akt.SHARE_LANGUAGE (an int, 0-9).
 */
public class PreferenceStore {

    private static PreferenceStore instance = null;
    private static Context instanceContext = null;

    private SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.talviren.akt", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null || instanceContext != context.getApplicationContext()) {
            instance = new PreferenceStore(context);
            instanceContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Null when the key was never written.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * -1 when the key was never written.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    /**
     * An Integer (or int) is stored as an int, anything else as its String form, so read it back
     * with getInt or getString accordingly.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
