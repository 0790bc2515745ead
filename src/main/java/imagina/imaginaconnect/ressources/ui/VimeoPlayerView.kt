/*
 * Wraps a WebView that plays a video, either inside an HTML iframe page built here or by loading
 * the URL directly. Every constructor turns on JavaScript and installs a WebViewClient. loadVideo
 * turns off the hosting LocalizationActivity's useLocalizationResources before loading. When a
 * page finishes, the client turns it back on, but only if useLocalizedResources is true. The
 * autoplay flag is read when the iframe page is built, so it must be set before loadVideo to have
 * an effect.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

import imagina.imaginaconnect.ressources.localization.LocalizationActivity

class VimeoPlayerView: WebView {

    /**
     * Holds the last URL passed to loadVideo, including null. It can be set only through
     * loadVideo.
     */
    var videoUrl: String? = null
        private set
    /**
     * Becomes the autoplay=1 or autoplay=0 query parameter on the iframe source.
     */
    var autoplay = false
    var useLocalizedResources = true

    constructor(context: Context) : super(context) {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Runs after every page load, including loads not started by loadVideo. It does
                // nothing if the context is not a LocalizationActivity.
                if (this@VimeoPlayerView.context is LocalizationActivity && useLocalizedResources) {
                    (this@VimeoPlayerView.context as LocalizationActivity).useLocalizationResources = true
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (this@VimeoPlayerView.context is LocalizationActivity && useLocalizedResources) {
                    (this@VimeoPlayerView.context as LocalizationActivity).useLocalizationResources = true
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (this@VimeoPlayerView.context is LocalizationActivity && useLocalizedResources) {
                    (this@VimeoPlayerView.context as LocalizationActivity).useLocalizationResources = true
                }
            }
        }
    }

    fun setMediaPlaybackRequireGesture(require: Boolean) {
        settings.apply {
            // When false, the WebView may start media playback without a user tap.
            mediaPlaybackRequiresUserGesture = require
        }
    }

    /**
     * Loads the given video, either embedded in a Vimeo iframe or directly as a URL.
     *
     * @param url The video URL to load.
     * @param isVimeoPlayer Whether the URL is embedded in a Vimeo iframe or loaded directly.
     */
    @JvmOverloads
    fun loadVideo(url: String?, isVimeoPlayer: Boolean = true) {
        // Stays off until onPageFinished restores it.
        if (context is LocalizationActivity) {
            (context as LocalizationActivity).useLocalizationResources = false
        }

        this.videoUrl = url

        if (isVimeoPlayer) {
            // Uses the view's current pixel width. This is 0 if the view has not been laid out
            // yet. The CSS width of 100% still stretches the iframe.
            val html = getContent(url ?: "", width)

            // A null encoding lets the WebView use its default handling for the data string.
            loadData(html, "text/html", null)
        } else {
            // A null URL becomes an empty string in both branches.
            loadUrl(url ?: "")
        }

    }

    private fun getContent(url: String, width: Int): String {
        val realUrl = when {
            // Appends to an existing query string or starts a new one. For example, "v?t=1"
            // becomes "v?t=1&autoplay=0", and "v" becomes "v?autoplay=0" when autoplay is false.
            url.contains('?') -> "$url&autoplay=${if (autoplay) 1 else 0}"
            else -> "$url?autoplay=${if (autoplay) 1 else 0}"
        }

        return """
            <html>
                <head>
                    <script type="text/javascript">
                        function changeIframeSize(height, width){
                            var iframe = document.getElementById("iframe1");
                            iframe.height = height;
                            iframe.width = width;
                        }
                    </script>
                </head>
                <body style="margin: 0; padding: 0; background-color: black;"> 
                     <iframe
                        src="$realUrl"
                        id="iframe1"
                        width="$width"
                        marginwidth="0"
                        marginheight="0"
                        frameborder="0"
                        allow="autoplay"
                        style="margin: 0; padding: 0; width: 100%; height: 100%; background-color: black;">
                    </iframe>
                </body>
            </html>
        """.trimIndent()
    }

}
