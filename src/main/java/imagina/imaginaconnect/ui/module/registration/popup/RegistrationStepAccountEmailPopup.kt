/*
 * Shows a bottom sheet that asks for an email, checks its format on the device, and passes it to
 * SynchronizationWebServices.sendResetAccountPassword. onCreateDialog inflates the
 * FragmentHomeJoinBinding layout, retitles it, and adds a red TextView under the submit button
 * that shows the latest error. A show listener then sizes the sheet to 97% of screen height and
 * opens it fully expanded.
 */
package imagina.imaginaconnect.ui.module.registration.popup

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.FragmentHomeJoinBinding
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ui.common.webservice.createCallback

class RegistrationStepAccountEmailPopup : BottomSheetDialogFragment() {
    //region Propriétés
    lateinit var binding: FragmentHomeJoinBinding
    //endregion

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    //endregion

    //region Fonction public(s)
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val popup          = super.onCreateDialog(savedInstanceState)
        // A null parent with attachToRoot false inflates a detached root, which setContentView
        // then attaches to the dialog.
        val parentView     = null
        val layoutInflater = LayoutInflater.from(context)

        binding =
            FragmentHomeJoinBinding.inflate(layoutInflater,parentView, false)

        val layout = binding.fragmentAuthenticationRequiredFrame
        popup.setContentView(binding.root)
        binding.fragmentHomeJoinTitle.text = getString(R.string.email)

        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // The format error and the server error both write to this one view, so each message
        // replaces the previous one.
        val txtDynamic = TextView(context)
        txtDynamic.setTextColor(Color.RED)

        // Position du TextView/msg erreur
        layout.addView(txtDynamic)
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // Places the error text under the submit button by its id; the start and end parent
        // constraints center it horizontally.
        lp.topToBottom = R.id.fragment_home_join_submit
        lp.topMargin = 16

        txtDynamic.layoutParams = lp

        binding.fragmentHomeJoinSubmit.setOnClickListener {
            val email = binding.fragmentHomeJoinTextInput.text.toString().trim()

            if(Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                // Only well-formed addresses reach the server. Both blocks passed to
                // createCallback call resetAnimation, so the button is reset whichever one runs,
                // but only the first closes the sheet.
                SynchronizationWebServices.sendResetAccountPassword(
                    context,
                    email,
                    createCallback({
                        dismiss()
                        binding.fragmentHomeJoinSubmit.resetAnimation()
                    }) {
                        binding.fragmentHomeJoinSubmit.resetAnimation()
                        txtDynamic.text = getString(R.string.no_email_linked)
                    }
                )
            } else {
                txtDynamic.text = getString(R.string.email_invalid)
            }
        }

        // Expand popup on opening
        popup.setOnShowListener {
            val bottomSheetInternal = popup.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val displayMetrics      = resources.displayMetrics
            val screenHeight        = displayMetrics.heightPixels

            val layoutParams = bottomSheetInternal.layoutParams
            // Example: a screen 2000 px tall gives a sheet 1940 px tall.
            layoutParams.height = (0.97 * screenHeight).toInt()
            bottomSheetInternal.layoutParams = layoutParams
            bottomSheetInternal.setBackgroundResource(R.drawable.bottom_sheet_drawable)

            val behavior = BottomSheetBehavior.from(bottomSheetInternal)

            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With the sheet expanded and skipCollapsed set, dragging it down hides it instead of
            // stopping at the peek height.
            behavior.skipCollapsed = true
        }
        return popup
    }
    //endregion
}
