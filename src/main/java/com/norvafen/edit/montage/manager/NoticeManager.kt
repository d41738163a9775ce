package com.norvafen.edit.montage.manager

import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.norvafen.edit.montage.App

/**
 * The app's notification switch: requestNotice opens the system page where the user turns it on or
 * off, and checkState reports the new state (1 on, 0 off) once it differs from the one at the request.
 */
class NoticeManager private constructor() {
    private var lastState = -1

    fun requestNotice() {
        lastState = state()
        App.getContext().startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, App.getContext().packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun checkState(onChanged: (Int) -> Unit) {
        val now = state()
        if (lastState >= 0 && now != lastState) {
            lastState = now
            onChanged(now)
        }
    }

    private fun state(): Int = if (NotificationManagerCompat.from(App.getContext()).areNotificationsEnabled()) 1 else 0

    companion object {
        private val instance = NoticeManager()

        @JvmStatic
        fun getInstance(): NoticeManager = instance
    }
}
