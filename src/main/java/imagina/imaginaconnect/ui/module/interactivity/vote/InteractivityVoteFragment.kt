/*
 * Shows a vote over a list of propositions inside a module content screen and submits the checked
 * ones. When the module content arrives, its JSON becomes an InteractivityAnimationVote. A
 * non-empty results link swaps this screen for a results web view, and a prior vote shows a
 * blocking dialog that closes the fragment. Otherwise the propositions feed a list adapter whose
 * toggles come back through onItemSelected, which updates the shared items and enforces the answer
 * limit. initializeChildView binds the views that the loaded handler styles, so it has to run
 * first.
 */
package imagina.imaginaconnect.ui.module.interactivity.vote

import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationVote
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment

class InteractivityVoteFragment : ChildModuleContentFragment(R.layout.fragment_interactivity_animation_vote) {

    private lateinit var tvTitle: TextView
    private lateinit var rvAnimations: RecyclerView
    private lateinit var adapter: InteractivityVoteAdapter
    private lateinit var btValidate: ImaginaCircularButton
    /**
     * Assigned only in onModuleContentLoaded; onItemSelected and sendVote read it and its
     * propositions, so they depend on content having loaded.
     */
    private lateinit var interactivityAnimationVote: InteractivityAnimationVote

    override fun initializeChildView(view: View) {
        tvTitle = view.findViewById(R.id.tvAnimationTitle)
        rvAnimations = view.findViewById(R.id.recyclerInteractivityAnimation)
        btValidate = view.findViewById(R.id.btValidateAnimation)

        rvAnimations.applyCardBackground()

        // Sends whatever is checked at click time; with nothing checked the submitted answer
        // string is empty.
        btValidate.setOnClickListener {
            sendVote()
        }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        interactivityAnimationVote = InteractivityAnimationVote(moduleContent.getContentJSONObject())

        // Both a null and an empty link fall through to the normal vote screen.
        if(interactivityAnimationVote.configurations?.resultsLink != null  && interactivityAnimationVote.configurations?.resultsLink != ""){
            Log.w("testDev", "DisplayResults")
            // Replaces the content in the parent fragment's container, so this fragment is swapped
            // out for the results page, and the early return skips all vote styling.
            parentFragment?.childFragmentManager?.beginTransaction()
                ?.replace(
                    imagina.imaginaconnect.R.id.fragment_module_content_content_container,
                    WebViewFragment.create(
                        interactivityAnimationVote.configurations!!.resultsLink,
                        getString(imagina.imaginaconnect.R.string.results),
                        moduleContent.customization,
                        true,
                        false
                    )
                )
                ?.commitAllowingStateLoss()
            dismissLoader()
            return
        }

        btValidate.setColor(Customization.parseColor(moduleContent.customization.mainColor))
        btValidate.applyRoundBackground(
            cornerRadius = getDimension(R.dimen.small_corner_radius),
            backgroundColor = Customization.parseColor(moduleContent.customization.mainColor),
        )

        if (interactivityAnimationVote.configurations.userHasVoted) {
            AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.already_voted)
                .setMessage(R.string.impossible_participate_second_time)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { _, _ ->
                    removeFragment()
                }
                .show()
        } else {
            // Keeps the layout's default title when the configured title is null or empty.
            interactivityAnimationVote.configurations.propositionTitle.takeIf { it.isNullOrEmpty().not() }?.also {
                tvTitle.text = it
            }

            adapter = InteractivityVoteAdapter(
                mainColor = Customization.parseColor(moduleContent.customization.mainColor),
                onItemSelectedCallback = ::onItemSelected
            )

            // This is the same list instance that onItemSelected mutates and resubmits, so checked
            // and enabled state lives in these item objects.
            val propositions: MutableList<InteractivityAnimationVote.Item> = interactivityAnimationVote.propositions
            adapter.submitList(propositions)

            rvAnimations.adapter = adapter


        }
        dismissLoader()
    }

    private fun onItemSelected(proposition : InteractivityAnimationVote.Item, isChecked: Boolean) {
        Log.w("logAnim", proposition.title)
        Log.w("logAnim", isChecked.toString())

        // A limit of 0 means no cap: only the checked flag changes and no proposition is ever
        // disabled.
        if (interactivityAnimationVote.configurations.maxAnswerCount == 0) {
            proposition.checked = isChecked
        } else {

            proposition.checked = isChecked
            // Counted after applying the current toggle, so it already includes or excludes this
            // proposition.
            val checkedCount = interactivityAnimationVote.propositions.count { it.checked }
            val anyItemDisabled = interactivityAnimationVote.propositions.any { !it.enable }


            // Limit reached: lock every unchecked proposition; below it again: unlock them
            if (checkedCount >= interactivityAnimationVote.configurations.maxAnswerCount) {
                // Example with a limit of 2: checking a second item gives a count of 2, so every
                // unchecked item is disabled; unchecking one gives 1 < 2 with some disabled, so
                // the other branch re-enables them.
                for (animation in interactivityAnimationVote.propositions) {
                    if (!animation.checked) {
                        animation.enable = false
                    }
                }
                // Resubmission is queued on the RecyclerView instead of running inside the
                // selection callback.
                rvAnimations.post {
                    adapter.submitList(interactivityAnimationVote.propositions)
                }
            } else if(anyItemDisabled && interactivityAnimationVote.configurations.maxAnswerCount > checkedCount) {
                for (animation in interactivityAnimationVote.propositions) {
                    if (!animation.checked) {
                        animation.enable = true
                    }
                }
                rvAnimations.post {
                    adapter.submitList(interactivityAnimationVote.propositions)
                }
            }
        }
    }

    private fun sendVote() {
        btValidate.startAnimation()
        // On success the fragment is removed; on failure only the button animation stops, so the
        // user can press validate again.
        SynchronizationWebServices.sendInteractivityVoteAnimationAnswer(context, formatData(interactivityAnimationVote.propositions), moduleContent.id.toInt(), createCallback(
            onSuccess = { _ ->
                btValidate.resetAnimation()
                removeFragment()
            },
            onFailure = { _ ->
                btValidate.resetAnimation()
            }
        )
        )
    }

    /**
     * Joins the checked ids in list order with ", ", e.g. checked ids 3 and 7 build "3, 7, " and
     * trimming two characters gives "3, 7".
     */
    private fun formatData(propositions: List<InteractivityAnimationVote.Item>): String {
        var result = ""
        for (proposition in propositions) {
            if (proposition.checked) {
                result += "${proposition.id},"
                result += " "
            }
        }
        // Trims only when at least one id was appended, since each id adds exactly a comma and a
        // space.
        if (result.isNotEmpty()) {
            result = result.dropLast(2)
        }
        Log.w("testDev6", "anserwrs: $result")
        return result
    }

    /**
     * Both scroll hooks delegate to the proposition list, the only scrolling view here.
     */
    override fun scrollToTop() {
        rvAnimations.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean = rvAnimations.isScrollOnTop()
}
