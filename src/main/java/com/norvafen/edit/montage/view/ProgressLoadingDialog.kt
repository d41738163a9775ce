package com.norvafen.edit.montage.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.norvafen.edit.montage.R

/** A spinner with a message, for pages that are dialogs themselves. */
class ProgressLoadingDialog(context: Context, msg: String, cancelable: Boolean) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_progress_loading)
        findViewById<TextView>(R.id.tv_msg).text = msg
        setCancelable(cancelable)
    }
}
