/*
 * Shows an alert telling the user the download finished and the place is now available offline,
 * with one OK button that only dismisses it. It is an object with no fields, so repeated calls
 * share nothing.
 */
package imagina.imaginaconnect.ui.location

import android.content.Context

import androidx.appcompat.app.AlertDialog

import imagina.imaginaconnect.R

/**
 * Dialog shown when download is successful
 */
internal object DownloadSuccessDialog : (Context) -> AlertDialog {
    override fun invoke(context: Context) =
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.download_completed)
                    .setMessage(R.string.place_now_offline)
                    .setPositiveButton(R.string.ok) { di, _ ->
                        di.dismiss()
                    }
                    .show()
}
