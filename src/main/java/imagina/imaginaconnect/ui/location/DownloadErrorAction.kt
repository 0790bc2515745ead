package imagina.imaginaconnect.ui.location

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Action called on view thread when download goes error
 */
internal class DownloadErrorAction(private val dialog: MaterialDialog,
                                   private val manager: LocationFragmentV2.LocationOfflineManager) : () -> Unit {
    override fun invoke() {
        // Closes the progress dialog before showing the error dialog through the manager's
        // context.
        dialog.dismiss()
        manager.execWithContext(DownloadErrorDialog)
    }
}
