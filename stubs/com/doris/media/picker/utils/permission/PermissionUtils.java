/* Stand-in for the unserved media picker library: asks for permissions with a reason, then runs the listener. */
package com.doris.media.picker.utils.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.Arrays;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public interface OnPermissionListener {
        /** Called once every permission is granted. */
        void onGranted();
    }

    public static void requestPermissions(FragmentActivity activity, String reason, OnPermissionListener listener, String... permissions) {
        if (granted(activity, permissions)) {
            listener.onGranted();
            return;
        }
        new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage(reason)
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确定", (dialog, index) -> {
                    dialog.dismiss();
                    request(activity, listener, permissions);
                })
                .show();
    }

    /**
     * All-files access is a settings page from Android 11 on (its app-op, as
     * Environment.isExternalStorageManager() reads it), and write access before.
     */
    private static boolean granted(Context context, String... permissions) {
        for (String p : permissions) {
            boolean ok;
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                ok = Build.VERSION.SDK_INT >= 30
                        ? context.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(
                        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName())
                        == AppOpsManager.MODE_ALLOWED
                        : granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                ok = ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (!ok) return false;
        }
        return true;
    }

    private static void request(FragmentActivity activity, OnPermissionListener listener, String[] permissions) {
        Runnable done = () -> {
            if (granted(activity, permissions)) listener.onGranted();
        };
        if (Build.VERSION.SDK_INT >= 30 && Arrays.asList(permissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            launch(activity, new ActivityResultContracts.StartActivityForResult(), new Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), done);
            return;
        }
        String[] asked = permissions.clone();
        for (int i = 0; i < asked.length; i++) {
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(asked[i])) {
                asked[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        }
        launch(activity, new ActivityResultContracts.RequestMultiplePermissions(), asked, done);
    }

    /** Registered on demand (not in onCreate), so it is unregistered once it answers. */
    @SuppressWarnings("unchecked")
    private static <I, O> void launch(FragmentActivity activity, ActivityResultContract<I, O> contract, I input, Runnable done) {
        ActivityResultLauncher<I>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("picker_permission_" + System.nanoTime(),
                contract, result -> {
                    launcher[0].unregister();
                    done.run();
                });
        launcher[0].launch(input);
    }
}
