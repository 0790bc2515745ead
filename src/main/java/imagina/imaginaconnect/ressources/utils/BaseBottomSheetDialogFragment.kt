/*
 * Supplies a bottom sheet dialog whose content is inflated from the subclass's layoutId and whose
 * styling waits until the dialog is shown, because only then does the material sheet container
 * exist. On show, the container gets getRootDrawable as its background. When showAsFullscreen
 * holds, it is also sized to screen height times marginTopRatio, expanded and kept from
 * collapsing. onViewInitialized then receives the inflated view.
 */
package imagina.imaginaconnect.ressources.utils

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.getDrawableCompat

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    protected open val marginTopRatio: Float = 0.97f
    protected open val layoutId: Int = 0
    protected open val showAsFullscreen: Boolean = true
    protected open val isDraggable = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val view: View = View.inflate(context, layoutId, null)

        dialog.setContentView(view)
        dialog.setOnShowListener {

            val layout = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            layout.background = getRootDrawable()

            if(showAsFullscreen) {
                val layoutParams = layout.layoutParams
                // On a 2000 px tall screen with the default 0.97 ratio, the sheet is 1940 px high,
                // which leaves a thin strip of the screen visible above it.
                layoutParams.height =
                    (resources.displayMetrics.heightPixels * marginTopRatio).toInt()
                layout.layoutParams = layoutParams

                with(BottomSheetBehavior.from(layout)) {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    isDraggable = this@BaseBottomSheetDialogFragment.isDraggable
                }
            }

            onViewInitialized(view)
        }

        return dialog
    }

    protected open fun getRootDrawable() = getDrawableCompat(R.drawable.bottom_sheet_drawable)

    protected open fun onViewInitialized(view:View) { }

}
