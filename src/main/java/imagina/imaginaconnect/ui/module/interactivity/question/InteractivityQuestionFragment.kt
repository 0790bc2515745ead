/*
 * Shows a list of posted questions with like counts and a floating input bar for sending a new
 * question, or replaces itself with a results web view. When module content loads, the content
 * JSON is parsed. A non-empty results link swaps the parent's content container for a web view.
 * Otherwise the adapter is filled, the list is sized around the input bar, and periodic refreshes
 * are scheduled. Likes are applied to the list first, then sent to the server, and toggled back if
 * the request fails.
 */
package imagina.imaginaconnect.ui.module.interactivity.question

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.manager.preferences.PreferencesManager.Companion.getUserProfilePicture
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationQuestion
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton.Companion.setMainColor
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.doOnScroll
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import org.droidparts.widget.ClearableEditText

class InteractivityQuestionFragment : ChildModuleContentFragment(R.layout.fragment_interactivity_animation_question) {

    /**
     * Like taps from a row come back here with the tapped item and its adapter position, and are
     * forwarded to sendLike.
     */
    private val adapter = InteractivityAnimationQuestionAdapter { question, position -> sendLike(question, position) }

    /**
     * Assigned only in onModuleContentLoaded, so reading it before content has loaded throws.
     */
    private lateinit var animationQuestion: InteractivityAnimationQuestion
    private lateinit var clInputContainer: ConstraintLayout
    private lateinit var ivProfile: ImageView
    private lateinit var etQuestion: ClearableEditText
    private lateinit var btSendQuestion: CircularLoadingButton
    private lateinit var rvQuestions: RecyclerView

    override fun initializeChildView(view: View) {
        clInputContainer = view.findViewById(R.id.containerMessageInput)
        ivProfile = view.findViewById(R.id.ivIconProfile)
        etQuestion = view.findViewById(R.id.etUserQuestion)
        btSendQuestion = view.findViewById(R.id.btSendQuestion)
        rvQuestions = view.findViewById(R.id.recyclerAnimationQuestion)

        clInputContainer.applyCardBackground()
        rvQuestions.disableAnimation()

        // Either the preferences holder or its manager may be null, and that null is passed
        // straight to loadImageAsCircle.
        this.ivProfile.loadImageAsCircle(PreferencesManagerHolder.getPreferencesManagerHolder(this)?.preferencesManager?.getUserProfilePicture())
        val textWatcher = object : TextWatcher {
            // The send button is enabled only when the text has a non-whitespace character, so "
            // " keeps it disabled.
            override fun afterTextChanged(s: Editable?) {
                btSendQuestion.isEnabled = !s.isNullOrBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        etQuestion.addTextChangedListener(textWatcher)
        // The watcher reacts only to later edits, so the starting state is set here from any text
        // already in the field.
        btSendQuestion.isEnabled = !etQuestion.text.isNullOrBlank()
        btSendQuestion.setOnClickListener { sendQuestion() }
        rvQuestions.adapter = adapter

        val elevation = getDimensionAsInt(R.dimen.card_elevation)
        val padding = getDimensionAsInt(R.dimen.spacing_large)
        // The input card's elevation follows the value passed to the callback, with card elevation
        // and large spacing given as the range. setElevation is skipped when the value already
        // equals the current elevation.
        rvQuestions.doOnScroll(
            callback = { dy ->
                dy
                    .toFloat()
                    .takeIf { it != clInputContainer.elevation }
                    ?.let { clInputContainer.setElevation(it) }
            },
            minRange = elevation,
            maxRange = padding
        )
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        // Parsed from the content JSON; later steps read its configurations and messages.
        animationQuestion = InteractivityAnimationQuestion.create(moduleContent.getContentJSONObject())
        (
            animationQuestion.configurations?.resultsLink
                ?.takeIf { it != "" }
                ?.also {
                    Log.w("testJules", "DisplayResults")
                    // Reached only when resultsLink is non-null and non-empty. A null parent
                    // fragment skips the swap without error, and commitAllowingStateLoss lets the
                    // commit go through even after state has been saved.
                    parentFragment?.childFragmentManager?.beginTransaction()
                        ?.replace(
                            R.id.fragment_module_content_content_container,
                            WebViewFragment.create(
                                animationQuestion.configurations!!.resultsLink,
                                getString(R.string.results),
                                moduleContent.customization,
                                true,
                                false
                            )
                        )
                        ?.commitAllowingStateLoss()
                }
            )
            ?: run {
                // Initialiser view
                btSendQuestion.setMainColor(getMainColor())
                // This branch runs only when the results link is null or empty, because also
                // returns the non-null link in every other case.
                adapter.submitList(animationQuestion.messages)
                // The margin is computed once the input bar's height is known, since it may not be
                // measured yet.
                applyFloatingViewHeightMargin()
                // The input is shown only when displayMessageInput is exactly true; null or false
                // hides it.
                clInputContainer.setVisibility(animationQuestion.configurations?.displayMessageInput == true)
                etQuestion.hint = animationQuestion.configurations?.inputLabel

                // timeReactualize is widened to Long and used as the delay between refreshes.
                scheduleRefreshAtFixedDelay(moduleContent.timeReactualize.toLong())
                // Keeps the input bar drawn above the list it floats over.
                clInputContainer.bringToFront()
            }
        // Runs in both branches, so the loader is dismissed whether results or questions are
        // shown.
        dismissLoader()
    }

    /**
     * The floating height is the measured height plus top and bottom margins, e.g. 120 + 16 + 8 =
     * 144; layout params without margins count as 0.
     */
    private fun applyFloatingViewHeightMargin() =
        clInputContainer.getHeightAsync { height ->
            adapter.floatingViewHeight = height +
                ((clInputContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                ((clInputContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

            // Only the first item is notified, so the adapter rebinds it with the new height; an
            // empty list skips this.
            if (adapter.itemCount > 0)
                adapter.notifyItemChanged(0)

        }

    private fun sendQuestion() {
        // The loading animation starts before the request, and both callbacks reset it.
        btSendQuestion.startAnimation()
        val callback = createCallback(
            onSuccess = {
                refresh()
                etQuestion.setText("")
                etQuestion.clearComposingText()
                etQuestion.clearFocus()
                rvQuestions.smoothScrollToPosition(0)
                btSendQuestion.resetAnimation()
            },
            onFailure = { btSendQuestion.resetAnimation() }
        )

        // The text is read when the call is made, and the module content id identifies where the
        // message belongs.
        SynchronizationWebServices.sendInteractivityQuestionAnimationMessage(context, etQuestion.text.toString(), moduleContent.id, callback)
    }

    private fun sendLike(question: InteractivityAnimationQuestion.Item, position: Int) {
        // The like is toggled in the list before the request, so the UI reacts at once.
        updateQuestionLike(question, position)

        // The state comes from the untouched original item: an item already liked sends "dislike".
        val state = if (question.currentUserLike) "dislike" else "like"

        // On failure the reverted copy matches what is now in the list. For example, an item with
        // 3 likes and not liked became 4 and liked; the copy is 4 and liked, and
        // updateQuestionLike turns it back into 3 and not liked.
        SynchronizationWebServices.sendInteractivityQuestionAnimationReaction(
            context,
            question.id.toInt(),
            state,
            createCallback(
                onSuccess = {
                    // Nothing to do, the like was already applied locally
                },
                onFailure = {
                    // Revert the local like change
                    val likedQuestion = question.copy(
                        likeCount = if (question.currentUserLike) question.likeCount - 1 else question.likeCount + 1,
                        currentUserLike = question.currentUserLike.not()
                    )
                    updateQuestionLike(likedQuestion, position)
                }
            )
        )
    }

    /**
     * Builds a copy with currentUserLike flipped and likeCount moved by one, then swaps it in at
     * the index where the given item is found.
     */
    private fun updateQuestionLike(question: InteractivityAnimationQuestion.Item, position: Int) {
        val like = question.currentUserLike
        val likeCount = question.likeCount
        question
            .copy(
                likeCount = if (like) likeCount - 1 else likeCount + 1,
                currentUserLike = like.not()
            )
            .also {
                val questionIndex = adapter.indexOf(question)
                // An item that is no longer in the adapter falls outside the data range, and
                // nothing is changed.
                if (questionIndex in adapter.getDataSetRange()) {
                    // Both edits skip notification so that only one item change is reported.
                    adapter.removeItem(questionIndex, notify = false)
                    adapter.addItem(it, position = questionIndex, notify = false)
                    adapter.notifyItemChanged(position)
                }
            }
    }

    /**
     * Scrolling is delegated to the question list.
     */
    override fun scrollToTop() {
        rvQuestions.scrollToTop()
    }

    /**
     * Reports whether the question list is scrolled to its top.
     */
    override fun scrollIsOnTop(): Boolean =
        rvQuestions.isScrollOnTop()
}
