/*
 * Collects a title and a description for an idea proposition tied to an animation, and posts them
 * through SynchronizationWebServices. The create factory stores the animation id and an optional
 * proposition in the arguments bundle, and onCreate reads them back, while the send listener lives
 * only in a field. Edits to either text field recompute the validate button state through canSend,
 * and a click runs sendProposition. On a JSON reply whose success is 1 the listener is told and
 * the activity goes back, and the button animation is reset once the request ends.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.databinding.FragmentInteractivityAnimationIdeaSendPropositionBinding
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("unused", "MemberVisibilityCanBePrivate", "UNUSED_PARAMETER", "RedundantOverride")
class InteractivityAnimationIdeaSendPropositionFragment : Fragment(),
    MainActivity.FragmentScrollListener, MainActivity.CustomToolbarListener {

    private lateinit var binding: FragmentInteractivityAnimationIdeaSendPropositionBinding

    /**
     * Kept only in this field and not in the arguments bundle, so only an instance built through
     * create with a listener has one to notify.
     */
    var onPropositionSendListener: OnPropositionSendListener? = null
    /**
     * When null, sendProposition sends 0L in place of the proposition id.
     */
    private var proposition: InteractivityAnimationIdea.Proposition? = null
    /**
     * Stays -1 only when the arguments lack the id key, and create always writes that key.
     */
    private var animationId = -1L

    interface OnPropositionSendListener {
        fun onPropositionSent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Each key is checked first, so a missing value leaves the default declared above.
            if(it.containsKey(ANIMATION_ID_KEY)) animationId = it.getLong(ANIMATION_ID_KEY)
            if(it.containsKey(PROPOSITION_KEY)) proposition = it.getParcelable(PROPOSITION_KEY)
        }
    }

    companion object {
        private const val ANIMATION_ID_KEY = "animation_id"
        private const val PROPOSITION_KEY = "proposition"

        fun create(
            animationId: Long,
            proposition: InteractivityAnimationIdea.Proposition? = null,
            listener: OnPropositionSendListener? = null
        ) = InteractivityAnimationIdeaSendPropositionFragment().apply {
            // Both keys are always written, and a null proposition is stored as null and read back
            // as null in onCreate.
            arguments = Bundle().apply {
                putLong(ANIMATION_ID_KEY, animationId)
                putParcelable(PROPOSITION_KEY, proposition)
            }
            this.onPropositionSendListener = listener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentInteractivityAnimationIdeaSendPropositionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both watchers recompute the button after every edit, so it is enabled only while title
        // and description each hold at least one character.
        binding.fragmentInteractivityAnimationIdeaSendPropositionEtTitle.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(text: Editable?) {
                binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.isEnabled = canSend()
            }
        })

        binding.fragmentInteractivityAnimationIdeaSendPropositionEtDescription.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(text: Editable?) {
                binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.isEnabled = canSend()
            }
        })

        binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.setOnClickListener { sendProposition() }
    }

    /*** OVERRIDE ***/
    /*** OVERRIDE: MainActivity.FragmentScrollListener ***/
    override fun scrollToTop() {}
    /**
     * Always true, which matches scrollToTop above doing nothing.
     */
    override fun scrollIsOnTop() = true
    /*** OVERRIDE: MainActivity.CustomToolbarListener ***/
    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.apply {
            setTitle(R.string.submit_your_idea)
            show()
        }
    }


    /*** FUNCTIONS ***/
    private fun sendProposition() {
        // Rechecked at send time so that empty fields never reach the web service, whatever state
        // the button is in.
        if(!canSend()) return
        binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.startAnimation()
        // Sends the stored animation id, the proposition id or 0 when there is none, and the
        // current title and description as plain strings.
        SynchronizationWebServices.sendInteractivityIdeaAnimationProposition(
            context,
            animationId,
            proposition?.id ?: 0L,
            binding.fragmentInteractivityAnimationIdeaSendPropositionEtTitle.text.toString(),
            binding.fragmentInteractivityAnimationIdeaSendPropositionEtDescription.text.toString(),
            object : Callback<ResponseBody> {
                // A network failure only stops the button animation, and no message is shown.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) { binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.resetAnimation() }
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        // A null body skips parsing, while a body that is not valid JSON throws
                        // into the catch below, which shows the retry toast.
                        response.body()?.also {
                            // Only success equal to 1 notifies and goes back; optInt reads a
                            // missing key as 0, so the form then stays open with no message.
                            JSONObject(it.string()).also { json ->
                                if(json.optInt("success") == 1) {
                                    onPropositionSendListener?.onPropositionSent()
                                    activity?.onBackPressed()
                                }
                            }
                        }
                    } catch (e: Exception) { context?.let { Toast.makeText(it, R.string.error_try_later, Toast.LENGTH_SHORT).show() } }
                    // Runs after the try in every case, including when the error toast was shown.
                    binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.resetAnimation()
                }
            }
        )
    }
    /*** FUNCTIONS: GETTER ***/
    private fun canSend(): Boolean {
        // Text made only of spaces is not empty, so it still counts as filled in.
        if(binding.fragmentInteractivityAnimationIdeaSendPropositionEtDescription.text.isNullOrEmpty()) return false
        if(binding.fragmentInteractivityAnimationIdeaSendPropositionEtTitle.text.isNullOrEmpty()) return false
        return true
    }
}
