/*
 * Passes image clicks from the page's JavaScript to a Kotlin callback.
 */
package imagina.imaginaconnect.ui.module.wiki.adapter

import android.webkit.JavascriptInterface

internal class WikiImageListenerJavascriptInterface(
    private val callback: () -> Unit
) {

    @JavascriptInterface
    fun onImageClick() {
        callback()
    }
}
