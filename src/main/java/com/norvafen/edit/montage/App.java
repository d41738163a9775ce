/*
 * Keeps the running Application in a static field once onCreate runs, loads the stored flags, and
 * hands out the server address and per-kind media folders under the app's external files
 * directory.
 */
package com.norvafen.edit.montage;

import android.app.Application;

import com.doris.media.picker.model.MediaPickerParameter;
import com.norvafen.edit.montage.util.FlagStore;

import java.io.File;

public class App extends Application {
    private static App instance;

    public static App getContext() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before FlagStore.load, so both static getters return this instance from here on;
        // before onCreate they return null.
        instance = this;
        FlagStore.load();
    }

    /** The server address, ending in "/": R.string.server_url, or -Dmontage.server for a run or a test. */
    public static String getServer() {
        String url = System.getProperty("montage.server", instance.getString(R.string.server_url));
        return url.endsWith("/") ? url : url + "/";
    }

    public MediaPickerParameter getPickerParameter() {
        return new MediaPickerParameter();
    }

    public String getVideoPath() {
        return dir("video");
    }

    public String getImagePath() {
        return dir("img");
    }

    public String getAudioPath() {
        return dir("audio");
    }

    public String getSavePath() {
        return dir("save");
    }

    private String dir(String name) {
        // mkdirs creates the folder on first use; later calls find it and change nothing.
        File dir = new File(getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
