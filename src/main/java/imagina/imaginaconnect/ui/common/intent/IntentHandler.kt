/*
 * Declares handlers for typed IntentData. handleIntent on a Fragment calls the provider and the
 * handler only when the fragment has a context; otherwise it does nothing.
 */
package imagina.imaginaconnect.ui.common.intent

import android.content.Context
import androidx.fragment.app.Fragment

interface IntentHandler<T : IntentData> {
    fun handle(context: Context, data: T)

    companion object {
        /** Extension exposition of intent handling */
        fun <T : IntentData> Fragment.handleIntent(
            handler: IntentHandler<T>,
            provider: IntentDataProvider<T>,
        ) {
            context?.apply {
                handler.handle(this, provider.provide())
            }
        }

    }
}
