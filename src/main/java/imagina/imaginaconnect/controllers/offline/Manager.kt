/*
 * Holds the shared progress counters of the offline managers. A subclass resets the counts,
 * increments them while it works, then calls the matching dispatch method to send the current
 * totals to each registered listener.
 */
package imagina.imaginaconnect.controllers.offline

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of the offline managers: counts the items each one has downloaded, failed or deleted, and
 * reports the counts to the registered listeners.
 */
abstract class Manager {

    @Volatile
    var itemsDownloaded = 0
        private set

    @Volatile
    var errorDownloadedItems = 0
        private set

    @Volatile
    var itemsDeleted = 0
        private set

    /**
     * Copy-on-write lists let a listener add or remove listeners while a dispatch is in progress.
     */
    private val downloadProgressListeners = CopyOnWriteArrayList<OnDownloadProgressListener>()
    private val deleteProgressListeners = CopyOnWriteArrayList<OnDeleteProgressListener>()

    /**
     * Clears the download and error counts together. The delete count is left as it is.
     */
    @Synchronized
    fun resetDownload() {
        itemsDownloaded = 0
        errorDownloadedItems = 0
    }

    @Synchronized
    fun resetDelete() {
        itemsDeleted = 0
    }

    @Synchronized
    fun incrementDownloadBy(count: Int) {
        itemsDownloaded += count
    }

    @Synchronized
    fun incrementErrorDownload() {
        errorDownloadedItems++
    }

    @Synchronized
    fun incrementDeleteBy(count: Int) {
        itemsDeleted += count
    }

    fun addOnDownloadProgressListeners(listener: OnDownloadProgressListener) {
        // A listener that is already registered is not added again, so it is called once per
        // dispatch.
        if (!downloadProgressListeners.contains(listener)) downloadProgressListeners.add(listener)
    }

    fun removeOnDownloadProgressListeners(listener: OnDownloadProgressListener) {
        downloadProgressListeners.remove(listener)
    }

    fun addOnDeleteProgressListeners(listener: OnDeleteProgressListener) {
        if (!deleteProgressListeners.contains(listener)) deleteProgressListeners.add(listener)
    }

    fun removeOnDeleteProgressListeners(listener: OnDeleteProgressListener) {
        deleteProgressListeners.remove(listener)
    }

    fun callDownloadListeners() {
        // Passes the totals as they stand when each listener is called.
        downloadProgressListeners.forEach { it.onProgress(itemsDownloaded, errorDownloadedItems) }
    }

    fun dispatchDeleteListener() {
        deleteProgressListeners.forEach { it.onProgress(itemsDeleted) }
    }
}
