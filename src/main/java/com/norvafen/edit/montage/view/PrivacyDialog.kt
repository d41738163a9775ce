package com.norvafen.edit.montage.view

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.norvafen.edit.montage.activity.PrivacyActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.lang.ref.WeakReference

/** The consent dialog of the first start; agreeing is remembered, so later starts go straight on. */
object PrivacyDialog {
    private const val PREFS = "privacy"
    private var showing = WeakReference<QMUIDialog>(null)

    interface OnClickBottomListener {
        fun onPositiveClick()

        fun onNegtiveClick()
    }

    /** Returns false when the user agreed before: there is nothing to ask. */
    @JvmStatic
    fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean("agreed", false)) return false
        // Back from a policy page the dialog is still up: it is not offered twice. A new screen (after a
        // turn) offers its own.
        if (showing.get()?.let { it.isShowing && it.ownerActivity === activity } == true) return true
        val text = SpannableStringBuilder("欢迎使用！请您阅读并同意")
        link(text, "《用户协议》") { PrivacyActivity.start(activity, 1) }
        text.append("和")
        link(text, "《隐私政策》") { PrivacyActivity.start(activity, 0) }
        text.append("，我们将据此为您提供视频编辑服务。")
        val dialog = QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("用户协议和隐私政策")
            .setMessage(text)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .addAction("不同意") { dialog, _ ->
                dialog.dismiss()
                listener.onNegtiveClick()
            }
            .addAction("同意") { dialog, _ ->
                dialog.dismiss()
                prefs.edit().putBoolean("agreed", true).apply()
                listener.onPositiveClick()
            }
            .show()
        dialog.setOwnerActivity(activity)
        showing = WeakReference(dialog)
        return true
    }

    private fun link(text: SpannableStringBuilder, label: String, open: () -> Unit) {
        val start = text.length
        text.append(label)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = open()
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
