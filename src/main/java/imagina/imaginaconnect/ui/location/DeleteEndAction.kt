package imagina.imaginaconnect.ui.location

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Action called on view thread when delete ends
 */
internal class DeleteEndAction(private val dialog: MaterialDialog,
                               private val fragment: LocationFragmentV2) : () -> Unit {
    override fun invoke() {
        // Closes the progress dialog before the fragment reloads its content.
        dialog.dismiss()
        fragment.refresh()
    }
}
