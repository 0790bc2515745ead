/*
 * Models the rows of a form list as one sealed hierarchy, where each item reports an integer
 * itemType taken from a FormItemType constant. Parts hold questions, questions hold propositions
 * plus a mutable list of additional answers, and each additional answer keeps a reference back to
 * its parent question. Questions carry editable answer state (value, isValid, additionalAnswers)
 * seeded from their data string. Propositions record both their current and their previous
 * selection state.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity

import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.FormItemType
import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem

/**
 * Every subclass passes a fixed or defaulted FormItemType constant up as itemType, so a row's kind
 * can be read without type checks.
 */
sealed class UIFormItem(override val itemType: Int) : FormItemType {

    open class UIFormPart(val id: Long, val title: String, val questions: List<UIFormQuestion>) : UIFormItem(
        FormItemType.PART_TYPE) {
        /**
         * A part counts as empty only when it has no questions, whatever those questions contain.
         */
        fun isEmpty(): Boolean = questions.isEmpty()
    }

    /**
     * Concrete subclasses choose itemType themselves, so callers never pass it directly.
     */
    sealed class UIFormQuestion(
        val id: String,
        val question: String,
        val type: String,
        val propositions: List<UIFormProposition>,
        val required: Boolean,
        val nbAnswersMaximum: Int,
        val nbAdditionalAnswers: Int,
        val data: String,
        itemType: Int,
        val additionalAnswersPlaceholder: String = ""
    ): UIFormItem(itemType), RoundCardItem {

        /**
         * Free questions always get an empty propositions list and the default empty placeholder.
         */
        open class UIFormFreeQuestion(
            id: String,
            question: String,
            type: String,
            required: Boolean,
            nbAnswersMaximum: Int,
            nbAdditionalAnswers: Int,
            data: String
        ): UIFormQuestion(id, question, type,
            listOf(),
            required,
            nbAnswersMaximum,
            nbAdditionalAnswers,
            data,
            FormItemType.FREE_TYPE
        )

        open class UIFormOnlyPickerQuestion(
            id: String,
            question: String,
            type: String,
            propositions: List<UIFormProposition>,
            required: Boolean,
            nbAnswersMaximum: Int,
            nbAdditionalAnswers: Int,
            data: String
        ): UIFormQuestion(id, question, type,
            propositions,
            required,
            nbAnswersMaximum,
            nbAdditionalAnswers,
            data,
            FormItemType.ONLY_PICKER_TYPE
        )

        open class UIFormOnlyQuestion(
            id: String,
            question: String,
            type: String,
            propositions: List<UIFormProposition>,
            required: Boolean,
            nbAnswersMaximum: Int,
            nbAdditionalAnswers: Int,
            data: String,
            additionalAnswersPlaceholder: String
        ): UIFormQuestion(id, question, type,
            propositions,
            required,
            nbAnswersMaximum,
            nbAdditionalAnswers,
            data,
            FormItemType.ONLY_TYPE,
            additionalAnswersPlaceholder
        )

        /**
         * Here additionalAnswersPlaceholder comes before data, the reverse of UIFormOnlyQuestion,
         * so positional callers must follow this order.
         */
        open class UIFormMultiQuestion(
            id: String,
            question: String,
            type: String,
            propositions: List<UIFormProposition>,
            required: Boolean,
            nbAnswersMaximum: Int,
            nbAdditionalAnswers: Int,
            additionalAnswersPlaceholder: String,
            data: String
        ): UIFormQuestion(id, question, type,
            propositions,
            required,
            nbAnswersMaximum,
            nbAdditionalAnswers,
            data,
            FormItemType.MULTI_TYPE,
            additionalAnswersPlaceholder
        ) {
            // Starts false on each new instance and is not changed by any code in this hierarchy.
            var isAllSelected: Boolean = false
        }

        /**
         * Only choice-style questions can be empty: a multi question with zero propositions
         * returns true, while a free question returns false even though its propositions are
         * always empty.
         */
        fun isEmpty(): Boolean {
            return (this is UIFormOnlyPickerQuestion
                    || this is UIFormMultiQuestion
                    || this is UIFormOnlyQuestion)
                    && propositions.isEmpty()
        }

        /**
         * Copied from data at construction, so later edits change value but leave data as the
         * original.
         */
        var value: String = data

        /**
         * Starts true, so a question counts as valid until something sets it false.
         */
        var isValid: Boolean = true

        /**
         * Each question gets its own empty, mutable list.
         */
        var additionalAnswers: MutableList<UIFormAdditionalAnswer> = mutableListOf()

    }

    /**
     * The type defaults to the multi additional-answer constant but can be overridden per
     * instance.
     */
    class UIFormAdditionalAnswer(
        val id: Long,
        val parentQuestion: UIFormQuestion,
        value: String = "",
        enabled: Boolean = true,
        selected: Boolean = false,
        requestFocus: Boolean = false,
        setSelectionAtEnd: Boolean = false,
        type: Int = FormItemType.MULTI_ADDITIONAL_ANSWER_TYPE
    ): UIFormItem(type),
        RoundCardItem {

            /**
             * Constructor arguments are copied into mutable properties so the answer can be edited
             * in place.
             */
            var value: String = value
            var enabled: Boolean = enabled
            var selected: Boolean = selected
            var requestFocus: Boolean = requestFocus
            var setSelectionAtEnd : Boolean = setSelectionAtEnd

    }

    open class UIFormProposition(
        val id: Long,
        val title: String,
        val questionId : String,
        type: Int = FormItemType.PROPOSITION_TYPE
    ): UIFormItem(type),
        RoundCardItem {

            companion object {
                const val DEFAULT_PROPOSITION_ID = -1L
            }

            enum class FormPropositionState {
                NORMAL,
                SELECTED,
                DISABLED,
                ERROR
            }

            // Every change keeps the replaced state in previousState
            var state: FormPropositionState = FormPropositionState.NORMAL
                set(newValue) {
                    // This runs on every assignment, including one that repeats the current value,
                    // so setting SELECTED twice leaves previousState as SELECTED.
                    previousState = field
                    field = newValue
                }
            /**
             * The initializer of state does not call the setter, so both properties start at
             * NORMAL.
             */
            var previousState = FormPropositionState.NORMAL
    }

}
