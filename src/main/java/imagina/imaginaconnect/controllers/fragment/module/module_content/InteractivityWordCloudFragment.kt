/*
 * Shows a word-cloud animation where the user submits a word, built on the hooks of
 * AbsModuleContentFragment. setupData parses the contents object of the module content into an
 * InteractivityAnimationWordCloud, keeps it for its word limit and, if the user has already voted,
 * opens a dialog whose only action leaves the screen. A text watcher enables the validate button
 * through canSend, and a click sends the word with the content id. A reply with success 1 goes
 * back, and a toast reports either success or failure.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.FragmentWordCloudBinding
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.ToastMessage
import imagina.imaginaconnect.models.entities.content_type.module_content.InteractivityAnimationWordCloud
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.toast.ToastMessageManager
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("unused", "MemberVisibilityCanBePrivate", "RedundantOverride")
class InteractivityWordCloudFragment : AbsModuleContentFragment, View.OnClickListener {
    private lateinit var binding: FragmentWordCloudBinding

    constructor() : super(R.layout.fragment_word_cloud)
    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback) : super(R.layout.fragment_word_cloud, moduleContent, callback)


    /*** OVERRIDE ***/
    override fun initializeViews(view: View) {
        // The non-null assertion throws if the view has no data-binding layout, and every other
        // method reads this binding.
        this.binding = DataBindingUtil.bind(view)!!
    }

    override fun setupData() {
        // getJSONObject throws if contents is absent, and the parsed object is kept so that
        // canSend can read its word limit.
        moduleContent.`object`.getJSONObject("contents").also { json ->
            InteractivityAnimationWordCloud(json).also {
                animationWordCloud = it

                // The dialog cannot be cancelled and its only button goes back, so a user who has
                // voted cannot stay on this screen to send again.
                if(it.userHasVoted) showDialog()
            }
        }

        // The loader is dismissed whether or not the dialog was shown.
        dismissLoader()
    }

    override fun initializeListeners() {
        binding.fragmentWordCloudBtValidate.setOnClickListener(this)
        binding.fragmentWordCloudEtWord.addTextChangedListener(object : TextWatcher {
            // When no cloud is stored, the limit falls back to 1 word.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { binding.fragmentWordCloudBtValidate.isEnabled = canSend(s.toString(), animationWordCloud?.nbWordsMaximum ?: 1) }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        // Starts disabled because the watcher only runs once the text changes.
        binding.fragmentWordCloudBtValidate.isEnabled = false
    }

    /*** OVERRIDE: View.OnClickListener ***/
    override fun onClick(view: View) {
        when(view.id) {
            R.id.fragment_word_cloud_bt_validate -> sendWord()
        }
    }


    /*** PROPERTIES ***/
    private var animationWordCloud: InteractivityAnimationWordCloud? = null


    /*** FUNCTIONS ***/
    private fun showDialog() {
        context?.also {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.animation_already_participate)
                .setMessage(R.string.animation_already_participate_reason)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, { _, _ -> activity?.onBackPressed() })
                .show()
        }
    }

    private fun sendWord() {
        binding.fragmentWordCloudBtValidate.startAnimation()
        // moduleContent.id must be non-null here, or the assertion throws before any request is
        // made.
        SynchronizationWebServices.sendInteractivityWordCloudAnimationAnswer(context, moduleContent.id!!, binding.fragmentWordCloudEtWord.text.toString(), object : Callback<ResponseBody> {
            // A network failure shows the error toast and stops the button animation.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToastMessage(false)
                binding.fragmentWordCloudBtValidate.resetAnimation()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                onSuccessfulSendWord(response.body()?.string())
                binding.fragmentWordCloudBtValidate.resetAnimation()
            }
        })
    }

    private fun onSuccessfulSendWord(response: String?) {
        var success = false
        try {
            if(response != null) {
                JSONObject(response).also {
                    // On success the activity goes back before the toast is shown; any other
                    // value, a null body or unparsable JSON leaves success false and shows the
                    // error toast.
                    if(it.optInt("success") == 1) activity?.onBackPressed()
                    success = (it.optInt("success") == 1)
                }
            }
        } catch (e: JSONException) {
        } catch (e: IOException) {
        }

        showToastMessage(success)
    }

    private fun showToastMessage(success: Boolean) {
        activity?.also {
            if (success) this.displayToast(R.string.interactivity_word_cloud_sent, R.color.colorBlueMedium)
            else this.displayToast(R.string.error_try_later, R.color.colorRedRefused)
        }
    }

    /**
     * Only an activity that implements ToastMessageManager shows anything, and otherwise the call
     * does nothing.
     */
    private fun displayToast(content: Int, color: Int) { activity?.also { (it as? ToastMessageManager)?.show(ToastMessage.create(it.getString(content), ContextCompat.getColor(it, color))) } }
    /*** FUNCTIONS: GETTER ***/
    private fun canSend(word: String, maxWord: Int = 1): Boolean {
        if(word.isEmpty()) return false
        // Splits on single spaces, so "big red" gives 2 parts and fails a limit of 1, while a
        // double or trailing space adds an empty part; a limit of 0 or less turns the check off.
        if(maxWord > 0 && word.split(' ').size > maxWord) return false
        return true
    }
}
