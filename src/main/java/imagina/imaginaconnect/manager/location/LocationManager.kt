/*
 * Streams device locations from the fused location provider for a FragmentActivity and keeps the
 * latest one in currentLocation, passing each value to callback. start stores the activity weakly
 * and then either starts the permission flow or, if permissions are already held, begins updates.
 * Updates begin only in onPermissionGranted. When there is no activity, provider or fix,
 * currentLocation falls back to fixed coordinates.
 */
package imagina.imaginaconnect.manager.location

import android.app.Activity
import android.location.Location

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import java.lang.ref.WeakReference

class LocationManager(private val locationPermissionManager: ILocationPermissionManager<FragmentActivity>) {
    var callback: ((location: Location) -> Unit) = { }

    var currentLocation: Location = defaultLocation()
        private set

    /**
     * Held weakly so this manager does not keep a finished activity alive; once it is cleared,
     * onPermissionGranted only resets to the fallback.
     */
    private var activity: WeakReference<Activity> = WeakReference(null)
    private var locationProvider: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null

    // region LocationManager
    fun start(activity: FragmentActivity, withAskingPermission: Boolean = true) {
        this.activity = WeakReference(activity)
        if (withAskingPermission) {
            // forceRationale is true, so when permissions are not held the rationale dialog always
            // appears before the system request.
            locationPermissionManager.startRequestPermissionFlow(activity, true)
        } else {
            if (locationPermissionManager.areLocationPermissionsGranted(activity)) {
                onPermissionGranted()
            }
        }
    }

    fun stop() {
        locationCallback?.let { locationProvider?.removeLocationUpdates(it) }
    }

    /**
     * With no provider yet, answers synchronously with the fallback; otherwise answers
     * asynchronously on success, using the fallback when no last fix exists.
     */
    fun getLastLocation() {
        locationProvider?.lastLocation?.addOnSuccessListener {
            currentLocation = it ?: defaultLocation()
            callback(currentLocation)
        }
            ?: run {
                currentLocation = defaultLocation()
                callback(currentLocation)
            }
    }
    // endregion

    fun onPermissionGranted() {
        activity.get()?.let { activity ->
            val locationRequest = LocationRequest().apply {
                // Values are in milliseconds: a fix is requested about every 2 s and accepted as
                // often as every 1 s.
                interval = 2000
                fastestInterval = 1000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
            val locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    // A batch may hold several fixes; each overwrites currentLocation and fires
                    // callback, so the last one wins.
                    locationResult.locations.forEach { location ->
                        currentLocation = location ?: defaultLocation()
                        callback(currentLocation)
                    }
                }
            }
            // Removes the earlier subscription before locationCallback is replaced, so repeated
            // calls do not leave old callbacks delivering duplicates.
            stop()
            this.locationCallback = locationCallback
            locationProvider = LocationServices.getFusedLocationProviderClient(activity)
            locationProvider?.requestLocationUpdates(locationRequest, locationCallback, null)
        } ?: run { currentLocation = defaultLocation() }
    }

    fun onPermissionDenied() {
        currentLocation = defaultLocation()
    }

    private fun defaultLocation(): Location {
        val paris = Location("")
        paris.latitude = 48.853410
        paris.longitude = 2.3488
        return paris
    }
}
