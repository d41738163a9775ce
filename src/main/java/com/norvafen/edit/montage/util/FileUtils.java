package com.norvafen.edit.montage.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Copies picked files and bundled assets to where the editor reads them. */
public class FileUtils {
    /**
     * Copies each file into dir under its own name, so that dir holds just these pictures: what an earlier
     * copy left goes first (the GIF exports kept in the same dir stay). A file that cannot be copied is skipped.
     */
    public static void copyFiles(List<String> paths, String dir) {
        for (File earlier : new File(dir).listFiles(file -> file.isFile() && !file.getName().endsWith(".gif"))) {
            earlier.delete();
        }
        for (String path : paths) {
            File file = new File(path);
            try {
                copy(new FileInputStream(file), new File(dir, file.getName()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Copies the asset into the external cache dir under its own name. */
    public static void copyAssetToCache(Context context, String name) {
        try {
            copy(context.getAssets().open(name), new File(context.getExternalCacheDir(), name));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream input, File target) throws IOException {
        try (InputStream in = input; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
