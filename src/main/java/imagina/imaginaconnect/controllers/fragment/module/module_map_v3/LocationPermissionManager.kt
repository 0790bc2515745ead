/*
 * Asks for fine and coarse location permission at most once per instance and reports the outcome
 * through the result callback. The caller must pass the launcher's result map to
 * onActivityLocationPermissionResult.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import android.Manifest
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import imagina.imaginaconnect.isLocationPermissionEnabled

class LocationPermissionManager(private val result: (LocationPermissionResult) -> Unit) {
    enum class LocationPermissionResult {
        GRANTED,
        ALREADY_ASKED,
        NOT_GRANTED
    }

    // -- Properties -- //
    private var hasPermissionAlreadyBeenAsked = false

    // -- Methods -- //
    private fun isPermissionEnabled(context: Context?) = context != null && isLocationPermissionEnabled(context)

    fun requestPermission(context: Context?, requestPermissionLauncher: ActivityResultLauncher<Array<String>>) {
        // A null context counts as not enabled, so it falls through to the already-asked check or
        // a launch.
        if(isPermissionEnabled(context)) {
            result(LocationPermissionResult.GRANTED)
        } else if(hasPermissionAlreadyBeenAsked) {
            result(LocationPermissionResult.ALREADY_ASKED)
        } else {
            // Set before launching, so any later call without the permission reports ALREADY_ASKED
            // instead of launching again; nothing here resets it.
            hasPermissionAlreadyBeenAsked = true
            requestPermissionLauncher.launch(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ))
        }
    }

    fun onActivityLocationPermissionResult(result: Map<String,Boolean>) {
        // GRANTED needs a non-empty result map with all entries true. An empty map (request
        // cancelled) or any single denied entry gives NOT_GRANTED.
        if(result.isNotEmpty() && result.all { it.value })
            // The callback is reached through this because the map parameter named result shadows
            // it.
            this.result(LocationPermissionResult.GRANTED)
        else
            this.result(LocationPermissionResult.NOT_GRANTED)
    }
}
