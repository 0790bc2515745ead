/*
 * Shows a module's form in a RecyclerView and posts the user's answers to the server. setupData
 * parses the module content into a Form and gives the mapped data set to UIFormManager. That
 * manager's validation callback either warns about missing required fields or serializes the parts
 * through formatData, formatPart and formatQuestion and passes them to sendData. initializeViews
 * must run before setupData, because the manager is built on recyclerView, and sendData's
 * callbacks later use formManager to stop the validate button animation.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_form

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.form.Form
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment
import imagina.imaginaconnect.ressources.utils.form_v2.FormMapper
import imagina.imaginaconnect.ressources.utils.form_v2.UIFormManager
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormPart
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion.UIFormFreeQuestion
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion.UIFormMultiQuestion
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion.UIFormOnlyPickerQuestion
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormQuestion.UIFormOnlyQuestion
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormProposition.FormPropositionState
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getMainColor
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FormFragment : AbsModuleFragment {

    /**
     * Parsed from the module content in setupData; its id goes into the payload, and its
     * alreadySubmitted flag and validation texts drive the blocking dialog.
     */
    private lateinit var form : Form

    private lateinit var formManager: UIFormManager
    private lateinit var recyclerView : RecyclerView

    constructor() : super(R.layout.fragment_form_v2)

    constructor(module: Module, callback: AbsFragment.AbsFragmentCallback) : super(R.layout.fragment_form_v2, module, callback)

    /********************/
    /**    INITIALIZE  **/
    /********************/
    override fun initializeViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_form_recycler_view)
        recyclerView.disableAnimation()
    }

    override fun initializeListeners() {}

    override fun setupData() {
        form = Form.create(module.getContentJSONObject())

        // The callback gets the validation result for the whole form; only the Successful state
        // leads to a network call, and every other state only shows the dialog.
        formManager = UIFormManager(recyclerView, form.information) { state ->
            when (state) {
                is UIFormManager.ValidationState.Successful -> {
                    // Animate button
                    formManager.animateValidateButton(state.btValidate)

                    // The button keeps animating until sendData's response or failure callback
                    // cancels it.
                    sendData(formatData(state.parts), state.btValidate)
                }

                else -> {
                    // If the fragment is no longer attached, context is null and no dialog is
                    // shown.
                    context?.let {
                        AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle(R.string.form_not_completed)
                            .setMessage(R.string.required_fields_not_completed)
                            .setPositiveButton(R.string.back, null)
                            .show()
                    }
                }
            }
        }

        // getMainColor is given the compat primary_color as its argument, and the resulting color
        // is passed to the manager together with the mapped data set.
        formManager.init(
            FormMapper().apply { init(context) }
                .produceDataSet(form, false),
            module.getMainColor(getCompatColor(R.color.primary_color))
        )

        // The form is still built first, so it stays behind the dialog. Because setCancelable is
        // false, the dialog's only way out is the Back button, which calls onBackPressed.
        if(form.alreadySubmitted) {
            context?.let {
                AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(form.validationTitle)
                    .setMessage(form.validationContent)
                    .setCancelable(false)
                    .setPositiveButton(R.string.back) { _, _ -> activity?.onBackPressed() }
                    .show()
            }
        }

        // Runs on both paths, after the form is set up and any dialog has been shown.
        dismissLoader()
    }


    /********************/
    /**     ACTIONS    **/
    /********************/
    private fun formatData(parts : List<UIFormPart>) : JSONObject {
        // Builds the payload {"user_id", "form_id", "list_parts": [...]}, keeping the parts in the
        // order the manager gives them.
        val formData = JSONObject()

        val listParts = JSONArray()
        parts.forEach { listParts.put(formatPart(it)) }

        // The user id defaults to "0" when the key is missing. With no context the value is null,
        // and org.json's put then removes the key, so user_id is left out.
        formData.put("user_id", context
            ?.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            ?.getString("userId", "0"))
        formData.put("form_id", form.id)
        formData.put("list_parts", listParts)
        return formData
    }

    private fun formatPart(part : UIFormPart) : JSONObject {
        val partData = JSONObject()
        // Each part becomes {"part_id", "list_questions"}, with its questions in list order.
        partData.put("part_id", part.id)

        val listQuestions = JSONArray()
        part.questions.forEach { listQuestions.put(formatQuestion(it)) }

        partData.put("list_questions", listQuestions)
        return partData
    }

    private fun formatQuestion(question : UIFormQuestion) : JSONObject {
        val questionJSON = JSONObject()
        questionJSON.put("question_id", question.id)
        questionJSON.put("type", question.type)

        // The answer fields depend on the question type. A free question sends its text, picker
        // and single-choice questions send the first SELECTED proposition as answer_id, and multi
        // questions send every proposition. When nothing is selected, answer_id is simply absent.
        when(question) {
            is UIFormFreeQuestion ->
                questionJSON.put("answer", question.value)

            is UIFormOnlyPickerQuestion -> {
                question.propositions
                    .firstOrNull { it.state == FormPropositionState.SELECTED }
                    ?.let { questionJSON.put("answer_id", it.id) }
            }

            is UIFormOnlyQuestion -> {
                // additional_answers is always written here: it holds the first extra answer's
                // value, or "" when the list is empty.
                questionJSON.put( "additional_answers",
                    question.additionalAnswers.firstOrNull()?.value ?: "")
                question.propositions
                    .firstOrNull { it.state == FormPropositionState.SELECTED }
                    ?.let { questionJSON.put("answer_id", it.id) }
            }

            is UIFormMultiQuestion -> {
                // The key is added only for a non-empty list, and even then the array can come out
                // empty if no extra answer is selected.
                if(question.additionalAnswers.isNotEmpty())
                    questionJSON.put("additional_answers", formatAdditionalAnswers(question))

                questionJSON.put("list_propositions", formatMultiPropositions(question))
            }
        }

        return questionJSON
    }

    private fun formatAdditionalAnswers(question: UIFormMultiQuestion) : JSONArray {
        val additionalAnswers = JSONArray()
        // Only selected extra answers contribute their values; unselected ones are dropped.
        question.additionalAnswers.filter { it.selected }
            .forEach { additionalAnswers.put(it.value) }
        return additionalAnswers
    }

    private fun formatMultiPropositions(question: UIFormMultiQuestion) : JSONArray {
        val multiPropositions = JSONArray()
        // Every proposition is listed, not only the chosen ones. For example, propositions a, b
        // and c with only b selected give [{a,false},{b,true},{c,false}].
        question.propositions.forEach {
            val propositionJSON = JSONObject()
            propositionJSON.put( "proposition_id", it.id)
            propositionJSON.put(
                "proposition_checked",
                it.state == FormPropositionState.SELECTED
            )

            multiPropositions.put(propositionJSON)
        }
        return multiPropositions
    }

    private fun sendData(data : JSONObject, btValidate : ImaginaCircularButton) {
        // The JSON is sent as a string, and the outcome arrives on the Retrofit callback below.
        SynchronizationWebServices.sendFormData(data.toString(), object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try{
                    // The confirmation dialog appears only when the HTTP call succeeded, the
                    // body's "success" equals 1 and a "result" object is present. In any other
                    // case the user sees no message.
                    if(response.isSuccessful) {
                        response.body()?.string()?.apply {
                            val jsonObject = JSONObject(this)

                            if(jsonObject.optInt("success") == 1)
                                jsonObject.optJSONObject("result")?.apply {
                                    context?.let {
                                        AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                            .setTitle(optString("validation_title"))
                                            .setMessage(optString("validation_content"))
                                            .setPositiveButton(R.string.back) { _, _ -> activity?.onBackPressed()}
                                            .show()
                                    }
                                }
                        }
                    }
                } catch (e: java.lang.Exception) { }

                // Reached on every response path, whether or not a dialog was shown.
                formManager.cancelAnimationValidationButton(btValidate)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure only stops the animation; no message is shown to the user.
                formManager.cancelAnimationValidationButton(btValidate)
            }
        })
    }
}
