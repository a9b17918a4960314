/*
 * Wraps the private spDriverInfo SharedPreferences file with typed put and get methods. Each put
 * goes through the single Editor made in the constructor and calls apply straight away. Each get
 * returns a fixed default when the key is missing (empty string, 0, false, 0.0f, or null for a
 * string set) unless the caller passes a default. getInstance caches one shared object, while the
 * public constructor makes extra objects that still read and write the same file.
 */
package com.welratec.btrackdriver.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

@SuppressLint("CommitPrefEdits")
public class SessionHelper {


    /**
     * The first caller's context decides which object is created; later calls return that same
     * object whatever context they pass.
     */
    private static SessionHelper instanceSessionHelper;
    private final SharedPreferences sp;
    private final SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public SessionHelper(Context context) {
        sp = context.getSharedPreferences("spDriverInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public static SessionHelper getInstance(Context context) {
        if (instanceSessionHelper == null) {
            instanceSessionHelper = new SessionHelper(context);
        }
        return instanceSessionHelper;
    }

    //Put Data
    public void putString(String key, String data) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get made right afterwards already sees the new value.
        editor.putString(key, data).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String value) {
        return sp.getString(key, value);
    }

    // Integer
    public void putInt(String key, int data) {
        editor.putInt(key, data).apply();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public int getInt(String key, int value) {
        return sp.getInt(key, value);
    }

    // Boolean
    public void putBoolean(String key, boolean data) {
        editor.putBoolean(key, data).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean value) {
        return sp.getBoolean(key, value);
    }

    // Long
    public void putLong(String key, long data) {
        editor.putLong(key, data).apply();
    }

    public long getLong(String key) {
        return sp.getLong(key, 0);
    }

    // Float
    public void putFloat(String key, float data) {
        editor.putFloat(key, data).apply();
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0.0f);
    }

    // String Set
    @SuppressLint("NewApi")
    public void putStringSet(String key, Set<String> data) {
        editor.putStringSet(key, data).apply();
    }

    public Set<String> getStringSet(String key) {
        // Returns null, not an empty set, when the key is missing, so callers must check for null;
        // the set that is returned should not be modified.
        return sp.getStringSet(key, null);
    }
}
