package imagina.imaginaconnect.ui.location

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Action called on view thread when delete progress is called
 */
internal class DeleteProgressAction(private val dialog: MaterialDialog,
                                    private val currentDelete: Int,
                                    private val totalDelete: Int) : () -> Unit {
    override fun invoke() {
        // Multiply first so integer division keeps precision: 3 of 8 gives 37, not 0.
        dialog.setProgress(100 * currentDelete / totalDelete)
    }
}
