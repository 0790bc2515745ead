/*
 * Shared base for requesting fine and coarse location, generic over the host type T that registers
 * the result launcher. Subclasses set launcher in registerForActivityResult and choose the branch
 * in startRequestPermissionFlow. The base supplies the permission checks, the launch, the
 * rationale dialog, and the mapping of the system result to a LocationPermissionResult. The single
 * callback property carries outcomes, so callers set it before starting a flow.
 */
package imagina.imaginaconnect.manager.location

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import imagina.imaginaconnect.R

abstract class ILocationPermissionManager<T> {

    sealed class LocationPermissionResult {
        object Granted : LocationPermissionResult()
        object Denied : LocationPermissionResult()
    }

    enum class RequestPermissionFlowResult {
        NotStarted,
        AlreadyGranted,
        PromptRationale,
        RequestPermission
    }

    /**
     * Receives the immediate Granted from a flow, Denied from the dialog's refuse button, and the
     * mapped system result; defaults to a no-op.
     */
    var callback: (LocationPermissionResult) -> Unit = {}

    /**
     * Stays null until a subclass registers it; while it is null, requestLocationPermission
     * silently does nothing.
     */
    protected var launcher: ActivityResultLauncher<Array<String>>? = null

    abstract fun registerForActivityResult(value: T)

    abstract fun shouldShowRequestPermissionRationale(value: T): Boolean

    abstract fun startRequestPermissionFlow(value: T, forceRationale: Boolean = false): RequestPermissionFlowResult

    /**
     * Reports Granted when any requested permission came back true, so coarse granted with fine
     * refused gives Granted; an empty map, as when the request is cancelled, gives Denied.
     */
    protected fun provideActivityResultContractCallback(): (Map<String, Boolean>) -> Unit =
        {
            callback(if (it.isNotEmpty() && it.any { permission -> permission.value }) {
                LocationPermissionResult.Granted
            } else {
                LocationPermissionResult.Denied
            })
        }

    fun requestLocationPermission() {
        launcher?.launch(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        )
    }

    fun isPreciseLocationPermissionGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    fun isApproximateLocationPermissionGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Requires both fine and coarse, so a user who allowed only approximate location counts as not
     * granted here.
     */
    fun areLocationPermissionsGranted(context: Context): Boolean =
        isPreciseLocationPermissionGranted(context) && isApproximateLocationPermissionGranted(context)

    protected fun showRequestPermissionRationale(context: Context) {
        AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(R.string.usage_of_location)
            .setMessage(R.string.usage_of_location_message)
            .setPositiveButton(R.string._continue) { _, _ -> requestLocationPermission() }
            .setNegativeButton(R.string.to_refuse) { _, _ -> callback(LocationPermissionResult.Denied) }
            .show()
    }

    // region Factory
    object Factory {
        fun createForActivity(): ILocationPermissionManager<FragmentActivity> =
            ActivityLocationPermissionManager()

        /**
         * Matches T's class exactly, so a subclass type such as a specific activity throws
         * IllegalArgumentException; the unchecked cast relies on the matched branch fitting T.
         */
        inline fun <reified T : Any> create(): ILocationPermissionManager<T> =
            when (T::class) {
                FragmentActivity::class -> ActivityLocationPermissionManager()
                Fragment::class -> FragmentLocationPermissionManager()
                else -> throw IllegalArgumentException("Unknown class for ${T::class}!")
            } as ILocationPermissionManager<T>
    }
    // endregion
}
