/*
 * Shows one registration ticket as an editable form list and sends the edited answers back to the
 * server. onModuleContentLoaded reads the "ticket" JSON into orderTicketForm and fills the adapter
 * with rows built from it. File picks and deletions come back from the action handler through
 * onActionHandlerResult and update the pending file lists. ONLY and MULTI answer changes re-check
 * which sibling questions are shown. On validate, the ticket fields are checked and the edited
 * form plus picked files are sent; success posts a fragment result and closes the fragment.
 * orderTicketForm is lateinit, so content must be loaded before validation runs.
 */
package imagina.imaginaconnect.ui.module.registration

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.registration.RegistrationAdditionalCondition
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketField
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketForm
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.utils.form.BaseFormAdapter
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment.Companion.getIsDisplayQuestion
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationFormAdapter
import imagina.imaginaconnect.ui.module.registration.form.RegistrationFormAnswerFormatter
import imagina.imaginaconnect.ui.module.registration.form.RegistrationFormItemDataSetFormatter
import imagina.imaginaconnect.ui.module.registration.form.RegistrationFormValidator
import imagina.imaginaconnect.ui.module.registration.form.action_handler.RegistrationFormActionHandler
import imagina.imaginaconnect.ui.module.registration.form.action_handler.RegistrationFormActionHandlerResult

class RegistrationEditTicketFragment : ChildModuleContentFragment(
    R.layout.fragment_registration_edit_ticket
),
    RegistrationFormAdapter.OnValidateClickedListener,
    RegistrationFormAdapter.OnAdditionalConditionClickedListener,
    BaseFormAdapter.OnQuestionValueChangedListener {

    companion object {
        /**
         * Key for the empty-bundle result set on the activity's supportFragmentManager after a
         * successful edit, so a listener registered under it learns that the ticket changed.
         */
        const val ON_TICKET_EDITED_RESULT_KEY = "on_ticket_edited_result"
    }

    private lateinit var orderTicketForm: RegistrationOrderTicketForm
    private lateinit var recyclerView: RecyclerView

    /**
     * Files waiting to be uploaded with the edit. onFilePicked keeps at most one entry per (id,
     * orderTicketId) pair by removing any match before adding.
     */
    private val filesToUpload = mutableListOf<RegistrationStepFormFragment.RegistrationFileData>()
    /**
     * Field ids whose file was deleted. A later pick for the same field takes its id out again.
     */
    private val filesToDelete = mutableListOf<Int>()
    /**
     * Lazy because resources must be available for the card radius and elevation. The fragment is
     * passed as both the validate listener and the additional-condition listener.
     */
    private val adapter by lazy {
        RegistrationFormAdapter(this, this).apply {
            radius = resources.getDimension(R.dimen.card_corner_radius)
            elevation = resources.getDimension(R.dimen.card_elevation)
        }
    }
    private val formActionHandler by lazy { RegistrationFormActionHandler() }
    private val formValidator by lazy { RegistrationFormValidator() }
    private val formAnswerFormatter by lazy { RegistrationFormAnswerFormatter() }

    override fun onAttach(context: Context) {
        // The handler gets onActionHandlerResult as its callback before super.onAttach runs, and
        // onDetach releases it after super.onDetach.
        formActionHandler.attach(this, ::onActionHandlerResult)
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()

        formActionHandler.detach()
    }

    override fun initializeChildView(view: View) {
        view.findViewById<RecyclerView>(R.id.fragment_registration_edit_ticket_recycler).run {
            recyclerView = this

            disableAnimation()

            adapter = this@RegistrationEditTicketFragment.adapter
        }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        // A missing "ticket" key yields an empty JSON object rather than an exception. This
        // assignment is the only one, so onValidateClicked depends on it having run.
        orderTicketForm = RegistrationOrderTicketForm.createFromJson(
            moduleContent.getContentJSONObject().getJSONObjectOrEmpty("ticket")
        )

        adapter.run {
            // Clearing first means a repeated content load replaces the rows instead of appending
            // a second copy.
            clear()

            mainColor = getMainColor()
            onActionPerformedListener = formActionHandler
            onQuestionValueChangedListener = this@RegistrationEditTicketFragment
            submitList(
                RegistrationFormItemDataSetFormatter.Factory.create(resources, false).format(orderTicketForm)
            )
            // Copies the footer with the confirm button and CGU turned off, keeping its other
            // settings, then submits one footer row.
            footerEntity = footerEntity.copy(canDisplayConfirmBtn = false, canDisplayCGU = false)
            submitFooters(1)
        }

        dismissLoader()
    }

    override fun onValidateClicked(button: ImaginaCircularButton, mail: String, acceptCGU: Boolean) {
        // Only ticket-field rows are validated. Other rows, such as the footer, are filtered out
        // before the cast.
        val fields = adapter.getItems { it is RegistrationOrderTicketField<*> }
            .map { it as RegistrationOrderTicketField<*> }

        // When validation fails nothing is sent, but the full refresh after this block still runs.
        if (formValidator.validate(fields)) {
            button.startAnimation()

            // First and last name are read from the questions with generated ids 0 and 1 of this ticket,
            // and become "" when missing or not a String.
            SynchronizationWebServices.sendRegistrationOrderTicketEdit(
                context,
                moduleContent.id!!.toInt(),
                formAnswerFormatter.formatTicketForm(
                    moduleContent.id!!.toInt(),
                    orderTicketForm.copy(
                        firstName = getQuestionById(RegistrationFormItemDataSetFormatter.FIRST_NAME_FIELD_ID, orderTicketForm.id)?.value as? String ?: "",
                        lastName = getQuestionById(RegistrationFormItemDataSetFormatter.LAST_NAME_FIELD_ID, orderTicketForm.id)?.value as? String ?: ""
                    )
                ).toString(),
                filesToUpload,
                createCallback(
                    onSuccess = {
                        activity?.supportFragmentManager?.setFragmentResult(ON_TICKET_EDITED_RESULT_KEY, bundleOf())

                        removeFragment()

                        button.resetAnimation()
                    },
                    onFailure = {
                        button.resetAnimation()
                    }
                )
            )
        }

        // Runs on every click, whether or not the form passed validation.
        adapter.notifyDataSetChanged()
    }

    private fun getQuestionById(generatedId: Int, ticketId: Int): BaseFormQuestion<*>? {
        // Matches a row by both its generated id and the ticket id. It returns null when no row
        // matches or when the match is not a BaseFormQuestion.
        return adapter.getItem { it is RegistrationOrderTicketField<*> && it.generatedId == generatedId && it.id == ticketId } as? BaseFormQuestion<*>
    }

    internal fun onActionHandlerResult(result: RegistrationFormActionHandlerResult) {
        when(result) {
            is RegistrationFormActionHandlerResult.PickedFile -> {
                // Each result type is routed to its own handler, which updates the field, the
                // adapter row and the pending file lists.
                onFilePicked(result.selectedField, result.registrationFileData, result.position)
            }
            is RegistrationFormActionHandlerResult.OnFileDeleted -> {
                onFileDeleted(result.selectedField, result.position)
            }
        }
    }

    private fun onFilePicked(field: BaseFormQuestion<String>, registrationFileData: RegistrationStepFormFragment.RegistrationFileData, position: Int) {
        // The field stores the picked file's URI as a string, which is what the form shows and
        // sends.
        field.value = registrationFileData.uri.toString()
        field.fileName = registrationFileData.name

        adapter.dataSetRange.run {
            // The row is refreshed only when the position lies inside the adapter's data range, so
            // a stale position is ignored.
            if (position in this) {
                adapter.notifyItemChanged(position)
            }
        }

        // Example: picking twice for field 7 of ticket 3 leaves one entry for (7, 3), the newest.
        filesToUpload.removeAll { it.id == registrationFileData.id && it.orderTicketId == registrationFileData.orderTicketId }
        filesToUpload.add(registrationFileData)

        // This removes the value field.id from the list, not the element at that index.
        filesToDelete.remove(field.id)
    }

    private fun onFileDeleted(field: BaseFormQuestion<String>, position: Int) {
        // Matches on id alone and removes only the first matching upload.
        filesToUpload.firstOrNull { it.id == field.id }?.run {
            filesToUpload.remove(this)
        }

        filesToDelete.add(field.id)

        // Clearing the value empties the field shown in the row refreshed below.
        field.value = null

        adapter.notifyItemChanged(position)
    }

    override fun onQuestionValueChanged(question: BaseFormQuestion<*>, position: Int, propositionIds: MutableList<Int>) {
        // Only MULTI and ONLY answers can change which siblings are shown; other question types
        // change nothing here.
        if (question.questionType == BaseFormQuestion.QuestionType.MULTI) {
            // The changed row's own refresh is posted to a later main-loop pass rather than run
            // inside this callback.
            recyclerView.post {
                adapter.notifyItemChanged(position)
            }
            // Sibling rows whose visibility flipped are refreshed straight away.
            deleteResponseFromConditional(question).forEach {
                adapter.notifyItemChanged(it.toInt())
            }
        }

        if (question.questionType == BaseFormQuestion.QuestionType.ONLY) {
            deleteResponseFromConditional(question).forEach {
                adapter.notifyItemChanged(it.toInt())
            }
        }
    }

    // Hides and resets questions whose display condition no longer holds, shows those that now qualify,
    // and returns the adapter positions to refresh.
    private fun deleteResponseFromConditional(question: BaseFormQuestion<*>): List<Int> {
        val changedIndexes = mutableListOf<Int>()
        val removedQuestion = mutableListOf<Int>()

        // Every other question in the same part as the changed one is re-checked against
        // getIsDisplayQuestion.
        question.part.questions.forEach { sibling ->
            if (question.id != sibling.id) {
                // A sibling that is shown but no longer qualifies is hidden, and its answer is
                // reset so the stale value is not kept.
                if (!getIsDisplayQuestion(sibling) && sibling.isDisplay) {
                    sibling.isDisplay = false

                    changedIndexes.add(adapter.indexOf(sibling))

                    // Each reset value depends on the question type: ONLY becomes -1, MULTI an
                    // empty list, FREE an empty string, and any other type null.
                    when (sibling.questionType) {
                        BaseFormQuestion.QuestionType.ONLY -> {
                            (sibling as BaseFormQuestion<Int>).value = -1
                        }
                        BaseFormQuestion.QuestionType.MULTI -> {
                            (sibling as BaseFormQuestion<MutableList<Int>>).value = mutableListOf()
                        }
                        BaseFormQuestion.QuestionType.FREE -> {
                            (sibling as BaseFormQuestion<String>).value = ""
                        }
                        else -> {
                            (sibling as BaseFormQuestion<Any>).value = null
                        }
                    }
                }
                // A sibling that qualifies but is hidden is shown again with its answer unchanged.
                // A sibling hidden just above still fails this check, so it is never re-shown in
                // the same pass.
                if (getIsDisplayQuestion(sibling) && !sibling.isDisplay) {
                    sibling.isDisplay = true
                    changedIndexes.add(adapter.indexOf(sibling))
                }
            }
        }
        changedIndexes.addAll(removedQuestion)
        return changedIndexes
    }

    override fun OnAdditionalConditionClicked(condition: RegistrationAdditionalCondition, checked: Boolean) {

    }
}
