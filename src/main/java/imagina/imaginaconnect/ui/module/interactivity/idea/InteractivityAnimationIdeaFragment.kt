/*
 * Shows an idea-proposition module inside a parent module-content fragment. Once content is
 * parsed, it either swaps in a web view of a results link or fills a publication bar and a
 * RecyclerView adapter with the propositions. initializeChildView must run before
 * onModuleContentLoaded, because both lateinit fields are assigned there and used afterwards.
 * Adapter callbacks and the bar's send button both go through onUserAction. Participate opens the
 * proposition's own module content, and Send posts the typed text. A successful post, or a
 * proposition sent from the send-proposition fragment, triggers refresh.
 */
package imagina.imaginaconnect.ui.module.interactivity.idea

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaPublicationBarBinding
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.webservice.WebServiceFailure
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import org.json.JSONObject

class InteractivityAnimationIdeaFragment : ChildModuleContentFragment(R.layout.fragment_interactivity_animation_idea)
    , InteractivityIdeaAdapter.OnUserActionListener
    , InteractivityAnimationIdeaSendPropositionFragment.OnPropositionSendListener
{

    /* -- Fields -- */

    private lateinit var recyclerView: RecyclerView

    lateinit var publicationBarBinding : ItemInteractivityIdeaPublicationBarBinding
        private set

    /* -- Methods -- */

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_interactivity_animation_idea_list)
        // The !! turns a null binding into an immediate failure during view setup rather than a
        // later crash on first use of the lateinit field.
        publicationBarBinding = DataBindingUtil.bind(view.findViewById(R.id.fragment_interactivity_animation_idea_publication_bar))!!
        publicationBarBinding.root.applyCardBackground(elevation = 0f)

        initializeListeners()
    }

    private fun initializeListeners() {
        with(publicationBarBinding) {
            itemInteractivityIdeaHeaderEtComment.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) { }
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // The button is enabled only while the field holds at least one character;
                    // whitespace-only text still counts as non-empty.
                    publicationBarBinding.itemInteractivityIdeaHeaderBtSend.isEnabled = !text.isNullOrEmpty()
                }
            })

            // Sets the starting state, because the watcher only reacts to edits made after it was
            // added.
            itemInteractivityIdeaHeaderBtSend.isEnabled = !itemInteractivityIdeaHeaderEtComment.text.isNullOrEmpty()

            itemInteractivityIdeaHeaderBtSend.setOnClickListener {
                // The button goes through the same dispatch as adapter actions, so every send
                // takes the one path in onUserAction.
                onUserAction(InteractivityIdeaAdapter.OnUserActionListener.Action.Send)
            }
        }
    }

    /* -- Methods ModuleContentFragment -- */

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        val content = InteractivityAnimationIdea.create(moduleContent.getContentJSONObject())
        // A non-null, non-empty resultsLink takes precedence over the proposition list: the parent
        // container is replaced and the rest of setup is skipped, leaving the bar unstyled and the
        // RecyclerView without an adapter.
        if(content?.configurations?.resultsLink != null && content?.configurations?.resultsLink != ""){
            Log.w("testJordan","DisplayResults")
            // commitAllowingStateLoss lets the replace proceed even after state was saved, though
            // the transaction may then be lost on restore.
            parentFragment?.childFragmentManager?.beginTransaction()?.replace(R.id.fragment_module_content_content_container,
                WebViewFragment.create(content!!.configurations!!.resultsLink,
                    getString(R.string.results),moduleContent.customization, true, false))?.commitAllowingStateLoss()
            dismissLoader()
            return
        }

        publicationBarBinding.itemInteractivityIdeaHeaderBtSend.applyRoundBackground(getDimension(R.dimen.small_corner_radius), getMainColor())
        // Reached only without a results link; content!! throws if create returned null for the
        // JSON.
        publicationBarBinding.inputLabel = content!!.configurations.inputLabel
        publicationBarBinding.itemInteractivityIdeaHeaderIvUser.loadImageAsCircle(content.configurations.userPhoto)
        // The bar is shown only when configurations allow the user to propose.
        publicationBarBinding.root.setVisibility(content.configurations.userCanPropose)


        val adapter = InteractivityIdeaAdapter(content.configurations, this)

        // Add header
        if( content.configurations.description.isNotEmpty() ) adapter.submitHeaders( 1 )

        // An optional header is counted first when the description is non-empty, so the
        // propositions follow it in the adapter.
        adapter.submitList(content.propositions)
        publicationBarBinding.root.getHeightAsync {
            // The bar's full footprint is its measured height plus its vertical margins. For
            // example, height 120 with top margin 8 and bottom margin 16 gives lastBottomMargin
            // 144; missing margin params count as 0.
            adapter.lastBottomMargin = (it + ((publicationBarBinding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((publicationBarBinding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0))
            // Rebinds only the last row so it picks up the new margin; the check avoids notifying
            // position -1 on an empty list.
            if( adapter.itemCount > 0 ) adapter.notifyItemChanged(adapter.itemCount - 1 )
        }

        recyclerView.adapter = adapter

        dismissLoader()
    }

    /* -- Methods OnUserActionListener -- */

    override fun onUserAction(action: InteractivityIdeaAdapter.OnUserActionListener.Action) {
        when(action) {
            is InteractivityIdeaAdapter.OnUserActionListener.Action.Participate -> {
                participate(action.proposition)
            }

            is InteractivityIdeaAdapter.OnUserActionListener.Action.Send -> {
                send()
            }
        }
    }

    // Opens a new module-content screen keyed by the proposition id, reusing this module's
    // customization and location; nothing happens unless the host is a MainActivity.
    private fun participate(proposition: InteractivityAnimationIdea.Proposition) {
        (activity as? MainActivity)?.pushFragment(ModuleContentFragment.create(
            proposition.id.toLong(),
            customization = moduleContent.customization,
            locationId = moduleContent.locationId.toLong()
        ))
    }

    private fun send() = with(publicationBarBinding) {
        // Both callbacks below reset the animation, so the button never stays in its busy state
        // after a reply.
        publicationBarBinding.itemInteractivityIdeaHeaderBtSend.startAnimation()

        fun success(result: JSONObject) {
            // Reloads the module so the new proposition appears in the list.
            refresh()

            with(publicationBarBinding.itemInteractivityIdeaHeaderEtComment) {
                // Emptying the field fires the watcher, which disables the send button again.
                setText("")
                clearComposingText()
                clearFocus()
            }

            publicationBarBinding.itemInteractivityIdeaHeaderBtSend.resetAnimation()
        }

        fun error(failure: WebServiceFailure) {
            publicationBarBinding.itemInteractivityIdeaHeaderBtSend.resetAnimation()
        }

        // Posts the current field text under this module's id; the third and fourth arguments are
        // fixed at 0L and null.
        SynchronizationWebServices.sendInteractivityIdeaAnimationProposition(
            context,
            moduleContent.id.toLong(),
            0L,
            null,
            publicationBarBinding.itemInteractivityIdeaHeaderEtComment.text.toString(),
            createCallback(::success, ::error)
        )
    }

    /* -- Methods OnPropositionSendListener -- */

    override fun onPropositionSent() {
        // Reloads content after a proposition is reported sent, the same way a successful send
        // from the bar does.
        refresh()
    }

    /* -- Methods ModuleContentFragmentInterface -- */

    override fun scrollIsOnTop(): Boolean = recyclerView.isScrollOnTop()

    override fun scrollToTop() = recyclerView.scrollToTop()
}
