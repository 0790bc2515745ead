/*
 * Plays a video in a WebView by loading generated HTML that embeds the given URL in a full-width
 * iframe, with a title label beside it. create stores the url and title as arguments, onCreate
 * reads them back, and onViewCreated binds the views and configures the WebView before calling
 * loadVideo, which needs those views. When the page requests fullscreen, the player's custom view
 * is moved into a separate container and the parent StreamingFragment is told to enter or leave
 * fullscreen. The lifecycle callbacks turn the host LocalizationActivity's localization resources
 * off while the fragment is attached or resumed, and back on when it is paused, detached or
 * destroyed.
 */
package imagina.imaginaconnect.ui.module.streaming

import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.FragmentActivity
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.localization.LocalizationActivity
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.clip

class VimeoFragment : StreamingFragment.ChildStreamingFragment(), StreamingFragment.OnFullscreenChangedListener {

    // region variables
    private lateinit var motionLayout: MotionLayout
    private lateinit var webView: WebView
    private lateinit var tvTitle: TextView
    private lateinit var videoContainer: FrameLayout

    private var url: String? = null
    private var title: String? = null

    /**
     * Becomes true after the first onPageFinished and is never reset in this class, so it stays
     * true across later calls to loadVideo.
     */
    var isFullyLoaded = false
        private set
    // endregion

    // region overrides
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? LocalizationActivity)?.useLocalizationResources = false
    }

    override fun onResume() {
        super.onResume()
        (context as? LocalizationActivity)?.useLocalizationResources = false
    }

    override fun onPause() {
        super.onPause()
        (context as? LocalizationActivity)?.useLocalizationResources = true
    }

    override fun onDetach() {
        super.onDetach()
        (context as? LocalizationActivity)?.useLocalizationResources = true
    }

    override fun onDestroy() {
        super.onDestroy()
        (context as? LocalizationActivity)?.useLocalizationResources = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing key leaves url or title null; a null url makes loadVideo build the iframe with
        // an empty src.
        arguments?.let { arguments ->
            if (arguments.containsKey(URL_KEY)) { url = arguments.getString(URL_KEY, null) }
            if (arguments.containsKey(TITLE_KEY)) { title = arguments.getString(TITLE_KEY, null) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_vimeo_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        motionLayout = view.findViewById(R.id.fragment_vimeo_motion_layout)
        webView = view.findViewById(R.id.fragment_vimeo_web_view)
        tvTitle = view.findViewById(R.id.fragment_vimeo_live_title)
        videoContainer = view.findViewById(R.id.fragment_vimeo_fullscreen_container)

        // Rounds the WebView's corners to the card corner radius.
        webView.clip(getDimension(R.dimen.card_corner_radius))

        // When the page asks for fullscreen, this client places the player's view in
        // videoContainer instead of over the WebView. On hide, it removes that same stored view
        // and clears the reference.
        webView.webChromeClient = object: WebChromeClient() {

            // region variables
            private var callback: CustomViewCallback? = null
            private var customView: View? = null
            // endregion

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback)
                this.callback = callback
                this.customView = view

                videoContainer.addView(view)

                (parentFragment as? StreamingFragment)?.enterFullscreen()
            }

            override fun onHideCustomView() {
                super.onHideCustomView()

                videoContainer.removeView(customView)

                (parentFragment as? StreamingFragment)?.leaveFullscreen()

                customView = null
            }
        }

        webView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                isFullyLoaded = true
            }
        }

        // Set before the first load below, so scripts in the loaded page can run.
        webView.settings.javaScriptEnabled = true


        loadVideo(url, title)
    }
    // endregion


    /**
     * Load the video content
     */
    fun loadVideo(url: String?, title: String?) {
        val displayMetrics = resources.displayMetrics

        // Screen width in dp is the pixel width divided by density, rounded to the nearest
        // integer; for example, 1080 px at density 2.625 gives 411.43, which becomes 411.
        val dpWidth = Math.rint((displayMetrics.widthPixels / displayMetrics.density).toDouble()).toFloat().toInt()

        // getContent passes the url through htmlEncode before inserting it into the src attribute;
        // the page is loaded as text/html with a null encoding.
        webView.loadData(getContent(url ?: "", dpWidth), "text/html", null)

        // A null title clears the label text.
        tvTitle.text = title
    }

    /**
     * Create a formatted vimeo page
     */
    private fun getContent(url: String, width: Int) = """
            <html>
                <body style="margin: 0; padding: 0; background-color: black;">
                     <iframe
                        src="${TextUtils.htmlEncode(url)}"
                        id="iframe1"
                        width="${width}"
                        marginwidth="0"
                        marginheight="0"
                        frameborder="0"
                        allow="fullscreen"
                        allowfullscreen
                        webkitallowfullscreen
                        mozallowfullscreen
                        style="margin: 0; padding: 0; width: 100%; height: 100%;">
                    </iframe>
                </body>
            </html>
        """.trimIndent()


    // region movement
    override fun collapse() {
        // Collapsing moves the MotionLayout to its end state, and expanding returns it to its
        // start state.
        motionLayout.transitionToEnd()
    }

    override fun expand() {
        motionLayout.transitionToStart()
    }

    override fun fullscreen(fullscreen: Boolean) {
        // Up to API 30, legacy flags set immersive, fullscreen and hide-navigation; newer versions
        // call setDecorFitsSystemWindows(false) instead. Either way, orientation is forced to
        // landscape.
        if (fullscreen) {
            activity?.let { activity: FragmentActivity ->
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    activity.window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                } else {
                    activity.window.setDecorFitsSystemWindows(false)
                }

                activity.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
            }
        } else {
            // Leaving fullscreen restores visible system UI or window fitting, and always forces
            // portrait, whatever the orientation was before.
            activity?.let { activity: FragmentActivity ->
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                } else {
                    activity.window.setDecorFitsSystemWindows(true)
                }

                activity.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
    // endregion

    companion object {
        private const val URL_KEY = "vimeo_url"
        private const val TITLE_KEY = "title"

        /**
         * Both keys are always written, even when the values are null, so onCreate finds them and
         * reads null back.
         */
        fun create(url: String?, title: String?): VimeoFragment {
            val streamingFragment = VimeoFragment()
            val bundle = Bundle()
            bundle.putString(URL_KEY, url)
            bundle.putString(TITLE_KEY, title)
            streamingFragment.arguments = bundle
            return streamingFragment
        }
    }
}
