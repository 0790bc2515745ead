/*
 * Abstract base for a form question that carries its propositions, answer value, validation state
 * and display flags. The integer type is derived from questionType, so each question kind maps to
 * its BaseFormItem code. Field options form a closed hierarchy for input kind, length limit or
 * date range, and default to None plus Untyped. part must be assigned before it is read.
 */
package imagina.imaginaconnect.ressources.utils.form

import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketPart
import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem
import java.time.temporal.TemporalAccessor

abstract class BaseFormQuestion<T>(
        val id: Int,
        val question: String,
        val questionType: QuestionType,
        val propositions: List<BaseFormProposition>,
        val required: Boolean,
        val data: String,
        val label: String,
        var value: T? = null,
        var isValid: Boolean = true,
        var validationType: ValidationType = ValidationType.DEFAULT,
        val options: List<FieldOption> = listOf(FieldOption.None, FieldOption.FieldType.Untyped),
        var nbAnswersMaximum: Int = 0,
        var conditionalDisplay: List<Int>,
        var isDisplay: Boolean = true,
        var errorLabel: String = ""
) : BaseFormItem, RoundCardItem {
    enum class QuestionType {
        FREE, ONLY, MULTI, FILE, DATE
    }

    enum class ValidationType {
        DEFAULT, MAIL
    }
    /**
     * Computed once at construction from questionType. For example, DATE yields 7 rather than its
     * enum ordinal 4.
     */
    override val type: Int = when (questionType) {
        QuestionType.FREE -> BaseFormItem.FREE_QUESTION_TYPE
        QuestionType.ONLY -> BaseFormItem.ONLY_QUESTION_TYPE
        QuestionType.MULTI -> BaseFormItem.MULTI_QUESTION_TYPE
        QuestionType.FILE -> BaseFormItem.FILE_QUESTION_TYPE
        QuestionType.DATE -> BaseFormItem.DATE_QUESTION_TYPE
    }

    var fileName: String? = null
    lateinit var part: RegistrationOrderTicketPart
    /**
     * Stays -1 until it is assigned.
     */
    var orderTicketId : Int = -1

    sealed class FieldOption {
        object None: FieldOption()
        sealed class FieldType(val type: String): FieldOption() {
            object Untyped: FieldType("untyped")
            object NumberType: FieldType("number")
            object StringType: FieldType("string")
            object MailType: FieldType("mail")
        }
        data class CharacterLimit(val limit: Int = -1): FieldOption()
        /**
         * Either bound may be null.
         */
        data class DateRange(val format: String, val startDate: TemporalAccessor?, val endDate: TemporalAccessor?):FieldOption()
    }
}
