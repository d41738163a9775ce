/*
 * Checks which address PrivacyActivity loads into its WebView for type 0. When the test server
 * answers, it loads the page under the server's URL; when the server is down, it loads the page
 * bundled in assets. openPolicy builds the screen, waits for the WebView shadow to record a load
 * and returns that URL.
 */
package com.norvafen.edit.montage.activity

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {
    private fun openPolicy(): String {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PrivacyActivity::class.java).putExtra("type", 0)
        val webView = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.webView)
        TestSupport.waitUntil(10) { shadowOf(webView).lastLoadedUrl != null }
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun loadsTheServersPolicyPage() {
        val server = TestSupport.startServer()
        try {
            assertEquals(server.url() + "m/privacy_xiaomi.html", openPolicy())
        } finally {
            server.stop()
        }
    }

    @Test
    fun fallsBackToTheBundledPageWhenTheServerIsDown() {
        // Starting the server and stopping it at once leaves nothing answering when the screen
        // asks.
        TestSupport.startServer().stop()
        assertEquals("file:///android_asset/privacy_policy.html", openPolicy())
    }
}
