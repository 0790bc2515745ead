/*
 * Lazily builds one LinkedIn progress dialog and one error dialog and tracks whether each is on
 * screen, so repeated show or dismiss calls act only once per change. The Context overloads create
 * the dialog on first use and then delegate to the no-argument versions. Those versions do nothing
 * if the dialog was never built, for example because the context was null.
 */
package imagina.imaginaconnect.controllers.fragment.authentication

import android.app.ProgressDialog
import android.content.Context

import androidx.appcompat.app.AlertDialog

class LinkedInDialogHelper {
	private var progressDialog: ProgressDialog? = null
	private var errorDialog: AlertDialog? = null
	/**
	 * Cleared only by dismissProgressDialog, because the progress dialog cannot be cancelled by
	 * the user.
	 */
	private var isProgressDialogShown: Boolean = false
	private var isErrorDialogShown: Boolean = false

	fun createErrorDialog(context: Context?) {
		context?.let {
			errorDialog = createLinkedinErrorDialog(it).also { alertDialog ->
				alertDialog.setOnDismissListener {
					isErrorDialogShown = false
				}
			}
		}
	}

	fun createProgressDialog(context: Context?) {
		context?.let {
			progressDialog = getLinkedinProgressDialog(it)
		}
	}

	fun showErrorDialog(context: Context?) {
		if (errorDialog == null) {
			createErrorDialog(context)
		}
		showErrorDialog()

	}

	fun showErrorDialog() {
		if (!isErrorDialogShown) {
			errorDialog?.let {
				it.show()
				isErrorDialogShown = true
			}
		}
	}

	fun showProgressDialog(context: Context?) {
		if (progressDialog == null) {
			createProgressDialog(context)
		}
		showProgressDialog()
	}

	fun showProgressDialog() {
		if (!isProgressDialogShown) {
			progressDialog?.let {
				it.show()
				isProgressDialogShown = true
			}
		}
	}

	fun dismissProgressDialog(context: Context?) {
		if (progressDialog == null) {
			createProgressDialog(context)
		}
		dismissProgressDialog()

	}

	fun dismissProgressDialog() {
		if (isProgressDialogShown) {
			progressDialog?.let {
				it.dismiss()
				isProgressDialogShown = false
			}
		}
	}

}
