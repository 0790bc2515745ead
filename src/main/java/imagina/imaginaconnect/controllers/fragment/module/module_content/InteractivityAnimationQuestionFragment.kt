/*
 * Shows a list of messages for an interactivity question and lets the user send a new question to
 * the server. Content arrives as a ModuleContent and is parsed into an
 * InteractivityAnimationQuestion. That object fills the adapter and sets the input's visibility
 * and hint, onRefresh re-parses later content, and a successful send calls refresh(). The input
 * container floats over the list, so its height plus twice default_margin is passed to the adapter
 * at setup and whenever its height changes. The parsed question and content id are saved in the
 * Bundle, and restoreState rebuilds the adapter from them; the views must be bound by
 * initializeViews before any of this runs.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.InteractivityAnimationQuestionAdapter
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_content.InteractivityAnimationQuestion
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.ui.FloatingScrollListener
import imagina.imaginaconnect.ressources.utils.AbsRefreshFragment
import java.io.IOException
import okhttp3.ResponseBody
import org.droidparts.widget.ClearableEditText
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class InteractivityAnimationQuestionFragment: AbsRefreshFragment<ModuleContent>, MainActivity.FragmentScrollListener {

    companion object {
        private const val INTERACTIVITY_QUESTION_KEY = "interactivity_question"
        private const val MODULE_CONTENT_ID_KEY = "module_content_id"
    }

    /**
     * Null when built through the no-arg constructor, in which case setupData parses nothing and
     * only restoreState can supply the question.
     */
    private val moduleContent: ModuleContent?
    private lateinit var animationQuestion: InteractivityAnimationQuestion
    /**
     * Id sent with each question; stays 0 until setupData or restoreState assigns it.
     */
    private var moduleContentId = 0

    /**
     * Exists only once content has parsed, which is why the layout listener and measureAndSet
     * check isInitialized first.
     */
    private lateinit var adapter: InteractivityAnimationQuestionAdapter

    private lateinit var etQuestion: ClearableEditText
    private lateinit var btSendQuestion: ImaginaCircularButton
    private lateinit var ivProfilePhoto: CircleSmartImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var inputContainer: ConstraintLayout

    constructor(): super(R.layout.fragment_interactivity_animation_question, null) {
        moduleContent = null
    }
    constructor(moduleContent: ModuleContent, callback: AbsRefreshFragment.Callback) : super(R.layout.fragment_interactivity_animation_question, callback) {
        this.moduleContent = moduleContent
    }

    override fun initializeViews(view: View) {
        if (view != null) {
            etQuestion = view.findViewById(R.id.etUserQuestion)
            btSendQuestion = view.findViewById(R.id.btSendQuestion)
            ivProfilePhoto = view.findViewById(R.id.ivIconProfile)
            recyclerView = view.findViewById(R.id.recyclerAnimationQuestion)
            inputContainer = view.findViewById(R.id.containerMessageInput)

            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.disableAnimation()
        }
    }

    override fun initializeListeners() {
        btSendQuestion.setOnClickListener {
            // The button's enabled state, set in afterTextChanged, already excludes blank text;
            // this check stops empty text from being sent.
            if (etQuestion.text.length > 0) {
                sendQuestion()
            }
        }

        etQuestion.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                Tools.closeKeyboard(activity, view)
            }
        }

        etQuestion.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // isNotBlank already implies isNotEmpty, so the button is enabled only when some
                // non-whitespace character is present: "  " disables it, " a" enables it.
                btSendQuestion.isEnabled = s != null && s.isNotEmpty() && s.isNotBlank()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                //empty
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                //empty
            }
        })

        // Keep the list's reserved space in sync with the floating input's height
        inputContainer.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (view.height != oldBottom - oldTop && ::adapter.isInitialized) {
                val margin = context?.resources?.getDimension(R.dimen.default_margin) ?: 0f
                adapter.setFloatingViewHeight(view.height + (margin * 2).toInt())
                // Only the first item is re-bound after the height change, and nothing is notified
                // on an empty list.
                if (adapter.itemCount > 0) {
                    adapter.notifyItemChanged(0)
                }
            }
        }

        // The floating listener is limited to one default_margin of range, or 0 when there is no
        // context.
        recyclerView.addOnScrollListener(FloatingScrollListener(inputContainer).apply { maxRange = (context?.resources?.getDimension(R.dimen.default_margin)?.toInt() ?: 0) })
    }

    override fun setupData() {
        if (moduleContent != null) {
            moduleContentId = moduleContent!!.id

            // Content is parsed when the object has either a "result" or a "contents" value;
            // onRefresh accepts only "contents".
            if (!moduleContent!!.`object`.isNull("result") || !moduleContent!!.`object`.isNull("contents")) {
                try {
                    val content = moduleContent!!.getContentJSONObject()
                    // If parsing throws, the adapter, photo, input visibility and hint are all
                    // left unset; the catch only logs, and setup still continues to measuring and
                    // dismissing the loader.
                    animationQuestion = InteractivityAnimationQuestion.create(content)

                    ivProfilePhoto.setImageUrl(getUserPhoto())
                    adapter = InteractivityAnimationQuestionAdapter(context, animationQuestion.messages, R.layout.item_interactivity_animation_question)
                    recyclerView.adapter = adapter

                    if (!animationQuestion.configurations.displayMessageInput) {
                        inputContainer.visibility = View.GONE
                    }
                    etQuestion.hint = animationQuestion.configurations.inputLabel

                    // Starts periodic refreshing from the content's timeReactualize value; it is
                    // reached only after a successful parse.
                    startScheduler(moduleContent!!.timeReactualize.toLong())
                } catch (e: JSONException) {
                    Log.w("InteractivityQuestion", "setupData parse error=$e")
                }
            }
        }
        // Keeps the input drawn above the list. measureAndSet comes after adapter creation so the
        // adapter can receive the height.
        inputContainer.bringToFront()
        measureAndSet()

        // Runs on every path, including null content and parse failure, so the loader never stays
        // on screen.
        dismissLoader()
    }

    /**
     * Prefers the photo from the parsed configuration; otherwise it reads "userAvatar" from the
     * "Preferences" store, giving "" when that key is missing and null without a context.
     */
    private fun getUserPhoto(): String? {
        return if (::animationQuestion.isInitialized) {
            animationQuestion.configurations.userPhoto
        } else {
            context?.getSharedPreferences("Preferences", Context.MODE_PRIVATE)?.getString("userAvatar", "")
        }
    }

    private fun measureAndSet() {
        // Measuring with no size limit gives the container's natural height before layout has run;
        // for example 100px plus 2 × 16px margin passes 132 to the adapter.
        inputContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val height = inputContainer.measuredHeight
        val margin = context?.resources?.getDimension(R.dimen.default_margin) ?: 0f
        if (::adapter.isInitialized) {
            adapter.setFloatingViewHeight(height + (margin * 2).toInt())
        }
    }

    override fun onRefresh(data: ModuleContent) {
        // Skipped until views are bound and when "contents" is null; a parse error leaves the
        // current list untouched.
        if (viewHasBeenInitialized && !data.`object`.isNull("contents")) {
            try {
                animationQuestion = InteractivityAnimationQuestion.create(data.getContentJSONObject())
                // Replaces the messages in place on the existing adapter instead of creating a new
                // one.
                adapter.clear()
                adapter.addAll(animationQuestion.messages)
                adapter.notifyDataSetChanged()

                if (!animationQuestion.configurations.displayMessageInput) {
                    inputContainer.visibility = View.GONE
                }
                etQuestion.hint = animationQuestion.configurations.inputLabel
            } catch (e: JSONException) {

            }
        }
    }

    private fun sendQuestion() {
        // The button animation is reset in both the failure and the response callbacks.
        btSendQuestion.startAnimation()
        SynchronizationWebServices.sendInteractivityQuestionAnimationMessage(context, etQuestion.text.toString(), moduleContentId, object: retrofit2.Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.w("InteractivityQuestion", "onFailure=$t")
                btSendQuestion.resetAnimation()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.w("InteractivityQuestion", "response code=${response.code()}, message=${response.message()}")
                // Retrofit gives a null body for unsuccessful status codes, so those responses
                // only log and reset the button.
                if (response.body() != null) {
                    try {
                        val result = JSONObject(response.body()!!.string())

                        // A send counts as accepted only when "success" is present and equals 1;
                        // clearing focus afterwards also closes the keyboard through the focus
                        // listener.
                        if (!result.isNull("success") && result.getInt("success") == 1) {
                            refresh()
                            etQuestion.setText("")
                            recyclerView.smoothScrollToPosition(0)
                            etQuestion.clearFocus()
                        }
                    } catch (e: IOException) {

                    } catch (e: JSONException) {

                    }
                }
                // Runs whatever the body held, including read or parse errors that are swallowed
                // above.
                btSendQuestion.resetAnimation()
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The question is saved only if it was parsed, so restoreState may find no question to
        // restore.
        if (::animationQuestion.isInitialized) {
            outState.putParcelable(INTERACTIVITY_QUESTION_KEY, animationQuestion)
        }
        // Stores the current id, which stays 0 when none was ever set, matching the field's default.
        outState.putInt(MODULE_CONTENT_ID_KEY, moduleContentId)

        super.onSaveInstanceState(outState)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Listeners are attached here because this path restores views without going through
        // setupData.
        initializeListeners()
        if (savedInstanceState != null) {
            val animation = savedInstanceState.getParcelable<InteractivityAnimationQuestion>(INTERACTIVITY_QUESTION_KEY)
            if (animation != null) {
                animationQuestion = animation
            }
            // getInt yields 0 when the key is absent, which matches the field's default.
            moduleContentId = savedInstanceState.getInt(MODULE_CONTENT_ID_KEY)
        }

        // Without a restored question, no adapter is created and the input keeps its layout
        // defaults.
        if (::animationQuestion.isInitialized) {
            ivProfilePhoto.setImageUrl(getUserPhoto())
            adapter = InteractivityAnimationQuestionAdapter(context, animationQuestion.messages, R.layout.item_interactivity_animation_question)
            recyclerView.adapter = adapter

            if (!animationQuestion.configurations.displayMessageInput) {
                inputContainer.visibility = View.GONE
            }
            etQuestion.hint = animationQuestion.configurations.inputLabel
        }

        inputContainer.bringToFront()
        measureAndSet()
    }

    override fun scrollIsOnTop(): Boolean {
        // Reports the top only when the first visible child sits at offset 0; an empty or unbound
        // list reports false.
        return ::recyclerView.isInitialized && recyclerView.run {
            getChildAt(0) != null && getChildAt(0).top == 0
        }
    }

    override fun scrollToTop() {
        if (::recyclerView.isInitialized) {
            recyclerView.smoothScrollToPosition(0)
        }
    }
}
