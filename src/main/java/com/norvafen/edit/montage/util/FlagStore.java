/*
 * Keeps the set of used functions in memory and mirrors it to the "free_use" preferences. load
 * must run before canUse can see uses from an earlier start; until then, every function reads as
 * usable.
 */
package com.norvafen.edit.montage.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvafen.edit.montage.App;

import java.util.HashSet;
import java.util.Set;

/** One free use per function: canUse is true until markUsed, kept across starts. */
public class FlagStore {
    private static final Set<String> used = new HashSet<>();

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("free_use", Context.MODE_PRIVATE);
    }

    public static void load() {
        used.clear();
        // The stored set is copied into the field rather than kept, so later additions never
        // change the set that SharedPreferences handed out.
        used.addAll(prefs().getStringSet("used", new HashSet<>()));
    }

    public static boolean canUse(String function) {
        return !used.contains(function);
    }

    public static void markUsed(String function) {
        used.add(function);
        // Each write stores a fresh copy, so the saved set is never the live one that later calls
        // change.
        prefs().edit().putStringSet("used", new HashSet<>(used)).apply();
    }
}
