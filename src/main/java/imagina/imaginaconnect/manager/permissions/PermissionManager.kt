/*
 * Wraps the multiple-permissions Activity Result API for a fixed permission set. One init
 * extension must run first on a Fragment or ComponentActivity to register the launcher and keep a
 * weak reference to the context. Checks then read that context, and requests go through the
 * launcher, whose result is reduced to one Granted or Denied passed to callback.
 */
package imagina.imaginaconnect.manager.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

open class PermissionManager(
    private val permissions: Array<String>
) {
    protected var launcher: ActivityResultLauncher<Array<String>>? = null
    private var contextRef: WeakReference<Context?> = WeakReference(null)
    /**
     * Throws if init never ran, the context was collected, or detach was called.
     */
    protected val context: Context
        get() = contextRef.get()!!

    var callback: (result: PermissionResult) -> Unit = {}

    /**
     * Must be called before the fragment is started, as the Activity Result API requires.
     */
    fun Fragment.init() {
        contextRef = WeakReference(this.context)
        launcher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            this@PermissionManager::onPermissionResult
        )
    }

    fun ComponentActivity.init() {
        contextRef = WeakReference(this as Context)
        launcher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            this@PermissionManager::onPermissionResult
        )
    }

    protected fun onPermissionResult(result: Map<String, @JvmSuppressWildcards Boolean>) {
        // An empty result, as from requesting an empty permission list, counts as granted.
        if (result.isEmpty()) {
            callback(PermissionResult.Granted)
            return
        }
        if (result.any { !it.value }) {
            callback(PermissionResult.Denied)
        } else {
            callback(PermissionResult.Granted)
        }
    }

    fun detach() {
        contextRef.clear()
        launcher = null
    }

    open fun isPermissionGranted(): Boolean {
        // With no permissions, this returns true.
        return permissions.all { isPermissionGranted(it) }
    }

    protected fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    open fun requestPermission() {
        // Does nothing before init or after detach, because the launcher is null then.
        launcher?.launch(permissions)
    }
}
