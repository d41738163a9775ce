/*
 * Wraps one private SharedPreferences file named by the caller; each getter returns defValue when
 * its key is missing.
 */
package com.norvafen.edit.montage.util;

import android.content.Context;
import android.content.SharedPreferences;

/** One named SharedPreferences file. */
public class SpUtils {
    private final SharedPreferences prefs;

    public SpUtils(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        // apply writes to disk in the background, but a get right after it already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
