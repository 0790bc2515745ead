/*
 * Radio-button row for one proposition of a single-choice question. bind derives the checked state
 * and the tint from the proposition's state, using the main color when it is SELECTED and gray
 * otherwise. Every click goes to the listener as an OnPropositionSelected action.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder

import android.content.res.ColorStateList
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.OnFormItemActionListener
import imagina.imaginaconnect.ui.common.resources.getCompatColor

class FormOnlyPropositionViewHolder(
    view: View,
    private val mainColor: Int,
    private val onFormItemActionListener: OnFormItemActionListener
) : RecyclerView.ViewHolder(view) {

    private val btRadio: RadioButton = view.findViewById(R.id.item_form_only_proposition_radio)

    fun bind(proposition: UIFormItem.UIFormProposition) {
        btRadio.text = proposition.title

        btRadio.isChecked = proposition.state == UIFormItem.UIFormProposition.FormPropositionState.SELECTED

        btRadio.buttonTintList = ColorStateList.valueOf(
            if (proposition.state == UIFormItem.UIFormProposition.FormPropositionState.SELECTED) mainColor
            else getCompatColor(R.color.gray_color)
        )

        // isChecked is read after the click has toggled the radio, and a radio button never
        // unchecks itself on a tap, so a click reports true.
        btRadio.setOnClickListener {
            onFormItemActionListener.onPerformFormItemAction(FormItemAction.OnPropositionSelected(proposition, btRadio.isChecked))
        }
    }
}
