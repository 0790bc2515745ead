/*
 * Asks Play Core's AppUpdateManager whether a newer build exists. If one does, it shows a dialog
 * that cannot be cancelled and sends the user to the store listing. Other outcomes go to the
 * OnAppUpdateListener as codes. The answer arrives later through the task's success or failure
 * listener, not during checkUpdate. The two file-level vars are shared by the whole process: the
 * flag limits the dialog to one showing per process, and updateDialog holds the open dialog so
 * dismissUpdateDialog can close it.
 */
package imagina.imaginaconnect.controllers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ContextThemeWrapper
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import imagina.imaginaconnect.R

/**
 * Sent with the store intent, so the activity gets it back in onActivityResult.
 */
const val APP_UPDATE_REQUEST_CODE = 12345

/**
* Whether the update dialog has already been shown, so it is only prompted once.
* */
private var hasAlreadyPromptedDialog = false;

/**
 * Non-null only while the dialog is showing. Both the dismiss listener and dismissUpdateDialog
 * clear it.
 */
private var updateDialog: MaterialDialog? = null

fun checkUpdate(activity: Activity, listener: OnAppUpdateListener) {
    val appUpdateManager = AppUpdateManagerFactory.create(activity)

// Returns a task that resolves with the current update information.
    val appUpdateInfoTask = appUpdateManager.appUpdateInfo

    // Prompts the user to open the store listing when a new version is available.
    appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
        if (!activity.isFinishing && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && !hasAlreadyPromptedDialog) {
            // Set before the dialog is built, so any later success callback takes the else branch
            // and reports ALREADY_PROMPTED.
            hasAlreadyPromptedDialog = true
            updateDialog = MaterialDialog.Builder(ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light_Dialog_Alert))
                    .cancelable(false)
                    .dismissListener { updateDialog = null }
                    .title(R.string.available_update)
                    .content(R.string.new_version_app)
                    .positiveText(R.string.update)
                    .onPositive { dialog, _ ->

                        val appPackageName = activity.packageName
                        try {
                            // The market: scheme is tried first, and the web listing is opened if
                            // nothing handles it. The positive path never calls the listener; the
                            // return from the store arrives in onActivityResult.
                            activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")), APP_UPDATE_REQUEST_CODE)
                        } catch (anfe: ActivityNotFoundException) {
                            activity.startActivityForResult(
                                    Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), APP_UPDATE_REQUEST_CODE)
                        }finally {
                            // Runs on both paths. Dismissing fires the dismiss listener, which
                            // clears updateDialog.
                            dialog.dismiss()
                        }
                    }
                    .negativeText(R.string.cancel)
                    .onNegative { _, _ ->
                        // 1: the user dismissed the update dialog
                        listener.onAppUpdate(OnAppUpdateListener.CANCELED)
                    }.show()
        } else {
            // 3: dialog already prompted, 2: no update available
            listener.onAppUpdate(if (hasAlreadyPromptedDialog) OnAppUpdateListener.ALREADY_PROMPTED else OnAppUpdateListener.ERROR)
        }
    }.addOnFailureListener {
        // Reports the same ERROR code that the no-update branch uses.
        listener.onAppUpdate(OnAppUpdateListener.ERROR)
    }
}

fun dismissUpdateDialog() {
    // Does nothing when no dialog is showing. The flag stays set, so later checks still report
    // ALREADY_PROMPTED.
    updateDialog?.dismiss()
    updateDialog = null
}
