package com.norvafen.edit.montage.util;

import java.util.Locale;

/** Time labels for the player. */
public class FormatUtils {
    /** Milliseconds as mm:ss. */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
