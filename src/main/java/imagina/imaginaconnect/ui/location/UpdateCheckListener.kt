/*
 * Receives the result of an offline update check, stores it in manager.hasUpdate, then passes the
 * same flag to the supplied callback. The message argument is ignored, and an error leaves
 * hasUpdate unchanged.
 */
package imagina.imaginaconnect.ui.location

import imagina.imaginaconnect.controllers.offline.OfflineManager

/**
 * Listener fired when update is checked
 */
internal class UpdateCheckListener(private val manager: LocationFragmentV2.LocationOfflineManager,
                                   private val onUpdateListener: (Boolean) -> Unit) :
        OfflineManager.OnUpdateListener {

    override fun hasAvailableUpdate(availableUpdate: Boolean, message: String?) {
        manager.hasUpdate = availableUpdate
        onUpdateListener(availableUpdate)
    }

    override fun onUpdateError() {
        // do nothing
    }
}
