/*
 * Builds and shows a progress dialog titled by the given string resource, for the listeners'
 * progress actions to advance; tapping outside or pressing back does not close it.
 */
package imagina.imaginaconnect.ui.location

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dialog factory for create showing it
 */
internal class ProgressDialogFactory(private val manager: LocationFragmentV2.LocationOfflineManager,
                                     private val title: Int) : (Context) -> MaterialDialog {
    override fun invoke(context: Context): MaterialDialog {
        manager.isDialogAlreadyShown = true
        return MaterialDialog.Builder(context).title(title)
                .progress(false, 100)
                .cancelable(false).canceledOnTouchOutside(false)
                .dismissListener {
                    manager.isDialogAlreadyShown = false
                }
                .show()
    }
}
