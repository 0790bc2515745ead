/*
 * Displays an interactivity idea module: a list of propositions under a floating publication bar
 * that opens the form for sending a new proposition. initializeViews must run before
 * initializeListeners and setupData, since both use the lateinit fields it sets. setupData parses
 * the module's content JSON, fills the bar and builds the adapter. User actions from the adapter
 * or the bar reach onUserAction and push a fragment onto MainActivity. A sent proposition triggers
 * refresh.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content

import android.text.InputType
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.adapter.content_type.module_content.InteractivityIdeaAdapter
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaPublicationBarBinding
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.ui.FloatingScrollListener
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle

class InteractivityAnimationIdeaFragment

    : AbsModuleContentFragment,
    InteractivityIdeaAdapter.OnUserActionListener,
    imagina.imaginaconnect.controllers.MainActivity.FragmentScrollListener,
    InteractivityAnimationIdeaSendPropositionFragment.OnPropositionSendListener {

    private lateinit var publicationBarBinding: ItemInteractivityIdeaPublicationBarBinding
    private lateinit var recyclerView: RecyclerView

    constructor() : super(R.layout.fragment_interactivity_animation_idea)
    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback)
            : super(R.layout.fragment_interactivity_animation_idea, moduleContent, callback)


    override fun initializeViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_interactivity_animation_idea_list)
        val fragmentInteractivityAnimationIdeaPublicationBar =
            view.findViewById<View>(R.id.fragment_interactivity_animation_idea_publication_bar)
        publicationBarBinding = DataBindingUtil.bind(fragmentInteractivityAnimationIdeaPublicationBar)!!
        // The field gets no focus and no keyboard (TYPE_NULL), so it works only as a tap target.
        // The setOnClickListener call later makes it clickable again.
        publicationBarBinding.itemInteractivityIdeaHeaderEtComment.apply {

            isFocusable = false
            isClickable = false
            inputType = InputType.TYPE_NULL
        }
        // The button stays non-clickable and has no listener of its own, so a tap on it is not
        // consumed and reaches the bar root's listener.
        publicationBarBinding.itemInteractivityIdeaHeaderBtSend.apply {

            isFocusable = false
            isClickable = false
        }
    }

    override fun initializeListeners() {
        recyclerView.addOnScrollListener(FloatingScrollListener(publicationBarBinding.root).apply {
            maxRange = resources.getDimension(R.dimen.default_margin).toInt()
        })
        // The field and the bar root both route to the Send action through onUserAction, the same
        // entry point the adapter uses.
        val onClickListener = View.OnClickListener {
            onUserAction(InteractivityIdeaAdapter.OnUserActionListener.Action.Send)
        }
        publicationBarBinding.itemInteractivityIdeaHeaderEtComment.setOnClickListener(onClickListener)
        publicationBarBinding.root.setOnClickListener(onClickListener)
    }

    override fun setupData() {
        val idea = InteractivityAnimationIdea.create(moduleContent.getContentJSONObject())
        publicationBarBinding.inputLabel = idea.configurations.inputLabel
        publicationBarBinding.itemInteractivityIdeaHeaderIvUser.loadImageAsCircle(idea.configurations.userPhoto)
        publicationBarBinding.root.setVisibility(idea.configurations.userCanPropose)
        val adapter = InteractivityIdeaAdapter(idea.configurations, this)
        // Measure the floating publication bar up front so the list can reserve room for it
        publicationBarBinding.root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        adapter.floatingViewHeight = publicationBarBinding.root.measuredHeight
        // A non-empty description adds one header row ahead of the propositions.
        if (idea.configurations.description.isNotEmpty()) {
            adapter.submitHeaders(1)
        }
        adapter.submitList(idea.propositions)
        // The measure above gives only a provisional height. When the laid-out height arrives, it
        // replaces the provisional one and position 0 is rebound so it can use the new value; the
        // rebind is skipped when the adapter has no items.
        publicationBarBinding.root.getHeightAsync { height ->
            adapter.apply {
                floatingViewHeight = height

                if (itemCount > 0) {
                    notifyItemChanged(0)
                }
            }
        }
        recyclerView.adapter = adapter
        dismissLoader()
    }

    // Only Participate and Send are handled; any other action has no effect.
    override fun onUserAction(action: InteractivityIdeaAdapter.OnUserActionListener.Action) {
        if (action is InteractivityIdeaAdapter.OnUserActionListener.Action.Participate) {
            participate(action.proposition)
        } else if (action is InteractivityIdeaAdapter.OnUserActionListener.Action.Send)
            send()
    }

    // Opens the proposition as its own module content, using its id converted to Int and this
    // content's location id. If the activity is not MainActivity, the safe cast yields null and
    // nothing is pushed.
    private fun participate(proposition: InteractivityAnimationIdea.Proposition) {
        (activity as? imagina.imaginaconnect.controllers.MainActivity)?.pushFragment(
            imagina.imaginaconnect.controllers.fragment.ModuleContentFragment(
                proposition.id.toInt(),
                moduleContent.locationId
            )
        )
    }

    // Passing this fragment as listener lets the sending fragment call onPropositionSent, which
    // reloads this content.
    private fun send() {
        (activity as? imagina.imaginaconnect.controllers.MainActivity)?.pushFragment(
            InteractivityAnimationIdeaSendPropositionFragment.create(moduleContent.id.toLong(), listener = this)
        )
    }

    override fun onPropositionSent() {
        refresh()
    }

    // Returns false before initializeViews has set recyclerView. Otherwise it returns true when
    // the list cannot scroll any further up.
    override fun scrollIsOnTop(): Boolean = ::recyclerView.isInitialized && !recyclerView.canScrollVertically(-1)

    override fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }
}
