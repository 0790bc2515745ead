/*
 * Drives a question form shown in a RecyclerView: it hands the form items to FormAdapterV2,
 * receives every user action back through onPerformFormItemAction, changes the item models in
 * place and then tells the adapter which rows to redraw. Selection rules depend on the question
 * kind: single-choice questions keep at most one proposition or additional answer selected, and
 * multi-choice questions disable the unselected items once nbAnswersMaximum is reached. Additional
 * answers behave as a growing list of text fields, with a new empty field appended when all fields
 * are filled and the limit allows it. onFormValidate checks every question in the data set, marks
 * errors, redraws everything and reports the outcome through onValidFormCallback.
 */
package imagina.imaginaconnect.ressources.utils.form_v2

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.FormAdapterV2
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormAdditionalAnswer
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormPart
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormProposition
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormProposition.FormPropositionState
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.FormItemType
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.OnFormItemActionListener
import imagina.imaginaconnect.ui.common.resources.getDimension

/**
 * Acts as the adapter's action listener, so every row interaction comes back here; init must run
 * before any action or onFormValidate, because dataSet is lateinit.
 */
class UIFormManager(
    private val recyclerView: RecyclerView,
    private val description: String? = null,
    private val onValidFormCallback: ((ValidationState) -> Unit)? = null
) : OnFormItemActionListener {

    companion object {
        /**
         * Shared by every UIFormManager in the process and advanced by both createAdditionalAnswer
         * and addAdditionalAnswer, so each answer created through either gets a distinct id.
         */
        private var additionalAnswerId = 0L
        fun createAdditionalAnswer(question: UIFormQuestion, type: Int = FormItemType.MULTI_ADDITIONAL_ANSWER_TYPE): UIFormAdditionalAnswer {
            return UIFormAdditionalAnswer(
                additionalAnswerId++,
                question,
                type = type
            )
        }
    }

    /**
     * Holds the list passed to init; validation walks this list, while lookups by id go through
     * the adapter's items.
     */
    private lateinit var dataSet: List<UIFormItem>

    /**
     * Created on first access with this manager as its listener, so the adapter and manager are
     * one pair for the life of the manager.
     */
    private val adapter by lazy {
        FormAdapterV2(this)
    }

    /**
     * Styles the adapter before giving it data: one header row is declared when the description is
     * non-blank, otherwise none, and submitHeaders runs before submitList so item positions
     * account for that header.
     */
    fun init(dataSet: List<UIFormItem>, @ColorInt mainColor: Int) {
        this.dataSet = dataSet
        recyclerView.apply {
            adapter = this@UIFormManager.adapter.apply {
                radius = this@UIFormManager.recyclerView.getDimension(R.dimen.card_corner_radius)
                elevation = this@UIFormManager.recyclerView.getDimension(R.dimen.card_elevation)
                // Inside apply, this refers to the adapter, so the blank check on the next line
                // reads the value just copied onto the adapter.
                this.description = this@UIFormManager.description
                this.mainColor = mainColor
                submitHeaders(if (!this.description.isNullOrBlank()) 1 else 0)
                submitList(dataSet)
            }
        }
    }

    /**
     * Routes each action type to its handler; the when covers the FormItemAction cases and
     * performs no work itself.
     */
    override fun onPerformFormItemAction(item: FormItemAction) {
        when (item) {
            is FormItemAction.AddAdditionalAnswerFromAdditionalAnswer -> addAdditionalAnswer(
                additionalAnswer = item.additionalAnswer,
                position = item.position,
                withAutoFocus = true
            )
            is FormItemAction.OnPropositionSelected -> onPropositionSelected(item.proposition, item.selected)
            is FormItemAction.OnOnlyPickerPropositionSelected -> onOnlyPickerPropositionSelected(item.proposition)
            is FormItemAction.ValidateAction -> onFormValidate(item.btValidate)
            is FormItemAction.OnAdditionalAnswerSelected -> onAdditionalAnswerSelected(item.additionalAnswer, item.selected)
            is FormItemAction.OnAdditionalAnswerTextChanged -> onAdditionalTextChanged(item.additionalAnswer, item.previousValue, item.position)
            is FormItemAction.OnMultiSelectAll -> {
                selectAllMulti(item.question, item.selected)
            }
            is FormItemAction.OnOnlyDefaultPropositionSelected -> {
                selectOnlyDefaultProposition(item.question, item.position)
            }
        }
    }

    private fun onAdditionalTextChanged(
        additionalAnswer: UIFormAdditionalAnswer,
        previousValue: String,
        position: Int
    ) {
        // Reacts only to transitions between empty and non-empty text, so edits that keep the
        // field non-empty change nothing here.
        if (additionalAnswer.value.isEmpty() && previousValue.isNotEmpty()) { // TEXT REMOVED
            val parentQuestion = additionalAnswer.parentQuestion
            // True when the answer sits before the final index of the list. Example: with three
            // answers, emptying the one at index 1 gives 1 < 2, so that field is removed instead
            // of kept.
            val isLastAnswer = parentQuestion.additionalAnswers.indexOf(additionalAnswer) < parentQuestion.additionalAnswers.size - 1
            if (isLastAnswer) {
                parentQuestion.additionalAnswers.remove(additionalAnswer)
                adapter.removeItem(additionalAnswer)

                // After a removal, addAdditionalAnswer is reused only to possibly append a fresh
                // empty field after the last remaining one; the removed answer has an empty value,
                // so it is not selected again.
                if (parentQuestion.additionalAnswers.isNotEmpty()) {
                    val position = adapter.indexOf(parentQuestion.additionalAnswers.last())

                    addAdditionalAnswer(additionalAnswer, position, withAutoFocus = false)
                }

                if (additionalAnswer.selected) {
                    performPropositionValidation(parentQuestion, false, additionalAnswer = additionalAnswer)
                }
            } else if (additionalAnswer.selected) {
                additionalAnswer.selected = false
                adapter.notifyItemChanged(position)

                performPropositionValidation(parentQuestion, false, additionalAnswer = additionalAnswer)
            }
        } else if (additionalAnswer.value.isNotEmpty() && previousValue.isEmpty()) { // TEXT ADDED
            // Typing into an empty field selects it, moves the cursor to the end and may spawn the
            // next empty field.
            additionalAnswer.setSelectionAtEnd = true
            addAdditionalAnswer(additionalAnswer, position, withAutoFocus = false)
        }
    }

    private fun onAdditionalAnswerSelected(
        additionalAnswer: UIFormAdditionalAnswer,
        selected: Boolean
    ) {
        additionalAnswer.selected = selected
        performPropositionValidation(additionalAnswer.parentQuestion, selected, additionalAnswer = additionalAnswer)
    }

    private fun addAdditionalAnswer(
        additionalAnswer: UIFormAdditionalAnswer,
        position: Int,
        withAutoFocus: Boolean
    ) {
        val parentQuestion = additionalAnswer.parentQuestion

        // Non-empty, unselected answers get selected automatically; empty ones are never selected
        // here.
        val needToSelect = !additionalAnswer.selected && additionalAnswer.value.isNotEmpty()
        if (needToSelect) {
            additionalAnswer.selected = true
            additionalAnswer.setSelectionAtEnd = true
        }

        // Only add a new empty field when every existing one is filled and the limit is not reached
        if (parentQuestion.additionalAnswers.none { it.value.isEmpty() } && parentQuestion.nbAdditionalAnswers > parentQuestion.additionalAnswers.size) {
            val newAdditionalAnswer = UIFormAdditionalAnswer(
                additionalAnswerId++,
                parentQuestion,
                requestFocus = withAutoFocus
            )
            parentQuestion.additionalAnswers.add(newAdditionalAnswer)
            // Insertion point depends on the header: with none, an answer at position 5 gets the
            // new field at 6; with a header, the new field goes in at 5.
            adapter.addItem(newAdditionalAnswer, position + if (adapter.headerSize > 0) 0 else 1)
        }

        if (needToSelect) {
            val applied = performPropositionValidation(parentQuestion, true, additionalAnswer = additionalAnswer)

            // When the selection rules redrew nothing, only this answer's row is refreshed, so its
            // new selected state is still shown.
            if (!applied) {
                adapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Returns whether a redraw was scheduled; question kinds other than single and multi choice
     * return false and change nothing.
     */
    private fun performPropositionValidation(
        question: UIFormQuestion,
        selected: Boolean,
        proposition: UIFormProposition? = null,
        additionalAnswer: UIFormAdditionalAnswer? = null
    ): Boolean {
        return when {
            question is UIFormQuestion.UIFormOnlyQuestion -> {
                performOnlyPropositionValidation(question, selected, proposition, additionalAnswer)
            }
            question is UIFormQuestion.UIFormMultiQuestion -> {
                performMultiPropositionValidation(question, selected)
            }
            else -> false
        }
    }

    /**
     * Keeps a single choice: selecting a proposition clears every other selected proposition and
     * every additional answer, and selecting an answer clears all propositions and the other
     * answers. Both the question row and its child rows are redrawn. A deselection redraws only
     * the question row. With selected true but neither a proposition nor an answer given, nothing
     * changes and false is returned.
     */
    private fun performOnlyPropositionValidation(
        question: UIFormQuestion.UIFormOnlyQuestion,
        selected: Boolean,
        proposition: UIFormProposition?,
        additionalAnswer: UIFormAdditionalAnswer?
    ): Boolean {
        var applied = false
        if (proposition != null && selected) {
            question.propositions.filter {
                it.id != proposition.id
            }.filter {
                it.state == FormPropositionState.SELECTED
            }.forEach {
                it.state = FormPropositionState.NORMAL
            }

            question.additionalAnswers.forEach {
                it.selected = false
            }

            notifyQuestionChange(question)

            notifyChange(question)
            applied = true
        } else if (additionalAnswer != null && selected) {
            question.propositions.filter {
                it.state == FormPropositionState.SELECTED
            }.forEach {
                it.state = FormPropositionState.NORMAL
            }

            question.additionalAnswers.filter {
                it.id != additionalAnswer.id
            }.forEach {
                it.selected = false
            }

            notifyQuestionChange(question)

            notifyChange(question)
            applied = true
        }

        if (!selected) {
            notifyQuestionChange(question)
            applied = true
        }
        return applied
    }

    private fun performMultiPropositionValidation(
        question: UIFormQuestion.UIFormMultiQuestion,
        selected: Boolean
    ): Boolean {
        // Counts already include the item being toggled, because callers update its state before
        // calling this.
        val selectedAnswers = question.additionalAnswers.count { it.selected }
        val selectedPropositions = question.propositions.count { it.state == FormPropositionState.SELECTED }
        val nbSelected = selectedPropositions + selectedAnswers

        // Example: with nbAnswersMaximum 3, selecting the third item gives 3 <= 3, so every
        // unselected proposition becomes DISABLED and only selected answers stay enabled.
        if (selected && question.nbAnswersMaximum <= nbSelected) { // DISABLE ALL UNSELECTED ITEMS IF MAX IS REACHED
            question.propositions.forEach { proposition ->
                if (proposition.state != FormPropositionState.SELECTED) {
                    proposition.state = FormPropositionState.DISABLED
                }
            }

            question.additionalAnswers.forEach { additionalAnswer ->
                additionalAnswer.enabled = additionalAnswer.selected
            }

            notifyChange(question)
        } else if (!selected && question.nbAnswersMaximum - 1 == nbSelected) { // ENABLE ALL UNSELECTED ITEMS WHEN DROPPING BELOW MAX
            question.propositions.forEach { proposition ->
                if (proposition.state != FormPropositionState.SELECTED) {
                    proposition.state = FormPropositionState.NORMAL
                }
            }

            question.additionalAnswers.forEach { additionalAnswer ->
                additionalAnswer.enabled = true
            }

            notifyChange(question)
        } else {
            return false
        }

        return true
    }

    private fun onPropositionSelected(proposition: UIFormProposition, selected: Boolean) {
        // Actions for propositions whose question is not among the adapter's items are ignored.
        val question = getQuestionById(proposition.questionId)

        if (question != null) {
            proposition.state = if (selected) {
                FormPropositionState.SELECTED
            } else {
                FormPropositionState.NORMAL
            }

            performPropositionValidation(question, selected, proposition = proposition)
        }
    }

    /**
     * Only posts a redraw when the question is found in the adapter's item range; the post defers
     * notifyItemChanged until after the current callback, so the adapter is not notified while
     * RecyclerView may still be laying out or binding.
     */
    private fun notifyQuestionChange(question: UIFormQuestion) {
        val index = adapter.indexOf(question)

        if (index in adapter.dataSetRange) {
            recyclerView.post {
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Redraws the rows after the question, up to its additional answers. Example: question at 4,
     * last proposition at 7 and two answers gives rows 5 to 9, a count of 5.
     * question.propositions.last() throws when a question has no propositions.
     */
    private fun notifyChange(question: UIFormQuestion) {
        val startIndex = adapter.indexOf(question) + 1
        val endIndex = adapter.lastIndexOf(question.propositions.last()) + question.additionalAnswers.size

        if (startIndex in adapter.dataSetRange && endIndex - startIndex + 1 in adapter.dataSetRange) {
            recyclerView.post {
                adapter.notifyItemRangeChanged(startIndex, endIndex - startIndex + 1)
            }
        }
    }

    /**
     * Picking the default proposition leaves the states as they were; any other pick becomes the
     * only SELECTED proposition. No redraw is requested here.
     */
    private fun onOnlyPickerPropositionSelected(selectedProposition: UIFormProposition) {
        if (selectedProposition.id != UIFormProposition.DEFAULT_PROPOSITION_ID) {
            getQuestionById(selectedProposition.questionId)?.propositions?.forEach { proposition ->
                proposition.state = if (proposition.id == selectedProposition.id) FormPropositionState.SELECTED else FormPropositionState.NORMAL
            }
        }
    }

    /**
     * Every supported question is validated even after one fails, so all invalid questions are
     * marked in a single pass; items of other kinds give null and do not affect the result.
     */
    fun onFormValidate(btValidate: ImaginaCircularButton) {
        var valid = true

        dataSet.forEach {
            val currentItemValid = when (it) {
                is UIFormQuestion.UIFormFreeQuestion -> performFreeQuestionValidation(it)
                is UIFormQuestion.UIFormOnlyQuestion -> performOnlyQuestionValidation(it)
                is UIFormQuestion.UIFormOnlyPickerQuestion -> performOnlyPickerQuestionValidation(it)
                is UIFormQuestion.UIFormMultiQuestion -> performMultiQuestionValidation(it)
                else -> null
            }

            if (currentItemValid != null) {
                if (!currentItemValid) {
                    valid = false
                }
            }
        }

        // A full redraw follows validation because any question may have changed its isValid flag
        // or its propositions' ERROR state.
        adapter.notifyDataSetChanged()

        if (valid) {
            // On success only the UIFormPart items of the data set are handed on, together with
            // the button passed in.
            onValidFormCallback?.invoke(ValidationState.Successful(dataSet.filterIsInstance<UIFormPart>(), btValidate))
        } else {
            onValidFormCallback?.invoke(ValidationState.Invalid(btValidate))
        }
    }

    /**
     * Acts only on a select-all request while below the maximum. Propositions are filled first, in
     * list order, then filled, unselected additional answers use any slots left. Example: maximum
     * 4 with 1 already selected selects up to 3 more propositions. The final validation call then
     * disables the rest if the maximum was reached.
     */
    private fun selectAllMulti(question: UIFormQuestion.UIFormMultiQuestion, selected: Boolean) {
        val selectedAnswers = countSelectedPropositionsAndAnswers(question)

        if (selectedAnswers < question.nbAnswersMaximum && selected) {
            question.propositions.filterNot {
                it.state == FormPropositionState.SELECTED
            }.take(question.nbAnswersMaximum - selectedAnswers).forEach {
                it.state = FormPropositionState.SELECTED
            }

            val newSelectedCount = countSelectedPropositionsAndAnswers(question)

            if (newSelectedCount < question.nbAnswersMaximum) {
                question.additionalAnswers.filterNot { it.selected }
                    .filter { it.value.isNotEmpty() }
                    .take(question.nbAnswersMaximum - newSelectedCount).forEach {
                        it.selected = true
                    }
            }

            notifyChange(question)
            performPropositionValidation(question, selected)
        }
    }

    /**
     * Clears every selected proposition and additional answer. The acting row at position and the
     * question's child rows are redrawn after the current callback.
     */
    private fun selectOnlyDefaultProposition(question: UIFormQuestion.UIFormOnlyQuestion, position: Int) {
        question.propositions.filter { it.state == FormPropositionState.SELECTED }.forEach {
            it.state = FormPropositionState.NORMAL
        }

        question.additionalAnswers.forEach {
            it.selected = false
        }

        recyclerView.post { adapter.notifyItemChanged(position) }

        notifyChange(question)
    }

    private fun performFreeQuestionValidation(question: UIFormQuestion.UIFormFreeQuestion): Boolean {
        // Equivalent to: not required, or a non-empty value.
        return ((question.required && question.value.isNotEmpty()) || !question.required).also {
            question.isValid = it
        }
    }

    private fun performOnlyQuestionValidation(question: UIFormQuestion.UIFormOnlyQuestion): Boolean {
        // The default proposition never counts as an answer. A non-empty additional answer counts
        // even when it is not selected.
        val hasSelectedProposition = question.propositions.any { it.id != UIFormProposition.DEFAULT_PROPOSITION_ID && it.state == FormPropositionState.SELECTED }
        val hasFilledAnswer = question.additionalAnswers.any { it.value.isNotEmpty() }
        val isValid = !question.required || (hasSelectedProposition || hasFilledAnswer)

        question.isValid = isValid

        // An invalid result puts every proposition into ERROR. A valid one restores only
        // propositions in ERROR, using their previousState, and leaves the others untouched.
        question.propositions.forEach { proposition ->
            if (isValid && proposition.state == FormPropositionState.ERROR) {
                proposition.state = proposition.previousState
            } else if (!isValid) {
                proposition.state = FormPropositionState.ERROR
            }
        }

        return isValid
    }

    /**
     * Only sets isValid; proposition states are not marked with errors for this kind.
     */
    private fun performOnlyPickerQuestionValidation(question: UIFormQuestion.UIFormOnlyPickerQuestion): Boolean {
        val hasSelectedProposition = question.propositions.any { it.id != UIFormProposition.DEFAULT_PROPOSITION_ID && it.state == FormPropositionState.SELECTED }
        val isValid = !question.required || hasSelectedProposition
        question.isValid = isValid
        return isValid
    }

    private fun performMultiQuestionValidation(question: UIFormQuestion.UIFormMultiQuestion): Boolean {
        // A selected proposition or a selected, filled additional answer satisfies a required
        // multi question.
        val hasSelectedProposition = question.propositions.any { it.state == FormPropositionState.SELECTED }
        // Unlike single-choice questions, an answer counts only when it is both selected and
        // non-empty.
        val hasSelectedAnswer = question.additionalAnswers.any { it.selected && it.value.isNotEmpty() }
        val isValid = !question.required || hasSelectedProposition || hasSelectedAnswer

        question.isValid = isValid

        question.propositions.forEach { proposition ->
            if (isValid && proposition.state == FormPropositionState.ERROR) {
                proposition.state = proposition.previousState
            } else if (!isValid) {
                proposition.state = FormPropositionState.ERROR
            }
        }

        return isValid
    }

    /**
     * Searches the adapter's current items, so questions not submitted to the adapter are not
     * found.
     */
    private fun getQuestionById(questionId: String): UIFormQuestion? {
        return adapter.getItem { it is UIFormQuestion && it.id == questionId } as? UIFormQuestion
    }

    /**
     * Gives the same total that performMultiPropositionValidation computes, used by selectAllMulti
     * before and after it fills selections.
     */
    private fun countSelectedPropositionsAndAnswers(question: UIFormQuestion) = question.propositions.count { it.state == FormPropositionState.SELECTED } + question.additionalAnswers.count { it.selected }

    /**
     * Both methods only forward to the button; callers decide when to start and reset its
     * animation.
     */
    fun animateValidateButton(btValidate: ImaginaCircularButton) {
        btValidate.startAnimation()
    }

    fun cancelAnimationValidationButton(btValidate: ImaginaCircularButton) {
        btValidate.resetAnimation()
    }

    /**
     * Both outcomes carry the button passed to onFormValidate; only Successful carries the form
     * parts.
     */
    sealed class ValidationState(val btValidate: ImaginaCircularButton) {
        class Successful(val parts: List<UIFormPart>, btValidate: ImaginaCircularButton) : ValidationState(btValidate)
        class Invalid(btValidate: ImaginaCircularButton) : ValidationState(btValidate)
    }
}
