/*
 * Lets the user type one or more words and send them to a word-cloud animation. When the module
 * content arrives, the word cloud is parsed from it. A non-empty results link swaps the parent's
 * content container for a web view of the results. Otherwise the validate button is styled, and a
 * user who has already voted gets a non-cancelable dialog that removes the fragment. The text
 * watcher enables the button only once the word cloud is parsed and the text passes canSend.
 * Sending posts the raw text, and the JSON reply decides both the toast and whether the fragment
 * is removed.
 */
package imagina.imaginaconnect.ui.module.interactivity.word_cloud

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.databinding.FragmentWordCloudBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.ToastMessage
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationWordCloud
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.contentJSONObject
import imagina.imaginaconnect.ressources.toast.ToastMessageManager
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InteractivityWordCloudFragment : ChildModuleContentFragment(R.layout.fragment_word_cloud) {
    private lateinit var binding: FragmentWordCloudBinding
    /**
     * Assigned only in onModuleContentLoaded, which is why the text watcher checks isInitialized
     * before reading it.
     */
    private lateinit var animationWordCloud: InteractivityAnimationWordCloud

    override fun initializeChildView(view: View) {
        binding = FragmentWordCloudBinding.bind(view)

        binding.fragmentWordCloudBtValidate.setOnClickListener {
            sendWord()
        }

        binding.fragmentWordCloudEtWord.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Uses animationWordCloud, so the button stays disabled until onModuleContentLoaded
                // has run.
                binding.fragmentWordCloudBtValidate.isEnabled = this@InteractivityWordCloudFragment::animationWordCloud.isInitialized && canSend(text.toString(), animationWordCloud.nbWordsMaximum)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Only a text change can re-enable the button. Text typed before the content loads leaves
        // it disabled until the next edit.
        binding.fragmentWordCloudBtValidate.isEnabled = false

        binding.fragmentWordCloudLlEdit.applyCardBackground()
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        animationWordCloud = InteractivityAnimationWordCloud(moduleContent.contentJSONObject)

        // An empty link selects the voting form, and any other value shows the results instead.
        if (animationWordCloud.resultsLink != ""){
            Log.w("testJordan", "DisplayResults")
            // commitAllowingStateLoss lets the swap go through even after the host has saved its
            // state, at the risk of the change being lost on restore.
            parentFragment?.childFragmentManager?.beginTransaction()?.replace(R.id.fragment_module_content_content_container, WebViewFragment.create(animationWordCloud.resultsLink, getString(R.string.results), moduleContent.customization, true, false))?.commitAllowingStateLoss()
            dismissLoader()
        }else {
            binding.fragmentWordCloudBtValidate.setColor(Customization.parseColor(moduleContent.customization.mainColor))
            binding.fragmentWordCloudBtValidate.applyRoundBackground(getDimension(R.dimen.small_corner_radius), Customization.parseColor(moduleContent.customization.mainColor))

            if(animationWordCloud.userHasVoted) {
                showDialog()
            }
            dismissLoader()
        }
    }

    private fun showDialog() {
        context?.let { context ->
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.animation_already_participate)
                    .setMessage(R.string.animation_already_participate_reason)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        removeFragment()
                    }
                    .show()
        }
    }

    private fun sendWord() {
        binding.fragmentWordCloudBtValidate.startAnimation()
        // The text is sent exactly as typed, without trimming, and the button animates until a
        // reply or failure arrives.
        SynchronizationWebServices.sendInteractivityWordCloudAnimationAnswer(context, moduleContent.id, binding.fragmentWordCloudEtWord.text.toString(), object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Retrofit gives a null body for non-2xx responses, which reaches
                // onSuccessfulSendWord as null and produces the error toast.
                onSuccessfulSendWord(response.body()?.string())
                binding.fragmentWordCloudBtValidate.resetAnimation()
            }

            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                showToastMessage(false)
                binding.fragmentWordCloudBtValidate.resetAnimation()
            }
        })
    }

    /**
     * A send counts as successful only when the reply is a JSON object whose "success" field is 1.
     * optInt yields 0 for a missing field, and unparsable text is caught, so both lead to the
     * error toast.
     */
    private fun onSuccessfulSendWord(response: String?) {
        var successfulSend = false

        response?.let {
            try {
                JSONObject(response).apply {
                    // On success the fragment is removed before the toast is shown. The toast goes
                    // through the activity, so it does not depend on this fragment still being
                    // attached.
                    if (optInt("success") == 1)
                        this@InteractivityWordCloudFragment.removeFragment()

                    successfulSend = optInt("success") == 1
                }
            } catch (e: JSONException) {
            } catch (e: IOException) {
            }
        }

        showToastMessage(successfulSend)
    }

    private fun showToastMessage(successfulSend: Boolean) {
        // No toast appears when the fragment is detached, or when the activity does not implement
        // ToastMessageManager.
        if (activity != null) {
            if (successfulSend) {
                displayToast(R.string.interactivity_word_cloud_sent, R.color.colorBlueMedium)
            } else {
                displayToast(R.string.error_try_later, R.color.colorRedRefused)
            }
        }
    }

    private fun displayToast(@StringRes content: Int, @ColorRes color: Int) {
        activity?.let {
            (it as? ToastMessageManager)?.show(ToastMessage.create(it.getString(content), ContextCompat.getColor(it, color)))
        }
    }

    /**
     * Words are counted by splitting on single spaces, and maxWord of 0 or less means no limit.
     * With maxWord 1, "a" passes, while "a b" (2 parts) and "a " (also 2 parts, because of the
     * trailing empty part) are rejected. Empty text is always rejected.
     */
    private fun canSend(word: String, maxWord: Int = 1)
            = word.isNotEmpty() && (maxWord <= 0 || word.split(' ').size <= maxWord)
}
