/*
 * Builds the notification permission manager. From Android 13 (TIRAMISU) it asks for
 * POST_NOTIFICATIONS; on older versions it holds no permissions, so the check passes and a request
 * has nothing to ask.
 */
package imagina.imaginaconnect.manager.permissions

import android.Manifest
import android.os.Build

class NotificationPermissionManager private constructor(
    permissions: Array<String>
) : PermissionManager(permissions) {

    companion object {
        @JvmStatic
        fun createCompat(): NotificationPermissionManager {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) NotificationPermissionManager() else NotificationPermissionManager(
                emptyArray()
            )
        }
    }

    private constructor() : this(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
}
