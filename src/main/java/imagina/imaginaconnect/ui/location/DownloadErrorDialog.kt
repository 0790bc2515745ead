/*
 * Shows a connection-problem alert asking the user to try again, with one OK button that only
 * dismisses it. As a stateless object, it is handed to execWithContext by DownloadErrorAction.
 */
package imagina.imaginaconnect.ui.location

import android.content.Context

import androidx.appcompat.app.AlertDialog

import imagina.imaginaconnect.R

/**
 * Dialog shown when download goes error
 */
internal object DownloadErrorDialog : (Context) -> AlertDialog {
    override fun invoke(context: Context) =
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.connection_problem)
                    .setMessage(R.string.try_again)
                    .setPositiveButton(R.string.ok) { di, _ ->
                        di.dismiss()
                    }
                    .show()
}
