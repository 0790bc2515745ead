/*
 * Accepts an incoming URI only when its scheme and host match fixed values, then asks a web
 * service to resolve the full URL. The answer reaches the constructor callback later as a
 * DeepLinkResult. handle returns only whether the URI was accepted, not whether resolution
 * succeeded.
 */
package imagina.imaginaconnect.manager.deeplink

import android.content.Context
import android.net.Uri
import android.util.Log
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ui.common.webservice.createCallback

class DeepLinkHandler(private val callback: (DeepLinkResult) -> Unit) {

    fun handle(uri: Uri?, context: Context): Boolean {
        printUri(uri)
        val isAllowed = isAllowedUri(uri)
        if (isAllowed) {
            // uri is non-null here, since isAllowedUri returns false for null.
            getDeepLinkData(context, uri.toString())
        }
        return isAllowed
    }

    private fun printUri(uri: Uri?) {
        uri?.run {
            Log.w("DeepLinkHandler", "uri(scheme=$scheme, host=$host, pathSegments=${pathSegments.joinToString()}, parameters=$queryParameterNames), value=${getQueryParameter("arg1")}")
        }
    }

    private fun isAllowedUri(uri: Uri?) = uri?.run { scheme in ACCEPTED_URI_SCHEMES && host == ACCEPTED_URI_HOST } ?: false

    private fun getDeepLinkData(context: Context, url: String) {
        SynchronizationWebServices.getAppDeepLinkRedirect(
            context,
            url,
            createCallback(
                {
                    callback(
                        DeepLinkResult.Success(DeepLinkData.create(it))
                    )
                },
                {
                    // The failure path passes no message, so Failure.message is null.
                    callback(
                        DeepLinkResult.Failure(null)
                    )
                }
            )
        )
    }

    companion object {
        private val ACCEPTED_URI_SCHEMES = arrayOf("http", "https")
        private const val ACCEPTED_URI_HOST = "app.deeplink.example"
    }
}
