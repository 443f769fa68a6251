/*
 * Exposes one JavaScript-callable method that forwards the page's answer.
 */
package dv.rollerschool.web

import android.webkit.JavascriptInterface

class JSInterface(private val listener: JSInterfaceListener) {

    @JavascriptInterface
    fun feedbackCompleted(answer: String) {
        listener.feedbackCompleted(answer)
    }
}
