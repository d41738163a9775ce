/*
 * Holds the system splash screen until a startup flag clears, then shows the privacy consent
 * dialog on each resume after that. Accepting the dialog records the policy grant and replaces
 * this activity with LauncherActivity, and so does the dialog reporting that it did not show.
 * Declining only finishes the activity.
 */
package com.norvafen.edit.montage.activity

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.umeng.commonsdk.UMConfigure
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.base.BaseActivity
import com.norvafen.edit.montage.view.PrivacyDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import java.util.concurrent.atomic.AtomicBoolean

class StartActivity : BaseActivity() {
    private lateinit var mCoroutineScope: CoroutineScope
    private lateinit var mSplashScreen: SplashScreen
    private var initialized = false
    /**
     * Read by the splash keep-on-screen condition; the splash stays while this is true.
     */
    private val keepSplash = AtomicBoolean(true)

    override fun installSplash() {
        super.installSplash()
        mSplashScreen = installSplashScreen()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun init() {
        val activity = this
        mSplashScreen.setKeepOnScreenCondition { shouldKeepSplash(activity) }
        mCoroutineScope = CoroutineScope(SupervisorJob().plus(Dispatchers.Main))

        // An Unconfined launch runs its body on the calling thread right away, and this body never
        // suspends, so both flags are set before init returns.
        mCoroutineScope.launch(Dispatchers.Unconfined) {
            activity.initialized = true
            activity.keepSplash.compareAndSet(true, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Skips the dialog until init's coroutine has set the flag.
        if (initialized) {
            showPrivacyDialog(null)
        }
    }

    private fun showPrivacyDialog(provider: SplashScreenViewProvider?) {
        val clickListener = PrivacyClickListener(provider, this)
        val dialogShown = PrivacyDialog.showPrivacy(this, clickListener)
        // A false from showPrivacy is treated like acceptance: the activity goes straight to the
        // launcher.
        if (!dialogShown) {
            provider?.remove()
            goToLauncher()
        }
    }

    private fun goToLauncher() {
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        this.startActivity<LauncherActivity>()
        this.finish()
        // Zero animation resources make the switch to LauncherActivity happen with no transition.
        this.overridePendingTransition(0, 0)
    }

    class PrivacyClickListener(
        private val provider: SplashScreenViewProvider?,
        private val activity: StartActivity
    ) : PrivacyDialog.OnClickBottomListener {
        override fun onPositiveClick() {
            provider?.remove()
            activity.goToLauncher()
        }

        override fun onNegtiveClick() {
            provider?.remove()
            activity.finish()
        }
    }

    companion object {
        private fun shouldKeepSplash(activity: StartActivity): Boolean = activity.keepSplash.get()
    }
}
