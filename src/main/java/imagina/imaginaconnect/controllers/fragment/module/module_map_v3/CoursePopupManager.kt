package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import imagina.imaginaconnect.R
import imagina.imaginaconnect.isBluetoothPermissionEnabled
import imagina.imaginaconnect.isLocationPermissionEnabled
import imagina.imaginaconnect.models.entities.module.map.PopupCourse
import imagina.imaginaconnect.ressources.classes.URLImageView

class CoursePopupManager(private val listener: OnCoursePopupResultListener) {
    interface OnCoursePopupResultListener {
        /**
         * Triggered when current location settings are suitable for the bluetooth library
         */
        fun onLocationStateResult()

        /**
         * Triggered when the location permissions has been fully enabled
         */
        fun onLocationPermissionResult(granted: Boolean)

        /**
         * Triggered when the bluetooth has been fully enabled
         */
        fun onBluetoothStateResult()

        /**
         * Triggered when the bluetooth permission has been fully enabled
         */
        fun onBluetoothPermissionResult(granted: Boolean)
    }

    /*
     * Listen to state of the system bluetooth state if it is activated or not
     */
    val bluetoothBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            // Reacts to STATE_ON, so the listener fires only once enabling has completed.
            // A null intent yields null and is ignored.
            if (bluetoothState == BluetoothAdapter.STATE_ON) {
                listener.onBluetoothStateResult()
                // Unregistering after the first match means one enable request gives exactly one
                // onBluetoothStateResult.
                context?.unregisterReceiver(this)
            }
        }
    }

    /**
     * Set when the location explanation dialog was shown for the permission request.
     * checkLocationConnectivity reads it to avoid showing the same dialog twice in a row.
     */
    private var hasLocationDialogBeenShown = false

    // -- Methods -- //
    fun onActivityPermissionResult(result: Map<String, Boolean>) {
        // Pair => Bluetooth / Location
        val isBluetoothResult = result.keys.containsAll(listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN))
        // Routing relies on the keys. A map holding both BLUETOOTH_CONNECT and BLUETOOTH_SCAN goes
        // to the bluetooth callback. Any other map, including an empty one, goes to the location
        // callback. An empty map counts as not granted. For example, {CONNECT=true, SCAN=false} gives
        // onBluetoothPermissionResult(false).
        val isEnabled = result.isNotEmpty() && result.all { it.value }
        if(isBluetoothResult)
            listener.onBluetoothPermissionResult(isEnabled)
        else
            listener.onLocationPermissionResult(isEnabled)
    }

    fun onActivityLocationPermissionResult(result: Map<String, Boolean>) {
        listener.onLocationPermissionResult(result.isNotEmpty() && result.all { it.value })
    }

    /**
     * The settings page returns no useful result, so the location state is queried again. The
     * listener is notified only when it is ENABLED.
     */
    fun onActivityLocationSettingResult(context: Context?, result: ActivityResult) {
        // We just need to re-ask for the current state of the google play services
        if(context != null)
            getLocationConnectivityState(context) { state ->
                if(state == LocationState.ENABLED)
                    listener.onLocationStateResult()
            }
    }

    /**
     * "Yes" dismisses and starts the location permission check. "No" only dismisses, and no
     * listener callback fires.
     */
    fun show(context: Context, requestPermissionLauncher: ActivityResultLauncher<Array<String>>, coursePopup: PopupCourse) {
        val customLayout = LayoutInflater.from(context).inflate(R.layout.dialog_map_course, null, false)

        val title  = customLayout.findViewById<TextView>(R.id.dialog_map_course_title)
        val content = customLayout.findViewById<TextView>(R.id.dialog_map_course_content)
        val image = customLayout.findViewById<URLImageView>(R.id.dialog_map_course_image)

        title.text = coursePopup.title
        content.text = coursePopup.description
        image.setImageUrl(coursePopup.image)

        val dialog = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setView(customLayout)
            .show()

        val yes = customLayout.findViewById<Button>(R.id.dialog_map_course_yes)
        yes.setOnClickListener {
            dialog.dismiss()
            checkLocationPermission(context, requestPermissionLauncher)
        }

        val no = customLayout.findViewById<Button>(R.id.dialog_map_course_no)
        no.setOnClickListener { dialog.dismiss() }
    }

    /*
     * If the location permission is already enabled, we notify the listener
     * Else, we display the location dialog which then asks for the permission
     */
    private fun checkLocationPermission(context: Context, requestPermissionLauncher: ActivityResultLauncher<Array<String>>) {
        if(isLocationPermissionEnabled(context))
            listener.onLocationPermissionResult(true)
        else {
            showLocationDialog(context) {
                requestPermissionLauncher.launch(arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION))
            }
            // Set as soon as the dialog is shown, whether the user then picks settings or cancel.
            hasLocationDialogBeenShown = true
        }
    }

    private fun showLocationDialog(context: Context, result: Function0<Unit>) {
        AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(R.string.disabled_location)
            .setMessage(R.string.must_activate_location_for_course)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.settings) {_,_ -> result() }
            .show()
    }

    fun checkBluetoothConnectivity(context: Context) {
        // The safe cast gives null when no BluetoothManager is available, which is treated as
        // unsupported.
        val bluetoothManager = context.getSystemService(AppCompatActivity.BLUETOOTH_SERVICE) as? BluetoothManager
        if(bluetoothManager != null && bluetoothManager.adapter != null) {
            if(!bluetoothManager.adapter.isEnabled) {
                AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.bluetooth_disabled)
                    .setMessage(R.string.must_activate_bluetooth_for_course)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.enable) {_,_ ->
                        context.registerReceiver(bluetoothBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
                        // The receiver is registered before enable() so the state change cannot
                        // arrive before anyone is listening.
                        if(!bluetoothManager.adapter.enable())
                            context.unregisterReceiver(bluetoothBroadcastReceiver)
                    }
                    .show()
            } else
                listener.onBluetoothStateResult()
        } else {
            // Device doesn't support Bluetooth
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.unsupported_bluetooth)
                .setMessage(R.string.unsupported_bluetooth_for_course)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API 31 (S). On older
     * versions the permission is reported as granted without asking.
     */
    private fun shouldAskForBluetoothPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    @SuppressLint("MissingPermission")
    fun checkBluetoothPermission(context: Context, requestPermissionLauncher: ActivityResultLauncher<Array<String>>) {
        if(isBluetoothAvailable(context)) {
            if(shouldAskForBluetoothPermission() && !isBluetoothPermissionEnabled(context))
                requestPermissionLauncher.launch(arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN))
            else
                listener.onBluetoothPermissionResult(true)
        } else
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.unsupported_bluetooth)
                .setMessage(R.string.unsupported_bluetooth_for_course)
                .setPositiveButton(R.string.ok, null)
                .show()
    }

    /**
     * Checks the Bluetooth Low Energy feature, not classic Bluetooth.
     */
    private fun isBluetoothAvailable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    fun checkLocationConnectivity(context: Context, requestLocationSettingLauncher: ActivityResultLauncher<Intent>) {
        getLocationConnectivityState(context) { state ->
            when(state) {
                // UNKNOWN is treated like ENABLED so the flow continues when the settings check
                // itself fails.
                LocationState.ENABLED, LocationState.UNKNOWN ->
                    listener.onLocationStateResult() // Result fallback in case google service fails and doesn't provide any response
                LocationState.DISABLED -> {
                    if(!hasLocationDialogBeenShown)
                        showLocationDialog(context) {
                            launchLocationSettingsPage(context, requestLocationSettingLauncher)
                        }
                    else
                        launchLocationSettingsPage(context, requestLocationSettingLauncher)
                    // Cleared after each DISABLED result, so a later check shows the explanation
                    // dialog again unless a new permission dialog intervenes.
                    hasLocationDialogBeenShown = false
                }
            }
        }
    }

    /**
     * Displays the Android settings page for location services if possible
     */
    private fun launchLocationSettingsPage(context: Context, requestLocationSettingLauncher: ActivityResultLauncher<Intent>) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // When no activity handles the settings intent, nothing is launched and the listener gets
        // no callback.
        if(intent.resolveActivity(context.packageManager) != null)
            requestLocationSettingLauncher.launch(intent)
    }

    /*
     * 'Basic' possible states of the location connectivity
     */
    private enum class LocationState {
        ENABLED,
        DISABLED,
        UNKNOWN
    }

    /**
     * Get the location state of the device (depends on the google play services)
     */
    private fun getLocationConnectivityState(context: Context, result: (LocationState) -> Unit) {
        // Both GPS and location must be usable for ENABLED. A task failing because the settings
        // need the user to change them gives DISABLED; any other failure gives UNKNOWN.
        LocationServices
            .getSettingsClient(context)
            .checkLocationSettings(LocationSettingsRequest.Builder().setAlwaysShow(true).build())
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Get LocationSettingsResponse
                    val response = task.result
                    // Get the state
                    val state = response.locationSettingsStates
                    // Check connectivity
                    // Consider if the status is null as being "Enabled" too in order to avoid being trapped
                    if (state == null ||
                        state.isGpsUsable && state.isLocationUsable
                    )
                        result(LocationState.ENABLED)
                    else
                        result(LocationState.DISABLED)
                }
                else if ((task.exception as? ApiException)?.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED)
                    result(LocationState.DISABLED)
                else
                    result(LocationState.UNKNOWN)
            }
    }
}
