/*
 * The dialog's texts travel in its arguments, so newInstance is the way to create it, and
 * onCreateDialog builds an AlertDialog from them. onPromptListener and hasNegativeButton are plain
 * fields, set before showing; a recreated fragment has them back at null and true.
 */
package com.norvafen.edit.montage.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** A titled message with a confirm button and, unless turned off, a cancel button; tells the listener which was tapped. */
class PromptDialog : DialogFragment() {

    interface OnPromptListener {
        fun onPrompt(confirm: Boolean)
    }

    var onPromptListener: OnPromptListener? = null

    private var hasNegativeButton = true

    fun setHasNegativeButton(has: Boolean) {
        hasNegativeButton = has
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment was not made by newInstance.
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("msg"))
            .setPositiveButton(args.getString("ok")) { _, _ -> onPromptListener?.onPrompt(true) }
        if (hasNegativeButton) {
            // Without the negative button, the listener can only ever hear true.
            builder.setNegativeButton(args.getString("cancel")) { _, _ -> onPromptListener?.onPrompt(false) }
        }
        return builder.create()
    }

    companion object {
        /**
         * The parameters come in the order title, ok, msg, cancel, with the message third.
         */
        fun newInstance(title: String, ok: String, msg: String, cancel: String) = PromptDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("ok", ok)
                putString("msg", msg)
                putString("cancel", cancel)
            }
        }
    }
}
