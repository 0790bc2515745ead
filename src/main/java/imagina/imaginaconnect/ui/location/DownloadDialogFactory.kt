/*
 * Builds and shows a dialog asking whether to save the place for offline use; tapping outside or
 * pressing back does not close it. Confirming calls manager.download(). The manager's
 * isDialogAlreadyShown flag is raised while the dialog is built and lowered by its dismiss
 * listener.
 */
package imagina.imaginaconnect.ui.location

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog

import imagina.imaginaconnect.R

/**
 * Dialog factory for create showing it
 */
internal class DownloadDialogFactory(private val manager: LocationFragmentV2.LocationOfflineManager) : (Context) -> MaterialDialog {
    override fun invoke(context: Context): MaterialDialog {
        manager.isDialogAlreadyShown = true
        // Text is resolved to strings through the context here rather than passed as resource ids.
        return MaterialDialog.Builder(context).title(context.getString(R.string.offline))
                .cancelable(false).canceledOnTouchOutside(false)
                .positiveText(context.getString(R.string.save_place))
                .neutralText(context.getString(R.string.cancel))
                .onPositive { _, _ ->
                    manager.download()
                }
                .dismissListener {
                    manager.isDialogAlreadyShown = false
                }
                .show()
    }
}
