/*
 * Row for a multi-choice question that shows its text and a select-all checkbox tinted with the
 * main color. On each bind the checkbox mirrors the question's isAllSelected flag, and user
 * toggles go to the listener as OnMultiSelectAll actions.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.animsh.animatedcheckbox.AnimatedCheckBox
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.OnFormItemActionListener

class FormMultiQuestionViewHolder(
    view: View,
    private val mainColor: Int,
    private val onFormItemActionListener: OnFormItemActionListener
) : RecyclerView.ViewHolder(view) {

    private val ckSelectAll: AnimatedCheckBox = view.findViewById(R.id.item_form_multi_question_select)
    private val tvQuestion: TextView = view.findViewById(R.id.item_form_multi_question_title)

    init {
        ckSelectAll.setCheckedColor(mainColor)
    }

    fun bind(question: UIFormItem.UIFormQuestion.UIFormMultiQuestion) {
        tvQuestion.text = question.question

        // The old listener is removed before isChecked is restored, otherwise setting the state of
        // a recycled row would fire a select-all action for the question it showed before.
        ckSelectAll.setOnCheckedChangeListener(null)

        ckSelectAll.isChecked = question.isAllSelected

        // A fresh listener captures the question bound now, so a recycled holder reports for the
        // right item.
        ckSelectAll.setOnCheckedChangeListener { _, isChecked ->
            onFormItemActionListener.onPerformFormItemAction(
                FormItemAction.OnMultiSelectAll(question, isChecked)
            )
        }
    }
}
