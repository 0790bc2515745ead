/*
 * Builds the flat item list that a registration form adapter shows for one ticket. The list holds
 * the title holder, then a contact section it creates itself, then each ticket part followed by
 * that part's questions. Both public `format` overloads feed one private `format`. That method
 * also changes the questions it passes through: it resets their display flag, adds a default
 * choice to ONLY questions and binds FILE questions to the ticket. Contact fields come from a
 * `RegistrationFormFieldMapper` you can swap out, and `Factory` fills the labels and flags from
 * Android `Resources`.
 */
package imagina.imaginaconnect.ui.module.registration.form

import android.content.res.Resources
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketField
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketForm
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketPart
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketProposition
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationFormAdapter

class RegistrationFormItemDataSetFormatter(
    private val configurations: RegistrationFormItemDataSetFormatterConfigurations,
    private val freeQuestionMapper: RegistrationFormFieldMapper<String>
) {

    companion object {
        /**
         * Fixed ids for the contact fields this class creates. `defaultTextMapper` stores them as
         * `generatedId`, while its `id` carries the ticket id, so these numbers are what tell
         * first name, last name, mail and confirmation apart.
         */
        const val FIRST_NAME_FIELD_ID = 0
        const val LAST_NAME_FIELD_ID = 1
        const val MAIL_FIELD_ID = 2
        const val MAIL_VALIDATION_FIELD_ID = 3
    }


    /**
     * A bare form has no order yet, so `form.id` is passed as both the ticket id and the model id.
     * The mail falls back to "", so the mail field, if shown, starts empty.
     */
    fun format(form: RegistrationOrderTicketForm): List<BaseFormItem> {
        return format(
            form,
            form.parts,
            form.id,
            form.id,
            form.firstName,
            form.lastName
        )
    }

    /**
     * Here the two ids differ: ticketId is the order ticket's own id and ticketModelId is the id
     * of the ticket it was bought for. The stored mail prefills the mail field.
     */
    fun format(orderTicket: RegistrationOrderTicket): List<BaseFormItem> {
        return format(
            orderTicket,
            orderTicket.ticket.parts,
            orderTicket.id,
            orderTicket.ticket.id,
            orderTicket.firstName,
            orderTicket.lastName,
            orderTicket.mail
        )
    }

    /**
     * The title holder is itself added as the first list item, so callers always get at least the
     * title, contact header, first name and last name, even when parts is empty.
     */
    private fun format(
        ticketTitleHolder: RegistrationFormAdapter.RegistrationOrderTicketTitleHolder,
        parts: List<RegistrationOrderTicketPart>,
        ticketId: Int,
        ticketModelId: Int,
        firstName: String,
        lastName: String,
        mail: String = ""
    ): List<BaseFormItem> {
        val dataSet = mutableListOf<BaseFormItem>()
        dataSet.add(ticketTitleHolder)
        dataSet.addAll(generateContactPart(ticketId, ticketModelId, firstName, lastName, mail))
        // Each part is added before its questions, so in the adapter every part header comes right
        // before the questions it owns.
        parts.forEach { part ->
            dataSet.add(part)
            part.questions.forEach { question ->
                question.isDisplay = RegistrationStepFormFragment.getIsDisplayQuestion(question)
                when {
                    // The default "select an answer" choice goes in at index 0 so it is shown
                    // first. The question's own propositions list is changed in place, so the
                    // insert stays on that object after this call. The cast throws if the list is
                    // not really mutable.
                    question.questionType == BaseFormQuestion.QuestionType.ONLY -> (question.propositions as MutableList<RegistrationOrderTicketProposition>).add(
                        0,
                        RegistrationOrderTicketProposition.createDefault(configurations.onlyFieldDefaultPropositionHint)
                    )
                    // FILE questions get the ticketId passed in here, which is the order ticket id
                    // or, for a bare form, the form id.
                    question.questionType == BaseFormQuestion.QuestionType.FILE ->
                        question.orderTicketId = ticketId
                }
                dataSet.add(question)
            }
        }
        return dataSet
    }

    private fun generateContactPart(
        ticketId: Int,
        ticketModelId: Int,
        firstName: String,
        lastName: String,
        mail: String = ""
    ): List<BaseFormItem> {
        val dataSet = mutableListOf<BaseFormItem>()
        dataSet.add(createContactPart())
        dataSet.add(createFirstNameField(firstName, ticketId, ticketModelId))
        dataSet.add(createLastNameField(lastName, ticketId, ticketModelId))
        // The confirmation field depends on the mail field being shown. For example,
        // displayEmailField = false with displayEmailValidationField = true gives only the header,
        // first name and last name.
        if (configurations.displayEmailField) {
            dataSet.add(createEmailField(mail, ticketId, ticketModelId))
            if (configurations.displayEmailValidationField) {
                dataSet.add(createEmailValidationField(ticketId, ticketModelId))
            }
        }
        return dataSet
    }

    private fun createContactPart(): RegistrationOrderTicketPart {
        // The contact header uses id -1 and an empty question list, because its fields are added
        // to the data set as separate items right after it.
        return RegistrationOrderTicketPart(-1, configurations.contactPartTitle, listOf())
    }

    private fun createFirstNameField(
        firstName: String,
        ticketId: Int,
        ticketModelId: Int
    ): RegistrationOrderTicketField<String> {
        return generateQuestion(
            FIRST_NAME_FIELD_ID,
            ticketId,
            ticketModelId,
            configurations.firstNameHint,
            firstName,
        )
    }

    private fun createLastNameField(
        lastName: String,
        ticketId: Int,
        ticketModelId: Int
    ): RegistrationOrderTicketField<String> {
        return generateQuestion(
            LAST_NAME_FIELD_ID,
            ticketId,
            ticketModelId,
            configurations.lastNameHint,
            lastName,
        )
    }

    private fun createEmailField(
        email: String,
        ticketId: Int,
        ticketModelId: Int
    ): RegistrationOrderTicketField<String> {
        return generateQuestion(
            MAIL_FIELD_ID,
            ticketId,
            ticketModelId,
            configurations.mailHint,
            email,
            BaseFormQuestion.ValidationType.MAIL,
            listOf(BaseFormQuestion.FieldOption.FieldType.MailType)
        )
    }

    private fun createEmailValidationField(
        ticketId: Int,
        ticketModelId: Int
    ): RegistrationOrderTicketField<String> {
        // The confirmation value is always "", so the user must type the mail again even when the
        // mail field above was prefilled.
        return generateQuestion(
            MAIL_VALIDATION_FIELD_ID,
            ticketId,
            ticketModelId,
            configurations.mailValidationHint,
            "",
            BaseFormQuestion.ValidationType.MAIL,
            listOf(BaseFormQuestion.FieldOption.FieldType.MailType)
        )
    }

    /**
     * By default a field gets DEFAULT validation and the options None and Untyped. The two mail
     * fields replace both with MAIL validation and MailType only.
     */
    private fun generateQuestion(
        id: Int,
        ticketId: Int,
        ticketModelId: Int,
        title: String,
        value: String,
        validationType: BaseFormQuestion.ValidationType = BaseFormQuestion.ValidationType.DEFAULT,
        options: List<BaseFormQuestion.FieldOption> = listOf(
            BaseFormQuestion.FieldOption.None,
            BaseFormQuestion.FieldOption.FieldType.Untyped
        )
    ): RegistrationOrderTicketField<String> {
        return freeQuestionMapper.map(
            id,
            ticketId,
            ticketModelId,
            title,
            value,
            validationType,
            options
        )
    }

    /**
     * Holds the labels and display flags, resolved once, that the contact section and ONLY
     * questions use. The hint strings become field titles, and the proposition hint becomes the
     * text of the inserted default choice.
     */
    data class RegistrationFormItemDataSetFormatterConfigurations(
        val contactPartTitle: String,
        val firstNameHint: String,
        val lastNameHint: String,
        val mailHint: String,
        val mailValidationHint: String,
        val onlyFieldDefaultPropositionHint: String,
        val displayEmailField: Boolean,
        val displayEmailValidationField: Boolean
    )

    object Factory {
        /**
         * By default the mail field is shown, the confirmation is hidden and text fields are built
         * with `defaultTextMapper`.
         */
        fun create(
            resources: Resources,
            displayEmailField: Boolean = true,
            displayEmailValidationField: Boolean = false,
            freeQuestionMapper: RegistrationFormFieldMapper<String> = RegistrationFormFieldMapper.defaultTextMapper
        ): RegistrationFormItemDataSetFormatter {
            return RegistrationFormItemDataSetFormatter(
                createConfigurations(resources, displayEmailField, displayEmailValidationField),
                freeQuestionMapper
            )
        }

        private fun createConfigurations(
            resources: Resources,
            displayEmailField: Boolean,
            displayEmailValidationField: Boolean
        ): RegistrationFormItemDataSetFormatterConfigurations {
            // Each string is read from `Resources` once, at creation time, so the labels follow
            // the locale in effect at that moment.
            return RegistrationFormItemDataSetFormatterConfigurations(
                contactPartTitle = resources.getString(R.string.contact_information),
                firstNameHint = resources.getString(R.string.first_name),
                lastNameHint = resources.getString(R.string.last_name),
                mailHint = resources.getString(R.string.email),
                mailValidationHint = resources.getString(R.string.email_confirmation),
                onlyFieldDefaultPropositionHint = resources.getString(R.string.select_answer),
                displayEmailField = displayEmailField,
                displayEmailValidationField = displayEmailValidationField
            )
        }
    }

    /**
     * Declared as a fun interface, so a caller can pass a lambda to change how the contact fields
     * are built. The formatter only uses it with T = String.
     */
    fun interface RegistrationFormFieldMapper<T> {
        fun map(
            id: Int,
            ticketId: Int,
            ticketModelId: Int,
            title: String,
            value: T,
            validationType: BaseFormQuestion.ValidationType,
            options: List<BaseFormQuestion.FieldOption>
        ): RegistrationOrderTicketField<T>

        companion object {
            val defaultTextMapper: RegistrationFormFieldMapper<String>
                get() {
                    // The getter runs on each access, so every read of `defaultTextMapper` returns
                    // a new lambda instance.
                    return RegistrationFormFieldMapper<String> { id, ticketId, ticketModelId, title, value, validationType, options ->
                        RegistrationOrderTicketField(
                            id = ticketId,
                            title = title,
                            type = BaseFormQuestion.QuestionType.FREE,
                            required = false,
                            duplicate = false,
                            proposals = mutableListOf(),
                            conditionalDisplay = mutableListOf(),
                            answer = value,
                            label = "",
                            value = value,
                            validationType = validationType,
                            generatedId = id,
                            options = options,
                            isDisplay = true,
                            ticketModelId = ticketModelId
                        )
                    }
                }
        }
    }
}
