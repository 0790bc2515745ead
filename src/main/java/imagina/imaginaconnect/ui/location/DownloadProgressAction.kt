package imagina.imaginaconnect.ui.location

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Action called on view thread when download progress is called
 */
internal class DownloadProgressAction(private val dialog: MaterialDialog,
                                      private val currentDownload: Int,
                                      private val totalDownload: Int) : () -> Unit {
    override fun invoke() {
        // Multiply first so integer division keeps precision: 50 of 200 gives 25, not 0.
        dialog.setProgress(100 * currentDownload / totalDownload)
    }
}
