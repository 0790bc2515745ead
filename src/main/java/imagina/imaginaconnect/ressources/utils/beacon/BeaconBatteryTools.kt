/*
 * Runs a time-limited Bluetooth LE scan that reads battery levels from devices named Kontakt and
 * reports each one through SynchronizationWebServices. startLeScan checks the adapter, whether
 * Bluetooth is on, location permission and the isScanning flag. It then starts the scanner and
 * schedules internalStopScan on a single-thread executor. The inner LeScanCallback parses each new
 * device's scan record and remembers handled addresses. Once enough devices are recorded it ends
 * the scan early through stopLeScan. isScanning is shared by startLeScan, the scheduled stop task
 * and that early stop.
 */
package imagina.imaginaconnect.ressources.utils.beacon

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import imagina.imaginaconnect.isLocationPermissionEnabled
import imagina.imaginaconnect.debug.BeaconDebugger
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class BeaconBatteryTools(private val context: Context) {
    /**
     * Volatile because the scheduled stop runs on the executor's thread and reads and clears this
     * flag, which startLeScan sets.
     */
    @Volatile
    private var isScanning = false
    /**
     * Set only when the device limit ends the scan early; readable from outside but never reset
     * here.
     */
    var forceStopScanning = false
        private set
    private val bluetoothAdapter: BluetoothAdapter? by lazy { BluetoothAdapter.getDefaultAdapter() }
    /**
     * Lazy, so beaconDebugger, declared below, is already initialized when startLeScan first
     * builds the callback.
     */
    private val scanCallback: LeScanCallback by lazy { LeScanCallback(context, beaconDebugger) }
    private val scanRunnable = Runnable { internalStopScan() }
    private val beaconDebugger = BeaconDebugger.getInstance(context)
    private val executors = Executors.newSingleThreadScheduledExecutor()

    fun startLeScan() {
        // Every check must pass; a second call while a scan runs does nothing, so only one stop
        // task is pending per scan.
        if (isBleAvailable() && isBluetoothEnabled() && isLocationPermissionEnabled(context) && !isScanning) {
            isScanning = true
            Log.w(TAG, "Start scanning for Beacons...")
            beaconDebugger.log(TAG, "Start scanning for Beacons...", writeToFile = true)
            bluetoothAdapter?.bluetoothLeScanner?.startScan(scanCallback)
            // After 15000 ms the stop task ends the scan, unless stopLeScan or the device limit
            // ended it first.
            executors.schedule(scanRunnable, SCAN_DURATION, TimeUnit.MILLISECONDS)
        }
    }

    fun stopLeScan() {
        // Drops the pending auto-stop task and ends the executor's thread; only MainActivity's
        // onDestroy and the forced stop call this, and no scan starts after either.
        executors.shutdownNow()
        this.internalStopScan()
    }

    fun isBleAvailable(): Boolean {
        return if (bluetoothAdapter == null) {
            false
        } else
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    private fun isBluetoothEnabled(): Boolean {
        return bluetoothAdapter?.isEnabled ?: false
    }

    /**
     * The isScanning check makes a second stop, timed or explicit, a no-op instead of calling
     * stopScan again.
     */
    private fun internalStopScan() {
        if (isScanning) {
            Log.w(TAG, "Stop scanning for Beacons...")
            beaconDebugger.log(TAG, "Stop scanning for Beacons...", writeToFile = true)
            isScanning = false
            bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
        }
    }

    private inner class LeScanCallback(
            private val context: Context,
            private val beaconDebugger: BeaconDebugger) : ScanCallback() {
        /**
         * Devices already handled by this callback, searched by address in alreadyDetected, so
         * each beacon is parsed and reported at most once per instance.
         */
        private val detectedDevices = ArrayList<BluetoothDevice>()

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            result.device.let { device ->
                beaconDebugger.log(TAG, "Device found -> $device", writeToFile = true)
                if (device.name == BEACON_NAME && !alreadyDetected(device.address)) {
                    result.scanRecord?.bytes?.let { advertisementData ->
                        if (advertisementData.size >= MINIMUM_SCAN_RECORD_LENGTH) {
                            val name = fetchName(advertisementData)
                            val battery = fetchBattery(advertisementData)

                            beaconDebugger.log(TAG, "Beacon ($name) has $battery%", writeToFile = true)
                            Log.w(TAG, "Name: $name, battery: $battery")

                            if (isValidBatteryValue(battery) && isValidName(name)) {
                                SynchronizationWebServices.sendBeaconBatteryLevel(context, name, battery)
                                // Checked before the current device is added: with 15 devices
                                // already recorded, the next valid one is reported and then the
                                // scan stops.
                                if (detectedDevices.size >= MAX_BEACON_SCANNED) {
                                    forceStopScanning = true
                                    stopLeScan()
                                }
                            }
                            // Added whether or not the values passed validation, so an invalid
                            // beacon is not parsed again.
                            detectedDevices.add(device)
                        }
                    }
                }
            }
        }

        /**
         * The layout depends on byte 3. When it equals 26, the name is bytes 46 to 49. Otherwise
         * it starts at byte 13 and runs 4 bytes if bytes 18 and 19 are both zero, else 6.
         */
        private fun fetchName(data: ByteArray): String = if (data[3] == 26.toByte()) {
            String(data.copyOfRange(46, 50))
        } else {
            val length = if (data[18] == 0.toByte() && data[19] == 0.toByte()) 4 else 6
            String(data.copyOfRange(13, 13 + length))
        }

        /**
         * Uses the same byte-3 switch as fetchName; the byte is read as signed, so stored values
         * above 127 become negative and fail isValidBatteryValue.
         */
        private fun fetchBattery(data: ByteArray): Int = if (data[3] == 26.toByte()) {
            data.getOrElse(52) { (-1).toByte() }
        } else {
            data[11]
        }.toInt()

        private fun alreadyDetected(address: String): Boolean {
            for (device in detectedDevices) {
                if (device.address == address) {
                    return true
                }
            }
            return false
        }

        /**
         * Accepts 4 to 6 ASCII letters or digits, matching the lengths fetchName can return.
         */
        private fun isValidName(name: String): Boolean = (name.length in 4..6)
                && name.matches("[A-Za-z\\d]*".toRegex())

        private fun isValidBatteryValue(value: Int): Boolean = (value in 0..100)
    }

    companion object {
        private const val TAG = "BeaconBatteryTools"
        private const val SCAN_DURATION: Long = 15000
        private const val ADVERTISE_PACKET_LENGTH = 29
        private const val SCAN_RESPONSE_LENGTH = 23
        private const val BEACON_NAME = "Kontakt"
        private const val MAX_BEACON_SCANNED = 15
        /**
         * Minimum scan record size, checked before fetchName and fetchBattery index into the
         * bytes.
         */
        private const val MINIMUM_SCAN_RECORD_LENGTH = 52
    }
}
