/*
 * On any broadcast it receives, asks the location message manager whether to show its message,
 * ignoring the context and intent.
 */
package imagina.imaginaconnect.controllers.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HomeFragmentV2LocationMessageReceiver(
    private val manager: HomeFragmentV2.LocationMessageManager,
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        manager.shouldDisplayLocationMessage()
    }
}
