/*
 * Base for editing screens that run a video editor job and react to its result on the UI thread.
 * processVideo and createProcessTask build an OnEditorListener. On success it dismisses the
 * progress dialog and media-scans the output, but only for final outputs, then calls the
 * OperationCallback. On failure it clears the loading and progress UI, deletes the output, shows a
 * toast and calls failure. loadFirstMedia and loadSecondMedia copy picked media from the launching
 * Intent into shared fields. showProgress and dismissProgress share one lazily built dialog.
 */
package com.norvafen.edit.montage.activity;

import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.utils.MediaUtils;
import com.norvafen.edit.montage.ad.AdActivity;
import com.norvafen.edit.montage.util.FileCleaner;

public abstract class BaseFunActivity extends AdActivity {
    protected MediaModel firstMedia;
    protected String firstPath, secondPath;
    protected ProgressDialog progressDialog;

    /**
     * failure defaults to doing nothing, so an implementer only has to supply success.
     */
    public interface OperationCallback {
        void success();

        default void failure() {
        }
    }

    /**
     * Treats the output as final, so success also closes the dialog and scans the file.
     */
    protected OnEditorListener processVideo(String localPath, OperationCallback callback) {
        return createProcessTask(localPath, true, callback);
    }

    /**
     * Editor callbacks are posted to the UI thread because the dialog and Toast must be touched
     * there. When isFinalOutput is false, success leaves the progress dialog showing.
     */
    protected OnEditorListener createProcessTask(String localPath, boolean isFinalOutput, OperationCallback callback) {
        return new OnEditorListener() {
            @Override
            public void onSuccess() {
                System.out.println("onSuccess: ");
                runOnUiThread(() -> notifySuccess(isFinalOutput, localPath, callback));
            }

            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }

            @Override
            public void onFailure() {
                System.out.println("onFailure: ");
                runOnUiThread(() -> showSaveFailure(localPath, callback));
            }
        };
    }

    /**
     * A non-final output skips the scan and keeps the dialog up for a following step. A null
     * callback is allowed.
     */
    private void notifySuccess(boolean isFinalOutput, String localPath, OperationCallback callback) {
        if (isFinalOutput) {
            dismissProgress();
            MediaUtils.scanFile(getApplicationContext(), localPath);
        }
        if (callback != null) {
            callback.success();
        }
    }

    /**
     * The partial output is removed through both MediaUtils and FileCleaner before the callback
     * hears of the failure.
     */
    private void showSaveFailure(String localPath, OperationCallback callback) {
        hideLoading();
        dismissProgress();
        MediaUtils.deleteFile(getApplicationContext(), localPath);
        MediaUtils.removeFromGallery(getApplicationContext(), localPath);
        FileCleaner.deleteFile(localPath);
        Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.failure();
        }
    }

    protected boolean loadFirstMedia() {
        Intent intent = getIntent();
        // The "MediaModel1" extra must be present, because its path is read without a check.
        MediaModel model = intent.getParcelableExtra("MediaModel1");
        String localPath = model.getPath();
        // A null or empty path returns false and leaves firstPath and firstMedia unchanged.
        if (TextUtils.isEmpty(localPath)) return false;
        firstPath = localPath;
        firstMedia = model;
        return true;
    }

    protected boolean loadSecondMedia() {
        // Only the path is kept for the second item; its model is not stored.
        MediaModel model = getIntent().getParcelableExtra("MediaModel2");
        String path = model.getPath();
        if (TextUtils.isEmpty(path)) return false;
        secondPath = path;
        return true;
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgress build a new dialog. A dialog that
            // exists but is not showing is kept.
            progressDialog = null;
        }
    }

    protected void showProgress() {
        // The dialog is built as not cancelable, so neither back nor an outside touch can close it
        // during processing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("处理中...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
