/*
 * Callback that receives counts of downloaded items and failed downloads.
 */
package imagina.imaginaconnect.controllers.offline

interface OnDownloadProgressListener {
    fun onProgress(itemsDownloaded: Int, errorDownload: Int)
}
