/*
 * Runs on the UI thread after a successful download. It refreshes the fragment, closes the
 * progress dialog, then shows DownloadSuccessDialog through the manager's execWithContext.
 */
package imagina.imaginaconnect.ui.location

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Action called on view thread when download goes successfully
 */
internal class DownloadSuccessAction(private val fragment: LocationFragmentV2,
                                     private val dialog: MaterialDialog,
                                     private val manager: LocationFragmentV2.LocationOfflineManager) : () -> Unit {
    override fun invoke() {
        fragment.refresh()
        dialog.dismiss()
        manager.execWithContext(DownloadSuccessDialog)
    }
}
