/*
 * Turns the parts of a filled-in form into one JSON request body. formatDataSet builds the
 * top-level object and hands each part to formatPart, which hands each question to formatQuestion.
 * Multi-choice questions go one step further, through formatAdditionalAnswers and
 * formatMultiPropositions. The class keeps no state, so one instance can format any number of
 * forms.
 */
package imagina.imaginaconnect.ressources.utils.form_v2

import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import org.json.JSONArray
import org.json.JSONObject

class FormDataSetFormatter {

    /**
     * Format a list of UIFormParts to a JSON to send
     * [userId] and [formId] are only added to the JSON when they are set (greater than -1)
     */
    fun formatDataSet(parts: List<UIFormItem.UIFormPart>, userId: Int = -1, formId: Int = -1): JSONObject {
        val finalJson = JSONObject()
        val listParts = JSONArray()
        // Parts keep their input order in list_parts, and an empty list still writes an empty
        // array.
        parts.forEach { listParts.put(formatPart(it)) }
        if (userId > -1) finalJson.put("user_id", userId)
        if (formId > -1) finalJson.put("form_id", formId)
        finalJson.put("list_parts", listParts)
        return finalJson
    }

    private fun formatPart(part: UIFormItem.UIFormPart): JSONObject {
        val currentPart = JSONObject()
        currentPart.put("part_id", part.id)

        val listQuestions = JSONArray()
        part.questions.forEach { listQuestions.put(formatQuestion(it)) }
        currentPart.put("list_questions", listQuestions)

        return currentPart
    }

    private fun formatQuestion(question: UIFormItem.UIFormQuestion): JSONObject {
        val currentQuestion = JSONObject()
        currentQuestion.put("question_id", question.id)
        currentQuestion.put("type", question.type)

        // The branch is chosen by the question's runtime subtype; any other subtype gets only
        // question_id and type.
        if (question is UIFormItem.UIFormQuestion.UIFormFreeQuestion) {
            currentQuestion.put("answer", question.value)
        } else if (question is UIFormItem.UIFormQuestion.UIFormOnlyPickerQuestion) {
            val selectedAnswer = question.propositions.firstOrNull {
                it.state == UIFormItem.UIFormProposition.FormPropositionState.SELECTED
            }
            // Only the first SELECTED proposition counts; if none is selected the value is null,
            // and org.json's put then leaves answer_id out instead of writing it.
            currentQuestion.put("answer_id", selectedAnswer?.id)
        } else if (question is UIFormItem.UIFormQuestion.UIFormOnlyQuestion) {
            val selectedAnswer = question.propositions.firstOrNull {
                it.state == UIFormItem.UIFormProposition.FormPropositionState.SELECTED
            }
            currentQuestion.put("answer_id", selectedAnswer?.id)
        } else if (question is UIFormItem.UIFormQuestion.UIFormMultiQuestion) {
            // The key appears whenever the question holds additional-answer items, even if none of
            // them is selected, which gives an empty array.
            if (question.additionalAnswers.isNotEmpty())
                currentQuestion.put("additional_answers", formatAdditionalAnswers(question))
            // Unchecked propositions are sent too: with two propositions where only the first is
            // selected, the result is [{id1,true},{id2,false}].
            currentQuestion.put("list_propositions", formatMultiPropositions(question))
        }

        return currentQuestion
    }

    private fun formatAdditionalAnswers(question: UIFormItem.UIFormQuestion.UIFormMultiQuestion): JSONArray {
        val listAdditionalAnswers = JSONArray()
        // Only the text values of selected entries are sent, not their ids.
        question.additionalAnswers.filter { it.selected }.forEach { listAdditionalAnswers.put(it.value) }
        return listAdditionalAnswers
    }

    private fun formatMultiPropositions(question: UIFormItem.UIFormQuestion.UIFormMultiQuestion): JSONArray {
        val listPropositions = JSONArray()
        question.propositions.forEach {
            val currentProposition = JSONObject()
            currentProposition.put("proposition_id", it.id)
            currentProposition.put("proposition_checked", it.state == UIFormItem.UIFormProposition.FormPropositionState.SELECTED)
            listPropositions.put(currentProposition)
        }

        return listPropositions
    }
}
