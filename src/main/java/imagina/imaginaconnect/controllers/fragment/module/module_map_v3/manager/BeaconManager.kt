/*
 * Gathers the beacons of every map point and builds a BeaconTools from the map configuration. It
 * then polls that BeaconTools once a second for the nearest known beacon and passes each newly
 * detected one to the listener, with a flag saying whether course mode is on. initialize must run
 * first: it starts polling, and start only installs the location delegate and restarts polling
 * once BeaconTools exists. stop ends polling and clears the delegate, and the course calls use the
 * regions that initialize stored in Config.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.module.map.MapEntity
import imagina.imaginaconnect.ressources.Config
import imagina.imaginaconnect.ressources.utils.beacon.BeaconTools

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class BeaconManager {

  private lateinit var beaconTools: BeaconTools
  private val beacons: MutableList<ImaginaBeacon> = mutableListOf()
  /**
   * Polling runs on this single background thread, so the listener is called there, not on the UI
   * thread. stop() ends it and start() makes a new one.
   */
  private var scheduler: ScheduledExecutorService? = null

  var onBeaconDetectedListener: OnBeaconDetectedListener? = null

  enum class BeaconDetectionMode { NO_DETECTION, NORMAL, COURSE }

  private var detectionMode = BeaconDetectionMode.NO_DETECTION
  private var lastDetectedBeacon: ImaginaBeacon? = null

  fun initialize(mapEntity: MapEntity) {
    Config.listRegions = ArrayList(mapEntity.configurations.regions)
    // Concatenates every point's beacon list into one; with no points reduceOrNull yields null and
    // nothing is added.
    beacons.addAll(mapEntity.points.map { it.beacons }.reduceOrNull { acc, beacons -> acc + beacons } ?: emptyList())
    beaconTools = BeaconTools(
      mapEntity.configurations.beaconDetection,
      mapEntity.configurations.countBeaconsSaved,
      mapEntity.configurations.countBeaconsMinimum,
      beacons
    )
    startPolling()
    // Polling starts whatever the mode; the mode only sets the isCourse flag, which is true just
    // when detection is on, some point has beacons and the configuration has a course.
    detectionMode = if (mapEntity.configurations.beaconDetection) {
      if (mapEntity.points.any { it.beacons.isNotEmpty() }) {
        if (mapEntity.configurations.hasCourse) BeaconDetectionMode.COURSE else BeaconDetectionMode.NORMAL
      } else {
        BeaconDetectionMode.NO_DETECTION
      }
    } else {
      BeaconDetectionMode.NO_DETECTION
    }
  }

  private fun startPolling() {
    // Keeps a second executor from being created while one is still running.
    if (scheduler != null) return
    // Polls the nearest beacon every second and notifies the listener only when it changes
    scheduler = Executors.newSingleThreadScheduledExecutor()
    scheduler?.scheduleWithFixedDelay(
      {
        beaconTools.getBluetoothState()
        val detectedBeacon = beaconTools.getImaginaBeacon(beaconTools.getNearBeacon())
        // A null result sends nothing but still clears lastDetectedBeacon, so beacon A, then
        // nothing, then A again notifies twice.
        if (detectedBeacon != null && detectedBeacon != lastDetectedBeacon) {
          onBeaconDetectedListener?.onBeaconDetected(detectedBeacon, detectionMode == BeaconDetectionMode.COURSE)
        }
        lastDetectedBeacon = detectedBeacon
      },
      0,
      1000,
      TimeUnit.MILLISECONDS
    )
  }

  fun start(activity: MainActivity) {
    // Beacons start even without initialize; only the location delegate and the polling are skipped.
    if (::beaconTools.isInitialized) {
      activity.setLocationDelegate(beaconTools)
      startPolling()
    }
    activity.startBeacons()
  }

  fun stop(activity: MainActivity) {
    scheduler?.shutdownNow()
    // Clearing the field lets a later startPolling create a new executor, since it returns early
    // while one exists.
    scheduler = null
    activity.stopBeacons()
    activity.setLocationDelegate(null)
  }

  fun startCourse(activity: MainActivity, moduleId: Int) {
    activity.startBeacons()
    activity.startCourse(Config.listRegions, moduleId)
  }

  fun stopCourse(activity: MainActivity) {
    activity.stopBeacons()
    activity.stopCourse(Config.listRegions)
  }

  interface OnBeaconDetectedListener {
    fun onBeaconDetected(beacon: ImaginaBeacon, isCourse: Boolean)
  }

}
