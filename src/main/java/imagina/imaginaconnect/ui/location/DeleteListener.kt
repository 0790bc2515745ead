/*
 * Relays OfflineManager deletion callbacks onto the UI thread through the manager's runOnUiThread.
 * Progress updates the given dialog, and the end callback dismisses it and refreshes the fragment.
 */
package imagina.imaginaconnect.ui.location

import com.afollestad.materialdialogs.MaterialDialog

import imagina.imaginaconnect.controllers.offline.OfflineManager

/**
 * Listener fired when offline is deleted
 */
internal class DeleteListener(private val manager: LocationFragmentV2.LocationOfflineManager,
                              private val dialog: MaterialDialog,
                              private val fragment: LocationFragmentV2) : OfflineManager.OnDeleteListener {

    override fun onDelete(currentDelete: Int, totalDelete: Int) {
        // Each report gets its own DeleteProgressAction holding that pair of counts, so a queued
        // update keeps the values it was sent with.
        manager.runOnUiThread(DeleteProgressAction(dialog, currentDelete, totalDelete))
    }

    override fun onDeleteEnd() {
        manager.runOnUiThread(DeleteEndAction(dialog, fragment))
    }
}
