/*
 * A WebView with scripts on, a 6-pixel progress bar across its top, and a listener for finished
 * pages. The chrome client drives the bar and the view client calls the listener, so setting
 * either client from outside drops that behaviour.
 */
package com.norvafen.edit.montage.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/** A WebView with scripts on, a thin loading bar along its top and a page-finished listener. */
@SuppressLint("SetJavaScriptEnabled")
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var pageFinishedListener: (() -> Unit)? = null

    init {
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0))
        settings.javaScriptEnabled = true
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar hides at 100 and shows again as soon as a new load reports less.
                progressBar.visibility = if (newProgress < 100) VISIBLE else GONE
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Nothing happens when no listener has been set.
                pageFinishedListener?.invoke()
            }
        }
    }

    fun setOnPageFinishedListener(listener: () -> Unit) {
        pageFinishedListener = listener
    }
}
