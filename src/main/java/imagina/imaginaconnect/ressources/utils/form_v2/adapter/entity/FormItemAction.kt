/*
 * Lists the events that form items emit, as a sealed hierarchy so that a `when` over them can
 * cover every case. Each case carries the UI entity it concerns plus the extra data needed to
 * handle it, such as a selected flag, a list position or the previous text.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity

import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormAdditionalAnswer
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormProposition
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion

sealed class FormItemAction {
    /**
     * Carries the button view itself rather than a value, so the handler gets direct access to the
     * button that was pressed.
     */
    data class ValidateAction(val btValidate: ImaginaCircularButton) : FormItemAction()
    data class AddAdditionalAnswerFromAdditionalAnswer(
        val additionalAnswer: UIFormAdditionalAnswer,
        val position: Int
    ) : FormItemAction()

    data class OnPropositionSelected(
        val proposition: UIFormProposition,
        val selected: Boolean
    ) : FormItemAction()

    data class OnOnlyPickerPropositionSelected(
        val proposition: UIFormProposition
    ) : FormItemAction()

    data class OnAdditionalAnswerSelected(
        val additionalAnswer: UIFormAdditionalAnswer,
        val selected: Boolean
    ) : FormItemAction()

    /**
     * Holds both the text from before the edit and the position of the changed answer, next to the
     * answer entity.
     */
    data class OnAdditionalAnswerTextChanged(
        val additionalAnswer: UIFormAdditionalAnswer,
        val previousValue: String,
        val position: Int
    ) : FormItemAction()

    /**
     * One event for the whole multi-choice question, with the flag saying whether all propositions
     * are to be selected or cleared.
     */
    data class OnMultiSelectAll(
        val question: UIFormQuestion.UIFormMultiQuestion,
        val selected: Boolean
    ) : FormItemAction()

    data class OnOnlyDefaultPropositionSelected(
        val question: UIFormQuestion.UIFormOnlyQuestion,
        val position: Int
    ) : FormItemAction()
}
