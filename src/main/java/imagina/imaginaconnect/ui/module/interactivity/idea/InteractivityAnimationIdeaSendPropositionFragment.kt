/*
 * Shows a form with a title field and a description field for submitting an idea to an animation,
 * optionally tied to an existing proposition. The companion's create puts the animation id and
 * proposition into the arguments, and onCreate reads them back. Text watchers keep the validate
 * button enabled only while both fields hold text. A tap posts the form through
 * SynchronizationWebServices, and a JSON reply whose success equals 1 notifies the listener and
 * then removes this fragment.
 */
package imagina.imaginaconnect.ui.module.interactivity.idea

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
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InteractivityAnimationIdeaSendPropositionFragment : Fragment(), MainActivity.FragmentScrollListener, MainActivity.CustomToolbarListener {

    /**
     * Assigned in onCreateView; the watchers, canSend and the request callbacks all read it, so
     * none of them may run before the view exists.
     */
    private lateinit var binding: FragmentInteractivityAnimationIdeaSendPropositionBinding

    /**
     * Read from the arguments in onCreate; when it is null, the request sends 0 as the proposition
     * id.
     */
    private var proposition: InteractivityAnimationIdea.Proposition? = null
    /**
     * Stays -1 only if the arguments lack the key, and create always writes it.
     */
    private var animationId: Long = -1

    /**
     * Set directly by create rather than through the arguments, so it lives only in this instance;
     * it is called once after a successful send.
     */
    var onPropositionSendListener: OnPropositionSendListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Each key is checked first, so a missing entry keeps the field's default instead of
            // reading 0 or null.
            if(it.containsKey(ANIMATION_ID_KEY))
                animationId = it.getLong(ANIMATION_ID_KEY)
            if(it.containsKey(PROPOSITION_KEY))
                proposition = it.getParcelable(PROPOSITION_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentInteractivityAnimationIdeaSendPropositionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both watchers recompute from both fields after every edit, so the button reflects the
        // pair rather than only the field just changed.
        binding.fragmentInteractivityAnimationIdeaSendPropositionEtTitle.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.isEnabled = canSend()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.fragmentInteractivityAnimationIdeaSendPropositionEtDescription.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.isEnabled = canSend()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.setOnClickListener {
            sendProposition()
        }
    }

    private fun sendProposition(){
        // Checked again because the button state changes only on edits; with either field empty
        // nothing is sent.
        if(canSend()) {
            // Started before the request and reset on both failure and response, so every outcome
            // returns the button to its normal state.
            binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.startAnimation()

            SynchronizationWebServices.sendInteractivityIdeaAnimationProposition(
                context,
                animationId,
                proposition?.id ?:0,
                binding.fragmentInteractivityAnimationIdeaSendPropositionEtTitle.text.toString(),
                binding.fragmentInteractivityAnimationIdeaSendPropositionEtDescription.text.toString(),
                object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.resetAnimation()
                    }
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        try {
                            response.body()?.let {
                                // optInt yields 0 when the key is missing, so only an explicit 1
                                // counts; any other value just resets the button and leaves the
                                // form open.
                                if (JSONObject(it.string()).optInt("success") == 1) {
                                    onPropositionSendListener?.onPropositionSent()
                                    removeFragment()
                                }
                            }
                        } catch (e: Exception) {
                            // Reached when the body can't be read or isn't valid JSON; the toast
                            // needs a context, so it is skipped once the fragment has no context.
                            context?.let { ctx ->
                                Toast.makeText(ctx, R.string.error_try_later, Toast.LENGTH_SHORT).show()
                            }
                        }
                        // Runs after the success path and the error path alike.
                        binding.fragmentInteractivityAnimationIdeaSendPropositionBtValidate.resetAnimation()
                    }
                }
            )
        }
    }

    /**
     * True only when both fields hold at least one character, and whitespace counts. Example:
     * title "Quiz" with an empty description gives false; a single space in each field gives true.
     */
    private fun canSend() : Boolean{
        return binding.fragmentInteractivityAnimationIdeaSendPropositionEtDescription.text?.isNotEmpty() == true
                && binding.fragmentInteractivityAnimationIdeaSendPropositionEtTitle.text?.isNotEmpty() == true
    }

    /**
     * Sets the action bar title and shows the bar; does nothing when the activity or its action
     * bar is null.
     */
    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.let {
            it.setTitle(R.string.submit_your_idea)
            it.show()
        }
    }

    /**
     * Reports the view as always at the top, so scrolling to the top has nothing to do.
     */
    override fun scrollIsOnTop(): Boolean = true
    override fun scrollToTop() {}

    /**
     * Callback for a send whose reply reports success.
     */
    interface OnPropositionSendListener{
        fun onPropositionSent()
    }

    companion object {
        private const val ANIMATION_ID_KEY = "animation_id"
        private const val PROPOSITION_KEY = "proposition"

        /**
         * Builds the fragment with its arguments. A null proposition is stored as null in the
         * bundle, and onCreate reads null back.
         */
        fun create(animationId: Long, proposition: InteractivityAnimationIdea.Proposition? = null, listener: OnPropositionSendListener? = null): InteractivityAnimationIdeaSendPropositionFragment{
            return InteractivityAnimationIdeaSendPropositionFragment().apply {
                val bundle = Bundle()
                bundle.putLong(ANIMATION_ID_KEY, animationId)
                bundle.putParcelable(PROPOSITION_KEY, proposition)
                arguments = bundle

                onPropositionSendListener = listener
            }
        }
    }
}
