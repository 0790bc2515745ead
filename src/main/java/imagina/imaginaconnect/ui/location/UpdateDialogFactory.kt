/*
 * Builds and shows a dialog for offline data offering update, delete or cancel; tapping outside or
 * pressing back does not close it. Update and delete are delegated to the shared manager, and
 * isDialogAlreadyShown stays true from construction until the dialog is dismissed.
 */
package imagina.imaginaconnect.ui.location

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog

import imagina.imaginaconnect.R

/**
 * Dialog factory for creating and showing it
 */
internal class UpdateDialogFactory(private val manager: LocationFragmentV2.LocationOfflineManager) : (Context) -> MaterialDialog {
    override fun invoke(context: Context): MaterialDialog {
        // Raised before building, so the flag is already set by the time show() returns.
        manager.isDialogAlreadyShown = true
        return MaterialDialog.Builder(context).title(context.getString(R.string.offline))
                .canceledOnTouchOutside(false).cancelable(false)
                .positiveText(context.getString(R.string.update_data))
                .negativeText(context.getString(R.string.delete_data))
                .neutralText(context.getString(R.string.cancel))
                .onPositive { _, _ ->
                    manager.update()
                }
                .onNegative { _, _ ->
                    manager.delete()
                }
                .dismissListener {
                    // Runs on every dismissal, so the flag resets whichever of the three buttons
                    // closed the dialog.
                    manager.isDialogAlreadyShown = false
                }
                .show()
    }
}
