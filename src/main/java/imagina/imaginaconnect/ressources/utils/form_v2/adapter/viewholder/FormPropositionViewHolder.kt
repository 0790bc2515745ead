/*
 * Checkbox row for one proposition of a multi-choice question. bind maps the proposition's state
 * to the checked flag, the enabled flag and the text color. It then wires both the checkbox and
 * the title text so that either one toggles the selection, and each change goes to the listener as
 * an OnPropositionSelected action.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.animsh.animatedcheckbox.AnimatedCheckBox
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.OnFormItemActionListener

class FormPropositionViewHolder(
    view: View,
    private val mainColor: Int,
    private val onFormItemActionListener: OnFormItemActionListener
) : RecyclerView.ViewHolder(view) {

    private val ckProposition: AnimatedCheckBox = view.findViewById(R.id.item_form_proposition_check_box)
    private val tvProposition: TextView = view.findViewById(R.id.item_form_proposition_title)

    init {
        ckProposition.setCheckedColor(mainColor)
    }

    fun bind(proposition: UIFormItem.UIFormProposition) {

        // The listener is detached first so that setting isChecked on a recycled row does not emit
        // an action.
        ckProposition.setOnCheckedChangeListener(null)

        ckProposition.isChecked = proposition.state == UIFormItem.UIFormProposition.FormPropositionState.SELECTED

        // DISABLED turns off both the checkbox and the title, while every other state leaves them
        // enabled.
        ckProposition.isEnabled = proposition.state != UIFormItem.UIFormProposition.FormPropositionState.DISABLED

        tvProposition.isEnabled = proposition.state != UIFormItem.UIFormProposition.FormPropositionState.DISABLED

        ckProposition.setOnCheckedChangeListener { _, isChecked ->
            onFormItemActionListener.onPerformFormItemAction(
                FormItemAction.OnPropositionSelected(proposition, isChecked)
            )
        }

        // Tapping the title sets the checkbox to the opposite of the bound state, which fires the
        // change listener above. For example, a SELECTED proposition becomes unchecked and reports
        // false. It reads the bound state, not the checkbox, so repeated taps before a rebind set
        // the same value.
        tvProposition.setOnClickListener {
            ckProposition.setChecked(proposition.state != UIFormItem.UIFormProposition.FormPropositionState.SELECTED, true)
        }

        // ERROR shows red and DISABLED shows the disabled color, while SELECTED and every other
        // state use plain black.
        tvProposition.setTextColor(
            when (proposition.state) {
                UIFormItem.UIFormProposition.FormPropositionState.ERROR -> ContextCompat.getColor(
                    tvProposition.context,
                    R.color.colorRedRefused
                )
                UIFormItem.UIFormProposition.FormPropositionState.DISABLED -> ContextCompat.getColor(
                    tvProposition.context,
                    R.color.colorDisabled
                )
                else -> Color.BLACK
            }
        )

        tvProposition.text = proposition.title
    }
}
