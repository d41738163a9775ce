/* Stand-in for the unserved media picker library: gallery (MediaStore) helpers and time text. */
package com.doris.media.picker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public final class MediaUtils {
    private MediaUtils() {
    }

    /** Tells the gallery about a new file. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Deletes the file and its gallery entry. */
    public static void deleteFile(Context context, String path) {
        new File(path).delete();
        removeFromGallery(context, path);
    }

    /** Removes the gallery entry of the path, where the gallery has one and lets the app remove it; the file stays. */
    public static void removeFromGallery(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (SecurityException | IllegalArgumentException noEntry) {
            // No gallery, or an entry that is not the app's: nothing to remove.
        }
    }

    /** A position in milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long ms) {
        long s = ms / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
