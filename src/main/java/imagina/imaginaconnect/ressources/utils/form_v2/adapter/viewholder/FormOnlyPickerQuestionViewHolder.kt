/*
 * Row for a single-choice question shown as a dropdown spinner. bind fills a new
 * FormDropDownMenuAdapter with the propositions and preselects the first one in SELECTED state. It
 * then installs a listener that reports only real changes of position as
 * OnOnlyPickerPropositionSelected actions.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.FormDropDownMenuAdapter
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.OnFormItemActionListener
import imagina.imaginaconnect.ui.common.view_extension.applyEditTextBackground

class FormOnlyPickerQuestionViewHolder(
    view: View,
    private val onFormItemActionListener: OnFormItemActionListener
) : RecyclerView.ViewHolder(view) {

    private val tvQuestion: TextView = view.findViewById(R.id.item_form_only_picker_question_title)
    private val spPropositions: Spinner = view.findViewById(R.id.item_form_only_picker_question_answer)

    fun bind(question: UIFormItem.UIFormQuestion.UIFormOnlyPickerQuestion) {
        tvQuestion.text = question.question

        // A new adapter is built on every bind so a recycled row shows this question's
        // propositions.
        spPropositions.adapter = FormDropDownMenuAdapter(
            spPropositions.context,
            question.propositions
        )

        // Only the first SELECTED proposition is used; if none is selected, the spinner keeps the
        // position the new adapter gave it.
        for (i in 0 until question.propositions.size) {
            if (question.propositions[i].state == UIFormItem.UIFormProposition.FormPropositionState.SELECTED) {
                spPropositions.setSelection(i)
                break
            }
        }

        // The start position is remembered because a Spinner also calls onItemSelected for its
        // current selection. The equality check below drops that call and any re-pick of the same
        // item; for example, a question preselected at index 2 reports nothing until the user
        // picks another index.
        var lastPosition = spPropositions.selectedItemPosition
        spPropositions.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == lastPosition) return
                lastPosition = position
                // The cast relies on the adapter returning UIFormProposition items.
                val proposition = parent?.getItemAtPosition(position) as UIFormItem.UIFormProposition
                onFormItemActionListener.onPerformFormItemAction(FormItemAction.OnOnlyPickerPropositionSelected(proposition))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        spPropositions.applyEditTextBackground()
    }
}
