/*
 * Converts a Form model into the flat item list a form adapter shows: parts, then their questions,
 * then, for MULTI and ONLY questions, their propositions and one extra additional-answer item. The
 * private map overloads first build nested UI parts, questions and propositions, and
 * produceDataSet then flattens them in display order. Call init first so that picker questions get
 * a localized placeholder entry; without it that entry has an empty title. produceDataSet also
 * mutates the questions it builds, adding to their additionalAnswers and picker propositions, so
 * list items and questions share the same objects.
 */
package imagina.imaginaconnect.ressources.utils.form_v2

import android.content.Context
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.form.Form
import imagina.imaginaconnect.models.entities.module.form.FormPart
import imagina.imaginaconnect.models.entities.module.form.FormProposition
import imagina.imaginaconnect.models.entities.module.form.FormQuestion
import imagina.imaginaconnect.models.entities.module.form.FormQuestion.FormQuestionType.FREE
import imagina.imaginaconnect.models.entities.module.form.FormQuestion.FormQuestionType.ONLY
import imagina.imaginaconnect.models.entities.module.form.FormQuestion.FormQuestionType.ONLY_PICKER
import imagina.imaginaconnect.models.entities.module.form.FormQuestion.FormQuestionType.UNKNOWN
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.FormItemType

class FormMapper {

    /**
     * Title of the placeholder proposition put at the top of every picker; it stays empty until
     * init gets a non-null context.
     */
    private var onlyDefaultAnswer: String = ""

    fun init(context: Context?) {
        onlyDefaultAnswer = context?.getString(R.string.select_answer) ?: ""
    }

    /**
     * useDefaultValue is passed down to the FREE question mapping, where false clears the
     * prefilled answer.
     */
    fun produceDataSet(form: Form, useDefaultValue: Boolean = true): List<UIFormItem> {
        return produceDataSet(form.parts, useDefaultValue)
    }

    fun produceDataSet(parts: List<FormPart>, useDefaultValue: Boolean = true): List<UIFormItem> {
        val listDataSet = mutableListOf<UIFormItem>()
        // Parts are fully mapped before flattening; a part whose isEmpty() reports true is skipped
        // along with all its questions.
        parts.map { map(it, useDefaultValue) }.forEach {
            if (it.isEmpty()) return@forEach

            listDataSet.add(it)
            it.questions.forEach { question ->
                if (question.isEmpty()) return@forEach

                listDataSet.add(question)
                // Propositions go into the flat list only for MULTI_TYPE and ONLY_TYPE. For
                // ONLY_PICKER_TYPE they stay inside the question.
                if (question.itemType == FormItemType.MULTI_TYPE) {
                    listDataSet.addAll(question.propositions)
                    // Exactly one additional item is created however large nbAdditionalAnswers is,
                    // so a value of 3 still adds one item.
                    if (question.nbAdditionalAnswers > 0) {
                        val additional = UIFormManager.createAdditionalAnswer(question)
                        // Storing the item on the question as well lets FormDataSetFormatter read
                        // the user's input from additionalAnswers later.
                        question.additionalAnswers.add(additional)
                        listDataSet.add(additional)
                    }
                } else if (question.itemType == FormItemType.ONLY_PICKER_TYPE) {
                    // Adds the default empty answer at the top of the propositions
                    (question.propositions as MutableList<UIFormItem.UIFormProposition>)
                            .add(0, UIFormItem.UIFormProposition(UIFormItem.UIFormProposition.DEFAULT_PROPOSITION_ID, onlyDefaultAnswer, question.id))
                } else if (question.itemType == FormItemType.ONLY_TYPE) {
                    // Same as the MULTI_TYPE branch, except ONLY_ADDITIONAL_ANSWER_TYPE is passed
                    // when creating the additional item.
                    listDataSet.addAll(question.propositions)
                    // An ONLY question also gets at most one additional item, typed so the adapter
                    // can treat it as part of a single choice.
                    if (question.nbAdditionalAnswers > 0) {
                        val additional = UIFormManager.createAdditionalAnswer(question, FormItemType.ONLY_ADDITIONAL_ANSWER_TYPE)
                        question.additionalAnswers.add(additional)
                        listDataSet.add(additional)
                    }
                }
            }
        }
        // For a part with one MULTI question holding two propositions and additional answers
        // allowed, the order is part, question, proposition, proposition, additional item.
        return listDataSet
    }

    private fun map(part: FormPart, useDefaultValue: Boolean = true): UIFormItem.UIFormPart {
        // UNKNOWN questions are dropped here, so the question mapper's exception branch is not
        // reached through produceDataSet.
        return UIFormItem.UIFormPart(
                part.id,
                part.title,
                part.questions.filter { it.type != UNKNOWN }.map { map(it, useDefaultValue) }
        )
    }

    private fun map(question: FormQuestion, useDefaultValue: Boolean = true): UIFormItem.UIFormQuestion {
        when (question.type) {
            // When useDefaultValue is false, whatever value the constructor set is replaced by an
            // empty string.
            FREE -> return UIFormItem.UIFormQuestion.UIFormFreeQuestion(
                    question.id,
                    question.question,
                    question.type.toString(),
                    question.required,
                    question.nbAnswersMaximum,
                    question.nbAdditionalAnswers,
                    question.data
            ).apply { if (!useDefaultValue) value = "" }
            // ONLY questions always get a maximum of 1 answer. This constructor takes data before
            // the placeholder, while the MULTI constructor takes them the other way round.
            ONLY -> return UIFormItem.UIFormQuestion.UIFormOnlyQuestion(
                    question.id,
                    question.question,
                    question.type.toString(),
                    question.propositions.map { map(it, question.id, true) },
                    question.required,
                    1,
                    question.nbAdditionalAnswers,
                    question.data,
                    question.additionalAnswersPlaceholder
            )
            // Picker propositions use the plain proposition type; the placeholder entry is added
            // later in produceDataSet and is not added here.
            ONLY_PICKER -> return UIFormItem.UIFormQuestion.UIFormOnlyPickerQuestion(
                    question.id,
                    question.question,
                    question.type.toString(),
                    question.propositions.map { map(it, question.id) },
                    question.required,
                    question.nbAnswersMaximum,
                    question.nbAdditionalAnswers,
                    question.data
            )
            // For example, a maximum of 0 with four propositions becomes 4, so every proposition
            // can be checked.
            FormQuestion.FormQuestionType.MULTI -> return UIFormItem.UIFormQuestion.UIFormMultiQuestion(
                    question.id,
                    question.question,
                    question.type.toString(),
                    question.propositions.map { map(it, question.id) },
                    question.required,
                    if (question.nbAnswersMaximum == 0) question.propositions.size else question.nbAnswersMaximum, // a maximum of 0 falls back to the number of propositions
                    question.nbAdditionalAnswers,
                    question.additionalAnswersPlaceholder,
                    question.data
            )
            else -> throw IllegalArgumentException("Unknown question type for ${question.type} !")
        }
    }

    /**
     * The last argument is ONLY_PROPOSITION_TYPE for ONLY propositions and PROPOSITION_TYPE for
     * all others.
     */
    private fun map(proposition: FormProposition, questionId: String, isOnlyQuestion: Boolean = false): UIFormItem.UIFormProposition {
        // questionId ties each proposition back to its owning question, which the flat list needs
        // once propositions sit beside questions.
        return UIFormItem.UIFormProposition(
                proposition.id,
                proposition.title,
                questionId,
                if (isOnlyQuestion) FormItemType.ONLY_PROPOSITION_TYPE else FormItemType.PROPOSITION_TYPE
        )
    }
}
