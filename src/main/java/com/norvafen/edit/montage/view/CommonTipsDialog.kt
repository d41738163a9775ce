/*
 * Shows a one-off message dialog that back and outside taps cannot close, so the user must pick
 * one of its two buttons. Each button dismisses the dialog first and then calls its listener
 * method, passing the dialog along.
 */
package com.norvafen.edit.montage.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.norvafen.edit.montage.R

/** A message with two buttons: the left one (关闭) and the right one (rightText, 重试 when empty). */
class CommonTipsDialog(context: Context) : Dialog(context) {
    interface TipListener {
        fun doLeftEvent(dialog: CommonTipsDialog)

        fun doRightEvent(dialog: CommonTipsDialog)
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, content: String, rightText: String, listener: TipListener) {
            val dialog = CommonTipsDialog(context)
            dialog.setContentView(R.layout.dialog_common_tips)
            dialog.setCancelable(false)
            dialog.findViewById<TextView>(R.id.tv_content).text = content
            dialog.findViewById<TextView>(R.id.tv_left).setOnClickListener {
                dialog.dismiss()
                listener.doLeftEvent(dialog)
            }
            dialog.findViewById<TextView>(R.id.tv_right).apply {
                // An empty rightText labels the button 重试; any other text is shown as given.
                text = rightText.ifEmpty { "重试" }
                setOnClickListener {
                    dialog.dismiss()
                    listener.doRightEvent(dialog)
                }
            }
            dialog.show()
        }
    }
}
