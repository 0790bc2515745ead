/*
 * Plays a video in a WebView by wrapping its URL in a one-iframe HTML page, with a title label and
 * a MotionLayout that can collapse and expand the player. `create` stores the URL and the title in
 * the arguments, and `onCreate` reads them. `onViewCreated` finds the views, installs the two web
 * clients and then calls `loadVideo`. The chrome client moves the player's fullscreen view into
 * `videoContainer` and asks the parent `StreamingFragment` to enter or leave fullscreen, and
 * `fullscreen()` applies that change by hiding or restoring the system bars and locking the
 * orientation. The lifecycle hooks turn off the host `LocalizationActivity`'s
 * `useLocalizationResources` while attached or resumed and turn it back on when paused, detached
 * or destroyed.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_streaming

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.localization.LocalizationActivity
import kotlin.math.round

/**
 * Subclass of Fragment.
 * Use the [VimeoFragment.create] factory method to
 * create an instance of this fragment.
 */
class VimeoFragment : StreamingFragment.ChildStreamingFragment(), StreamingFragment.OnFullscreenChangedListener {

    companion object {
        private const val URL_KEY = "vimeo_url"
        private const val TITLE_KEY = "title"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param url Url of the video to load.
         * @param title Title of the video.
         * @return A new instance of fragment VimeoFragment.
         */
        fun create(url: String?, title: String?): VimeoFragment {
            return VimeoFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putString(TITLE_KEY, title)
                }
            }
        }
    }

    /**
     * Only onPageFinished sets this, and nothing here resets it to false, so a later loadVideo
     * call still reports true from the earlier page.
     */
    var isFullyLoaded = false
        private set

    private var url: String? = null
    private var title: String? = null
    private lateinit var motionLayout: MotionLayout
    private lateinit var webView: WebView
    private lateinit var tvTitle: TextView
    private lateinit var videoContainer: FrameLayout

    /**
     * Attach and resume both switch the flag off, so it is off again whenever the fragment comes
     * back to the foreground.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? LocalizationActivity)?.useLocalizationResources = false
    }

    override fun onResume() {
        super.onResume()
        (context as? LocalizationActivity)?.useLocalizationResources = false
    }

    /**
     * Pause, detach and destroy each switch the flag back on, so it is restored as soon as the
     * fragment leaves the foreground.
     */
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
        arguments?.let {
            // The containsKey checks keep the null defaults when a key is absent.
            if (it.containsKey(URL_KEY))
                url = it.getString(URL_KEY, null)
            if (it.containsKey(TITLE_KEY))
                title = it.getString(TITLE_KEY, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_vimeo_v2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        motionLayout = view.findViewById(R.id.fragment_vimeo_motion_layout)
        webView = view.findViewById(R.id.fragment_vimeo_web_view)
        tvTitle = view.findViewById(R.id.fragment_vimeo_live_title)
        videoContainer = view.findViewById(R.id.fragment_vimeo_fullscreen_container)

        webView.webChromeClient = object: WebChromeClient() {
            private var callback: CustomViewCallback? = null
            // Kept so onHideCustomView removes exactly the view that onShowCustomView added.
            private var customView: View? = null

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback)
                this.callback = callback
                customView = view
                // The player's view goes into the container before the parent is asked to switch
                // to fullscreen.
                videoContainer.addView(view)
                (parentFragment as? StreamingFragment)?.enterFullscreen()
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                videoContainer.removeView(customView)
                (parentFragment as? StreamingFragment)?.leaveFullscreen()
                // Cleared so that a later hide does not try to remove a view that is already gone.
                customView = null
            }

        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The qualified this is needed because the code runs inside the anonymous
                // WebViewClient; the callback fires on every finished page load.
                this@VimeoFragment.isFullyLoaded = true
            }
        }

        // Enabled before loadVideo runs, so the page's scripts can run from the very first load.
        webView.settings.javaScriptEnabled = true

        // Load the video
        loadVideo(url, title)
    }

    /**
     * Public so the video can be swapped in place; it needs onViewCreated to have run first,
     * because webView and tvTitle are lateinit.
     */
    fun loadVideo(url: String?, title: String?) {
        val metrics: DisplayMetrics = resources.displayMetrics
        val width: Int = metrics.widthPixels
        // Converts pixels to dp, for example 1080 px at density 2.75 gives 392.7, which rounds to
        // 393.
        val widthDp = round(width / metrics.density).toInt()
        // A null URL becomes an empty string, which leaves the iframe src empty.
        webView.loadData(getContent(url ?: "", widthDp), "text/html", null)
        tvTitle.text = title
    }

    /**
     * htmlEncode escapes quotes, ampersands and angle brackets so the URL stays inside the src
     * attribute; the inline 100% width and height style takes precedence over the dp width
     * attribute.
     */
    private fun getContent(url: String, width: Int): String {
        return """
            <html>
                <body style="margin: 0; padding: 0; background-color: black;">
                     <iframe
                        src="${TextUtils.htmlEncode(url)}"
                        id="iframe1"
                        width="$width"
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
    }

    /**
     * collapse runs the MotionLayout to its end state, and expand returns it to its start state.
     */
    override fun collapse() {
        motionLayout.transitionToEnd()
    }

    override fun expand() {
        motionLayout.transitionToStart()
    }

    /**
     * API 30 (R) and lower set the deprecated systemUiVisibility flags, while API 31 and higher
     * use setDecorFitsSystemWindows instead.
     */
    override fun fullscreen(fullscreen: Boolean) {
        // Change orientation
        if (fullscreen) {
            activity?.let {
                @Suppress("DEPRECATION")
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                    it.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                else
                    it.window.setDecorFitsSystemWindows(false)
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        else {
            activity?.let {
                @Suppress("DEPRECATION")
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                    // SYSTEM_UI_FLAG_VISIBLE is zero, so this one assignment clears all four flags
                    // set on entering fullscreen.
                    it.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                else
                    it.window.setDecorFitsSystemWindows(true)
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}
