/*
 * Runs a LinkedIn OAuth authorization-code sign-in inside a WebView and returns the outcome to the
 * caller. onCreate loads an authorization URL that carries a fresh random state. The WebView
 * client watches for navigations to the redirect URI and passes them to handleResult. handleResult
 * checks the state, extracts the code and finishes with a result bundle stored under "result".
 * Callers read the code back with getAuthorizationCodeFromIntent.
 */
package imagina.imaginaconnect.controllers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import imagina.imaginaconnect.R
import java.util.UUID

class LinkedInLoginActivity : AppCompatActivity() {

    companion object {
        private const val AUTHORIZATION_URL = "https://www.linkedin.com/oauth/v2/authorization"

        private const val REDIRECT_URI_STRING = "https://app.sample-vendor.example/linkedin"

        private const val SCOPE = "r_liteprofile r_emailaddress"

        private val REDIRECT_URI: Uri
            get() = Uri.parse(REDIRECT_URI_STRING)

        /**
         * Returns null when the result bundle holds an error key instead of a code, or when the
         * intent has no result bundle.
         */
        fun getAuthorizationCodeFromIntent(intent: Intent): String? {
            return intent.getBundleExtra("result")?.getString("authorization_code")
        }
    }

    private lateinit var webView: WebView

    /**
     * Set by buildAuthorizationUri to a UUID string and compared with the state returned on the
     * redirect.
     */
    private var generatedState = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_linked_in_login)

        webView = findViewById(R.id.activity_linked_in_login_webview)
        setupWebView()
        launchAuthorization()
    }

    private fun setupWebView() {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                var shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, request)
                // Only redirect-URI navigations whose path contains linkedin are intercepted.
                // Returning true stops the WebView from loading them, while all other pages load
                // as usual.
                if (request.url.scheme == REDIRECT_URI.scheme &&
                    request.url.host == REDIRECT_URI.host &&
                    request.url.path?.contains("linkedin") == true
                ) {
                    handleResult(request.url)
                    shouldOverrideUrlLoading = true
                }
                return shouldOverrideUrlLoading
            }
        }
    }

    private fun launchAuthorization() {
        webView.loadUrl(buildAuthorizationUri().toString())
    }

    private fun buildAuthorizationUri(): Uri {
        // A new state is generated on every build, so only the redirect for the latest request
        // passes the check.
        generatedState = generateRandomState()
        return Uri.parse(AUTHORIZATION_URL).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", "YOUR_LINKEDIN_CLIENT_ID")
            .appendQueryParameter("redirect_uri", REDIRECT_URI.toString())
            .appendQueryParameter("scope", SCOPE)
            .appendQueryParameter("state", generatedState)
            .build()
    }

    private fun generateRandomState(): String {
        return UUID.randomUUID().toString()
    }

    private fun handleResult(uri: Uri) {
        val state = extractState(uri)
        // A missing state parameter gives null, which never equals the UUID string, so it is
        // reported as invalid_state.
        if (state != generatedState) {
            setResult(RESULT_OK, Intent().putExtra("result", bundleOf("error" to "invalid_state")))
            finish()
            return
        }
        val authorizationCode = extractAuthorizationCode(uri)
        // Reached when the redirect carries a matching state but no code parameter.
        if (authorizationCode == null) {
            setResult(
                RESULT_OK,
                Intent().putExtra("result", bundleOf("error" to "invalid_authorization_code"))
            )
            finish()
            return
        }

        setResult(
            RESULT_OK,
            Intent().putExtra("result", bundleOf("authorization_code" to authorizationCode))
        )
        finish()
    }

    private fun extractAuthorizationCode(uri: Uri): String? {
        return uri.getQueryParameter("code")
    }

    private fun extractState(uri: Uri): String? {
        return uri.getQueryParameter("state")
    }

}
