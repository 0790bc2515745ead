/*
 * Shows a registration order as one scrolling form and sends the answers for the current step.
 * setupData parses the module content JSON into a RegistrationOrder, and setupForm flattens every
 * order ticket into adapter items, with a step header and a footer around them. Adapter callbacks
 * come back here: edits to duplicate questions are copied to same-id questions, and file actions
 * update filesToUpload, filesToDelete and the field values. On validate, every field is checked,
 * the answers are serialized to JSON and posted with the files. On success the next step's
 * ModuleContentFragment is pushed. pickFile must set selectedFileId and selectedPosition before
 * the picker result reaches onActivityResult.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Patterns
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.RegistrationFormAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.databinding.FragmentRegistrationOrderBinding
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrder
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicket
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicketField
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicketForm
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicketPart
import imagina.imaginaconnect.models.entities.content_type.module_content.RegistrationOrderTicketProposition
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.ui.RegistrationStepView
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment
import imagina.imaginaconnect.ressources.utils.form.BaseFormAdapter
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ressources.utils.form.BaseFormProposition
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationStepFormFragment : AbsModuleContentFragment,
    RegistrationFormAdapter.OnValidateClickedListener, BaseFormAdapter.OnQuestionValueChangedListener, BaseFormAdapter.OnActionPerformedListener,
    MainActivity.FragmentScrollListener{

    /**
     * The generated ids mark the contact fields that mapToQuestion creates for each ticket. Those
     * fields all carry their ticket's id, so getField tells them apart by the pair (ticket id,
     * generatedId).
     */
    companion object {
        const val FIRST_NAME_ID = 0
        const val LAST_NAME_ID = 1
        const val MAIL_ID = 2
        const val MAIL_VALIDATION_ID = 3
        private const val FILE_PICKER_CODE = 0
        /**
         * Inclusive upper bound for a picked file, compared in bytes against the
         * OpenableColumns.SIZE value read by getSizeFromUri.
         */
        private const val MAX_FILE_SIZE = 10240000L
    }

    /**
     * Only the layout is passed to the superclass here; moduleContent and the callback come from
     * the other constructor.
     */
    constructor() : super(R.layout.fragment_registration_order)

    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback) : super(
        R.layout.fragment_registration_order,
        moduleContent,
        callback
    )

    private lateinit var binding: FragmentRegistrationOrderBinding
    /**
     * Null until setupData assigns it. While it is null, getAllQuestionById returns an empty list,
     * getFieldById returns null and createJSONData sends no tickets.
     */
    private var registrationOrder: RegistrationOrder? = null
    /**
     * The fragment is passed in as the adapter's validate listener; the action and value-change
     * listeners are attached in setupForm.
     */
    private val adapter by lazy { RegistrationFormAdapter(this) }
    /**
     * Holds at most one entry per field id, because finalizeFilePicking removes any earlier entry
     * for the same id before adding. The list is handed to sendRegistrationStepData as is.
     */
    private val filesToUpload = mutableListOf<RegistrationFileData>()
    /**
     * Ids of file fields the user cleared. deleteFile adds an id, and finalizeFilePicking removes
     * it again when a new file is chosen for that field.
     */
    private val filesToDelete = mutableListOf<Int>()
    /**
     * A value of -1 means no pick is in progress. pickFile sets both selection fields, and
     * finalizeFilePicking resets them to -1.
     */
    private var selectedFileId = -1
    private var selectedPosition = -1


    override fun initializeListeners() {

    }

    override fun initializeViews(view: View) {
        binding = FragmentRegistrationOrderBinding.bind(view)
    }

    /**
     * setupForm receives the parsed order directly, and the field is assigned afterwards.
     * Callbacks that read this.registrationOrder before this assignment would still see null.
     */
    override fun setupData() {
        val registrationOrder = RegistrationOrder.createFromJson(moduleContent.getContentJSONObject())
        setupForm(registrationOrder)
        this.registrationOrder = registrationOrder

        dismissLoader()
    }

    /**
     * Builds the adapter items in display order. For one ticket with emailVerification on and one
     * part holding two questions, the items are: ticket, contact part, first name, last name,
     * mail, mail confirmation, part, question, question. That makes 9 items, followed by the next
     * ticket.
     */
    private fun setupForm(registrationOrder: RegistrationOrder) {
        val recyclerView = binding.fragmentRegistrationOrderRv
        // Setup header
        val stepIndicator = RegistrationStepView(context)
        // The step indicator becomes the adapter header, so it scrolls with the form.
        stepIndicator.setSteps(registrationOrder.configurations.steps)
        adapter.headerView = stepIndicator
        adapter.setOnActionPerformedListener(this)
        adapter.setOnQuestionValueChangedListener(this)
        // Setup footer
        adapter.footerEntity = RegistrationFormAdapter.FooterEntity(
            registrationOrder.userEmail,
            registrationOrder.additionalCondition,
            registrationOrder.configurations.displayMainEmail,
            false
        )
        // The footer entity starts with its last flag false; performValidation later replaces it
        // with a copy that has checkConditions = true.
        adapter.withHeader(true)
        adapter.withFooter(true)

        val items = mutableListOf<BaseFormItem>()
        for (orderTicket in registrationOrder.orderTickets) {
            items.add(orderTicket)
            // Title-only part with id -1 and no questions. The contact fields added next are
            // separate items and are not its children.
            items.add(
                RegistrationOrderTicketPart(
                    -1,
                    resources.getString(R.string.contact_information),
                    listOf()
                )
            )

            items.add(
                mapToQuestion(
                    orderTicket.id,
                    resources.getString(R.string.first_name),
                    orderTicket.firstName,
                    generatedId = FIRST_NAME_ID
                )
            )
            items.add(
                mapToQuestion(
                    orderTicket.id,
                    resources.getString(R.string.last_name),
                    orderTicket.lastName,
                    generatedId = LAST_NAME_ID
                )
            )

            // Both mail fields start from orderTicket.mail. An already known address therefore
            // passes the confirmation equality check in performQuestionValidation without the user
            // typing anything.
            items.add(
                mapToQuestion(
                    orderTicket.id,
                    resources.getString(R.string.email),
                    orderTicket.mail,
                    BaseFormQuestion.ValidationType.MAIL,
                    generatedId = MAIL_ID
                )
            )

            if (registrationOrder.configurations.emailVerification) {
                items.add(
                    mapToQuestion(
                        orderTicket.id,
                        resources.getString(R.string.email_confirmation),
                        orderTicket.mail,
                        BaseFormQuestion.ValidationType.MAIL,
                        generatedId = MAIL_VALIDATION_ID
                    )
                )
            }

            for (part in orderTicket.ticket.parts) {
                items.add(part)
                for (question in part.questions) {
                    // Single-choice questions get a placeholder proposition at index 0. The cast
                    // assumes the parsed list is mutable. setupData parses a fresh order each
                    // time, so each parsed question receives the placeholder once.
                    if (question.questionType == BaseFormQuestion.QuestionType.ONLY) {
                        (question.propositions as MutableList<BaseFormProposition>).add(
                            0, RegistrationOrderTicketProposition.createDefault(
                                resources.getString(R.string.select_answer)
                            )
                        )
                    }
                    items.add(question)
                }
            }
        }
        // The items are submitted before the adapter is attached, so the first layout already has
        // the full list.
        adapter.submitList(items)
        recyclerView.adapter = adapter
    }

    /**
     * Every generated contact field is FREE, required and not a duplicate, and value fills both
     * value slots. Its id is the ticket id, and getAllQuestionById and getFieldById scan only
     * ticket parts, so these fields are never found by those lookups.
     */
    private fun mapToQuestion(
        id: Int,
        title: String,
        value: String?,
        validationType: BaseFormQuestion.ValidationType = BaseFormQuestion.ValidationType.DEFAULT,
        generatedId: Int
    ): BaseFormQuestion<String?> {
        return RegistrationOrderTicketField(
            id,
            title,
            BaseFormQuestion.QuestionType.FREE,
            required = true,
            duplicate = false,
            mutableListOf(),
            value,
            value,
            validationType,
            generatedId
        )
    }

    override fun onValidateClicked(button: ImaginaCircularButton, mail: String, acceptCGU: Boolean) {
        validate(button, mail, acceptCGU)
    }

    /**
     * Action types other than the three file actions are ignored.
     */
    override fun onActionPerformed(action: BaseFormAdapter.BaseFormAction) {
        if (action is BaseFormAdapter.BaseFormAction.FilePickerClickAction) {
            pickFile(action.id, action.extensions, action.position)
        } else if (action is BaseFormAdapter.BaseFormAction.FileDeleteClickAction) {
            displayDeleteFileDialog(action.field, action.position)
        } else if (action is BaseFormAdapter.BaseFormAction.FileContentClickAction) {
            showFileContent(action.link)
        }
    }

    private fun pickFile(id: Int, extensions: List<String>, position: Int) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        val extraMimeTypes = mutableListOf<String>()
        for (extension in extensions) {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: continue
            extraMimeTypes.add(mimeType)
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes.toTypedArray())
        selectedFileId = id
        selectedPosition = position
        startActivityForResult(
            Intent.createChooser(intent, "Choose a file"),
            FILE_PICKER_CODE
        )
    }

    /**
     * Copies the linked content into a temporary file named after the URI's display name, or an
     * empty name if none is found. The file is exposed through FileProvider and opened with
     * ACTION_VIEW and a read grant. A toast is shown when no installed app resolves the intent.
     */
    private fun showFileContent(link: String) {
        activity?.let {
            val uri = Uri.parse(link)
            val tmpFile = SynchronizationWebServices.createTempFile(it, uri, getNameFromUri(uri) ?: "")!!
            val fileUri = FileProvider.getUriForFile(it, "img.imaginaconnect.provider", tmpFile)
            val openIntent = Intent(Intent.ACTION_VIEW, fileUri)
            openIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            if (openIntent.resolveActivity(it.packageManager) != null) {
                it.startActivity(openIntent)
            } else {
                Toast.makeText(it, "No activity can handle this !", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row of the query. Returns null when there is no context or
     * the resolver query returns null.
     */
    private fun getNameFromUri(uri: Uri): String? {
        val cursor = context?.contentResolver?.query(uri, null, null, null, null)
        if (cursor != null) {
            val nameColumnId = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            val name = cursor.getString(nameColumnId)
            cursor.close()
            return name
        }
        return null
    }

    /**
     * Nothing is changed unless the user confirms. Cancel dismisses the dialog without touching
     * the field.
     */
    private fun displayDeleteFileDialog(question: BaseFormQuestion<String>, position: Int) {
        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.warning)
                .setMessage(R.string.want_delete_file)
                .setPositiveButton(
                    R.string.delete
                ) { _, _ ->
                    deleteFile(question, position)
                }.setNegativeButton(
                    R.string.cancel, null
                ).show()
        }
    }

    /**
     * Example: field 12 holds a freshly picked file. Its pending upload is dropped, 12 is added to
     * filesToDelete, the value becomes null and only that row is rebound. A later required check
     * then fails for it.
     */
    private fun deleteFile(field: BaseFormQuestion<String>, position: Int) {
        val fileData = filesToUpload.firstOrNull { it.id == field.id }
        if (fileData != null) {
            filesToUpload.remove(fileData)
        }
        filesToDelete.add(field.id)
        field.value = null
        adapter.notifyItemChanged(position)
    }

    /**
     * Only duplicate ticket fields that now hold a non-empty value are propagated. The value is
     * copied into every other ticket question with the same id. Rebinding is posted so it runs
     * after the current callback. The edited row's own position is removed from the list, so only
     * the other rows are refreshed.
     */
    override fun onQuestionValueChanged(question: BaseFormQuestion<*>, position: Int) {
        if (question is RegistrationOrderTicketField<*> && question.duplicate && !isQuestionValueEmpty(question)) {
            for (fieldDuplicate in getAllQuestionById(question.id)) {
                if (fieldDuplicate === question) {
                    continue
                }
                setQuestionValue(question, fieldDuplicate)
            }
            binding.fragmentRegistrationOrderRv.post {
                val list = adapter.indexOfAll(question).toMutableList()
                list.remove(adapter.getRealPosition(position))
                for(num in list) {
                    adapter.notifyItemChanged(num)
                }
            }
        }
    }

    /**
     * FREE and FILE count as empty when the value is null or "". MULTI is empty when the value is
     * null or an empty list. ONLY is empty only for -1; a null value does not count as empty here.
     */
    private fun isQuestionValueEmpty(question: BaseFormQuestion<*>): Boolean {
        return when(question.questionType) {
            BaseFormQuestion.QuestionType.FREE, BaseFormQuestion.QuestionType.FILE -> (question.value as? String)?.isEmpty() ?: true
            BaseFormQuestion.QuestionType.ONLY -> (question.value as? Int) == -1
            BaseFormQuestion.QuestionType.MULTI -> (question.value as? MutableList<*>)?.isEmpty() ?: true
        }
    }

    /**
     * The result includes the question passed in by id, which is why the caller skips it by
     * identity. Questions are collected in ticket, then part order.
     */
    private fun getAllQuestionById(id: Int): List<BaseFormQuestion<*>> {
        val result = mutableListOf<BaseFormQuestion<*>>()
        registrationOrder?.let {
            for (orderTicket in it.orderTickets) {
                for (part in orderTicket.ticket.parts) {
                    for (question in part.questions) {
                        if (question.id != id) continue

                        result.add(question)
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns false when the two question types differ or nothing was copied. Empty strings, -1
     * selections and empty lists are never copied. FILE questions fall into the else branch and
     * are never copied.
     */
    private fun setQuestionValue(initialQuestion: BaseFormQuestion<*>, endQuestion: BaseFormQuestion<*>): Boolean {
        if (initialQuestion.questionType != endQuestion.questionType) {
            return false
        }

        val value = initialQuestion.value
        when(endQuestion.questionType) {
            BaseFormQuestion.QuestionType.FREE -> {
                value as? String ?: return false

                if (value.isNotEmpty()) {
                    (endQuestion as? BaseFormQuestion<Any?>)?.value = value
                    return true
                }
            }
            BaseFormQuestion.QuestionType.ONLY -> {
                val selectedValue = value as? Int

                if (selectedValue != -1) {
                    (endQuestion as? BaseFormQuestion<Any?>)?.value = selectedValue
                    return true
                }
            }
            BaseFormQuestion.QuestionType.MULTI -> {
                value as? MutableList<Int> ?: return false

                if (value.isNotEmpty()) {
                    (endQuestion as? BaseFormQuestion<Any?>)?.value = value
                    return true
                }
            }
            else -> {}
        }
        return false
    }

    /**
     * The button animation starts only after local validation passes. The JSON payload, order id,
     * or 0 without an order, and the pending files go out in one request, and the callback decides
     * whether the button is reset.
     */
    private fun validate(button: ImaginaCircularButton, mail: String, acceptCGU: Boolean) {
        if (performValidation(mail, acceptCGU)) {
            button.startAnimation()
            SynchronizationWebServices.sendRegistrationStepData(
                context,
                moduleContent.id,
                createJSONData(mail).toString(),
                registrationOrder?.configurations?.orderId ?: 0,
                filesToUpload,
                object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        try {
                            // handled is null when the body is null, or when the server reports
                            // success but there is no MainActivity or no order. In both cases the
                            // button is reset below. A response with success other than 1 resets
                            // it directly.
                            val handled = response.body()?.run {
                                val json = JSONObject(this.string())
                                val isSuccess = json.optInt("success") == 1

                                if (isSuccess) {
                                    val mainActivity = activity as? MainActivity
                                    val order = registrationOrder
                                    if (mainActivity != null && order != null) {
                                        // This fragment is left with a back press first. Then the
                                        // next step is pushed on the current container, built from
                                        // nextStepId, this content's locationId and the same
                                        // orderId.
                                        mainActivity.onBackPressed()
                                        mainActivity.pushFragment(
                                            Tools.getCurrentContainer(mainActivity),
                                            ModuleContentFragment(
                                                order.configurations.nextStepId,
                                                moduleContent.locationId,
                                                order.configurations.orderId
                                            )
                                        )
                                        true
                                    } else {
                                        null
                                    }
                                } else {
                                    resetAnimation(button)
                                    true
                                }
                            }
                            if (handled == null) {
                                resetAnimation(button)
                            }
                        } catch (ex: Exception) {
                            resetAnimation(button)
                        }
                    }

                    // Network or conversion failures from Retrofit end here.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        resetAnimation(button)
                    }

                }
            )
        }
    }

    private fun resetAnimation(button: ImaginaCircularButton) {
        button.resetAnimation()
    }

    /**
     * Every field in adapter.dataSet is checked, with no early exit, so all invalid rows are
     * marked in one pass. The full rebind then shows the marks and the footer's condition state.
     * The main mail is checked only when displayMainEmail is set. The result needs all three
     * conditions: no field errors, accepted conditions and a valid main mail.
     */
    private fun performValidation(mail: String, acceptCGU: Boolean): Boolean {
        var hasError = false
        for (item in adapter.dataSet) {
            if (item !is RegistrationOrderTicketField<*>) {
                continue
            }
            var valid = true
            // Optional fields are always marked valid, even if their content would fail the check.
            if (item.required && !performQuestionValidation(item)) {
                hasError = true
                valid = false
            }
            item.isValid = valid
        }
        adapter.footerEntity = adapter.footerEntity.copy(checkConditions = true)
        adapter.notifyDataSetChanged()
       val displayMainEmail =  (registrationOrder?.configurations?.displayMainEmail ?: false)
        val isMailValid = if (displayMainEmail) {
            mail.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(mail).matches()
        } else {
            true
        }

        return !hasError && acceptCGU && isMailValid
    }

    private fun performQuestionValidation(field: RegistrationOrderTicketField<*>): Boolean {
        return when(field.questionType) {
            BaseFormQuestion.QuestionType.FREE -> {
                val answer = (field.value as? String) ?: return false
                if (field.validationType == BaseFormQuestion.ValidationType.MAIL) {
                    if (field.generatedId == MAIL_VALIDATION_ID){
                        answer.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(answer).matches()
                                && (getField(field.id, MAIL_ID)?.value as? String) == answer
                    } else {
                        answer.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(answer).matches()
                    }
                } else {
                    answer.isNotEmpty()
                }
            }
            BaseFormQuestion.QuestionType.ONLY -> (field.value as? Int ?: 0) > 0
            BaseFormQuestion.QuestionType.MULTI -> {
                (field.value as? MutableList<*>)?.isNotEmpty() == true
            }
            BaseFormQuestion.QuestionType.FILE -> (field.value as? String)?.isNotEmpty() == true
        }
    }

    /**
     * Produces {"order_tickets":[{id, first_name, last_name, mail, ticket}], "main_email": mail}.
     * The contact values are read from the adapter's generated fields, so the user's edits are
     * sent rather than the parsed values. The confirmation field is not sent.
     */
    private fun createJSONData(mail: String): JSONObject {
        val json = JSONObject()
        val jsonArray = JSONArray()

        registrationOrder?.let {
            for(orderTicket in it.orderTickets) {
                val orderTicketJson = JSONObject()
                orderTicketJson.put("id", orderTicket.id)
                orderTicketJson.put("first_name", getField(orderTicket, FIRST_NAME_ID)?.value)
                orderTicketJson.put("last_name", getField(orderTicket, LAST_NAME_ID)?.value)
                orderTicketJson.put("mail", getField(orderTicket, MAIL_ID)?.value)
                val orderTicketData = createOrderTicketData(orderTicket.ticket)
                orderTicketJson.put("ticket", orderTicketData)
                jsonArray.put(orderTicketJson)
            }
        }

        json.put("order_tickets", jsonArray)
        json.put("main_email", mail)

        return json
    }

    /**
     * The returned object carries the form's id, title and the serialized parts.
     */
    private fun createOrderTicketData(ticketForm: RegistrationOrderTicketForm): JSONObject {
        val orderTicketJson = JSONObject()
        orderTicketJson.put("id", ticketForm.id)
        orderTicketJson.put("title", ticketForm.title)

        val question = JSONObject()
        question.put("id", ticketForm.id)
        question.put("title", ticketForm.title)
        question.put("parts", createParts(ticketForm.parts))

        return question
    }

    /**
     * Each part becomes {id, title, fields}. The cast assumes every question of a ticket part is a
     * RegistrationOrderTicketField.
     */
    private fun createParts(parts: List<RegistrationOrderTicketPart>): JSONArray {
        val array = JSONArray()
        for (part in parts) {
            val json = JSONObject()
            json.put("id", part.id)
            json.put("title", part.title)
            json.put("fields", createFields(part.questions as List<RegistrationOrderTicketField<*>>))
            array.put(json)
        }

        return array
    }

    /**
     * A FILE answer is the content URI string stored by finalizeFilePicking. org.json removes a
     * key when the value put is null, so an unanswered FREE, FILE or ONLY field has no answer key
     * at all. For MULTI with propositions 4, 5 and 6 and the value [5], the list is
     * [{4,false},{5,true},{6,false}].
     */
    private fun createFields(fields: List<RegistrationOrderTicketField<*>>): JSONArray {
        val array = JSONArray()
        for (field in fields) {
            val json = JSONObject()
            json.put("id", field.id)
            json.put("title", field.question)
            when(field.questionType) {
                BaseFormQuestion.QuestionType.FREE, BaseFormQuestion.QuestionType.FILE -> json.put("answer", field.value as? String)
                BaseFormQuestion.QuestionType.ONLY -> json.put("answer_id", field.value as? Int)
                BaseFormQuestion.QuestionType.MULTI -> {
                    val list = JSONArray()
                    val values = field.value as? List<*>
                    for (proposition in field.propositions) {
                        val propositionJson = JSONObject()
                        propositionJson.put("proposition_id", proposition.id)
                        propositionJson.put(
                            "proposition_checked",
                            values?.contains(proposition.id) == true
                        )
                        list.put(propositionJson)
                    }
                    json.put("list_propositions", list)
                }
            }
            array.put(json)
        }

        return array
    }

    /**
     * Returns the first adapter field whose id is the ticket's id and whose generatedId matches.
     * Lookups therefore follow the current adapter contents, not the parsed order.
     */
    private fun getField(orderTicket: RegistrationOrderTicket, generatedId: Int): RegistrationOrderTicketField<*>? {
        for (item in adapter.dataSet) {
            if (item !is RegistrationOrderTicketField<*>) {
               continue
            }
            if (item.id == orderTicket.id && generatedId == item.generatedId) {
                return item
            }
        }
        return null
    }

    /**
     * Same lookup as the overload above, keyed by a raw ticket id; performQuestionValidation uses
     * it to reach the main mail field.
     */
    private fun getField(orderTicketId: Int, generatedId: Int): RegistrationOrderTicketField<*>? {
        for (item in adapter.dataSet) {
            if (item !is RegistrationOrderTicketField<*>) {
                continue
            }
            if (item.id == orderTicketId && generatedId == item.generatedId) {
                return item
            }
        }
        return null
    }

    /**
     * resultCode is not checked here. A result without data does nothing in onFilePicked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            FILE_PICKER_CODE -> onFilePicked(data)
            else -> {
                // none
            }
        }
    }

    /**
     * The size is checked before any replace dialog, so an oversized file never touches the field
     * or the upload list.
     */
    private fun onFilePicked(result: Intent?) {
        result?.run {
            this.data?.let { uri ->
                val fileSize = getSizeFromUri(uri)
                if (isSizeValid(fileSize)) {
                    displayPickFileDialog(uri)
                } else {
                    onInvalidSize()
                }
            }
        }
    }

    /**
     * The replace dialog appears only when the selected field already holds a non-empty value;
     * otherwise the file is applied at once.
     */
    private fun displayPickFileDialog(uri: Uri) {
        if (shouldDisplayPickFileDialog(selectedFileId)) {
            context?.let {
                AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.want_replace_file)
                    .setPositiveButton(R.string.to_replace) { _, _ ->
                        finalizeFilePicking(uri)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        } else {
            finalizeFilePicking(uri)
        }
    }

    /**
     * Returns the SIZE column of the first row. Returns -1 when there is no context or the query
     * returns null, and isSizeValid accepts -1.
     */
    private fun getSizeFromUri(uri: Uri): Long {
        context?.run {
            val cursor = contentResolver?.query(uri, null, null, null, null)

            if (cursor != null) {
                val nameColumnId = cursor.getColumnIndex(OpenableColumns.SIZE)
                cursor.moveToFirst()
                val name = cursor.getLong(nameColumnId)
                cursor.close()
                return name
            }
        }
        return -1
    }

    /**
     * Without a display name, the name becomes "file_" plus the current milliseconds, plus "." and
     * the extension when MimeTypeMap knows one. The earlier upload for this field is replaced. The
     * record's last slot gets the resolver's MIME type, or "". Storing the URI string as the value
     * lets the FILE check pass.
     */
    private fun finalizeFilePicking(uri: Uri) {
        context?.let {
            val mime = MimeTypeMap.getSingleton()
            val field = getFieldById(selectedFileId) as? BaseFormQuestion<Any?>
            val extension = mime.getExtensionFromMimeType(it.contentResolver?.getType(uri)).orEmpty()
            val fileName = getNameFromUri(uri) ?: "file_" + System.currentTimeMillis() + if (extension.isNotEmpty()) ".$extension" else ""
            filesToUpload.removeAll { upload -> upload.id == selectedFileId }
            filesToUpload.add(
                RegistrationFileData(
                    selectedFileId,
                    uri,
                    fileName,
                    it.contentResolver?.getType(uri) ?: ""
                )
            )
            field?.value = uri.toString()
            field?.fileName = fileName
            if (selectedPosition != -1) adapter.notifyItemChanged(selectedPosition)
        }
        // Picking a new file cancels a pending deletion of the same field. The selection is
        // cleared even when there is no context.
        filesToDelete.remove(selectedFileId)
        selectedFileId = -1
        selectedPosition = -1
    }

    /**
     * When the same id appears in several tickets, the question from the first ticket in order is
     * returned.
     */
    private fun getFieldById(id: Int): BaseFormQuestion<*>? {
        registrationOrder?.let {
            for (orderTicket in it.orderTickets) {
                for (part in orderTicket.ticket.parts) {
                    for (question in part.questions) {
                        if (question.id != id) continue

                        return question
                    }
                }
            }
        }
        return null
    }

    private fun onInvalidSize() {
        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.warning)
                .setMessage(R.string.file_must_not_exceed_10_mo)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    /**
     * True only when the field currently holds a non-empty string value.
     */
    private fun shouldDisplayPickFileDialog(id: Int): Boolean {
        val field = getFieldById(id) as? BaseFormQuestion<String>
        val value = field?.value
        return value?.isNotEmpty() ?: false
    }

    data class RegistrationFileData(
        val id: Int,
        val uri: Uri,
        val name: String,
        val extension: String
    )

    override fun scrollIsOnTop(): Boolean {
        /**
         * Reports not-on-top before the view is bound. canScrollVertically(-1) is false once the
         * list cannot move further up.
         */
        if (!this::binding.isInitialized) return false
        return !binding.fragmentRegistrationOrderRv.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        // Jumps to the header without animation.
        binding.fragmentRegistrationOrderRv.scrollToPosition(0)
    }

    private fun isSizeValid(size: Long): Boolean {
        // The bound is inclusive: a size equal to MAX_FILE_SIZE is accepted.
        return size <= MAX_FILE_SIZE
    }
}
