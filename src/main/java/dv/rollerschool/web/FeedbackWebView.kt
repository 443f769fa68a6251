/*
 * Loads a remote feedback page in a WebView, adding the analytics device id and the system locale
 * as query parameters, and passes the page's completion answer to a delegate. initWebView has to
 * be called before anything shows. It sets up settings, link handling and the "handler" JavaScript
 * bridge, then loads the page. A JavaScript call to handler.feedbackCompleted goes through
 * JSInterface to this view and then to the delegate. Links to any other origin are handed to
 * external apps.
 */
package dv.rollerschool.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import dv.rollerschool.service.Analytics
import dv.rollerschool.service.TrickService
import dv.rollerschool.service.locator.ServiceLocator

/**
 * Besides being the page address, its scheme, host and port decide which links stay inside the
 * view.
 */
private const val HTML_PATH = "https://app-host.example/feedback"

class FeedbackWebView(context: Context) : WebView(context), JSInterfaceListener {

    var delegate: FeedbackWebViewDelegate? = null

    private val jsInterface: JSInterface by lazy {
        JSInterface(this)
    }

    private val webViewClient = object : WebViewClient() {

        // Handle clicks on links.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url
            val base = Uri.parse(HTML_PATH)
            // Returning false lets the WebView load same-origin links itself. A link that differs
            // only in path or query stays here.
            if (url.scheme == base.scheme && url.host == base.host && url.port == base.port) {
                return false
            }
            try {
                // NEW_TASK is needed when the view's context is not an activity. If no app can
                // handle the link, the tap is dropped without a message.
                view.context.startActivity(
                    Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: ActivityNotFoundException) {
            }
            return true
        }
    }

    fun initWebView() {
        // Turns on remote debugging only for debuggable builds. The setting is static and applies
        // to every WebView in the process.
        setWebContentsDebuggingEnabled(
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        this.isHorizontalScrollBarEnabled = false
        this.isVerticalScrollBarEnabled = false
        val webSettings = this.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        setWebViewClient(webViewClient)
        addJavascriptInterface(jsInterface, "handler")
        val analytics = Analytics.instance
        val lang = TrickService.sharedInstance().getSystemLocale(ServiceLocator.context)
        val url = "$HTML_PATH?identifier=${analytics.deviceId}&lang=$lang"
        loadUrl(url)
    }

    /**
     * Bridge methods run on a WebView background thread, so the delegate is called on that thread
     * and not on the main thread.
     */
    override fun feedbackCompleted(answer: String) {
        delegate?.feedbackCompleted(answer)
    }
}
