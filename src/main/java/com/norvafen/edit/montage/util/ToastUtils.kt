package com.norvafen.edit.montage.util

import android.widget.Toast
import com.norvafen.edit.montage.App

/** Short toasts for pages that are dialogs and cannot show a tip over a view. */
object ToastUtils {
    @JvmStatic
    fun showError(msg: String) = show(msg)

    @JvmStatic
    fun showWarning(msg: String) = show(msg)

    @JvmStatic
    fun showSuccess(msg: String) = show(msg)

    private fun show(msg: String) = Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show()
}
