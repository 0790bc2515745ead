/*
 * Radio-button row for a single-choice question that acts as its default option. The radio is
 * checked only while no proposition is SELECTED and no additional answer is selected. Clicks go to
 * the listener as OnOnlyDefaultPropositionSelected together with the row's adapter position.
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

class FormOnlyQuestionViewHolder(
    view: View,
    private val mainColor: Int,
    private val onFormItemActionListener: OnFormItemActionListener
) : RecyclerView.ViewHolder(view) {

    private val btRadio: RadioButton = view.findViewById(R.id.item_form_only_question_radio)

    fun bind(question: UIFormItem.UIFormQuestion.UIFormOnlyQuestion) {
        btRadio.text = question.question

        // For example, a single SELECTED proposition or a single selected additional answer makes
        // this false, so the row shows as unchecked.
        btRadio.isChecked = question.propositions.none {
            it.state == UIFormItem.UIFormProposition.FormPropositionState.SELECTED
        } && question.additionalAnswers.none { it.selected }

        // bindingAdapterPosition is read at click time rather than at bind time, so it reflects
        // any moves made after binding.
        btRadio.setOnClickListener {
            onFormItemActionListener.onPerformFormItemAction(
                FormItemAction.OnOnlyDefaultPropositionSelected(
                    question,
                    bindingAdapterPosition
                )
            )
        }

        // The tint depends on isChecked having been set above: red when checked but the question
        // is not valid, the main color when checked and valid, gray when unchecked.
        btRadio.buttonTintList = ColorStateList.valueOf(
            if (btRadio.isChecked && !question.isValid) getCompatColor(R.color.colorRedRefused)
            else if (btRadio.isChecked) mainColor
            else getCompatColor(R.color.gray_color)
        )
    }
}
