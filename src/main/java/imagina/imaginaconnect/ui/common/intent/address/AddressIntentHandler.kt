/*
 * Opens navigation to an AddressIntentData destination through a chain of fallbacks: Waze, then
 * the Google Maps app, then any app handling a geo URI, and finally the constructor's onFailure.
 * Each step builds a URI from the address, or from latitude and longitude when the address is null
 * or empty. A step starts the activity only if something resolves its intent, and otherwise moves
 * to the next step.
 */
package imagina.imaginaconnect.ui.common.intent.address

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.intent.IntentHandler
import java.net.URLEncoder

/**
 * @param onFailure action not handled by the system
 */
class AddressIntentHandler(private val onFailure: () -> Unit) :
    IntentHandler<AddressIntentData> {
    companion object {
        private const val WAZE_QUERY_URL = "waze://?q=%s&navigate=yes"
        private const val WAZE_LATITUDE_LONGITUDE_URL = "waze://?ll=%s&navigate=yes"

        /**
         * Default failure action for a Fragment: it shows a short unsupported-action toast when
         * the fragment has a context, and otherwise does nothing.
         */
        val Fragment.DEFAULT_ON_FAILURE
            get() = {
                context?.apply {
                    Toast.makeText(this, R.string.unsupported_action, Toast.LENGTH_SHORT).show()
                }
                Unit
            }
    }

    override fun handle(context: Context, data: AddressIntentData) {
        tryLaunchWaze(context, data) {
            tryLaunchMaps(context, data) {
                launchMapPicker(context, data, onFailure)
            }
        }
    }

    private fun tryLaunchWaze(
        context: Context,
        addressIntent: AddressIntentData,
        onFailure: () -> Unit,
    ) {
        try {
            // With no address, the ll= template is used. The coordinates pass through the same
            // encoding, so 48.8,2.3 becomes 48.8%2C2.3.
            formatAndParseAddress(
                if (addressIntent.address.isNullOrEmpty()) WAZE_LATITUDE_LONGITUDE_URL else WAZE_QUERY_URL,
                addressIntent
            )
                .let { Intent(Intent.ACTION_VIEW, it) }
                .let { startActivityOrDispatchFailure(context, it, onFailure) }
        } catch (e: Exception) {
            // Activity not found (don't have waze installed)
            onFailure()
        }
    }

    private fun tryLaunchMaps(
        context: Context,
        addressIntent: AddressIntentData,
        onFailure: () -> Unit,
    ) {
        formatAndParseAddress("google.navigation:q=%s", addressIntent)
            .let { Intent(Intent.ACTION_VIEW, it) }
            .apply {
                // setPackage limits resolution to the Google Maps app, so when that app is absent,
                // isResolvable fails and the map picker runs.
                setPackage("com.google.android.apps.maps")
                startActivityOrDispatchFailure(context, this, onFailure)
            }
    }

    private fun launchMapPicker(
        context: Context,
        addressIntent: AddressIntentData,
        onFailure: () -> Unit,
    ) {
        try {
            formatAndParseAddress("geo:0,0?q=%s", addressIntent)
                .let { Intent(Intent.ACTION_VIEW, it) }
                .let { startActivityOrDispatchFailure(context, it, onFailure) }
        } catch (e: Exception) {
            // Activity not found (no map application installed)
            onFailure()
        }
    }

    /**
     * URLEncoder applies form encoding, so spaces become +; for example, "1 Main St" is inserted
     * at %s as 1+Main+St.
     */
    private fun formatAndParseAddress(baseUri: String, addressIntent: AddressIntentData) =
        String.format(
            baseUri,
            (addressIntent.address?.takeUnless(String::isEmpty)
                ?: "${addressIntent.latitude},${addressIntent.longitude}")
                .let { URLEncoder.encode(it, "UTF-8") }
        ).let(Uri::parse)

    private fun startActivityOrDispatchFailure(
        context: Context,
        intent: Intent,
        onFailure: () -> Unit,
    ) {
        if (intent.isResolvable(context)) {
            context.startActivity(intent)
        } else {
            onFailure()
        }
    }

    /**
     * A null result from resolveActivity means no installed activity handles the intent, which
     * sends control to the step's onFailure.
     */
    private fun Intent.isResolvable(context: Context?) = context != null && resolveActivity(context.packageManager) != null
}
