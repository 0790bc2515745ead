/*
 * Converts registration order data into nested org.json objects. format builds the full order: one
 * entry per ticket, the main email, buyer details and additional conditions. formatTicketForm
 * builds the payload for a single ticket form. Both pass ticket parts through the same chain,
 * formatParts to formatPart to formatFields to formatField, where each question type decides how
 * its answer is written. The class holds no state, so calls are independent and can come in any
 * order.
 */
package imagina.imaginaconnect.ui.module.registration.form

import imagina.imaginaconnect.models.entities.module.registration.BuyerInformation
import imagina.imaginaconnect.models.entities.module.registration.RegistrationAdditionalCondition
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketField
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketForm
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketPart
import imagina.imaginaconnect.ressources.utils.form.BaseFormProposition
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import org.json.JSONArray
import org.json.JSONObject

class RegistrationFormAnswerFormatter {

    /**
     * Tickets keep the order of orderTickets. A null buyerInformation still yields a complete
     * object whose fields are all empty strings.
     */
    fun format(
        orderTickets: List<RegistrationOrderTicket>,
        mainEmail: String,
        buyerInformation: BuyerInformation?,
        additionalConditions: List<RegistrationAdditionalCondition>?
    ): JSONObject = JSONObject().apply {
        put("order_tickets", JSONArray().apply {
            orderTickets.map { formatOrderTicket(it) }.forEach { put(it) }
        })
        put("main_email", mainEmail)
        // Missing buyer information is sent as empty values
        put("buyer_information", JSONObject().apply {
            put("first_name", buyerInformation?.firstName ?: "")
            put("last_name", buyerInformation?.lastName ?: "")
            put("email", buyerInformation?.email ?: "")
            put("corporate_name", buyerInformation?.corporateName ?: "")
            put("corporate_id", buyerInformation?.corporateId ?: "")
            put("phone", buyerInformation?.phone ?: "")
            put("phone_code", buyerInformation?.phoneCode ?: "")
            put("address", buyerInformation?.address ?: "")
            put("city", buyerInformation?.city ?: "")
            put("postal_code", buyerInformation?.postalCode ?: "")
            put("country", buyerInformation?.country ?: "")
        })
        put("additional_conditions", JSONArray().apply {
            // A null additionalConditions list gives an empty array, so the
            // "additional_conditions" key is always present.
            additionalConditions?.map { formatAdditionalCondition(it) }?.forEach { put(it) }
        })
    }

    /**
     * The holder's names and mail sit at the top level of each entry, while the ticket's id, title
     * and formatted parts are nested under "ticket".
     */
    private fun formatOrderTicket(orderTicket: RegistrationOrderTicket): JSONObject =
        JSONObject().apply {
            put("id", orderTicket.id)
            put("first_name", orderTicket.firstName)
            put("last_name", orderTicket.lastName)
            put("mail", orderTicket.mail)
            put("ticket", JSONObject().apply {
                put("id", orderTicket.ticket.id)
                put("title", orderTicket.ticket.title)
                put("parts", formatParts(orderTicket.ticket.parts))
            })
        }

    private fun formatAdditionalCondition(additionalCondition: RegistrationAdditionalCondition): JSONObject =
        JSONObject().apply {
            put("id", additionalCondition.id)
            put("content", additionalCondition.content)
            put("condition_type", additionalCondition.conditionType)
            put("price", additionalCondition.price)
            put("price_type", additionalCondition.priceType)
            put("required", additionalCondition.required)
            put("checked", additionalCondition.checked)
        }

    /**
     * Unlike formatOrderTicket, this nests the holder's names and the caller-supplied order ticket
     * id inside "ticket" and writes no title or mail.
     */
    fun formatTicketForm(orderTicketId: Int, ticketForm: RegistrationOrderTicketForm): JSONObject =
        JSONObject().apply {
            put("ticket", JSONObject().apply {
                put("first_name", ticketForm.firstName)
                put("last_name", ticketForm.lastName)
                put("id", orderTicketId)
                put("parts", formatParts(ticketForm.parts))
            })
        }

    private fun formatParts(parts: List<RegistrationOrderTicketPart>): JSONArray =
        JSONArray().apply {
            parts.map { formatPart(it) }.forEach { put(it) }
        }

    private fun formatPart(part: RegistrationOrderTicketPart): JSONObject =
        JSONObject().apply {
            put("id", part.id)
            put("title", part.title)
            // The cast is unchecked at runtime because of type erasure, so each element's type is
            // only checked when formatField reads it.
            @Suppress("UNCHECKED_CAST")
            val questions = part.questions as List<RegistrationOrderTicketField<*>>
            put("fields", formatFields(questions))
        }

    private fun formatFields(fields: List<RegistrationOrderTicketField<*>>): JSONArray =
        JSONArray().apply {
            fields.map { formatField(it) }.forEach { put(it) }
        }

    private fun formatField(field: RegistrationOrderTicketField<*>): JSONObject =
        JSONObject().apply {
            put("id", field.id)
            put("title", field.question)
            // FREE, DATE and FILE write the value under "answer" only when it is a String.
            // Otherwise "as?" gives null, and JSONObject.put with a null value removes the key, so
            // "answer" is left out. Any type not listed adds nothing beyond id and title.
            when (field.questionType) {
                BaseFormQuestion.QuestionType.FREE -> {
                    put("answer", field.value as? String)
                }
                BaseFormQuestion.QuestionType.DATE -> {
                    put("answer", field.value as? String)
                }
                BaseFormQuestion.QuestionType.MULTI -> {
                    @Suppress("UNCHECKED_CAST")
                    val fieldMulti = field as RegistrationOrderTicketField<List<Int>>
                    put("list_propositions", formatPropositions(fieldMulti))
                }
                BaseFormQuestion.QuestionType.ONLY -> {
                    // A null value or the value -1 becomes an empty string, so "answer_id" is
                    // always written. For example, a value of 3 gives 3, and -1 gives "".
                    put("answer_id", field.value?.takeUnless { it == -1 } ?: "")
                }
                BaseFormQuestion.QuestionType.FILE -> {
                    put("answer", field.value as? String)
                }
                else -> Unit
            }
        }

    /**
     * Every proposition is listed, not only the selected ones. A null value means none of them is
     * checked.
     */
    private fun formatPropositions(field: RegistrationOrderTicketField<List<Int>>): JSONArray =
        JSONArray().apply {
            val indexList = field.value ?: emptyList()
            field.propositions.map { formatProposition(it, indexList) }.forEach { put(it) }
        }

    private fun formatProposition(proposition: BaseFormProposition, selectedPropositions: List<Int>): JSONObject =
        JSONObject().apply {
            put("proposition_id", proposition.id)
            // Selection is tested by matching proposition.id against the values in the list. For
            // example, with a value of [2, 5] and propositions 1, 2 and 3, the results are false,
            // true and false.
            put("proposition_checked", selectedPropositions.contains(proposition.id))
        }

}
