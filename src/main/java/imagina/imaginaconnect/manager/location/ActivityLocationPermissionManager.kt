/*
 * Drives the location permission request for a FragmentActivity host. registerForActivityResult
 * must run first to set the shared launcher, because requestLocationPermission does nothing while
 * it is null. startRequestPermissionFlow then takes one of three branches and reports which one
 * through its return value.
 */
package imagina.imaginaconnect.manager.location

import android.Manifest

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

class ActivityLocationPermissionManager : ILocationPermissionManager<FragmentActivity>() {
    override fun registerForActivityResult(value: FragmentActivity) {
        val requestPermissionContract = ActivityResultContracts.RequestMultiplePermissions()
        val activityResultContractCallback = provideActivityResultContractCallback()
        launcher = value.registerForActivityResult(requestPermissionContract) { activityResultContractCallback.invoke(it) }
    }

    override fun shouldShowRequestPermissionRationale(value: FragmentActivity): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(value, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Checked in order: if fine and coarse are both held, callback gets Granted at once; otherwise
     * a system rationale hint or forceRationale shows the dialog, whose Continue button launches
     * the request; otherwise the system request launches directly.
     */
    override fun startRequestPermissionFlow(value: FragmentActivity, forceRationale: Boolean): RequestPermissionFlowResult =
        if (areLocationPermissionsGranted(value)) {
            callback(LocationPermissionResult.Granted)
            RequestPermissionFlowResult.AlreadyGranted
        } else if (shouldShowRequestPermissionRationale(value) || forceRationale) {
            showRequestPermissionRationale(value)
            RequestPermissionFlowResult.PromptRationale
        } else {
            requestLocationPermission()
            RequestPermissionFlowResult.RequestPermission
        }
}
