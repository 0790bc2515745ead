/*
 * Checks a list of registration form fields, sets each field's isValid and errorLabel, and returns
 * whether every required, displayed field passed. validate clears the shared sameEmails map, then
 * sends each field to a check chosen by its question type. Mail fields must match the address
 * pattern. A confirmation field must also equal its paired mail field. Accepted primary addresses
 * are recorded per ticket model id, so a repeated address on the same ticket model fails with
 * "email_duplicate". The map fills as fields are visited, so the first of two equal addresses
 * passes and later ones fail, which makes list order matter.
 */
package imagina.imaginaconnect.ui.module.registration.form

import android.util.Log
import android.util.Patterns
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketField
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment

class RegistrationFormValidator {

    /**
     * Keyed by ticketModelId, this holds the primary mail values already accepted during the
     * current validate run.
     */
    var sameEmails: MutableMap<Int, MutableList<String>> = mutableMapOf()

    fun validate(fields: List<RegistrationOrderTicketField<*>>): Boolean {
        // Cleared on each call so that addresses from an earlier run are not counted as
        // duplicates.
        sameEmails = mutableMapOf()
        var containsErrors = false
        fields.forEach { field ->
            var isFieldValid = true
//          * Only fill the 'field.invalid' error attribute if the field is required AND displayed
            if (field.required && RegistrationStepFormFragment.getIsDisplayQuestion(field) && !performFieldValidation(field, fields)) {
                // The else branch is skipped here, so any errorLabel set by the check, such as
                // "email_duplicate", is kept.
                isFieldValid = false
                containsErrors = true
            } else //Reset to default label
                field.errorLabel = ""

            // Fields that are optional or hidden always end up valid with a blank errorLabel.
            field.isValid = isFieldValid
        }
        // An empty list has no failures and so yields true.
        return !containsErrors
    }



    /**
     * The casts are unchecked, so this relies on each field's value type matching its question
     * type.
     */
    private fun performFieldValidation(field: RegistrationOrderTicketField<*>, fields: List<RegistrationOrderTicketField<*>>): Boolean = when (field.questionType) {
        BaseFormQuestion.QuestionType.FREE -> validateFreeField(field as RegistrationOrderTicketField<String>, fields)
        BaseFormQuestion.QuestionType.ONLY -> validateOnlyField(field as RegistrationOrderTicketField<Int>)
        BaseFormQuestion.QuestionType.MULTI -> validateMultiField(field as RegistrationOrderTicketField<List<Int>>)
        BaseFormQuestion.QuestionType.FILE -> validateFileField(field as RegistrationOrderTicketField<String>)
        // DATE reuses the FILE check, which only requires a non-empty string.
        BaseFormQuestion.QuestionType.DATE -> validateFileField(field as RegistrationOrderTicketField<String>)
    }

    private fun validateFreeField(field: RegistrationOrderTicketField<String>,fields: List<RegistrationOrderTicketField<*>>): Boolean {
        return when (field.validationType) {
            BaseFormQuestion.ValidationType.MAIL -> {
                var everythingIsOk = true

                Log.w("testPierre", "emailField")
                var emailOk = false
                // A confirmation field passes only if it is a well-formed address and equals the
                // value of the field found with MAIL_FIELD_ID.
                if(field.generatedId == RegistrationFormItemDataSetFormatter.MAIL_VALIDATION_FIELD_ID){
                    if(validateMail(field.value)){
                        var otherField = getFieldFromGeneratedId(fields,field.orderTicketId,RegistrationFormItemDataSetFormatter.MAIL_FIELD_ID)?.value as? String
                        emailOk = otherField == field.value

                    }
                }
                else{
                    emailOk = validateMail(field.value)
                }

                Log.w("testPierre", "emailFieldIds : "+ field.id + " 2"+"emailOk? :"+ emailOk)


                if (field.generatedId == RegistrationFormItemDataSetFormatter.MAIL_FIELD_ID && emailOk) {

                    val ticketId = field.ticketModelId
                    Log.w("testPierre", "ticketId: $ticketId")
                    if (sameEmails.containsKey(ticketId)) {

                        if (sameEmails[ticketId]!!.contains(field.value)){
                            Log.w("testPierre", "emailNotOk")
                            field.errorLabel = "email_duplicate"
                            return false
                        }
                    }


                    Log.w("testPierre", "$ticketId "+field.value)

                    if(sameEmails.containsKey(ticketId)) {
                        sameEmails[ticketId]?.add(field.value ?: "")
                    }

                    else{
                        sameEmails[ticketId] = mutableListOf(field.value ?: "")
                    }

                } else {

                    everythingIsOk = emailOk
                }
                everythingIsOk
            }

            BaseFormQuestion.ValidationType.DEFAULT -> {
               // DEFAULT free text only needs to be non-null and non-empty.
               field.value.isNullOrEmpty()
                    .not()
            }


        }
    }

    private fun validateMail(mail: String?): Boolean {

        // The whole string must match Android's Patterns.EMAIL_ADDRESS.
        return mail != null && mail.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(mail).matches()
    }

    private fun getFieldFromGeneratedId(fields: List<RegistrationOrderTicketField<*>>, id: Int, generatedId: Int): RegistrationOrderTicketField<*>? {

        // Returns the first field matching both ids, or null if none matches.
        return fields.find { it.id == id && it.generatedId == generatedId }

    }

    private fun validateOnlyField(field: RegistrationOrderTicketField<Int>): Boolean {
        // A null value is read as -1, so only positive selection values pass and 0 fails.
        return (field.value ?: -1) > 0
    }

    private fun validateMultiField(field: RegistrationOrderTicketField<List<Int>>): Boolean {
        // A null or empty selection list fails.
        return field.value
            ?.isEmpty()
            ?.not() ?: false
    }

    private fun validateFileField(field: RegistrationOrderTicketField<String>): Boolean {
        return field.value
            .isNullOrEmpty()
            .not()
    }

}
