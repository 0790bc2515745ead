/*
 * Runs one step of a registration order as a scrollable form. The module content's JSON becomes a
 * RegistrationOrder, whose tickets, buyer information, header and footer are fed to a
 * RegistrationFormAdapter; if the order is already flagged failed, the registration's
 * ModuleFragment is pushed instead. Answer changes come back through onQuestionValueChanged, which
 * shows or hides conditional siblings, recounts limited propositions across tickets and recomputes
 * the total shown in the footer. File picks and deletions arrive from
 * RegistrationFormActionHandler and are tracked in two lists, and filesToUpload goes out with the
 * submission. When the countdown started by setupForm ends, or the view is left without
 * submitting, the order is reported failed; a successful submission pushes the next step.
 */
package imagina.imaginaconnect.ui.module.registration

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.util.Log
import android.util.Patterns
import android.view.View

import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.FragmentRegistrationOrderBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.registration.RegistrationAdditionalCondition
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrder
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketField
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.utils.form.BaseFormAdapter
import imagina.imaginaconnect.ressources.utils.form.BaseFormItem
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationFormAdapter
import imagina.imaginaconnect.ui.module.registration.form.RegistrationFormAnswerFormatter
import imagina.imaginaconnect.ui.module.registration.form.RegistrationFormItemDataSetFormatter
import imagina.imaginaconnect.ui.module.registration.form.RegistrationFormValidator
import imagina.imaginaconnect.ui.module.registration.form.action_handler.RegistrationFormActionHandler
import imagina.imaginaconnect.ui.module.registration.form.action_handler.RegistrationFormActionHandlerResult

import java.math.BigDecimal
import java.math.RoundingMode

import okhttp3.ResponseBody

import org.droidparts.util.Strings.isEmpty
import org.droidparts.util.Strings.isNotEmpty
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationStepFormFragment :
    ChildModuleContentFragment(R.layout.fragment_registration_order),
    RegistrationFormAdapter.OnValidateClickedListener,
    RegistrationFormAdapter.OnAdditionalConditionClickedListener,
    BaseFormAdapter.OnQuestionValueChangedListener,
    RegistrationTimer {
    /**
     * A picked file tied to a question id and the order ticket it belongs to; onFilePicked treats
     * the (id, orderTicketId) pair as the key when replacing entries.
     */
    data class RegistrationFileData(val id: Int, val orderTicketId: Int, val uri: Uri, val name: String, val extension: String)

    private lateinit var binding: FragmentRegistrationOrderBinding
    /**
     * The timer is started by setupForm through initTimer and cancelled in onDestroyView.
     */
    override var countDownTimer: CountDownTimer? = null
    /**
     * Only setupForm changes this, and only to true when registrationTimer is 1; onTimerTick
     * checks it before rewriting the header.
     */
    override var displayTimer: Boolean = false
    /**
     * Set on a stop that is no removal of this fragment or its parent (the app going to the
     * background) and cleared on resume. onDestroyView reports a failed order only while this is
     * false.
     */
    private var fragmentPaused = false
    /**
     * Set in validate once performValidation passes and never cleared in this class; while it is
     * true, neither onDestroyView nor onTimerFinish reports the order as failed.
     */
    private var isSubmittingForm = false

    /**
     * Null until onModuleContentLoaded parses it. sendFailOrderAndRedirect, performValidation and
     * the fee check in onQuestionValueChanged read it with !!, so they need it to be loaded.
     */
    private var registrationOrder: RegistrationOrder? = null

    /**
     * The fragment is passed as both the validate listener and the additional-condition listener;
     * the other listeners are set in setupForm.
     */
    private val adapter: RegistrationFormAdapter by lazy {
        RegistrationFormAdapter(
            this,
            this
        )
    }

    /**
     * onFilePicked removes any entry with the same id and orderTicketId before adding, so each
     * pair appears at most once.
     */
    private val filesToUpload: MutableList<RegistrationFileData> = mutableListOf()
    /**
     * Question ids whose file was removed. onFileDeleted adds them without checking for
     * duplicates, and a later pick on the same id removes one occurrence.
     */
    private val filesToDelete: MutableList<Int> = mutableListOf()

    private val formActionHandler: RegistrationFormActionHandler by lazy {
        RegistrationFormActionHandler()
    }

    private val formValidator: RegistrationFormValidator by lazy {
        RegistrationFormValidator()
    }

    private val formAnswerFormatter: RegistrationFormAnswerFormatter by lazy {
        RegistrationFormAnswerFormatter()
    }

    override fun onAttach(context: Context) {
        // Attached with onActionHandlerResult as its callback, so picked and deleted files reach
        // this fragment; onDetach detaches it.
        formActionHandler.attach(this, ::onActionHandlerResult)
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        formActionHandler.detach()
    }

    override fun onStop() {
        super.onStop()
        // Example: when the app goes to the background, neither this fragment nor its parent is
        // removing, so the flag becomes true. When the fragment is popped, isRemoving is true and
        // the flag is false. With no parent, `null != true` holds, so only this fragment's own
        // removal counts.
        fragmentPaused = !isRemoving && parentFragment?.isRemoving != true
    }

    override fun onResume() {
        super.onResume()
        fragmentPaused = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelTimer()
        // Fail reason 0 with no redirect, because the view is already going away. A stop that only
        // sent the app to the background, or a submission already in progress, skips the report.
        if (!isSubmittingForm && !fragmentPaused) {
            // Leaving the form without submitting reports the order as failed
            sendFailOrderAndRedirect(0, false)
        }
    }

    override fun initializeChildView(view: View) {
        binding = FragmentRegistrationOrderBinding.bind(view)
        // The list is refreshed through notifyItemChanged on every timer tick and every answer
        // change.
        binding.fragmentRegistrationOrderRv.disableAnimation()
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        // If parsing yields null, no form is built, but the adapter still gets the activity and
        // the loader is still dismissed.
        registrationOrder = RegistrationOrder.createFromJson(moduleContent.getContentJSONObject())

        registrationOrder?.let {
            // When orderFail is 1, this step is removed and replaced by the registration module
            // keyed by registrationId, without building the form or starting a timer.
            if (it.configurations.orderFail == 1) {
                removeFragment()
                pushFragment(ModuleFragment.newInstance(it.configurations.registrationId.toLong()))
            } else {
                setupForm(it)
            }
        }

        adapter.setActivity(activity)
        dismissLoader()
    }

    /**
     * Steps run in order: cancel any running countdown, build the header text, configure the
     * adapter, submit one header, one footer and the item list, then start the timer. The items
     * are every ticket's formatted fields in ticket order, followed by buyerInformation, so the
     * buyer block sits just above the footer.
     */
    private fun setupForm(registrationOrder: RegistrationOrder) {

        // Annule un éventuel compte à rebours déjà en cours
        countDownTimer?.cancel()

        // Détermine si le timer doit être affiché
        if (registrationOrder.configurations.registrationTimer == 1) {
            // There is no else branch, so once the flag is true it stays true for the life of the
            // fragment.
            displayTimer = true
        }

        // Construit le texte du timer
        val timerText = if (displayTimer) {
            // remaining_time is in seconds; for example, 300 becomes 300000 ms, which is both
            // formatted here and passed to initTimer.
            val remainingTimeFormatted = formatMillisecondsToCountDown(registrationOrder.configurations.remaining_time * 1000L)
            "${getString(R.string.remaining_time)} $remainingTimeFormatted"
        } else "" // Aucun texte si le timer n'est pas affiché

        // Inside apply, `this` is the adapter, so the question listener has to name the fragment
        // explicitly. The price is computed from the answers already present in the parsed order.
        binding.fragmentRegistrationOrderRv.adapter = adapter.apply {
            radius = getDimension(R.dimen.card_corner_radius)
            elevation = getDimension(R.dimen.cardview_default_elevation)
            mainColor = Customization.parseColor(moduleContent.customization.mainColor)
            headerEntity = RegistrationFormAdapter.HeaderEntity(
                registrationOrder.configurations.steps,
                timerText
            )
            onActionPerformedListener = formActionHandler
            onQuestionValueChangedListener = this@RegistrationStepFormFragment
            orderPrice = getTotalOrderPrice()
            footerEntity = RegistrationFormAdapter.FooterEntity(
                registrationOrder.userEmail,
                registrationOrder.moreInfo,
                registrationOrder.configurations.displayMainEmail,
                orderPrice,
                registrationOrder.configurations.currency,
                false,
                true,
                registrationOrder.additionalConditions
            )
            // The header is row 0, rewritten by onTimerTick, and the footer is the last row,
            // refreshed after price changes.
            submitHeaders(1)
            submitFooters(1)
            // The formatter's format method is used as the flatMap function, so each ticket
            // becomes its own run of form items.
            submitList(mutableListOf<BaseFormItem>().apply {
                addAll(
                    registrationOrder.orderTickets.flatMap(
                        RegistrationFormItemDataSetFormatter.Factory.create(
                            resources
                        )::format
                    )
                )
                add(registrationOrder.buyerInformation)
            })
        }

        // Uses the same millisecond value as the header text, so the first tick continues from the
        // text shown at setup.
        initTimer(registrationOrder.configurations.remaining_time * 1000L)
    }

    override fun onTimerTick(millisUntilFinished: Long) {
        if (displayTimer) {
            // Only the header's countDownTimer string is replaced, and only row 0 is refreshed.
            adapter.headerEntity.countDownTimer =
                "${getString(R.string.remaining_time)} ${formatMillisecondsToCountDown(millisUntilFinished)}"
            adapter.notifyItemChanged(0)
        }
    }

    override fun onTimerFinish() {
        // Reason 2 with redirect: on expiry the server is told, and on success the registration
        // module replaces this step.
        if (!isSubmittingForm) {
            sendFailOrderAndRedirect(2, true)
        }
    }

    /**
     * Reports the order as failed with the given reason. orderId is read with !!, so calling this
     * before registrationOrder is loaded throws. The redirect happens only when the response body
     * parses to JSON whose "success" is 1 and the caller passed redirect = true; optInt gives 0
     * when the key is missing.
     */
    private fun sendFailOrderAndRedirect(failReason: Int, redirect: Boolean) {
        SynchronizationWebServices.sendRegistrationOrderFail(
            context,
            registrationOrder?.configurations?.orderId!!,
            failReason,
            object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    response.body()?.let {
                        val jsonResponse = JSONObject(it.string())
                        if (jsonResponse.optInt("success") == 1 && redirect) {
                            removeFragment()
                            pushFragment(
                                ModuleFragment.newInstance(
                                    registrationOrder?.configurations?.registrationId!!.toLong()
                                )
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

            }
        )
    }

    // region Form Functions

    private fun onActionHandlerResult(result: RegistrationFormActionHandlerResult) {
        // Dispatches the handler's two result kinds to the matching local method.
        when (result) {
            is RegistrationFormActionHandlerResult.PickedFile ->
                onFilePicked(result.selectedField, result.registrationFileData, result.position)
            is RegistrationFormActionHandlerResult.OnFileDeleted ->
                onFileDeleted(result.selectedField, result.position)
        }
    }

    /**
     * Stores the file's uri string as the answer and keeps the display name. The row is refreshed
     * only when position lies in the adapter's dataSetRange. Example: picking twice for question 7
     * on ticket 3 leaves a single entry, the latest pick, and removes 7 from filesToDelete.
     */
    private fun onFilePicked(
        selectedField: BaseFormQuestion<String>,
        registrationFileData: RegistrationFileData,
        position: Int
    ) {
        selectedField.value = registrationFileData.uri.toString()
        selectedField.fileName = registrationFileData.name
        with(adapter) {
            if (position in dataSetRange) notifyItemChanged(position)
        }

        with(filesToUpload) {
            removeAll { it.id == registrationFileData.id && it.orderTicketId == registrationFileData.orderTicketId }
            add(registrationFileData)
        }

        with(filesToDelete) {
            // On a MutableList<Int>, remove takes the element rather than an index, and it removes
            // only the first occurrence.
            remove(selectedField.id)
        }
    }

    /**
     * The upload entry is matched on the question id alone and the first match is removed. The id
     * is then queued in filesToDelete, and the answer is cleared and its row redrawn.
     */
    private fun onFileDeleted(selectedField: BaseFormQuestion<String>, position: Int) {
        val uploaded = filesToUpload.firstOrNull { it.id == selectedField.id }
        uploaded?.let { filesToUpload.remove(it) }
        filesToDelete.add(selectedField.id)

        with(selectedField) {
            value = null
        }

        with(adapter) {
            notifyItemChanged(position)
        }
    }

    override fun onValidateClicked(button: ImaginaCircularButton, mail: String, acceptCGU: Boolean) {
        validate(button, mail, acceptCGU)
    }

    override fun OnAdditionalConditionClicked(condition: RegistrationAdditionalCondition, checked: Boolean) {
        // The checkbox state is stored as 1 or 0 because getTotalOrderPrice and the validation
        // only count conditions whose checked value is 1.
        if (checked) condition.checked = 1 else condition.checked = 0
        val orderPrice = getTotalOrderPrice()

        // The new total is written back to configurations.orderPrice, so the next change compares
        // against it. The footer is the last adapter row.
        if (orderPrice != registrationOrder?.configurations?.orderPrice) {
            adapter.footerEntity.orderPrice = orderPrice
            adapter.orderPrice = orderPrice
            registrationOrder?.configurations?.orderPrice = orderPrice
            adapter.notifyItemChanged(adapter.itemCount - 1)
        }
    }

    override fun onQuestionValueChanged(
        field: BaseFormQuestion<*>,
        position: Int,
        limitedPropositions: MutableList<Int>
    ) {

        // Only MULTI and ONLY answers affect conditional display, limited counts and price; other
        // question types change nothing here.
        if (field.questionType == BaseFormQuestion.QuestionType.MULTI) {

            // The edited row's refresh is posted to the RecyclerView's queue rather than called
            // directly; the ONLY branch has no such refresh.
            binding.fragmentRegistrationOrderRv.post {
                adapter.notifyItemChanged(position) // Met à jour la question courante dans l'adapter
            }
            // Row indexes from the conditional resets come first, followed by those from the
            // limited-stock recount.
            val adaptersToUpdate = deleteResponseFromConditional(field).also {
                it.addAll(changeLimitedOptionForCurrentOption(field, limitedPropositions))
            }
            val orderPrice = getTotalOrderPrice()

            val orderedAdaptersToUpdate = mutableListOf<Int>()

            // Each index is notified only once; for example, [4, 6, 4] notifies 4 and then 6.
            for (toUpdate in adaptersToUpdate) {
                if (!orderedAdaptersToUpdate.contains(toUpdate)) {
                    orderedAdaptersToUpdate.add(toUpdate)
                    adapter.notifyItemChanged(toUpdate)
                }
            }

            if (orderPrice != registrationOrder?.configurations?.orderPrice) {
                // addFee is true when the total crosses between zero and non-zero in either
                // direction, such as 0.0 → 12.5 or 12.5 → 0.0. The buyer block is then redrawn as
                // well, since performValidation checks the buyer fields only when the total is
                // above zero.
                val addFee =
                    (orderPrice > 0.0 && registrationOrder?.configurations?.orderPrice == 0.0) ||
                    (orderPrice == 0.0 && registrationOrder?.configurations?.orderPrice!! > 0.0)

                adapter.footerEntity.orderPrice = orderPrice
                adapter.orderPrice = orderPrice
                registrationOrder?.configurations?.orderPrice = orderPrice

                if (addFee) adapter.notifyItemChanged(adapter.indexOf(registrationOrder!!.buyerInformation))
                adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }

        if (field.questionType == BaseFormQuestion.QuestionType.ONLY) {
            // Same sequence as the MULTI branch: reset hidden siblings, recount limited
            // propositions, refresh each affected row once, then update the price.
            val adaptersToUpdate = deleteResponseFromConditional(field).also {
                it.addAll(changeLimitedOptionForCurrentOption(field, limitedPropositions))
            }
            val orderPrice = getTotalOrderPrice()

            val orderedAdaptersToUpdate = mutableListOf<Int>()

            for (toUpdate in adaptersToUpdate) {
                if (!orderedAdaptersToUpdate.contains(toUpdate)) {
                    orderedAdaptersToUpdate.add(toUpdate)
                    adapter.notifyItemChanged(toUpdate)
                }
            }


            if (orderPrice != registrationOrder?.configurations?.orderPrice) {
                val addFee =
                    (orderPrice > 0.0 && registrationOrder?.configurations?.orderPrice == 0.0) ||
                    (orderPrice == 0.0 && registrationOrder?.configurations?.orderPrice!! > 0.0)

                adapter.footerEntity.orderPrice = orderPrice
                adapter.orderPrice = orderPrice
                registrationOrder?.configurations?.orderPrice = orderPrice

                if (addFee) adapter.notifyItemChanged(adapter.indexOf(registrationOrder!!.buyerInformation))

                adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }
    }

    /**
     * FREE and FILE answers are empty when null or blank. For ONLY, -1 is the value
     * deleteResponseFromConditional writes on reset. A MULTI value that is not a list counts as
     * empty.
     */
    private fun isQuestionValueEmpty(field: BaseFormQuestion<*>): Boolean {
        return when (field.questionType) {
            BaseFormQuestion.QuestionType.FREE, BaseFormQuestion.QuestionType.FILE -> (field.value as? String).isNullOrEmpty()
            BaseFormQuestion.QuestionType.DATE -> field.value as? String != null
            BaseFormQuestion.QuestionType.ONLY -> field.value as? Int == -1
            BaseFormQuestion.QuestionType.MULTI -> (field.value as? MutableList<*>)?.isEmpty() ?: true
        }
    }

    /**
     * Starts from originalPrice, adds the price of the chosen proposition for each displayed ONLY
     * question and of each chosen id for each displayed MULTI question, then applies the checked
     * additional conditions. Hidden questions never add to the total. Example: original 20, an
     * ONLY pick at 5 and MULTI picks at 3 and 2 give 30; a checked fixed condition of 4 makes 34.
     */
    private fun getTotalOrderPrice(): Double {
        var price = 0.0

        price += registrationOrder?.configurations?.originalPrice ?: 0.0

        registrationOrder?.orderTickets?.forEach {
            for (part in it.ticket.parts) {
                for (question in part.questions) {
                    if (question.questionType == BaseFormQuestion.QuestionType.ONLY &&
                        question.value != null && getIsDisplayQuestion(question)) {
                        // The value must be an Int matching a proposition id; an id with no
                        // matching proposition adds nothing, and continue skips the MULTI test.
                        question.propositions.firstOrNull { prop -> question.value is Int && prop.id == question.value }?.let { prop ->
                            if (prop.price != 0.0) { price += prop.price }
                        }
                        continue
                    }

                    if (question.questionType == BaseFormQuestion.QuestionType.MULTI &&
                        getIsDisplayQuestion(question) && question.value != null) {

                        // The value is cast to MutableList<Int> without a check.
                        for (id in question.value as MutableList<Int>) {
                            question.propositions.firstOrNull { prop -> prop.id == id }?.let { prop ->
                                if (prop.price != 0.0) { price += prop.price }
                            }
                        }
                    }
                }
            }
        }

        registrationOrder?.additionalConditions?.let { additionnalPrices ->
            // Percentages are computed on the price before any additional condition
            val basePrice = price
            additionnalPrices.forEach { condition ->
                if (condition.price > 0 && condition.checked == 1) {
                    // Only conditions with a positive price and checked set to 1 reach here; a
                    // priceType of 1 is taken as a percentage, 0 as a fixed amount, and any other
                    // value adds nothing.
                    when (condition.priceType) {
                        1 -> {
                            // The percentage goes through the double's string form and is rounded
                            // to two decimals with HALF_EVEN; for example, 5 percent of 30.5 is
                            // 1.525, which becomes 1.52.
                            val percentageToSum = BigDecimal((condition.price * basePrice / 100).toString())
                                .setScale(2, RoundingMode.HALF_EVEN).toDouble()
                            // The rounded amount is kept on the condition as well as added to the
                            // total.
                            condition.numericPrice = percentageToSum
                            price += percentageToSum
                        }

                        0 -> {
                            price += condition.price
                        }
                    }
                }
            }
        }

        return price
    }

    /**
     * Recounts limited propositions across tickets. It only runs when the question has a limited
     * proposition, the order has more than one ticket and the id list is not empty; otherwise it
     * returns an empty list. For each id, the copies of the same question (same part id and
     * question id) in every ticket are counted, and initialCount minus that count is written to
     * every copy. Example: initialCount 3 with two tickets picking the id leaves optionsCount 1 on
     * every copy.
     */
    private fun changeLimitedOptionForCurrentOption(
        field: BaseFormQuestion<*>,
        limitedPropositions: List<Int>?
    ): MutableList<Int> {

        val ticketCount = registrationOrder?.orderTickets?.size
        val adaptersToUpdate = mutableListOf<Int>()

        if (isThereLimitedPropositionInQuestion(field) && limitedPropositions != null &&
            ticketCount != null && ticketCount > 1 && limitedPropositions.isNotEmpty()) {

            // This index is excluded from the returned list, so the row the user edited is not
            // listed again.
            val currentIndex = adapter.indexOf(field)

            limitedPropositions.forEach { propositionId ->

                val part = field.part

                val numberOfOptionsAtBase = field.propositions.firstOrNull {
                    it.id == propositionId }?.initialCount ?: 0

                var numberOfOptionsSelected = 0

                registrationOrder?.orderTickets?.forEach { orderTicket ->
                    orderTicket.ticket.parts.forEach { orderTicketPart ->
                        if (orderTicketPart.id == part.id)
                            orderTicketPart.questions.forEach { orderTicketQuestion ->
                                if (orderTicketQuestion.id == field.id) {
                                    when (field.questionType) {
                                        BaseFormQuestion.QuestionType.ONLY -> {
                                            // An ONLY answer holds a single proposition id, so it
                                            // is compared directly.
                                            if (orderTicketQuestion.value == propositionId)
                                                numberOfOptionsSelected++
                                        }

                                        BaseFormQuestion.QuestionType.MULTI -> {
                                            if (orderTicketQuestion.value != null &&
                                                (orderTicketQuestion.value as MutableList<Int>).contains(propositionId)) {
                                                    numberOfOptionsSelected++
                                                }
                                        }

                                        else -> {}
                                    }
                                }
                            }
                    }
                }

                // A proposition id that is not among the field's propositions starts from 0.
                val newNumberOfOptions = (numberOfOptionsAtBase - numberOfOptionsSelected)

                registrationOrder?.orderTickets?.forEach { orderTicket ->
                    orderTicket.ticket.parts.forEach { orderTicketPart ->
                        if (orderTicketPart.id == part.id)
                            orderTicketPart.questions.forEach { orderTicketQuestion ->
                                if (orderTicketQuestion.id == field.id) {
                                    orderTicketQuestion.propositions.forEach { orderTicketProposition ->
                                        if (orderTicketProposition.id == propositionId) {
                                            orderTicketProposition.optionsCount = newNumberOfOptions

                                            if (field.questionType == BaseFormQuestion.QuestionType.ONLY)
                                                // Only ONLY copies lose availability, and only when
                                                // the remaining count is exactly 0.
                                                orderTicketProposition.isAvailable = newNumberOfOptions != 0

                                            val newIndex = adapter.indexOf(orderTicketQuestion)
                                            // The adapter index of every other ticket's copy is
                                            // returned so that copy can be redrawn with the new
                                            // count.
                                            if (newIndex != currentIndex) adaptersToUpdate.add(newIndex)
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        }

        return adaptersToUpdate
    }

    /**
     * Walks the other questions in the same part. A question that should now be hidden but is
     * still shown gets hidden, and its answer is reset: "" for FREE, -1 for ONLY, an empty list
     * for MULTI, and null otherwise. A question that should now show but is hidden is shown again.
     * The rows of all questions that changed are returned.
     */
    private fun deleteResponseFromConditional(field: BaseFormQuestion<*>): MutableList<Int> {

        val adaptersToUpdate = mutableListOf<Int>()
        val oldValues = mutableListOf<Pair<BaseFormQuestion<*>, List<Int>>>()

        field.part.questions.forEach { question ->
            if (field.id != question.id) {
                if (!getIsDisplayQuestion(question) && question.isDisplay) {
                    question.isDisplay = false
                    adaptersToUpdate.add(adapter.indexOf(question))

                    when (question.questionType) {
                        BaseFormQuestion.QuestionType.FREE -> (question as BaseFormQuestion<String>).value = ""
                        BaseFormQuestion.QuestionType.ONLY -> {
                            (question.value as Int?)?.let { oldValues.add(question to listOf(it)) }
                            (question as BaseFormQuestion<Int>).value = -1
                        }
                        BaseFormQuestion.QuestionType.MULTI -> {
                            (question.value as MutableList<Int>?)?.let { oldValues.add(question to it.toList()) }
                            (question as BaseFormQuestion<MutableList<Int>>).value = mutableListOf()
                        }
                        else -> question.value = null
                    }
                } else if (getIsDisplayQuestion(question) && !question.isDisplay) {
                    question.isDisplay = true
                    adaptersToUpdate.add(adapter.indexOf(question))
                }
            }
        }

        // Proposition ids freed from reset ONLY and MULTI answers are recounted against the
        // question they were freed from through changeLimitedOptionForCurrentOption.
        if (oldValues.isNotEmpty()) {
            // All siblings are reset before any recount, so each count sees the final state of the
            // part.
            oldValues.forEach { (question, ids) ->
                adaptersToUpdate.addAll(changeLimitedOptionForCurrentOption(question, ids))
            }
        }

        return adaptersToUpdate
    }

    /**
     * Gathers every question with this id across all tickets and parts, in ticket order; the
     * result is empty when no order is loaded.
     */
    private fun getAllQuestionById(id: Int): List<BaseFormQuestion<*>> {
        val questions = mutableListOf<BaseFormQuestion<*>>()

        registrationOrder?.let {
            for (orderTicket in it.orderTickets) {
                for (part in orderTicket.ticket.parts) {
                    for (question in part.questions) {
                        if (question.id == id) questions.add(question)
                    }
                }
            }
        }

        return questions
    }

    // Copies the answer of initialQuestion into endQuestion when both share the same type
    // and the answer is filled; returns whether the value was copied
    private fun setQuestionValue(initialQuestion: BaseFormQuestion<*>, endQuestion: BaseFormQuestion<*>): Boolean {
        if (initialQuestion.questionType != endQuestion.questionType) return false

        return when (endQuestion.questionType) {
            BaseFormQuestion.QuestionType.FREE -> {
                val question = endQuestion as? BaseFormQuestion<String> ?: return false
                val value = initialQuestion.value as? String
                if (value.isNullOrEmpty()) return false
                question.value = value
                true
            }

            BaseFormQuestion.QuestionType.ONLY -> {
                val question = endQuestion as? BaseFormQuestion<Int> ?: return false
                val value = initialQuestion.value as? Int
                // Only -1 is treated as no answer here.
                if (value == -1) return false
                question.value = value
                true
            }

            BaseFormQuestion.QuestionType.MULTI -> {
                val question = endQuestion as? BaseFormQuestion<MutableList<Int>> ?: return false
                val value = initialQuestion.value as? MutableList<Int>
                if (value.isNullOrEmpty()) return false
                // The list object itself is assigned, so both questions then hold the same
                // instance.
                question.value = value
                true
            }

            else -> false
        }
    }

    /**
     * Runs only when performValidation passes. It marks the form as submitting, then builds a copy
     * of each ticket carrying the first name, last name and mail answered in the form. The
     * formatted answers, the orderId (0 when missing) and filesToUpload are sent. On success, a
     * result object leads to the step named by next_step_id, opened with the orderId as its
     * secondary item.
     */
    private fun validate(button: ImaginaCircularButton, mail: String, acceptCGU: Boolean) {
        if (performValidation(mail, acceptCGU)) {
            isSubmittingForm = true

            button.startAnimation()

            val endQuestions = mutableListOf<RegistrationOrderTicket>()
            registrationOrder?.orderTickets?.forEach {

                // A missing field or a non-String value becomes "".
                val firstName = getQuestionById(RegistrationFormItemDataSetFormatter.FIRST_NAME_FIELD_ID, it.id)?.value as? String ?: ""
                val lastName = getQuestionById(RegistrationFormItemDataSetFormatter.LAST_NAME_FIELD_ID, it.id)?.value as? String ?: ""
                val email = getQuestionById(RegistrationFormItemDataSetFormatter.MAIL_FIELD_ID, it.id)?.value as? String ?: ""

                endQuestions.add(
                    it.copy(
                        firstName = firstName,
                        lastName = lastName,
                        mail = email
                    )
                )
            }

            val answers = formAnswerFormatter.format(
                orderTickets = endQuestions, mainEmail = mail, buyerInformation = registrationOrder?.buyerInformation,
                additionalConditions = registrationOrder?.additionalConditions
            )

            SynchronizationWebServices.sendRegistrationStepData(
                context, moduleContent.id, answers.toString(), registrationOrder?.configurations?.orderId ?: 0, filesToUpload,
                object : Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        try {
                            response.body()?.let {
                                val jsonResponse = JSONObject(it.string())
                                // optInt returns 0 when "success" is missing, which takes the else
                                // branch.
                                val success = jsonResponse.optInt("success")
                                if (success == 1) {
                                    jsonResponse.optJSONObject("result")?.let { result ->
                                        Log.w("testJordan", "oui")
                                        val nextModuleId =
                                            result.optLong("next_step_id")

                                        registrationOrder?.let {
                                            removeFragment()
                                            pushFragment(
                                                ModuleContentFragment.create(
                                                    nextModuleId,
                                                    "",
                                                    "",
                                                    moduleContent.customization,
                                                    moduleContent.locationId.toLong(),
                                                    secondaryItemId = it.configurations.orderId.toLong()
                                                )
                                            )
                                        }
                                    }
                                } else {
                                    Log.w("testJordan", "erreur1")
                                    resetAnimation(button)
                                }
                            } ?: Log.w("testJordan", "erreur3")

                            // This runs for every response that did not throw, after the branches
                            // above.
                            resetAnimation(button)
                        } catch (exception: Exception) {
                            Log.w("testJordan", "erreur2 $exception")

                            resetAnimation(button)
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        Log.w("testJordan", "erreur3$call")
                        resetAnimation(button)
                    }
                }
            )
        }
    }

    /**
     * Here item.id is compared with the order ticket's id, and generatedId with one of the
     * formatter's field constants. The result is null when no row matches or the row is not a
     * BaseFormQuestion.
     */
    private fun getQuestionById(generatedId: Int, orderTicketId: Int): BaseFormQuestion<*>? {
        return adapter.getItem { item ->
            item is RegistrationOrderTicketField<*> && item.id == orderTicketId && item.generatedId == generatedId
        } as? BaseFormQuestion<*>
    }

    private fun resetAnimation(button: ImaginaCircularButton) {
        button.resetAnimation()
    }

    /**
     * Checks five conditions and requires all of them: the ticket fields through formValidator,
     * accepted terms, the main mail, the buyer information and the required additional conditions.
     * The footer and buyer rows are redrawn whatever the result, and the buyer is marked
     * isValidated.
     */
    private fun performValidation(
        mail: String,
        acceptCGU: Boolean
    ): Boolean {
        val formValid = formValidator.validate(adapter.getItems { item ->
            item is RegistrationOrderTicketField<*>
        }.map {
            it as RegistrationOrderTicketField<*>
        })

        // Buyer information is checked only when the total is above zero; a free order, or no
        // loaded order, passes.
        val orderValid = registrationOrder?.takeIf {
            getTotalOrderPrice() > 0
        }?.let {
            val buyerInformation = it.buyerInformation

            val required = !isEmpty(buyerInformation.firstName) && !isEmpty(buyerInformation.lastName) &&
                           !isEmpty(buyerInformation.email) && !isEmpty(buyerInformation.city) &&
                           !isEmpty(buyerInformation.postalCode) && buyerInformation.country != 0 &&
            !isEmpty(buyerInformation.address)

            // The phone code and number must be both set or both empty. Example: code 33 with an
            // empty phone fails, and a phone with code 0 fails.
            val phoneValid = (buyerInformation.phoneCode > 0 && isEmpty(buyerInformation.phone)).not() &&
                             (isNotEmpty(buyerInformation.phone) && buyerInformation.phoneCode == 0).not()

            required && phoneValid
        } ?: true

        // The footer is replaced by a data-class copy with resetValidateButton set to true.
        adapter.footerEntity = adapter.footerEntity.copy(
            resetValidateButton = true
        )

        registrationOrder?.buyerInformation?.isValidated = true

        adapter.notifyDataSetChanged()

        // Uses !!, so an order must already be loaded.
        adapter.notifyItemChanged(adapter.indexOf(registrationOrder!!.buyerInformation))

        // A condition fails only when required is 1 and checked is not 1.
        val conditionValid = registrationOrder?.additionalConditions?.all {
            it.required != 1 || (it.required == 1 && it.checked == 1)
        } ?: true

        // The mail is checked against Patterns.EMAIL_ADDRESS only when displayMainEmail is true.
        val mailValid = registrationOrder?.configurations?.displayMainEmail?.let { validate ->
            !validate || (mail.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(mail).matches())
        } ?: true

        return formValid && acceptCGU && mailValid && orderValid && conditionValid
    }
    // endregion

    override fun scrollIsOnTop(): Boolean = binding.fragmentRegistrationOrderRv.isScrollOnTop()
    override fun scrollToTop() {
        binding.fragmentRegistrationOrderRv.scrollToTop()
    }

    companion object {
        /**
         * A question with no conditionalDisplay ids is always shown. Otherwise it is shown when
         * any other question in its part has type 2 with a value in that list, or type 3 with a
         * value list that contains one of those ids. Example: conditionalDisplay [12, 15] and a
         * type-2 sibling answered 15 → shown.
         */
        fun getIsDisplayQuestion(question: BaseFormQuestion<*>): Boolean {
            var display = question.conditionalDisplay.isEmpty()

            if (!display) {
                question.part.questions.forEach { sibling ->
                    if (sibling.id != question.id) {
                        if (sibling.type == 2 && question.conditionalDisplay.contains(sibling.value))
                            display = true


                        if (sibling.type == 3 && sibling.value != null)
                            for (id in sibling.value as MutableList<Int>) {
                                if (question.conditionalDisplay.contains(id)) display = true
                            }
                    }

                }
            }

            return display
        }

        /**
         * Returns true as soon as one proposition's initialCount differs from -1; a question with
         * no propositions gives false.
         */
        fun isThereLimitedPropositionInQuestion(question: BaseFormQuestion<*>): Boolean {
            for (proposition in question.propositions) {
                if (proposition.initialCount != -1) {
                    return true
                }
            }

            return false
        }
    }
}
