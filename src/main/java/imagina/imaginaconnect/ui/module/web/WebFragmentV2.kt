package imagina.imaginaconnect.ui.module.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Outline
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.web.Web
import imagina.imaginaconnect.ressources.contentJSONObject
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.module.ChildModuleFragment

class WebFragmentV2 : ChildModuleFragment(R.layout.fragment_web) {

    companion object {
        private const val TEAMS_SCHEME = "msteams://"
        private const val ZOOM_SCHEME = "zoomus://"
        private const val INTENT_SCHEME = "intent://"
        private const val GOOGLE_FORM_PART = "forms.gle"
        private const val PDF_MIME_TYPE = "application/pdf"
        /**
         * Request codes passed to startActivityForResult by the chrome client and matched again in
         * onActivityResult.
         */
        private const val REQUEST_SELECT_FILE = 100
        private const val FILECHOOSER_RESULTCODE = 1
    }

    private lateinit var webView: WebView
    private lateinit var ivBackward: ImageView
    private lateinit var ivForward: ImageView
    private var web: Web? = null
    /**
     * At most one pending callback is kept. onShowFileChooser answers an older one with null
     * before replacing it, and onActivityResult clears it after delivering, so these paths
     * complete each callback at most once.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    private var mUploadMessage: ValueCallback<Uri>? = null

    /**
     * Every result, including a cancel, removes this fragment, so returning from an outside viewer
     * or browser closes the module instead of showing an empty WebView.
     */
    private val activityLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        removeFragment()
    }

    /**
     * On Lollipop and later, parseResult turns the result into a Uri array, or null when
     * cancelled. The older branch passes a single Uri, or null when the result is not OK or
     * carries no data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != REQUEST_SELECT_FILE || uploadMessage == null) return
            uploadMessage?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            uploadMessage = null
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return
            val result = if (resultCode != Activity.RESULT_OK || data == null) null else data.data
            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
        } else Toast.makeText(activity?.applicationContext, "Failed to Upload Image", Toast.LENGTH_LONG).show()
    }

    override fun initializeChildView(view: View) {
        webView = view.findViewById(R.id.fragment_web_webview)
        ivBackward = view.findViewById(R.id.fragment_web_backward)
        ivForward = view.findViewById(R.id.fragment_web_forward)

        ivBackward.applyCardBackground(cornerRadius = getDimension(R.dimen.action_icon_size))
        ivForward.applyCardBackground(cornerRadius = getDimension(R.dimen.action_icon_size))

        // The outline rectangle extends cornerRadius below the bottom edge, so only the top
        // corners show as rounded. For example, a 400x600 view with radius 16 gets the rect
        // 0,0,400,616.
        webView.clipToOutline = true
        webView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val cornerRadius = getDimension(R.dimen.card_corner_radius)
                outline.setRoundRect(0, 0, view.width, view.height + cornerRadius.toInt(), cornerRadius)
            }
        }
        // The arrows do nothing when there is no history in that direction. Their visibility is
        // refreshed in onPageFinished.
        ivBackward.setOnClickListener {
            if (webView.canGoBack()) webView.goBack()
        }
        ivForward.setOnClickListener {
            if (webView.canGoForward()) webView.goForward()
        }

        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        // Third-party cookies are accepted for this WebView only. Cookies are flushed after every
        // finished page so they persist.
        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }

        webView.webViewClient = object : WebViewClient() {

            // Set by the first onPageStarted. Nothing in this client resets it.
            private var onPageStartedCalled = false
            // Counts consecutive PDF reloads. It is reset to 0 when a page finishes without a
            // reload.
            private var numberOfRetry = 0

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                onPageStartedCalled = true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // A PDF that never triggered onPageStarted is reloaded, up to 10 attempts
                if (!onPageStartedCalled && url.endsWith(".pdf") && numberOfRetry < 10) {
                    // The loadUrl below resolves to the fragment's private loadUrl, which
                    // lowercases the scheme before reloading.
                    numberOfRetry++
                    loadUrl(url)
                } else {
                    numberOfRetry = 0
                    ivBackward.setVisibility(view.canGoBack())
                    ivForward.setVisibility(view.canGoForward())
                }
                CookieManager.getInstance().flush()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val urlString = request.url.toString()
                val result = urlString.startsWith(ZOOM_SCHEME) ||
                        urlString.startsWith(TEAMS_SCHEME) ||
                        urlString.startsWith(INTENT_SCHEME)

                // Google Forms intent links are opened through their browser fallback URL
                if (urlString.startsWith(INTENT_SCHEME) && urlString.contains(GOOGLE_FORM_PART)) try {
                    // The fallback is read from the browser_fallback_url extra of the parsed
                    // intent URI. It is loaded only if its scheme is http or https, and any other
                    // value is ignored.
                    val parsedIntent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                    val fallbackUrl: String? = parsedIntent?.getStringExtra("browser_fallback_url")
                    val fallbackScheme = fallbackUrl?.let { Uri.parse(it).scheme?.lowercase() }
                    if (fallbackUrl != null && (fallbackScheme == "https" || fallbackScheme == "http")) view.loadUrl(fallbackUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The plain VIEW intent of the raw URL is used for the two app schemes and for
                // forms.gle intent links.
                if (result) context?.let {
                    var intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                    // Google Forms links were loaded above through their fallback.
                    if (urlString.startsWith(INTENT_SCHEME) && !urlString.contains(GOOGLE_FORM_PART)) try {
                        // The parsed intent replaces the VIEW intent. BROWSABLE is added and the
                        // component and selector are cleared, so only activities whose own filters
                        // accept browsable intents can receive it.
                        intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Launching only when something resolves avoids ActivityNotFoundException.
                    // Plain startActivity is used here, so unlike activityLauncher the fragment
                    // stays open afterwards.
                    if (intent.resolveActivity(it.packageManager) != null) startActivity(intent)
                }

                return result
            }
        }

        webView.setDownloadListener { downloadUrl, _, _, mimetype, _ ->
            val intent: Intent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Intent(Intent.ACTION_QUICK_VIEW)
                else Intent(Intent.ACTION_VIEW)

            // For PDFs, getDownloadUriForPdf checks the module's own formatted URL, not the
            // download URL. The download URL stays unchanged when no module is loaded or the
            // module URL is not a Drive view link.
            val adjustedUrl: String = if (mimetype == PDF_MIME_TYPE) web?.let { getDownloadUriForPdf(UrlSchemeFormatter.formatUrlScheme(it.url), downloadUrl) } ?: downloadUrl
            else downloadUrl

            intent.data = Uri.parse(adjustedUrl)
            context?.let {
                // When the launched viewer returns, activityLauncher removes the fragment.
                if (intent.resolveActivity(it.packageManager) != null) activityLauncher.launch(intent)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(mWebView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                val intent = fileChooserParams.createIntent()
                try {
                    // The result arrives in onActivityResult under REQUEST_SELECT_FILE. If no
                    // activity exists, the callback is dropped and false tells the WebView that no
                    // chooser was shown.
                    startActivityForResult(intent, REQUEST_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    uploadMessage = null
                    Toast.makeText(activity!!.applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                    return false
                }
                return true
            }

            // Keeps a single-Uri callback and opens an image-only picker. Its result is handled
            // only by the pre-Lollipop branch of onActivityResult, under FILECHOOSER_RESULTCODE.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
            }
        }
    }

    private fun getDownloadUriForPdf(url: String, overloadedUrl: String): String {
        var result = overloadedUrl

        var driveId: String? = null
        if (url.contains("drive.google.com")) {
            val startString = "https://drive.google.com/file/d/"
            val endString = "/view"
            if (url.startsWith(startString) && url.endsWith(endString))
                driveId = url.substring(startString.length, url.length - endString.length)
            if (driveId != null) result = "https://drive.google.com/u/0/uc?id=$driveId&export=download"
        }

        return result
    }

    /**
     * When Web.create yields null, nothing is loaded and the header and loader stay as they are.
     */
    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        web = Web.create(module.contentJSONObject)
        // The module URL is used here without scheme formatting. An external launch removes the
        // fragment when it returns.
        web?.let { loadedWeb ->
            if (loadedWeb.openInBrowser || loadedWeb.url.endsWith(".pdf")) activityLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(loadedWeb.url)))
            else webView.loadUrl(loadedWeb.url)
            // Runs for both branches, so the header is collapsed and the loader dismissed even
            // when the page opens outside.
            collapseHeader()
            disableHeaderDragGesture()
            dismissLoader()
        }
    }

    /**
     * Used by the PDF reload in onPageFinished.
     */
    private fun loadUrl(url: String) {
        webView.loadUrl(UrlSchemeFormatter.formatUrlScheme(url))
    }

    private interface UrlSchemeFormatter {

        fun formatUrlScheme(url: String): String

        companion object : UrlSchemeFormatter {

            // Lowercases the scheme part of the URL, leaving the rest untouched
            override fun formatUrlScheme(url: String): String {
                val scheme = extractScheme(url) ?: return url

                val startIndex = scheme.length
                val endIndex = url.length
                if (startIndex !in 0..endIndex) return url
                return "${scheme.lowercase()}${url.substring(startIndex, endIndex)}"
            }

            /**
             * Returns the index of the first colon, which is also the scheme's length, or -1 when
             * there is none.
             */
            private fun getUrlSchemeLength(url: String): Int = url.indexOf(':')

            private fun extractScheme(url: String): String? {
                val endIndex: Int = getUrlSchemeLength(url)
                if (endIndex < 0 || endIndex > url.length) return null
                return url.substring(0, endIndex)
            }
        }
    }
}
