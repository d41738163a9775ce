package com.norvafen.edit.montage;

import android.app.Application;

import com.doris.media.picker.model.MediaPickerParameter;
import com.norvafen.edit.montage.common.UserManager;
import com.norvafen.edit.montage.util.FlagStore;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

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
        instance = this;
        // The server address is a setting: a run or test may point it elsewhere with -Dmontage.server.
        RxHttp.setServer(System.getProperty("montage.server", getString(R.string.server_url)));
        UserManager.getInstance().init();
        FlagStore.load();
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
        File dir = new File(getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
