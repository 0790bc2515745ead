/*
 * Forwards OfflineManager download callbacks onto the UI thread via the manager's runOnUiThread.
 * Success runs DownloadSuccessAction, failure runs DownloadErrorAction, and each progress report
 * runs DownloadProgressAction, all on the same progress dialog.
 */
package imagina.imaginaconnect.ui.location

import com.afollestad.materialdialogs.MaterialDialog

import imagina.imaginaconnect.controllers.offline.OfflineManager

/**
 * Listener fired when offline is downloaded
 */
internal class DownloadListener(private val manager: LocationFragmentV2.LocationOfflineManager,
                                private val fragment: LocationFragmentV2,
                                private val dialog: MaterialDialog) : OfflineManager.OnDownloadListener {

    override fun onDownloadSuccessful() {
        manager.runOnUiThread(DownloadSuccessAction(fragment, dialog, manager))
    }

    /**
     * Unlike the success path, the error path closes the dialog without refreshing the fragment.
     */
    override fun onDownloadError() {
        manager.runOnUiThread(DownloadErrorAction(dialog, manager))
    }

    override fun onDownloadProgress(currentDownload: Int, totalDownload: Int) {
        manager.runOnUiThread(DownloadProgressAction(dialog, currentDownload, totalDownload))
    }

}
