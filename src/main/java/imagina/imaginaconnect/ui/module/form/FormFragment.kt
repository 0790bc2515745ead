/*
 * Shows a module's form as a list, validates it and posts the answers to the server. When the
 * module loads, the form is parsed from the module's JSON content, turned into list items and
 * handed to UIFormManager together with a validation callback. A successful validation animates
 * the validate button, serializes the parts into nested JSON (form, then parts, then questions)
 * and sends it. A failed validation shows a required-fields alert. Once the server answers or the
 * call fails, the button animation is cancelled, and a confirmed submission shows the server's
 * message with a button that removes the fragment.
 */
package imagina.imaginaconnect.ui.module.form

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.form.Form
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.utils.form_v2.FormMapper
import imagina.imaginaconnect.ressources.utils.form_v2.UIFormManager
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormProposition.FormPropositionState.SELECTED
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class FormFragment : ChildModuleFragment(R.layout.fragment_form_v2) {

    private lateinit var recyclerView : RecyclerView

    /**
     * Assigned only in onModuleLoaded. The validate listener and the send callbacks read it, so
     * they depend on the module having loaded first.
     */
    private lateinit var formManager : UIFormManager

    private lateinit var btValidate : ImaginaCircularButton

    /**
     * Parsed in onModuleLoaded; formatData reads its id as form_id.
     */
    private lateinit var form : Form

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_form_recycler_view)
        btValidate = view.findViewById(R.id.fragment_form_validate)
        btValidate.setOnClickListener {
            formManager.onFormValidate(btValidate)
        }
        recyclerView.disableAnimation()
    }

    override fun onModuleLoaded(module : Module) {
        super.onModuleLoaded(module)

        btValidate.applyRoundBackground(
            getDimension(R.dimen.small_corner_radius),
            getMainColor()
        )

        form = Form.create(module.getContentJSONObject())

        formManager = UIFormManager(recyclerView, form.information, onValidFormCallback = { state ->
            if (state is UIFormManager.ValidationState.Successful) {
                formManager.animateValidateButton(state.btValidate)
                // The parts carried by the state are serialized before sending. The button is
                // passed to sendData so its animation can be cancelled once the request completes.
                sendData(formatData(state.parts), state.btValidate)
            } else {
                context?.let { context ->
                    AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.form_not_completed)
                        .setMessage(R.string.required_fields_not_completed)
                        .setPositiveButton(R.string.back, null)
                        .show()
                }
            }

        })

        val formMapper = FormMapper().apply {
            init(context)
        }

        formManager.init(formMapper.produceDataSet(form, useDefaultValue = false), getMainColor())

        // An already submitted form is blocked by a dialog that cannot be cancelled; its only
        // button removes the fragment.
        if (form.alreadySubmitted) {
            context?.let { context ->
                AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(form.validationTitle)
                    .setMessage(form.validationContent)
                    .setCancelable(false)
                    .setPositiveButton(R.string.back) { _, _ -> removeFragment() }
                    .show()
            }
        }

        dismissLoader()
    }

    private fun formatData(parts: List<UIFormItem.UIFormPart>): JSONObject {
        return JSONObject().apply {
            // If context is null the value passed is null, and org.json's put with a null value
            // drops the key, so user_id is then absent. With no stored userId the value is "0".
            put("user_id", context?.getSharedPreferences("Preferences", Context.MODE_PRIVATE)?.getString("userId", "0"))
            put("form_id", form.id)
            put("list_parts", JSONArray().apply {
                parts.forEach { part -> put(formatPart(part)) }
            })
        }
    }

    private fun formatPart(part : UIFormItem.UIFormPart): JSONObject {
        return JSONObject().apply {
            put("part_id", part.id)
            put("list_questions", JSONArray().apply {
                part.questions.forEach { question -> put(formatQuestion(question)) }
            })
        }
    }

    private fun formatQuestion(question : UIFormItem.UIFormQuestion): JSONObject {
        return JSONObject().apply {
            put("question_id", question.id)
            put("type", question.type)

            // Only these four subtypes add answer fields; question_id and type are written for
            // every question.
            when (question) {
                is UIFormItem.UIFormQuestion.UIFormFreeQuestion -> put("answer", question.value)
                is UIFormItem.UIFormQuestion.UIFormOnlyPickerQuestion -> put("answer_id", question.propositions.find { p -> p.state == SELECTED }?.id)
                is UIFormItem.UIFormQuestion.UIFormOnlyQuestion -> {
                    // Only the first additional answer is sent, as a string. With none, it becomes
                    // an empty string rather than a missing key.
                    put("additional_answers", question.additionalAnswers.elementAtOrNull(0)?.value ?: "")
                    put("answer_id", question.propositions.find { p -> p.state == SELECTED }?.id)
                }
                is UIFormItem.UIFormQuestion.UIFormMultiQuestion -> {
                    // additional_answers is present only when the question has any. Even then it
                    // may be an empty array when none of them is selected.
                    if(question.additionalAnswers.isNotEmpty())
                        put("additional_answers", formatAdditionalAnswers(question))

                    put("list_propositions", formatMultiPropositions(question))
                }
            }
        }
    }

    /**
     * Collects the values of selected additional answers in their original order, e.g. [a
     * (selected), b, c (selected)] gives [a, c].
     */
    private fun formatAdditionalAnswers(question : UIFormItem.UIFormQuestion.UIFormMultiQuestion): JSONArray {
        return JSONArray().apply {
            question.additionalAnswers.filter { a -> a.selected }.forEach { a ->
                put(a.value)
            }
        }
    }

    /**
     * Unlike single-choice questions, every proposition is listed with a boolean, e.g. A selected
     * and B not gives [{A, true}, {B, false}].
     */
    private fun formatMultiPropositions(question : UIFormItem.UIFormQuestion.UIFormMultiQuestion): JSONArray {
        return JSONArray().apply {
            question.propositions.forEach { p ->
                put(JSONObject().apply {
                    put("proposition_id", p.id)
                    put("proposition_checked", p.state == SELECTED)
                })
            }
        }
    }


    private fun sendData(data: JSONObject, validateButton : ImaginaCircularButton) {
        SynchronizationWebServices.sendFormData(data.toString(), object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any exception while reading or parsing the body, such as malformed JSON, is
                // swallowed, so the animation cancel below still runs.
                try {
                    response.let { r ->
                        if (r.isSuccessful) {
                            // The body is read once as a string. A missing body, or a success
                            // value other than 1 (optInt yields 0 when the key is absent), shows
                            // nothing.
                            r.body()?.string()?.let { body ->
                                JSONObject(body).let { o ->
                                    if (o.optInt("success") == 1) {
                                        o.optJSONObject("result")?.let { result ->
                                            this@FormFragment.context?.let { context ->
                                                AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                                    .setTitle(result.optString("validation_title"))
                                                    .setMessage(result.optString("validation_content"))
                                                    .setPositiveButton(R.string.back) { _, _ -> removeFragment() }
                                                    .show()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (_: Exception) {}

                // Runs after every response, successful or not, so the button stops animating
                // whatever the server returned; onFailure does the same for network errors.
                formManager.cancelAnimationValidationButton(validateButton)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                formManager.cancelAnimationValidationButton(validateButton)
            }
        })
    }


    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    override fun scrollIsOnTop() : Boolean = recyclerView.isScrollOnTop()
}
