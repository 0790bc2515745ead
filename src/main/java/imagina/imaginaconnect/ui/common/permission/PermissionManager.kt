/*
 * Defines a permission check keyed by an integer type, with extensions that route a camera check
 * through it. A Fragment gets its manager from getPermissionManager, and isCameraPermissionEnabled
 * forwards to isPermissionGranted with type 0.
 */
package imagina.imaginaconnect.ui.common.permission

import android.content.Context

import androidx.fragment.app.Fragment

interface PermissionManager {

    companion object {
        fun Fragment.getPermissionManager(): PermissionManager {
            return object : PermissionManager {
                override fun askPermission(context: Context, type: Int) {
                    TODO("Not yet implemented")
                }

                override fun isPermissionGranted(context: Context?, type: Int): Boolean {
                    TODO("Not yet implemented")
                }
            }
        }
        /**
         * Passes the Fragment's context, which is null while the Fragment is not attached, so the
         * check accepts a nullable context.
         */
        fun Fragment.isCameraPermissionEnabled(): Boolean =
            getPermissionManager().isCameraPermissionEnabled(context)
        fun PermissionManager.isCameraPermissionEnabled(context: Context?): Boolean =
            isPermissionGranted(context, 0)
    }
    fun askPermission(context: Context, type: Int)

    fun isPermissionGranted(context: Context?, type: Int): Boolean

}
