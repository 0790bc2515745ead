package imagina.imaginaconnect.ressources.utils.beacon

import android.bluetooth.BluetoothAdapter
import android.util.Log
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.debug.BeaconDebugger
import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconDetectable
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Region

/**
 * Receives ranging results and keeps the latest sorted list per region. It also keeps a window of
 * the last countBeaconsSaved near beacons, which getNearBeacon uses to smooth changes.
 */
class BeaconTools @JvmOverloads constructor(
        var beaconDetection: Boolean = false,
        var countBeaconsSaved: Int = 0,
        var countBeaconsMinimum: Int = 0,
        var listBeacons: List<ImaginaBeacon> = emptyList()) : MainActivity.LocationDelegate {

    companion object {

        private const val TAG = "NewBeaconTools"

        @JvmStatic
        fun <T : BeaconDetectable> getElementsByBeacon(beaconDetectableList: List<T>, beacon: ImaginaBeacon?): List<T> {
            val list = ArrayList<T>()

            if (beacon != null) {
                for (el in beaconDetectableList) {
                    for (b in el.imaginaBeacons) {
                        if (b.major == beacon.major && b.minor == beacon.minor) {
                            list.add(el)
                        }
                    }
                }
            }

            return list
        }
    }

    private var previousBeacon: Beacon? = null
    private var bluetoothEnabled = false
    private var firstLoadBeacon = true
    private val listBeaconsDetected = HashMap<String, Collection<Beacon>>()
    private val listBeaconsSaved = ArrayList<Beacon>()                                  // Liste des beacons enregistré chaque X temps
    private var countNotBeaconDetected = 0
    private var isWaitingToReturnBeacon = false

    /**
     * When the window is full, the oldest entry is evicted. With countBeaconsSaved = 5, the sixth
     * add removes the first.
     */
    override fun didRangeBeacon(beacons: MutableCollection<Beacon>, region: Region) {

        Log.w(TAG, "didRangeBeacon -> beaconDetection=$beaconDetection, isWaitingToReturnBeacon=$isWaitingToReturnBeacon, beacons={${BeaconDebugger.formatBeacons(beacons)}}, region={${BeaconDebugger.formatRegion(region)}}")
        // Ranging results that arrive while getNearBeacon is running are dropped rather than
        // queued.
        if (beaconDetection && !isWaitingToReturnBeacon) {
            // Sort beacons by distance
            val beaconsSorted = ArrayList(beacons)
            // Ascending distance, so the first listBeacons match in a region is the nearest there.
            // An empty result still replaces that region's entry.
            beaconsSorted.sortWith(Comparator { lhs, rhs -> lhs.distance.compareTo(rhs.distance) })

            // Add beacons detected to unique list
            listBeaconsDetected[region.uniqueId] = beaconsSorted

            // If it's first time and Beacon(s) detected
            if (firstLoadBeacon && !beacons.isEmpty()) {
                firstLoadBeacon = false
            }

            // If Beacon detected and it's near
            if (beacons.isNotEmpty() && hasNearBeaconDetected()) {
                // If listBeaconsSaved full
                if (listBeaconsSaved.size == countBeaconsSaved) {
                    // Remove first beacon in listBeaconsSaved
                    listBeaconsSaved.removeAt(0)
                }
                // Add current beacon to listBeaconsSaved
                getNearBeaconDetected()?.let { listBeaconsSaved.add(it) }
            }
        }
    }

    /**
     * The only writer of bluetoothEnabled. getNearBeacon reads the value from the last call.
     */
    fun getBluetoothState() {
        bluetoothEnabled = BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
    }

    /**
     * Allows to know if a near beacon has been detected or not
     * @return if near beacon is detected
     */
    fun hasNearBeaconDetected(): Boolean =
            // Loop using listBeaconsDetected map
            listBeaconsDetected.any { (_, value) ->
                value.any { beacon ->
                    listBeacons.any { b -> b.major == beacon.id2.toInt() && b.minor == beacon.id3.toInt() }
                }
            }

    /**
     * Return the nearest beacon detected
     * @return the beacon, or null if none is known
     */
    fun getNearBeaconDetected(): Beacon? =
            listBeaconsDetected
                .firstNotNullOfOrNull { (_, beacons) ->
                    beacons.find { beacon ->
                        listBeacons.any { imaginaBeacon -> imaginaBeacon.major == beacon.id2.toInt() && imaginaBeacon.minor == beacon.id3.toInt()
                        }
                    }
                }

    /**
     * Return the nearest beacon detected once it has been saved often enough, otherwise the previously returned one
     * @return beacon
     */
    fun getNearBeacon(): Beacon? {
        isWaitingToReturnBeacon = true

        val hasNearBeaconDetected = hasNearBeaconDetected()

        if (hasNearBeaconDetected) {
            countNotBeaconDetected = 0

            // Get the beacon detected
            val beacon = getNearBeaconDetected()
            // Check how many time this beacon has been detected in listBeaconsSaved
            var countBeaconsDetected = 0
            // Counts how often the current nearest beacon appears in the window, matching on id2
            // and id3 values.
            for (beaconOnList in listBeaconsSaved) {
                if (beacon?.id2 != null && beaconOnList.id2.toInt() == beacon.id2?.toInt()) {
                    if (beacon.id3 != null && beaconOnList.id3.toInt() == beacon.id3?.toInt()) {
                        countBeaconsDetected++
                    }
                }
            }

            // With countBeaconsMinimum = 3 and only 2 occurrences, a different beacon does not
            // replace previousBeacon.
            val isFindEnoughTime = countBeaconsDetected >= countBeaconsMinimum
            // The first detected beacon is adopted immediately, with no minimum count.
            if (previousBeacon == null) {
                previousBeacon = beacon
            } else if (beacon?.id2?.toInt() == previousBeacon?.id2?.toInt() && beacon?.id3?.toInt() == previousBeacon?.id3?.toInt()) {
                isWaitingToReturnBeacon = false
                return previousBeacon
            } else if (isFindEnoughTime) {
                previousBeacon = beacon
            }

        } else if (bluetoothEnabled) {
            // previousBeacon is kept through misses. The counter resets to zero after
            // countBeaconsSaved * 3 consecutive misses, for example 15 when countBeaconsSaved is
            // 5.
            countNotBeaconDetected += 1
            if (countNotBeaconDetected >= countBeaconsSaved * 3) {
                countNotBeaconDetected = 0 // Initialize count
            }
        } else {
            // Bluetooth off, as of the last getBluetoothState call, forgets the remembered beacon.
            previousBeacon = null
        }

        // Cleared on every return path so that didRangeBeacon resumes.
        isWaitingToReturnBeacon = false

        return previousBeacon
    }

    /**
     * Return an ImaginaBeacon from AltBeacon beacon
     * @param beacon the detected beacon
     * @return the matching ImaginaBeacon, or null
     */
    fun getImaginaBeacon(beacon: Beacon?): ImaginaBeacon? {
        // A null beacon gives null. The first listBeacons entry with matching major and minor
        // wins.
        beacon?.let { b ->
            for (imaginaBeacon in listBeacons) {
                if (imaginaBeacon.major == b.id2.toInt() && imaginaBeacon.minor == b.id3.toInt()) {
                    return imaginaBeacon
                }
            }
        }
        return null
    }
}
