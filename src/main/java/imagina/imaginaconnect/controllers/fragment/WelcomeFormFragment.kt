/*
 * Shows a location's welcome questionnaire, lets the user answer it and posts the answers back to
 * the server. onViewCreated styles the screen and calls setupData, which fetches the form JSON and
 * hands it to setupWelcomeForm; that builds the WelcomeForm and fills the list adapter, which is
 * created lazily from that form. The adapter's selection callbacks drive conditional display:
 * questions that list proposition ids in conditionalDisplay are shown or hidden, inserted into or
 * removed from the adapter, and the change cascades to the questions that depend on them. The
 * validate button runs validate and then sendWelcomeFormData, which builds the answer JSON from
 * the same WelcomeForm objects, reports the returned percentage to callback and shows a dialog
 * that closes the fragment.
 */
package imagina.imaginaconnect.controllers.fragment

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.OnWelcomeFormMultiPropositionSelectedListener
import imagina.imaginaconnect.controllers.adapter.OnWelcomeFormOnlyPropositionSelectedListener
import imagina.imaginaconnect.controllers.adapter.WelcomeFormAdapter
import imagina.imaginaconnect.controllers.adapter.WelcomeFormItem
import imagina.imaginaconnect.databinding.FragmentWelcomeFormBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.content_type.FieldOption
import imagina.imaginaconnect.models.entities.content_type.WelcomeForm
import imagina.imaginaconnect.models.entities.content_type.WelcomeFormPart
import imagina.imaginaconnect.models.entities.content_type.WelcomeFormProposition
import imagina.imaginaconnect.models.entities.content_type.WelcomeFormQuestion
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton.Companion.setMainColor
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WelcomeFormFragment : Fragment(), MainActivity.CustomToolbarListener, MainActivity.PersonalizeDesignListener,
    OnWelcomeFormOnlyPropositionSelectedListener, OnWelcomeFormMultiPropositionSelectedListener {

    /**
     * Assigned in onCreateView; the web service callbacks use it, so they assume the view still
     * exists when they run.
     */
    private lateinit var binding: FragmentWelcomeFormBinding
    /**
     * Stays -1 when the arguments hold no location id, and is then sent to the web services as-is.
     */
    private var locationId: Int = -1
    private var customization: Customization? = null
    private var welcomeForm: WelcomeForm? = null
    /**
     * Set only through create and kept on the instance, not in the arguments, so a fragment the
     * system recreates from its arguments has no listener.
     */
    var callback: OnWelcomeFormValidateListener? = null
    /**
     * Built on first access, which must come after welcomeForm is assigned: the description is
     * read here and setupAdapterDataSet dereferences welcomeForm with !!. Creation already submits
     * the first item list and registers this fragment for both selection callbacks.
     */
    private val adapter: WelcomeFormAdapter by lazy {
        val welcomeFormAdapter = WelcomeFormAdapter(welcomeForm?.description.orEmpty())
        with(welcomeFormAdapter) {
            radius = getDimension(R.dimen.card_corner_radius)
            elevation = getDimension(R.dimen.card_elevation)
            mainColor = this@WelcomeFormFragment.mainColor
            submit(setupAdapterDataSet(), 1, 0)
            onOnlyPropositionSelectedListener = this@WelcomeFormFragment
            onMultiPropositionSelectedListener = this@WelcomeFormFragment
        }
        welcomeFormAdapter
    }
    /**
     * Recomputed on each read: the customization's main color is parsed when a customization
     * exists, otherwise the app's primary color is used.
     */
    private val mainColor: Int
        @ColorInt get() = customization?.let { Customization.parseColor(it.mainColor) } ?:
        getCompatColor(R.color.primary_color)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only keys that are present are read, so a missing customization leaves the field null
        // and the default colors apply.
        arguments?.apply {
            if (containsKey(LOCATION_ID_ARG)) {
                locationId = getInt(LOCATION_ID_ARG)
            }
            if (containsKey(CUSTOMIZATION_ARG)) {
                customization = getParcelable(CUSTOMIZATION_ARG)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWelcomeFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.fragmentWelcomeFormRvForm.disableAnimation()
        binding.fragmentWelcomeFormBtBack.applyRoundBackground(getDimension(R.dimen.toolbar_icon_size))
        binding.fragmentWelcomeFormBtValidate.setMainColor(mainColor)
        binding.fragmentWelcomeFormHeaderContainer.setBackgroundColor(mainColor)
        // Listeners are set before the first fetch so pull-to-refresh and back work while loading.
        initializeListeners()
        setupData()
    }

    private fun initializeListeners() {
        // A refresh fetches again and replaces welcomeForm with a newly parsed object, dropping
        // any answers not yet sent.
        binding.fragmentWelcomeFormRefresher.setOnRefreshListener {
            setupData()
        }
        binding.fragmentWelcomeFormBtBack.setOnClickListener {
            removeFragment()
        }
        binding.fragmentWelcomeFormBtValidate.setOnClickListener {
            onValidatePressed(binding.fragmentWelcomeFormBtValidate)
        }
    }

    private fun setupData() {
        SynchronizationWebServices.getLocationAction(context, locationId, ACTION, object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // On success the refresh indicator is stopped in setupWelcomeForm. A missing body,
                // a non-success flag or unparsable JSON stops it here; a missing body also hides
                // the loader.
                response.body()?.apply {
                    try {
                        val result = JSONObject(string())
                        // The form is applied only when the success flag is 1 and a "result"
                        // object is present.
                        if (result.optInt("success") == 1) {
                            result.optJSONObject("result")?.apply {
                                setupWelcomeForm(this)
                            }
                        } else {
                            binding.fragmentWelcomeFormRefresher.isRefreshing = false
                        }
                    } catch (e: JSONException) {
                        binding.fragmentWelcomeFormRefresher.isRefreshing = false
                    }
                } ?: run {
                    binding.fragmentWelcomeFormRefresher.isRefreshing = false
                    binding.fragmentWelcomeFormLoader.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                binding.fragmentWelcomeFormRefresher.isRefreshing = false
            }
        })
    }

    private fun setupWelcomeForm(data: JSONObject) {
        // Each call replaces the form object, so answers and visibility flags from an earlier load
        // are not kept.
        welcomeForm = WelcomeForm.createFromJson(data)
        // The last row's bottom margin is the button height plus the button's own bottom margin
        // plus spacing_large, e.g. 48 + 16 + 24 = 88 px. The last item is then redrawn so the new
        // margin applies.
        binding.fragmentWelcomeFormBtValidate.getHeightAsync {
            val bottomMargin = (binding.fragmentWelcomeFormBtValidate.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            adapter.bottomMargin = it + bottomMargin + getDimensionAsInt(R.dimen.spacing_large)
            if (adapter.itemCount > 0) {
                adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }
        binding.welcomeForm = welcomeForm
        // Falls back to 1 when no form was parsed.
        adapter.progress = welcomeForm?.percentage ?: 1
        // On the first load, attaching the adapter triggers its lazy creation, which already
        // submits the list; only later loads submit a new list.
        if (binding.fragmentWelcomeFormRvForm.adapter != null) {
            adapter.submitList(setupAdapterDataSet())
        } else {
            binding.fragmentWelcomeFormRvForm.adapter = adapter
        }
        binding.fragmentWelcomeFormRefresher.isRefreshing = false
        binding.fragmentWelcomeFormLoader.visibility = View.GONE
    }

    @Suppress("UNCHECKED_CAST")
    private fun setupAdapterDataSet(): List<WelcomeFormItem> {
        val result = ArrayList<WelcomeFormItem>()
        for (part in welcomeForm!!.parts) {
            result.add(part)
            for (question in part.questions) {
                // Visibility is computed from the parsed selected and isVisible flags of
                // propositions in the same part, before the placeholder is added.
                val isQuestionVisible = shouldDisplayQuestion(question, part)
                if (question.type == WelcomeFormQuestion.QuestionType.ONLY) {
                    // The placeholder label comes from resources while the fragment is attached;
                    // otherwise it is left empty.
                    context?.apply {
                        question.propositions.add(
                            0,
                            WelcomeFormProposition.createDefaultProposition(
                                resources.getString(R.string.select_answer),
                                question.id
                            )
                        )
                    } ?: question.propositions.add(
                        0,
                        WelcomeFormProposition.createDefaultProposition("", question.id)
                    )
                }
                if (isQuestionVisible) {
                    result.add(question)
                }
                question.isVisible = isQuestionVisible
            }
        }
        return result
    }

    fun onValidatePressed(button: CircularLoadingButton) {
        // Data is sent only when every displayed question passes validate; otherwise a dialog
        // reports that required fields are missing.
        if (validate()) {
            sendWelcomeFormData(button)
        } else {
            context?.let {
                MaterialDialog.Builder(it)
                    .title(R.string.form_not_completed)
                    .content(R.string.required_fields_not_completed)
                    .positiveText(R.string.ok)
                    .show()
            }

        }
    }

    /**
     * Checks only the question rows currently in the adapter, so hidden questions are skipped. Any
     * question that is required or holds a non-empty text answer goes through the mail check when
     * it has the MAIL option, and required ones also through performQuestionValidation. For
     * example, an optional mail question answered "abc" is marked invalid, and an empty optional
     * one is valid. Every checked question gets an isValid flag, and the full redraw shows those
     * states.
     */
    private fun validate(): Boolean {
        var errors = false
        for (question in adapter.getItems { it is WelcomeFormQuestion<*> }) {
            if (question is WelcomeFormQuestion<*>) {
                if (question.required || (question.value as? String)?.isNotEmpty() == true) {
                    if (question.fieldOptions.contains(FieldOption.MAIL)) {
                        if (!validateMail(question.value as? String)) {
                            question.isValid = false
                            errors = true
                            continue
                        }
                    }
                    if (question.required && !performQuestionValidation(question)) {
                        question.isValid = false
                        errors = true
                        continue
                    }
                }
                question.isValid = true
            }
        }
        adapter.notifyDataSetChanged()
        return !errors
    }

    /**
     * An empty or null value always fails, before the Android email pattern is applied.
     */
    private fun validateMail(value: String?) = value?.isNotEmpty() == true && Patterns.EMAIL_ADDRESS.matcher(value).matches()

    /**
     * A hidden question always fails. An ONLY answer must be a proposition id above 0, and a
     * non-Int value counts as 0. FREE and MULTI answers must be non-empty.
     */
    private fun performQuestionValidation(question: WelcomeFormQuestion<*>) = question.isVisible && when (question.type) {
        WelcomeFormQuestion.QuestionType.FREE -> (question.value as? String)?.isNotEmpty() == true
        WelcomeFormQuestion.QuestionType.MULTI -> (question.value as? MutableList<Int>)?.isNotEmpty() == true
        WelcomeFormQuestion.QuestionType.ONLY -> (question.value as? Int ?: 0) > 0
        else -> false
    }

    /**
     * Returns an empty object when no form is loaded. Otherwise every part and every question is
     * included, hidden ones too, with their answers cleared by createQuestionJson.
     */
    private fun createResponseJson(): JSONObject {
        return JSONObject().also { json ->
            welcomeForm?.also {
                json.put("user_id", userId)
                json.put("welcome_form_id", it.id)
                val parts = JSONArray()
                for (welcomeFormPart in it.parts) {
                    parts.put(createPartJson(welcomeFormPart))
                }
                json.put("list_parts", parts)
            }
        }
    }

    /**
     * Builds one part's entry with its id and the JSON of all its questions, visible or not.
     */
    private fun createPartJson(welcomeFormPart: WelcomeFormPart) = JSONObject().also {
        it.put("part_id", welcomeFormPart.id)

        val questions = JSONArray()
        for (welcomeFormQuestion in welcomeFormPart.questions) {
            questions.put(createQuestionJson(welcomeFormQuestion))
        }
        it.put("list_questions", questions)
    }

    @Suppress("UNCHECKED_CAST")
    private fun createQuestionJson(welcomeFormQuestion: WelcomeFormQuestion<*>): JSONObject {
        val questionJson = JSONObject()
        questionJson.put("type", welcomeFormQuestion.type.stringValue)
        questionJson.put("question_id", welcomeFormQuestion.id)

        when (welcomeFormQuestion.type) {
            WelcomeFormQuestion.QuestionType.FREE -> {
                if (welcomeFormQuestion.isVisible) {
                    questionJson.put("answer", welcomeFormQuestion.value as? String)
                } else {
                    questionJson.put("answer", null)
                }
            }
            WelcomeFormQuestion.QuestionType.ONLY -> {
                if (welcomeFormQuestion.isVisible) {
                    val answerId = if (welcomeFormQuestion.value as? Int == -1) {
                        null
                    } else {
                        welcomeFormQuestion.value as? Int
                    }
                    questionJson.put("answer_id", answerId)
                } else {
                    questionJson.put("answer_id", null)
                }
            }
            WelcomeFormQuestion.QuestionType.MULTI -> {
                val propositions = JSONArray()
                // Every proposition is listed with a checked flag, including the ONLY-style
                // placeholder only when present; a hidden question reports all of them unchecked.
                for (proposition in welcomeFormQuestion.propositions) {
                    val propositionJson = JSONObject()
                    propositionJson.put("proposition_id", proposition.id)
                    propositionJson.put("proposition_checked", isSelected(
                        welcomeFormQuestion.value as MutableList<Int>,
                        proposition,
                        welcomeFormQuestion.isVisible
                    ))
                    propositions.put(propositionJson)
                }
                questionJson.put("list_propositions", propositions)
            }
            else -> Unit
        }
        return questionJson
    }

    /**
     * True only when the question is visible and its selected ids contain this proposition's id.
     */
    private fun isSelected(values: MutableList<Int>, proposition: WelcomeFormProposition, isQuestionVisible: Boolean) =
            if (isQuestionVisible) {
                values.contains(proposition.id)
            } else {
                false
            }

    /**
     * Read from the "Preferences" store; "0" is returned when the fragment is detached or no id is
     * stored.
     */
    private val userId: String
        get() {
            return context?.let {
                it.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                    ?.getString("userId", "0")
            } ?: "0"
        }

    /**
     * Success needs a body, a success flag of 1 and a "result" object. The callback then gets the
     * returned percentage, with 0 when it is absent, before the success dialog is shown. Any other
     * outcome, including unparsable JSON, shows the error dialog.
     */
    private fun sendWelcomeFormData(button: CircularLoadingButton) {
        button.startAnimation()
        SynchronizationWebServices.sendLocationActionData(
            context,
            locationId,
            ACTION,
            createResponseJson().toString(),
            object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        response.body()?.apply {
                            val result = JSONObject(this.string())
                            if (result.optInt("success") == 1) {
                                result.optJSONObject("result")?.apply {
                                    callback?.onWelcomeFormValidate(this.optInt("percentage"))
                                    displayValidationMessage(success = true)
                                } ?: run {
                                    displayValidationMessage(success = false)
                                }
                            } else {
                                displayValidationMessage(success = false)
                            }
                        } ?: run {
                            displayValidationMessage(success = false)
                        }
                    } catch (e: JSONException) {
                        displayValidationMessage(success = false)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Only the failure path resets the button's loading animation.
                    button.resetAnimation()
                    displayValidationMessage(success = false)
                }
            }
        )
    }

    /**
     * Both outcomes close the fragment when OK is pressed; nothing is shown if the fragment is
     * detached.
     */
    fun displayValidationMessage(success: Boolean) {
        context?.let {
            MaterialDialog.Builder(it)
                .title(R.string.thank_you)
                .content(if (success) {
                    R.string.data_saved
                } else {
                    R.string.error_try_later
                })
                .positiveText(R.string.ok)
                .onPositive { _, _ ->
                    removeFragment()
                }
                .show()
        }
    }

    /**
     * This screen shows no action bar.
     */
    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.hide()
    }

    /**
     * The tab background is changed only when colorTabbar is set, and the icon colors only when
     * both the normal and the selected color are set.
     */
    override fun personalizeDesign() {
        if (customization != null && activity is MainActivity) {
            (activity as MainActivity).run {
                if (!customization!!.colorTabbar.isNullOrBlank()) {
                    modifyTabBackground(Customization.parseColor(customization!!.colorTabbar))
                }
                if (!customization!!.colorItemTabbar.isNullOrBlank() && !customization!!.colorItemTabbarSelected.isNullOrBlank()) {
                    modifyTabIconColor(
                        Customization.parseColor(customization!!.colorItemTabbar),
                        Customization.parseColor(customization!!.colorItemTabbarSelected)
                    )
                }
            }
        }
    }

    /**
     * A question with no conditions is always shown. Otherwise it is shown when any listed
     * proposition in the same part is both selected and visible. The listed ids are Long and are
     * narrowed to Int for the lookup.
     */
    private fun shouldDisplayQuestion(question: WelcomeFormQuestion<*>, part: WelcomeFormPart): Boolean {
        val conditionalDisplay: List<Long> = question.conditionalDisplay
        if (conditionalDisplay.isEmpty()) {
            return true
        }
        for (id in conditionalDisplay) {
            val conditionalProposition = getConditionalProposition(id.toInt(), part)
            if (conditionalProposition != null && conditionalProposition.selected && conditionalProposition.isVisible) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first proposition with this id among the part's questions; propositions in other
     * parts never count.
     */
    private fun getConditionalProposition(propositionId: Int, part: WelcomeFormPart): WelcomeFormProposition? {
        for (question in part.questions) {
            for (proposition in question.propositions) {
                if (propositionId == proposition.id) {
                    return proposition
                }
            }
        }
        return null
    }

    /**
     * The old choice is cleared before the new one is applied, so a question linked to both ends
     * up visible.
     */
    override fun onOnlyPropositionSelected(oldPropositionId: Int, newPropositionId: Int, questionId: Int) {
        getPart(questionId)?.run {
            performConditionalDisplay(oldPropositionId, false, this)
            performConditionalDisplay(newPropositionId, true, this)
        }
    }

    /**
     * For each question in the part that lists this proposition, it stays displayed if this
     * proposition is selected, or if it has other conditions and one of those is visible and
     * selected. For example, if Q3 depends on P1 or P2, P2 is selected and P1 is cleared, Q3 stays
     * shown. Only questions whose visibility changes are updated, and their own propositions are
     * then run through again: hiding passes false for each, and showing passes true only for those
     * still selected, so dependents further down follow.
     */
    private fun performConditionalDisplay(propositionId: Int, selected: Boolean, part: WelcomeFormPart) {
        getLinkedQuestionsFromProposition(propositionId.toLong(), part).forEach { question: WelcomeFormQuestion<*> ->
            val isQuestionDisplayed =
                    (question.conditionalDisplay.size > 1 && question.conditionalDisplay.any { id ->
                        id != propositionId.toLong() && getPropositionById(
                            id.toInt(),
                            part
                        )?.let { it.isVisible && it.selected } == true
                    }) || selected

            if (question.isVisible != isQuestionDisplayed) {
                changeQuestionState(question, isQuestionDisplayed)
                question.propositions.forEach { innerProposition: WelcomeFormProposition ->
                    performConditionalDisplay(innerProposition.id,
                        isQuestionDisplayed && innerProposition.isVisible && innerProposition.selected,
                        part)
                }
            }
        }
    }

    /**
     * Same lookup as getConditionalProposition: the first match in the part, or null.
     */
    private fun getPropositionById(propositionId: Int, part: WelcomeFormPart): WelcomeFormProposition? {
        for (question in part.questions) {
            for (proposition in question.propositions) {
                if (proposition.id == propositionId) {
                    return proposition
                }
            }
        }
        return null
    }

    /**
     * Sets the flag on the question and all its propositions. The adapter edits are posted to the
     * RecyclerView's queue, so they run after the current callback returns; removal happens only
     * when the question is in the list.
     */
    private fun changeQuestionState(question: WelcomeFormQuestion<*>, isVisible: Boolean) {
        question.isVisible = isVisible
        for (innerProposition in question.propositions) {
            innerProposition.isVisible = isVisible
        }
        if (!isVisible) {
            if (adapter.indexOf(question) >= 0) {
                binding.fragmentWelcomeFormRvForm.post {
                    adapter.removeItem(question)
                }
            }
        } else {
            // Adapter position: one row per part header up to this question, plus each visible question before it
            var index: Int = 0
            val parts = welcomeForm?.parts
            if (parts != null) {
                partsLoop@ for (welcomeFormPart in parts) {
                    index++
                    for (innerQuestion in welcomeFormPart.questions) {
                        if (innerQuestion.id == question.id) {
                            break@partsLoop
                        }
                        if (innerQuestion.isVisible) {
                            index++
                        }
                    }
                }
            }
            if (index >= 0) {
                binding.fragmentWelcomeFormRvForm.post {
                    adapter.addItem(question, index)
                }
            }
        }
    }

    /**
     * Picks the part's questions that list this proposition id among their conditions.
     */
    private fun getLinkedQuestionsFromProposition(propositionId: Long, part: WelcomeFormPart) = part.questions
        .filter { question ->
            question.conditionalDisplay.isNotEmpty() && question.conditionalDisplay.contains(propositionId)
        }

    /**
     * A multi-choice toggle affects only the one proposition that changed.
     */
    override fun onMultiPropositionSelected(propositionId: Int, questionId: Int, selected: Boolean) {
        getPart(questionId)?.run {
            performConditionalDisplay(propositionId, selected, this)
        }
    }

    /**
     * Returns the first part that holds this question id, or null when no form is loaded or the id
     * is not found; in that case a selection changes no visibility.
     */
    private fun getPart(questionId: Int) = welcomeForm?.run {
        parts.forEach { part ->
            if (part.questions.any { question -> question.id == questionId }) {
                return@run part
            }
        }
        return@run null
    }

    companion object {
        /**
         * Sent as the action name to both web service calls.
         */
        private const val ACTION = "welcome_form"

        private const val LOCATION_ID_ARG = "location_id"
        private const val CUSTOMIZATION_ARG = "customization"

        /**
         * Stores the location id and the customization, which may be null, in the arguments and
         * keeps the callback on the instance.
         */
        @JvmStatic
        fun create(
            locationId: Int,
            customization: Customization? = null,
            callback: OnWelcomeFormValidateListener? = null
        ) = WelcomeFormFragment().apply {
            arguments = Bundle().apply {
                putInt(LOCATION_ID_ARG, locationId)
                putParcelable(CUSTOMIZATION_ARG, customization)
            }
            this@apply.callback = callback
        }
    }

    /**
     * Receives the completion percentage returned after the answers are saved.
     */
    interface OnWelcomeFormValidateListener {
        fun onWelcomeFormValidate(percentage: Int)
    }
}
