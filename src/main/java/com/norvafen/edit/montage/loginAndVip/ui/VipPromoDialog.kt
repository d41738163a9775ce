/*
 * Builds a new plain dialog on each call around the given image; nothing is kept between calls.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.norvafen.edit.montage.R

/** The VIP promo: the server's image; tapping it upgrades, the close button dismisses. */
object VipPromoDialog {
    interface Listener {
        fun onUpgrade()
    }

    @JvmStatic
    fun show(context: Context, drawable: Drawable, listener: Listener) {
        val dialog = Dialog(context)
        // The title feature must be dropped before setContentView, since Android refuses window
        // features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_vip_promo)
        dialog.findViewById<ImageView>(R.id.iv_promo).apply {
            setImageDrawable(drawable)
            // The promo is dismissed before onUpgrade runs, so whatever the listener opens is not
            // covered by it.
            setOnClickListener {
                dialog.dismiss()
                listener.onUpgrade()
            }
        }
        dialog.findViewById<TextView>(R.id.tv_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
