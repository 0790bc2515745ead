/*
 * Builds and shows a confirmation dialog offering to delete offline data; the user cannot dismiss
 * it by tapping outside or pressing back. Confirming calls manager.delete(), and the manager's
 * isDialogAlreadyShown flag stays raised from construction until the dialog is dismissed.
 */
package imagina.imaginaconnect.ui.location

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog

import imagina.imaginaconnect.R

/**
 * Dialog factory for create showing it
 */
internal class DeleteDialogFactory(private val manager: LocationFragmentV2.LocationOfflineManager) : (Context) -> MaterialDialog {
    override fun invoke(context: Context): MaterialDialog {
        manager.isDialogAlreadyShown = true
        return MaterialDialog.Builder(context).title(R.string.offline)
                .cancelable(false).canceledOnTouchOutside(false)
                .positiveText(R.string.delete_data)
                .neutralText(R.string.cancel)
                .onPositive { _, _ ->
                    manager.delete()
                }
                .dismissListener {
                    // Runs on whatever dismisses the dialog, so the flag is cleared whichever
                    // button is pressed.
                    manager.isDialogAlreadyShown = false
                }
                .show()
    }
}
