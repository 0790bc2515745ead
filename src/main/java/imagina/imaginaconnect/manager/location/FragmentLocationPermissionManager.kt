/*
 * Runs the same permission flow as the activity variant, hosted by a Fragment. The fragment
 * supplies the result registration and the rationale check, and its context is used for the grant
 * check and the dialog.
 */
package imagina.imaginaconnect.manager.location

import android.Manifest

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

class FragmentLocationPermissionManager : ILocationPermissionManager<Fragment>() {
    override fun registerForActivityResult(value: Fragment) {
        val requestPermissionContract = ActivityResultContracts.RequestMultiplePermissions()
        val activityResultContractCallback = provideActivityResultContractCallback()
        launcher = value.registerForActivityResult(requestPermissionContract) { activityResultContractCallback.invoke(it) }
    }

    override fun shouldShowRequestPermissionRationale(value: Fragment): Boolean =
        value.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * If the fragment has no context, the flow returns NotStarted and touches neither callback nor
     * launcher. With a context, the branches match the activity variant: for example, permissions
     * not held and forceRationale false return PromptRationale only if the system asks for a
     * rationale.
     */
    override fun startRequestPermissionFlow(value: Fragment, forceRationale: Boolean): RequestPermissionFlowResult =
        value.context?.let { context ->
            if (areLocationPermissionsGranted(context)) {
                callback(LocationPermissionResult.Granted)
                RequestPermissionFlowResult.AlreadyGranted
            } else if (shouldShowRequestPermissionRationale(value) || forceRationale) {
                showRequestPermissionRationale(context)
                RequestPermissionFlowResult.PromptRationale
            } else {
                requestLocationPermission()
                RequestPermissionFlowResult.RequestPermission
            }
        } ?: RequestPermissionFlowResult.NotStarted
}
