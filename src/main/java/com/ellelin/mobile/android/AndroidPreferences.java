/*
 * Implements the app's Preferences interface on top of the package-named shared preferences file.
 * Five profiling keys are the exception: they live only in an in-memory map, so they reset when
 * the process ends. Each put and get first checks whether the key is one of those, then uses the
 * map or the file. Removal clears both stores.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelin.mobile.platform.Preferences;
import com.ellelin.mobile.utils.ProfilingUtils;

import java.util.HashMap;
import java.util.Map;

public class AndroidPreferences implements Preferences, ProfilingUtils.ProfilingConstants {
    private final SharedPreferences preferences;

    /**
     * This map is plain and unsynchronized. Its values keep whatever type was last put under each
     * key.
     */
    private Map<String, Object> ramPrefs = new HashMap<String, Object>();
    private String[] ramPrefKeys = {"PROF_FPS", "PROF_DRAW", "PROF_MOTION", "PROF_UPD", "PROF_GC"};

    public AndroidPreferences(final Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public void putBooleanPreference(String key, boolean value) {
        // Profiling keys never reach the shared preferences file.
        if (isRamPref(key)) {
            putRamPref(key, value);
        } else {
            // commit writes to disk before returning, unlike the apply used in removePreference.
            preferences.edit().putBoolean(key, value).commit();
        }
    }

    @Override
    public void putStringPreference(String key, String value) {
        if (isRamPref(key)) {
            putRamPref(key, value);
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }

    private void putRamPref(String key, Object value) {
        ramPrefs.put(key, value);
    }

    @Override
    public void removePreference(String key) {
        // The key is removed from both stores, whichever kind it is.
        ramPrefs.remove(key);
        preferences.edit().remove(key).apply();
    }

    @Override
    public String getStringPreference(final String key, final String defaultValue) {
        if (isRamPref(key)) {
            return getRamPref(key, defaultValue);
        } else {
            return preferences.getString(key, defaultValue);
        }
    }

    @Override
    public boolean getBooleanPreference(final String key, final boolean defaultValue) {
        if (isRamPref(key)) {
            return getRamPref(key, defaultValue);
        } else {
            return preferences.getBoolean(key, defaultValue);
        }
    }

    /**
     * The cast is unchecked. For example, after a boolean is put under "PROF_FPS", reading it with
     * getStringPreference fails when the caller uses the value as a String.
     */
    private <T> T getRamPref(String key, T defaultValue) {
        if (ramPrefs.containsKey(key)) {
            return (T) ramPrefs.get(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * This is a linear scan of the five keys. A null key matches none of them, so it goes to the
     * shared preferences file.
     */
    private boolean isRamPref(String key) {
        for (int i = 0; i < ramPrefKeys.length; i++) {
            if (ramPrefKeys[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers of the returned object bypass the in-memory handling of the profiling keys.
     */
    @Deprecated
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
