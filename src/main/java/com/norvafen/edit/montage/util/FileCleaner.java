/*
 * Makes names for output files, and creates or deletes files by path.
 */
package com.norvafen.edit.montage.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** Output file names and file clean-up. */
public class FileCleaner {
    public static String getRandomFileName() {
        // A random UUID has 32 hex digits once its dashes are dropped, and only the first 16 are
        // kept.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    public static String getFileName() {
        // Two names made within the same millisecond come out equal.
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    public static File createFile(String path) {
        File file = new File(path);
        // Parent folders are made first; createNewFile leaves an existing file as it is, and a
        // failure is only logged, so the returned File may not exist.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
