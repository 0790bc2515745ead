/*
 * Keeps one location's content on the device: it downloads it, counts the stored items, deletes it
 * and asks whether the server has newer data. download fetches one JSON answer through
 * SynchronizationWebServices and passes its arrays to four sub-managers (locations, modules,
 * module contents, media). It then counts their progress events, through onProgress, against the
 * total the server announced. A scheduled watchdog cancels the download and deletes what was
 * stored when no item arrives within TIMEOUT. delete uses its own progress listener, which
 * compares a running count with a total computed before deleting.
 */
package imagina.imaginaconnect.controllers.offline

import android.content.Context
import android.location.Location
import android.util.Log
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.database.AppDatabase
import imagina.imaginaconnect.models.entities.location.LocationObject
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as the OnDownloadProgressListener of all four sub-managers during a download,
 * so one onProgress counts items from each of them.
 */
class OfflineManager private constructor(private val context: Context) : OnDownloadProgressListener {

    /**
     * Time in milliseconds of the last progress event, or of the watchdog start. It is written by
     * progress callbacks and read on the scheduler thread.
     */
    @Volatile
    private var lastItemDownloadedDate: Long = 0
    /**
     * Holds only the watchdog executor, and is null whenever no check is scheduled.
     */
    private var executors: ScheduledExecutorService? = null

    // Managers
    private val offlineMapManager: OfflineMapManager by lazy { OfflineMapManager.getInstance(context) }
    /**
     * Each sub-manager is built on first use from its DAO in AppDatabase. The module manager also
     * receives offlineMapManager.
     */
    internal val locationManager: LocationManager by lazy { LocationManager.getInstance(AppDatabase.getInstance(context).locationDao()) }
    internal val moduleManager: ModuleManager by lazy { ModuleManager.getInstance(AppDatabase.getInstance(context).moduleDao(), offlineMapManager) }
    internal val moduleContentManager: ModuleContentManager by lazy { ModuleContentManager.getInstance(AppDatabase.getInstance(context).moduleContentDao()) }
    internal val mediaManager: MediaManager by lazy { MediaManager.getInstance(AppDatabase.getInstance(context).mediaDao(), context) }

    private val isDevelopmentMode: Boolean by lazy {
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("developmentModeEnabled", false)
    }

    /**
     * Set by download and read by onProgress, so a later download replaces the listener of an
     * earlier one.
     */
    private var onDownloadListener: OnDownloadListener? = null

    @Volatile
    internal var currentDownloaded: Int = 0
    @Volatile
    private var currentError = 0
    /**
     * Sum of the counts in the server answer. It stays 0 when the answer has no count object.
     */
    @Volatile
    internal var totalDownload = 0
    @Volatile
    internal var currentDeleted = 0

    @Synchronized
    fun incrementDownload() {
        currentDownloaded++
    }

    /**
     * Called first in download, so both counters and all four sub-manager counters start from
     * zero.
     */
    @Synchronized
    fun resetDownload() {
        this.locationManager.resetDownload()
        this.moduleManager.resetDownload()
        this.moduleContentManager.resetDownload()
        this.mediaManager.resetDownload()
        currentDownloaded = 0
        totalDownload = 0
        // This relies on currentDownloaded having been set to 0 just above.
        this.currentError = currentDownloaded
    }

    /**
     * Called first in delete, before the background work starts counting delete events.
     */
    @Synchronized
    fun resetDelete() {
        this.locationManager.resetDelete()
        this.moduleManager.resetDelete()
        this.moduleContentManager.resetDelete()
        this.mediaManager.resetDelete()
        currentDeleted = 0
    }

    /**
     * Also true when both values are 0, as they are before the total is known.
     */
    @Synchronized
    fun isFullyDownloaded(): Boolean {
        return totalDownload == currentDownloaded
    }

    /**
     * The first check runs 10 seconds after start, and each later check runs 10 seconds after the
     * previous one ends. lastItemDownloadedDate is set to now, so the first timeout is measured
     * from the start.
     */
    internal fun startCheckingTask(locationId: Int, listener: OnDownloadListener?) {
        // Each call shuts down any earlier executor before replacing the stored one.
        stopScheduler()
        executors = Executors.newSingleThreadScheduledExecutor()
        lastItemDownloadedDate = System.currentTimeMillis()

        executors?.scheduleWithFixedDelay({
           performCheck(locationId, listener)
        }, 10, 10, TimeUnit.SECONDS)
    }

    /**
     * With TIMEOUT at 60000 ms and checks every 10 s, a download that stalls is cancelled between
     * 60 and 70 seconds after its last progress event.
     */
    private fun performCheck(locationId: Int, listener: OnDownloadListener?) {
        // Cancel the download when no item arrived within the timeout
        Log.w(
            "OfflineManager", "Performing check -> lastItem=$lastItemDownloadedDate, timeout=${TIMEOUT}, currentTime=${System.currentTimeMillis()}, res=${lastItemDownloadedDate+TIMEOUT < System.currentTimeMillis()}")
        if(lastItemDownloadedDate + TIMEOUT <= System.currentTimeMillis()) {
            Log.w("OfflineManager", "Out of delay!! The downloading task should abort!!")
            // cancelDownload detaches the listeners, deletes what was stored for the location and
            // stops this scheduler, so the check does not run again.
            cancelDownload(locationId)
            listener?.onDownloadError()
        }
    }

    /**
     * Does nothing when no executor is stored. shutdownNow also cancels the runs that are still
     * pending.
     */
    internal fun stopScheduler() {
        executors?.shutdownNow()
        executors = null
    }

    /**
     * The server call is asynchronous. Parsing and storing then run on a separate thread through
     * executeAsync, and the outcome reaches the listener through onProgress or onDownloadError.
     */
    fun download(locationId: Int, listener: OnDownloadListener? = null) {
        resetDownload()

        onDownloadListener = listener

        // When the context is not MainActivity, a newly constructed Location is sent instead of
        // the activity's one.
        val location: Location = if (context is MainActivity) context.location else Location("")

        SynchronizationWebServices.getOfflineData(context, locationId.toString(), location, object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
               executeAsync(Runnable {

                    try {
                        if (response.isSuccessful && response.body() != null) {
                            // The watchdog starts before parsing, so a stall while the answer is
                            // parsed or stored also times out.
                            startCheckingTask(locationId, listener)

                            val jsonResponse = JSONObject(response.body()!!.string())

                            if (jsonResponse.optInt("success") == 1) {
                                val result = jsonResponse.getJSONObject("result")
                                val count = result.optJSONObject("count")

                                if (count != null) {
                                    // optInt adds 0 for a missing key. For example, 1 location, 3
                                    // modules, 5 contents and 10 images give a total of 19.
                                    totalDownload += count.optInt("locations")
                                    totalDownload += count.optInt("modules")
                                    totalDownload += count.optInt("module_contents")
                                    totalDownload += count.optInt("images")
                                    totalDownload += count.optInt("pdf")
                                    totalDownload += count.optInt("audios")
                                    totalDownload += count.optInt("videos")
                                }

                                val dataObject = result.getJSONObject("data")

                                // Start listening to add event
                                moduleManager.addOnDownloadProgressListeners(this@OfflineManager)
                                // The listeners are attached before any addFromJson call, so no
                                // progress event is missed. They are detached on success, on error
                                // and on cancel.
                                moduleContentManager.addOnDownloadProgressListeners(this@OfflineManager)
                                mediaManager.addOnDownloadProgressListeners(this@OfflineManager)
                                locationManager.addOnDownloadProgressListeners(this@OfflineManager)

                                // Start downloading

                                try {
                                    Log.w("OfflineManager", "Starting download -> $currentDownloaded, $totalDownload, $currentDeleted")
                                    
                                    // Location
                                    locationManager.addFromJson(dataObject.getJSONArray("locations"))
                                    
                                    // Module
                                    moduleManager.addFromJson(dataObject.getJSONArray("modules"))
                                    
                                    // Module content
                                    moduleContentManager.addFromJson(dataObject.getJSONArray("module_contents"))
                                    
                                    // Media
                                    mediaManager.addFromJson(dataObject, locationId)
                                } catch (e: Exception) {
                                    // Any exception while storing ends the download: the listeners
                                    // are detached, the caller is told and the watchdog is
                                    // stopped.
                                    Log.e("OfflineManager", "An error occurred -> $e")
                                    removeDownloadListeners(this@OfflineManager)
                                    listener?.onDownloadError()
                                    stopScheduler()
                                }

                            } else {
                                // The server answered, but its success flag was not 1.
                                listener?.onDownloadError()
                                stopScheduler()
                            }

                        } else {
                            // No watchdog was started on this path, so only the listener is told.
                            listener?.onDownloadError()
                        }
                    } catch (e: Exception) {
                        listener?.onDownloadError()
                        stopScheduler()
                    }

                })
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.w("OfflineManager", "Get offline data -> onFailure !!")
                // Network-level failure, reached before any watchdog or listener registration.
                listener?.onDownloadError()
            }

        })
    }

    /**
     * Detaches the given listener from all four sub-managers.
     */
    internal fun removeDownloadListeners(listener: OnDownloadProgressListener) {
        moduleManager.removeOnDownloadProgressListeners(listener)
        moduleContentManager.removeOnDownloadProgressListeners(listener)
        mediaManager.removeOnDownloadProgressListeners(listener)
        locationManager.removeOnDownloadProgressListeners(listener)
    }

    /**
     * Returns without any callback when the location is not stored. It sends the stored last
     * update date to the server, and the listener gets has_update == 1 and the message, or null
     * when the message is JSON null.
     */
    fun update(locationId: Int, listener: OnUpdateListener? = null) {
        if (!locationManager.exist(locationId)) return

        SynchronizationWebServices.getOfflineHasUpdate(context, locationId.toString(), formatDate(locationManager.getLastUpdateDate(locationId)), object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                try {
                    if (response.isSuccessful && response.body() != null) {
                        val jsonResponse = JSONObject(response.body()!!.string())

                        // When the success flag is not 1, neither listener method is called.
                        if (jsonResponse.optInt("success") == 1) {
                            val result = jsonResponse.getJSONObject("result")
                            listener?.hasAvailableUpdate(result.optInt("has_update") == 1, if (!result.isNull("message")) result.getString("message") else null)
                        }
                    }
                } catch (e: Exception) {
                    listener?.onUpdateError()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener?.onUpdateError()
            }

        })
    }




    /**
     * Uses the pattern with the device's default locale and time zone.
     */
    private fun formatDate(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
    }

    /**
     * The total and the deletes run on a background thread. The listener's onDelete receives the
     * running count, and onDeleteEnd fires when the count reaches the total.
     */
    fun delete(locationId: Int, listener: OnDeleteListener? = null) {

        resetDelete()

        executeAsync(Runnable {
            // Computed before anything is deleted, so it reflects the rows that exist at the
            // start.
            val totalItemsByLocation = getTotalItemsByLocation(locationId)

            val deleteListener = object : OnDeleteProgressListener {
                override fun onProgress(itemsDeleted: Int) {
                    currentDeleted++

                    listener?.onDelete(currentDeleted, totalItemsByLocation)

                    Log.w("OfflineManager", "delete progress -> itemsDeleted=" + itemsDeleted + ", totalItem=" + totalItemsByLocation + ", currentDelete=" + currentDeleted)

                    if (currentDeleted == totalItemsByLocation) {
                        Log.w("OfflineManager", "delete progress -> OnDeleteFinish()")
                        // The listener detaches itself from all four managers once the count
                        // matches, so later events from them no longer reach it.
                        removeDeleteListener(this)
                        listener?.onDeleteEnd()
                    }
                }
            }

            // Registered before the deletes start, so every progress event is counted.
            locationManager.addOnDeleteProgressListeners(deleteListener)
            moduleManager.addOnDeleteProgressListeners(deleteListener)
            moduleContentManager.addOnDeleteProgressListeners(deleteListener)
            mediaManager.addOnDeleteProgressListeners(deleteListener)

            // The location row is deleted first, then the modules, contents and media linked to
            // it.
            locationManager.delete(locationId)
            moduleManager.deleteAllByLocation(locationId)
            moduleContentManager.deleteAllByLocation(locationId)
            mediaManager.deleteAllByLocation(locationId)

        })
    }

    /**
     * Detaches the given delete listener from all four sub-managers.
     */
    internal fun removeDeleteListener(listener: OnDeleteProgressListener) {
        locationManager.removeOnDeleteProgressListeners(listener)
        moduleManager.removeOnDeleteProgressListeners(listener)
        moduleContentManager.removeOnDeleteProgressListeners(listener)
        mediaManager.removeOnDeleteProgressListeners(listener)
    }

    fun isLocationOffline(locationId: Int): Boolean {
        return locationManager.exist(locationId)
    }




    fun getLocationOffline(locationId: Int): LocationObject? {
        return locationManager.get(locationId)
    }

    fun getAllLocationOffline(): List<LocationObject> {
        return locationManager.getAllLocation()
    }

    fun isModuleOffline(moduleId: Int): Boolean {
        return moduleManager.exist(moduleId)
    }

    /**
     * The stored row keeps only the raw JSON, so the module is parsed again from it, as an online
     * answer is.
     */
    fun getModuleOffline(moduleId: Int): Module? {
        return moduleManager.get(moduleId)?.let { stored -> Module(JSONObject(stored.data)).apply { data = stored.data } }
    }

    fun isModuleContentOffline(moduleContentId: Int): Boolean {
        return moduleContentManager.exist(moduleContentId)
    }

    fun getModuleContentOffline(moduleContentId: Int): ModuleContent? {
        return moduleContentManager.get(moduleContentId)
    }

    /**
     * Also used by the watchdog. The delete it starts runs in the background and has no listener.
     */
    fun cancelDownload(locationId: Int) {
        removeDownloadListeners(this)
        delete(locationId)
        stopScheduler()
    }

    private fun destroy() {

    }

    /**
     * The +1 counts the location row itself. For example, 3 modules, 5 contents and 10 media give
     * 19.
     */
    fun getTotalItemsByLocation(locationId: Int): Int {
        return this.moduleManager.getTotalByLocation(locationId) + 1 /*mainLocation*/ + this.moduleContentManager.getTotalByLocation(locationId) + this.mediaManager.getTotalByLocation(locationId)
    }

    fun isDownloading(): Boolean = false
    fun isUpdateAvailable(locationId: Int): Boolean = false

    /**
     * Each call counts one item, whatever value itemsDownloaded has, and refreshes the watchdog
     * timestamp. The download ends when the count reaches the total, or when the count plus
     * errorDownload does. For example, with a total of 19, 17 counted and errorDownload 2 give 19,
     * so the download finishes.
     */
    override fun onProgress(itemsDownloaded: Int, errorDownload: Int) {
        incrementDownload()
        onDownloadListener?.onDownloadProgress(currentDownloaded, totalDownload)

        lastItemDownloadedDate = System.currentTimeMillis()

        if(isFullyDownloaded() || (currentDownloaded + errorDownload) == totalDownload) {
            removeDownloadListeners(this)
            onDownloadListener?.onDownloadSuccessful()
            stopScheduler()
        }
    }

    /**
     * Callbacks of download. onDownloadError takes no argument, so the caller is not told which
     * error type occurred.
     */
    interface OnDownloadListener {
        companion object {

            // Error type
            const val NETWORK_ERROR: Int = 1
            const val CANCEL_ERROR: Int = 2
            const val PARSING_ERROR: Int = 3
            const val UNKNOWN_ERROR: Int = 4
        }

        fun onDownloadProgress(currentDownload: Int, totalDownload: Int)
        fun onDownloadSuccessful()
        fun onDownloadError()
    }

    interface OnUpdateListener {
        fun hasAvailableUpdate(availableUpdate: Boolean, message: String?)
        fun onUpdateError()
    }

    interface OnDeleteListener {
        fun onDelete(currentDelete: Int, totalDelete: Int)
        fun onDeleteEnd()
    }

    /**
     * The companion builds the singleton from the private constructor through SingletonHolder.
     * TIMEOUT is in milliseconds and is read by performCheck.
     */
    companion object : SingletonHolder<OfflineManager, Context>(::OfflineManager) {
        private const val TIMEOUT = 60000

        /**
         * Creates a new single-thread executor for each call. shutdown after execute lets the
         * runnable finish, and then the thread ends.
         */
        internal fun executeAsync(runnable: Runnable) {
            val executor = Executors.newSingleThreadExecutor()
            executor.execute(runnable)
            executor.shutdown()
        }
    }

}
