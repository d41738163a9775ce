/*
 * Looks up crop_view by id on every read of the property.
 */
package kotlinx.android.synthetic.main.activity_editv

import android.app.Activity
import com.edmodo.cropper.CropImageView
import com.norvafen.edit.montage.R

val Activity.crop_view: CropImageView get() = findViewById(R.id.crop_view)
