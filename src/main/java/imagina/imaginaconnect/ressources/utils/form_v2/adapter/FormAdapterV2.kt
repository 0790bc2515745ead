/*
 * Shows a form as RecyclerView rows: a header showing the description text, one row per UIFormItem
 * chosen by its itemType, and a footer. The onCreate methods build a view holder for each view
 * type, and onBindViewHolder sets that row's margin and padding before binding it. Holders write
 * what the user types straight into the mutable form items. They also report typing, selection and
 * requests for new additional answers to the OnFormItemActionListener as FormItemAction objects.
 * mainColor and the listener are passed to holders when they are created, so mainColor must be set
 * before the first rows are inflated.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter

import android.content.res.ColorStateList
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.widget.doOnTextChanged
import androidx.recyclerview.widget.RecyclerView

import com.animsh.animatedcheckbox.AnimatedCheckBox

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction.AddAdditionalAnswerFromAdditionalAnswer
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction.OnAdditionalAnswerSelected
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction.OnAdditionalAnswerTextChanged
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormAdditionalAnswer
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion.UIFormFreeQuestion
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.FormItemType
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.OnFormItemActionListener
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder.FormFooterViewHolder
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder.FormHeaderViewHolder
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder.FormMultiQuestionViewHolder
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder.FormOnlyPickerQuestionViewHolder
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder.FormOnlyPropositionViewHolder
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder.FormOnlyQuestionViewHolder
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder.FormPartViewHolder
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder.FormPropositionViewHolder
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter.CardItemPosition
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.EditTextState
import imagina.imaginaconnect.ui.common.view_extension.applyEditTextBackground
import imagina.imaginaconnect.ui.common.view_extension.applyStateEditTextBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import kotlin.math.max

/**
 * Extends CardBasedAdapter, which decides header, item and footer rows and hands each bind a
 * CardItemPosition. The listener is shared by every holder that reports actions.
 */
class FormAdapterV2(private var onFormItemActionListener: OnFormItemActionListener) : CardBasedAdapter<UIFormItem, RecyclerView.ViewHolder>() {
    /**
     * Text shown by the header row. A null value is bound as an empty string.
     */
    var description: String? = null
    // View types handled by onCreateItemViewHolder
    override val itemViewType = listOf(FormItemType.PART_TYPE, FormItemType.FREE_TYPE, FormItemType.ONLY_TYPE, FormItemType.ONLY_PICKER_TYPE, FormItemType.MULTI_TYPE, FormItemType.PROPOSITION_TYPE, FormItemType.MULTI_ADDITIONAL_ANSWER_TYPE, FormItemType.ONLY_PROPOSITION_TYPE, FormItemType.ONLY_ADDITIONAL_ANSWER_TYPE)
    /**
     * Read only when holders are created, so changing it later does not recolour holders that
     * already exist.
     */
    var mainColor = -1

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FormHeaderViewHolder(parent.inflate(R.layout.item_form_header))
    }

    /**
     * Every listed type except PART_TYPE, FREE_TYPE and ONLY_PICKER_TYPE receives mainColor. Any
     * view type not listed throws IllegalArgumentException.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FormItemType.PART_TYPE -> FormPartViewHolder(parent.inflate(R.layout.item_form_part_v2))
            FormItemType.FREE_TYPE -> FormFreeQuestionViewHolder(parent.inflate(R.layout.item_form_free_question_v2))
            FormItemType.ONLY_TYPE -> FormOnlyQuestionViewHolder(parent.inflate(R.layout.item_form_only_question_v2), mainColor, onFormItemActionListener)
            FormItemType.MULTI_TYPE -> FormMultiQuestionViewHolder(parent.inflate(R.layout.item_form_multi_question_v2), mainColor, onFormItemActionListener)
            FormItemType.PROPOSITION_TYPE -> FormPropositionViewHolder(parent.inflate(R.layout.item_form_proposition), mainColor, onFormItemActionListener)
            FormItemType.MULTI_ADDITIONAL_ANSWER_TYPE -> FormAdditionalAnswerViewHolder(parent.inflate(R.layout.item_form_additional_answer), mainColor, onFormItemActionListener)
            FormItemType.ONLY_PICKER_TYPE -> FormOnlyPickerQuestionViewHolder(parent.inflate(R.layout.item_form_only_picker_question_v2), onFormItemActionListener)
            FormItemType.ONLY_PROPOSITION_TYPE -> FormOnlyPropositionViewHolder(parent.inflate(R.layout.item_form_only_proposition), mainColor, onFormItemActionListener)
            FormItemType.ONLY_ADDITIONAL_ANSWER_TYPE -> FormOnlyAdditionalAnswerViewHolder(parent.inflate(R.layout.item_form_only_additional_answer), mainColor, onFormItemActionListener)
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FormFooterViewHolder(parent.inflate(R.layout.item_welcome_form_footer), onFormItemActionListener)
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView adds the view itself.
     */
    private fun ViewGroup.inflate(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)

    /**
     * The row's view type comes from the item's own itemType, which must be one of the types
     * onCreateItemViewHolder handles.
     */
    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).itemType
    }

    /**
     * Padding from updateLayoutParams is set first, so the two additional-answer branches below
     * replace the bottom padding it chose.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, cardItemPosition: CardItemPosition) {
        holder.updateLayoutParams(cardItemPosition)

        val bottomMargin = when {
            // Leaves room below the row at position itemCount - 1. For example, a 48 px
            // button_medium_size and a 16 px spacing_large give 48 + 16 * 2 = 80 px.
            position == itemCount - 1 -> holder.getDimension(R.dimen.button_medium_size) + (holder.getDimension(R.dimen.spacing_large) * 2)
            holder is FormPartViewHolder -> holder.getDimension(R.dimen.spacing_medium)
            else -> 0f
        }
        holder.itemView.setMargin(bottom = bottomMargin.toInt())
        when (holder) {
            is FormHeaderViewHolder -> {
                holder.bind(description ?: "")
            }
            is FormPartViewHolder -> {
                holder.bind(getItemAs(position))
            }
            is FormFreeQuestionViewHolder -> {
                holder.bind(getItemAs(position))
            }
            is FormOnlyQuestionViewHolder -> {
                holder.bind(getItemAs(position))
            }
            is FormOnlyPropositionViewHolder -> {
                holder.bind(getItemAs(position))
            }
            is FormOnlyAdditionalAnswerViewHolder -> {
                val additionalAnswer = getItemAs<UIFormItem.UIFormAdditionalAnswer>(position)
                // indexOf finds the first entry equal to this answer, so the check depends on the
                // parent's entries being told apart by equals. With three answers, only the one at
                // index 2 matches size - 1.
                val isLastFreeQuestion = additionalAnswer.parentQuestion.additionalAnswers.indexOf(additionalAnswer) ==
                        additionalAnswer.parentQuestion.additionalAnswers.size - 1
                val bottomPadding = if (isLastFreeQuestion) {
                    // Only the parent question's last additional answer gets default_margin of
                    // bottom padding. All other answers get 0, so a group of answers sits
                    // together.
                    holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
                } else {
                    0
                }
                holder.itemView.setPadding(
                    holder.itemView.paddingLeft,
                    holder.itemView.paddingTop,
                    holder.itemView.paddingRight,
                    bottomPadding
                )
                holder.bind(additionalAnswer)
            }
            is FormOnlyPickerQuestionViewHolder -> {
                holder.bind(getItemAs(position))
            }
            is FormMultiQuestionViewHolder -> {
                holder.bind(getItemAs(position))
            }
            is FormAdditionalAnswerViewHolder -> {
                val additionalAnswer = getItemAs<UIFormItem.UIFormAdditionalAnswer>(position)
                val isLastFreeQuestion = additionalAnswer.parentQuestion.additionalAnswers.indexOf(additionalAnswer) ==
                        additionalAnswer.parentQuestion.additionalAnswers.size - 1
                val bottomPadding = if (isLastFreeQuestion) {
                    holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
                } else {
                    0
                }
                holder.itemView.setPadding(
                    holder.itemView.paddingLeft,
                    holder.itemView.paddingTop,
                    holder.itemView.paddingRight,
                    bottomPadding
                )
                holder.bind(additionalAnswer)
            }
            is FormPropositionViewHolder -> {
                val proposition = getItemAs<UIFormItem.UIFormProposition>(position)
                holder.bind(proposition)
            }
        }
    }

    /**
     * Bottom padding is spacing_large for a card's Last or Single row and 0 otherwise. Top, left
     * and right padding are kept as they are.
     */
    private fun RecyclerView.ViewHolder.updateLayoutParams(cardItemPosition: CardItemPosition) {
        if (itemView.layoutParams is ViewGroup.MarginLayoutParams) {
            itemView.layoutParams as
            ViewGroup.MarginLayoutParams
        }
        val isLastCell = cardItemPosition == CardItemPosition.Last || cardItemPosition == CardItemPosition.Single
        if (this !is FormPropositionViewHolder || this !is FormOnlyPropositionViewHolder || this !is FormAdditionalAnswerViewHolder || this !is FormOnlyAdditionalAnswerViewHolder) {
            val paddingBottom = if (isLastCell) getDimension(R.dimen.spacing_large) else 0f
            itemView.setPadding(
                itemView.paddingLeft,
                itemView.paddingTop,
                itemView.paddingRight,
                paddingBottom.toInt()
            )
        }
    }

    /**
     * An inner class, so it can read the adapter's dataSet and getItem.
     */
    private inner class FormFreeQuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvQuestion: TextView = view.findViewById(R.id.item_form_free_question_title)
        private val etAnswer: EditText = view.findViewById(R.id.item_form_free_question_answer)

        init {
            // Registered once per holder. The item is looked up by bindingAdapterPosition when the
            // text changes, so a recycled holder writes to the item it is showing now.
            etAnswer.doOnTextChanged { text, _, _, _ ->
                val question = getItem(bindingAdapterPosition) as UIFormQuestion
                question.value = text.toString()
            }
        }

        /**
         * Uses the larger of the last free-question index and the last additional-answer index.
         * For example, last free question at 4 and last additional answer at 7 gives 7, so only
         * position 7 is the last. If the list has neither kind, both are -1 and no valid position
         * matches.
         */
        private fun isLastFreeQuestion(position: Int): Boolean {
            val lastFreeQuestionIndex = dataSet.indexOfLast { it is UIFormFreeQuestion }
            val lastAdditionalAnswerIndex = dataSet.indexOfLast { it is UIFormAdditionalAnswer }
            val lastIndex = max(lastFreeQuestionIndex, lastAdditionalAnswerIndex)
            return lastIndex == position
        }

        fun bind(question: UIFormFreeQuestion) {
            tvQuestion.text = question.question
            // The last editable row shows a Done key and every other free question shows Next.
            val focusId = when (isLastFreeQuestion(bindingAdapterPosition)) {
                true -> EditorInfo.IME_ACTION_DONE
                else -> EditorInfo.IME_ACTION_NEXT
            }
            etAnswer.imeOptions = focusId

            // An invalid question gets the error background. It returns to the default background
            // on the next bind after isValid becomes true.
            val state = when (question.isValid) {
                true -> EditTextState.Default
                false -> EditTextState.Error
            }
            etAnswer.applyStateEditTextBackground(state)

            // setText also runs the listener added in init, which writes the text back into the
            // item.
            etAnswer.setText(question.value)
        }
    }

    /**
     * Receives its own mainColor and listener through the constructor. They hold the values passed
     * at creation, not later changes to the adapter's fields.
     */
    inner class FormOnlyAdditionalAnswerViewHolder(view: View, @ColorInt private val mainColor: Int, private val onFormItemActionListener: OnFormItemActionListener) : RecyclerView.ViewHolder(view) {

        private val etAnswer: EditText = view.findViewById(R.id.item_form_only_additional_answer_input)
        private val btRadio: RadioButton = view.findViewById(R.id.item_form_only_additional_answer_radio)

        init {
            // Saves the old value before overwriting it, so the listener receives both the updated
            // answer and what it held before this change.
            etAnswer.doOnTextChanged { text, _, _, _ ->
                val answer = getItem(bindingAdapterPosition) as UIFormAdditionalAnswer
                val oldValue = answer.value
                val value = text.toString()
                answer.value = value
                onFormItemActionListener.onPerformFormItemAction(
                    OnAdditionalAnswerTextChanged(
                        answer,
                        oldValue,
                        bindingAdapterPosition
                    )
                )
            }

            // Set once at creation, since the background does not depend on the bound item.
            etAnswer.applyEditTextBackground()
        }

        /**
         * True when this answer is the last entry in its parent question's additionalAnswers, for
         * example index 2 of 3.
         */
        private fun isLastFreeQuestion(additionalAnswer: UIFormAdditionalAnswer): Boolean {
            return additionalAnswer.parentQuestion.additionalAnswers.indexOf(additionalAnswer) == additionalAnswer.parentQuestion.additionalAnswers.size - 1
        }

        fun bind(additionalAnswer: UIFormAdditionalAnswer) {
            // The listener is removed before setting isChecked, so restoring the stored state does
            // not send an OnAdditionalAnswerSelected action.
            btRadio.setOnCheckedChangeListener(null)
            btRadio.isChecked = additionalAnswer.selected
            // The radio button can be selected only when the answer is enabled and already has
            // text.
            btRadio.isEnabled = additionalAnswer.enabled && additionalAnswer.value.isNotEmpty()
            // The new listener captures this bound answer, so a recycled holder reports selection
            // for the item it shows now.
            btRadio.setOnCheckedChangeListener { _, isChecked ->
                onFormItemActionListener.onPerformFormItemAction(
                    OnAdditionalAnswerSelected(
                        additionalAnswer,
                        isChecked
                    )
                )
            }

            // Runs the text listener from init, which sends OnAdditionalAnswerTextChanged during
            // binding as well.
            etAnswer.setText(additionalAnswer.value)
            etAnswer.isEnabled = additionalAnswer.enabled

            // An empty placeholder from the parent question falls back to the write_here string
            // resource.
            if (additionalAnswer.parentQuestion.additionalAnswersPlaceholder.isEmpty()) {
                etAnswer.setHint(R.string.write_here)
            } else {
                etAnswer.hint = additionalAnswer.parentQuestion.additionalAnswersPlaceholder
            }

            val focusId = when (isLastFreeQuestion(additionalAnswer)) {
                true -> EditorInfo.IME_ACTION_DONE
                else -> EditorInfo.IME_ACTION_NEXT
            }
            etAnswer.imeOptions = focusId

            // requestFocus and setSelectionAtEnd act only once. Each flag is cleared after use, so
            // rebinding the same item does not move focus or the cursor again.
            if (additionalAnswer.requestFocus) {
                etAnswer.requestFocus()
                additionalAnswer.requestFocus = false
            }
            if (additionalAnswer.setSelectionAtEnd) {
                etAnswer.setSelection(etAnswer.length())
                additionalAnswer.setSelectionAtEnd = false
            }
            // Consume the action only while more additional answers can still be added
            etAnswer.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    // A hardware Enter produces a key-down and a key-up, and only the non-up event
                    // sends the add action, so one press adds one answer. Soft-keyboard actions
                    // usually pass a null event, which is also not ACTION_UP, so they send it too.
                    if (event?.action != KeyEvent.ACTION_UP) onFormItemActionListener.onPerformFormItemAction(AddAdditionalAnswerFromAdditionalAnswer(additionalAnswer, bindingAdapterPosition))
                    // On a non-last field the soft key sends IME_ACTION_NEXT, so this branch runs
                    // only for Enter key events. For example, with 3 answers and
                    // nbAdditionalAnswers 5, Enter on index 1 returns true, while Done on index 2
                    // returns false.
                    if (isLastFreeQuestion(additionalAnswer) || additionalAnswer.parentQuestion.additionalAnswers.size == additionalAnswer.parentQuestion.nbAdditionalAnswers) {
                        return@setOnEditorActionListener false
                    } else {
                        return@setOnEditorActionListener true
                    }
                } else false
            }
            // The tint reflects the checked state at bind time: mainColor when checked, gray_color
            // otherwise. It changes only when the row is bound again.
            btRadio.buttonTintList = ColorStateList.valueOf(if (btRadio.isChecked) mainColor else getCompatColor(R.color.gray_color))
        }
    }

    /**
     * Works like the single-choice holder above, but uses an AnimatedCheckBox, so several
     * additional answers can be selected. Its rules for enabling, focus and the editor action are
     * the same.
     */
    inner class FormAdditionalAnswerViewHolder(view: View, @ColorInt private val mainColor: Int, private val onFormItemActionListener: OnFormItemActionListener) : RecyclerView.ViewHolder(view) {

        private val etAnswer: EditText = view.findViewById(R.id.item_form_additional_answer_input)
        private val checkBox: AnimatedCheckBox = view.findViewById(R.id.item_form_additional_answer_check_box)

        init {
            etAnswer.doOnTextChanged { text, _, _, _ ->
                val answer = getItem(bindingAdapterPosition) as UIFormAdditionalAnswer
                val oldValue = answer.value
                val value = text.toString()
                answer.value = value
                onFormItemActionListener.onPerformFormItemAction(OnAdditionalAnswerTextChanged(answer, oldValue, bindingAdapterPosition))
            }

            etAnswer.applyEditTextBackground()
            // The checked colour is set once at creation, so this holder needs no per-bind tint
            // update.
            checkBox.setCheckedColor(mainColor)
        }

        private fun isLastFreeQuestion(additionalAnswer: UIFormAdditionalAnswer): Boolean {
            return additionalAnswer.parentQuestion.additionalAnswers.indexOf(additionalAnswer) == additionalAnswer.parentQuestion.additionalAnswers.size - 1
        }

        fun bind(additionalAnswer: UIFormAdditionalAnswer) {
            // The listener is cleared before restoring the checked state, so binding does not send
            // OnAdditionalAnswerSelected.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = additionalAnswer.selected
            // The checkbox stays disabled until the answer is enabled and has non-empty text.
            checkBox.isEnabled = additionalAnswer.enabled && additionalAnswer.value.isNotEmpty()
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                onFormItemActionListener.onPerformFormItemAction(
                    OnAdditionalAnswerSelected(
                        additionalAnswer,
                        isChecked
                    )
                )
            }

            // Like the single-choice holder, this setText runs the init listener, so binding also
            // sends OnAdditionalAnswerTextChanged.
            etAnswer.setText(additionalAnswer.value)
            etAnswer.isEnabled = additionalAnswer.enabled

            if (additionalAnswer.parentQuestion.additionalAnswersPlaceholder.isEmpty()) {
                etAnswer.setHint(R.string.write_here)
            } else {
                etAnswer.hint = additionalAnswer.parentQuestion.additionalAnswersPlaceholder
            }

            val focusId = when (isLastFreeQuestion(additionalAnswer)) {
                true -> EditorInfo.IME_ACTION_DONE
                else -> EditorInfo.IME_ACTION_NEXT
            }
            etAnswer.imeOptions = focusId

            // One-shot flags: each is cleared after use, so focus and cursor placement happen only
            // on the first bind after they are set.
            if (additionalAnswer.requestFocus) {
                etAnswer.requestFocus()
                additionalAnswer.requestFocus = false
            }
            if (additionalAnswer.setSelectionAtEnd) {
                etAnswer.setSelection(etAnswer.length())
                additionalAnswer.setSelectionAtEnd = false
            }
            // Consume the action only while more additional answers can still be added
            etAnswer.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the non-up event of an Enter press sends
                    // AddAdditionalAnswerFromAdditionalAnswer, so one key press adds one answer.
                    if (event?.action != KeyEvent.ACTION_UP) onFormItemActionListener.onPerformFormItemAction(AddAdditionalAnswerFromAdditionalAnswer(additionalAnswer, bindingAdapterPosition))
                    // Returns false when this is the last answer or the parent already holds
                    // nbAdditionalAnswers entries. For example, 5 of 5 returns false even on an
                    // earlier row.
                    if (isLastFreeQuestion(additionalAnswer) || additionalAnswer.parentQuestion.additionalAnswers.size == additionalAnswer.parentQuestion.nbAdditionalAnswers) {
                        return@setOnEditorActionListener false
                    } else {
                        return@setOnEditorActionListener true
                    }
                } else false
            }
        }
    }
}
