/*
 * Changes the system screen brightness and mode for a fragment, and keeps the values that were
 * there first so they can be put back. Each write first checks the write-settings permission. When
 * the permission is missing and asking is allowed, the requested value is kept in pendingValue and
 * the permission flow starts. The host fragment must pass its activity and permission results to
 * onActivityResult or onRequestPermissionsResult, which apply the pending value again. All work is
 * skipped while the fragment has no activity.
 */
package imagina.imaginaconnect.ressources

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import imagina.imaginaconnect.R

class SystemBrightnessManager(private val fragment: Fragment) {

    /**
     * Set once the explanation dialog has been shown, so on API 23+ the user is sent to the
     * settings screen at most once for each instance.
     */
    private var alreadyAskForPermission: Boolean = false
    /**
     * Both previous values stay at NOT_INITIALIZED until the first successful write, so resetting
     * before any change does nothing.
     */
    private var previousBrightnessValue: Int = NOT_INITIALIZED
    private var previousBrightnessMode: Int = NOT_INITIALIZED
    /**
     * Value to apply once permission arrives; it stays NOT_INITIALIZED when the request came from
     * changeBrightnessMode, and the range check then drops the retry.
     */
    private var pendingValue = NOT_INITIALIZED

    fun changeBrightnessValue(value: Int, askForPermission: Boolean) {
        // Accepts 0 to 255 inclusive: 255 passes, while 256 and -1 are rejected, which also
        // filters out NOT_INITIALIZED.
        if (value < MIN_BRIGHTNESS_VALUE || value >= MAX_BRIGHTNESS_VALUE + 1) {
            // Not a valid value
            return
        }
        if (!canWrite()) {
            // It doesn't have all permissions : ask for additional (and try again later)
            if (askForPermission) {
                pendingValue = value
                requestPermission()
            }
        } else {
            // The originals are read only on the first write, so later changes never overwrite the
            // values that reset restores.
            fragment.activity?.let { activity ->
                // Store old values to be able to restore it
                if (previousBrightnessValue == NOT_INITIALIZED) {
                    previousBrightnessValue = Settings.System.getInt(
                        activity.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS
                    )
                }
                // On the first call this reads the mode before the manual-mode switch below, so an
                // auto mode can still be restored.
                if (previousBrightnessMode == NOT_INITIALIZED) {
                    previousBrightnessMode = Settings.System.getInt(
                        activity.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE
                    )
                }
                // Apply the new brightness value
                Settings.System.putInt(
                    activity.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    value
                )
            }
            // Disable auto mode
            changeBrightnessMode(APPLY_MANUAL_MODE_VALUE, askForPermission)
        }
    }

    /**
     * A mode of NOT_INITIALIZED is ignored, so resetting before any change leaves the mode
     * untouched.
     */
    fun changeBrightnessMode(mode: Int, askForPermission: Boolean) {
        if (!canWrite()) {
            if (askForPermission) {
                requestPermission()
            }
        } else {
            if (mode != NOT_INITIALIZED) {
                fragment.activity?.let { activity ->
                    // Change brightness mode
                    Settings.System.putInt(
                        activity.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        mode
                    )
                }
            }
        }
    }

    /**
     * Returns false while the fragment is detached. On API 23+ WRITE_SETTINGS is a special
     * permission that only Settings.System.canWrite reports.
     */
    private fun canWrite(): Boolean {
        return fragment.activity?.let { activity ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.canWrite(activity)
            } else {
                ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_SETTINGS
                ) == PackageManager.PERMISSION_GRANTED
            }
        } ?: false
    }

    /**
     * On API 23+ the permission can only be granted from the system settings screen, so the user
     * is sent there after a confirmation dialog. Older versions use the normal runtime request.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!alreadyAskForPermission) {
                alreadyAskForPermission = true
                displayPermissionDialog {
                    fragment.activity?.let { activity ->
                        // Ask for permission to change system settings
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data = Uri.parse("package:" + activity.packageName)
                        fragment.startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_CODE)
                    }
                }
            }
        } else {
            // Ask for permission to change system settings
            fragment.requestPermissions(
                arrayOf(Manifest.permission.WRITE_SETTINGS),
                WRITE_SETTINGS_PERMISSION_CODE
            )
        }
    }

    private fun displayPermissionDialog(callback: () -> Unit) {
        fragment.activity?.let { activity ->
            AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.permission_write_settings)
                .setMessage(R.string.permission_write_settings_description)
                .setPositiveButton(R.string.enable) { _, _ -> callback() }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    fun resetToPreviousBrightnessValue(askForPermission: Boolean = false) {
        // The value is applied first because it switches the mode to manual. Restoring the mode
        // afterwards puts back the original automatic setting.
        changeBrightnessValue(previousBrightnessValue, askForPermission)
        changeBrightnessMode(previousBrightnessMode, askForPermission)
    }

    fun setMaxBrightnessValue(askForPermission: Boolean = false) {
        changeBrightnessValue(MAX_BRIGHTNESS_VALUE, askForPermission)
    }

    fun onActivityResult(requestCode: Int) {
        // The result code is not checked, so canWrite is checked again to see whether the user
        // granted access on the settings screen.
        if (requestCode == WRITE_SETTINGS_PERMISSION_CODE && canWrite()) {
            changeBrightnessValue(pendingValue, false)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Verify that the user granted the permission.
        if (requestCode == WRITE_SETTINGS_PERMISSION_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            changeBrightnessValue(pendingValue, false)
        }
    }

    companion object {
        const val WRITE_SETTINGS_PERMISSION_CODE = 55

        private const val APPLY_MANUAL_MODE_VALUE = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        private const val MIN_BRIGHTNESS_VALUE = 0
        private const val MAX_BRIGHTNESS_VALUE = 255

        private const val NOT_INITIALIZED = -1
    }
}
