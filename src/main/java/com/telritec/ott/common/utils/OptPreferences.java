/*
 * Reads and writes string, boolean and int settings in one private preferences file, ott_pad,
 * through a single shared instance.
 */
package com.telritec.ott.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telritec.ott.common.app.AvitApplication;

/** The app's settings. */
public class OptPreferences {

    private static final OptPreferences INSTANCE = new OptPreferences();

    public static OptPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are fetched from the application object on each call rather than held, so
     * the application instance must already exist.
     */
    private SharedPreferences prefs() {
        return AvitApplication.getAppInstance().getSharedPreferences("ott_pad", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void setString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the value is saved.
        prefs().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }
}
