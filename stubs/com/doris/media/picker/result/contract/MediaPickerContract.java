/* Stand-in for the unserved media picker library: opens the picker and reads back the ticked files. */
package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.activity.PickerActivity;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;

import java.util.ArrayList;

public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {
    private int requestCode;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        requestCode = input.getRequestCode();
        return new Intent(context, PickerActivity.class).putExtra(PickerActivity.PARAMETER, input);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new MediaPickerResult(false, requestCode, new ArrayList<>());
        }
        ArrayList<MediaModel> data = intent.getParcelableArrayListExtra(PickerActivity.DATA);
        return new MediaPickerResult(true, intent.getIntExtra(PickerActivity.REQUEST_CODE, requestCode), data);
    }
}
