/*
 * Shows a module's timeline: a publication bar for starting a post above a RecyclerView of
 * activities rendered by TimelineAdapter. When the module loads, onModuleLoaded parses the
 * Timeline from the module JSON, sets up paging, shapes the bar from the timeline configurations
 * and submits the activities. It requests a GCP API key first only when an entry is a YouTube
 * embed. Row actions go through TimelineItemActionHandler, whose results rebind or remove adapter
 * rows, and paging requests are forwarded to the parent fragment, which answers through
 * onMoreContentLoaded. The timeline field is set only in onModuleLoaded, so the publication
 * buttons rely on the module having loaded first.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.marginBottom
import androidx.core.view.marginTop
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.manager.preferences.PreferencesManagerHolder
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.timeline.Timeline
import imagina.imaginaconnect.ressources.GCPApiKeyProvider
import imagina.imaginaconnect.ressources.GCPApiKeyResult
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.module.ChildModuleFragment

/**
 * Child of a module screen that handles clicks on its own publication bar and receives load-more
 * requests from its InfiniteScrollManagerV2.
 */
class TimelineFragmentV2 : ChildModuleFragment(R.layout.fragment_timeline_v2),
    View.OnClickListener,
    InfiniteScrollManagerV2.OnLoadMoreContentListener {

    /**
     * Gets the fragment in onAttach and releases it in onDetach, and receives locationId and
     * customization each time a module loads.
     */
    private val actionHandler = TimelineItemActionHandler()

    // VIEW -------------------------------------------------------------------
    private lateinit var rvPublications: RecyclerView
    /**
     * Its elevation follows the header state, and its measured height plus vertical margins is
     * handed to the adapter.
     */
    private lateinit var clPublicationBarContainer: ConstraintLayout
    private lateinit var ivUserPhoto: ImageView
    private lateinit var tvPublishLabel: TextView
    private lateinit var ivPublishPicture: ImageView
    private lateinit var ivPublishVideo: ImageView
    private lateinit var ivPublishLocation: ImageView

    // MODEL ------------------------------------------------------------------
    private lateinit var timeline: Timeline

    // LISTENER ---------------------------------------------------------------
    private val infiniteScrollManager by lazy {
        // Created on first use in setupInfiniteScroll, and the same instance is shared with the
        // adapter.
        InfiniteScrollManagerV2()
    }

    // ADAPTER ----------------------------------------------------------------
    private val adapter by lazy {
        // Row actions raised by the adapter come back into onTimelineActionPerformed.
        TimelineAdapter(::onTimelineActionPerformed)
    }

    /**
     * Each value maps one-to-one to a TimelinePublicationFragment.PublicationType in
     * startPublicationActivity.
     */
    private enum class StartPublicationAction {
        ONLY_TEXT, PICTURE, VIDEO, POSITION
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionHandler.onAttach(this)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Registered against viewLifecycleOwner, so the listener is dropped with the view and
        // registered again when a new view restores its state. The result is sent by the
        // publication dialog shown on childFragmentManager.
        childFragmentManager.setFragmentResultListener("timeline_publication_success", viewLifecycleOwner) { key, _ ->
            when (key) {
                "timeline_publication_success" -> {
                    refresh()
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        actionHandler.onDetach()
    }

    // OVERRIDE ---------------------------------------------------------------
    override fun onHeaderCollapsed() {
        super.onHeaderCollapsed()
        // While the header is collapsed the bar gets a higher floating elevation so it stands
        // above the scrolling list.
        clPublicationBarContainer.elevation = getDimension(R.dimen.floating_view_elevation)
    }

    override fun onHeaderExpanded() {
        super.onHeaderExpanded()
        // Expanding the header puts the bar back to ordinary card elevation.
        clPublicationBarContainer.elevation = getDimension(R.dimen.card_elevation)
    }

    // FRAGMENT SETUP ---------------------------------------------------------

    override fun initializeChildView(view: View) {
        // All views must be bound here because onModuleLoaded and the header callbacks use them
        // without checks.
        rvPublications = view.findViewById(R.id.fragment_timeline_publication_list)
        clPublicationBarContainer = view.findViewById(R.id.fragment_timeline_publication_bar_container)
        ivUserPhoto = view.findViewById(R.id.fragment_timeline_user_photo)
        tvPublishLabel = view.findViewById(R.id.fragment_timeline_publish_label)
        ivPublishPicture = view.findViewById(R.id.fragment_timeline_publish_picture)
        ivPublishVideo = view.findViewById(R.id.fragment_timeline_publish_video)
        ivPublishLocation = view.findViewById(R.id.fragment_timeline_publish_location)

        // RV
        rvPublications.adapter = adapter
        rvPublications.disableAnimation()

        // VIEW
        clPublicationBarContainer.applyCardBackground(useRippleEffect = false)

        // All four controls share onClick, which dispatches on the view id.
        tvPublishLabel.setOnClickListener(this)
        ivPublishPicture.setOnClickListener(this)
        ivPublishVideo.setOnClickListener(this)
        ivPublishLocation.setOnClickListener(this)

        // Runs once the bar has been measured. For example, a height of 120 with top and bottom
        // margins of 8 gives 136. Row 0 is rebound so it picks up the new value, and nothing is
        // rebound while the list is empty.
        clPublicationBarContainer.getHeightAsync { height ->
            adapter.floatingViewHeight = height + clPublicationBarContainer.marginTop + clPublicationBarContainer.marginBottom
            if (adapter.itemCount > 0) {
                adapter.notifyItemChanged(0)
            }
        }
    }

    /**
     * Clicks from views with any other id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_timeline_publish_label -> {
                startPublicationActivity(StartPublicationAction.ONLY_TEXT)
            }
            R.id.fragment_timeline_publish_picture -> {
                startPublicationActivity(StartPublicationAction.PICTURE)
            }
            R.id.fragment_timeline_publish_video -> {
                startPublicationActivity(StartPublicationAction.VIDEO)
            }
            R.id.fragment_timeline_publish_location -> {
                startPublicationActivity(StartPublicationAction.POSITION)
            }
        }
    }

    /**
     * publicationType is the type the dialog opens with, while the enabled list comes only from
     * the configuration flags, so TEXT is never in that list. This reads timeline, which must
     * already be set by onModuleLoaded.
     */
    private fun startPublicationActivity(publicationAction: StartPublicationAction) {
        val publicationType = when (publicationAction) {
            StartPublicationAction.ONLY_TEXT -> TimelinePublicationFragment.PublicationType.TEXT
            StartPublicationAction.PICTURE -> TimelinePublicationFragment.PublicationType.PICTURE
            StartPublicationAction.VIDEO -> TimelinePublicationFragment.PublicationType.VIDEO
            StartPublicationAction.POSITION -> TimelinePublicationFragment.PublicationType.POSITION
        }

        // For example, photo and position enabled with video disabled gives [PICTURE, POSITION].
        val availableActions = ArrayList<TimelinePublicationFragment.PublicationType>()

        if (timeline.configurations.displayPhotoAction) availableActions.add(
            TimelinePublicationFragment.PublicationType.PICTURE
        )

        if (timeline.configurations.displayVideoAction) availableActions.add(
            TimelinePublicationFragment.PublicationType.VIDEO
        )

        if (timeline.configurations.displayPositionAction) availableActions.add(
            TimelinePublicationFragment.PublicationType.POSITION
        )

        // A null user title or photo is passed as an empty string. The dialog is shown untagged on
        // childFragmentManager, so its success result reaches the listener registered in
        // onViewStateRestored.
        TimelinePublicationFragment.create(
            module.id.toLong(),
            module.locationId.toLong(),
            module.customization,
            userTitle = timeline.configurations.userTitle ?: "",
            userImage = timeline.configurations.userPhoto ?: "",
            publicationType = publicationType,
            enabledPublicationTypeList = availableActions
        ).show(childFragmentManager, null)
    }

    /**
     * Runs for each module load and replaces the parsed timeline. The views must already be bound
     * by initializeChildView.
     */
    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        actionHandler.locationId = module.locationId
        actionHandler.customization = module.customization
        timeline = Timeline.createFromJson(module.getContentJSONObject())

        setupInfiniteScroll()

        ivUserPhoto.loadImageAsCircle(timeline.configurations.userPhoto)

        // Managing constraints
        manageConstraints(timeline.configurations)

        // SET USER ID TO ADAPTER
        val preferencesManager = PreferencesManagerHolder.getPreferencesManagerHolder(this)
        // Falls back to -1 when there is no preferences manager or no stored user id.
        adapter.currentUserId = preferencesManager?.getUserIdAsLong(-1L) ?: -1

        // YOUTUBE API KEY — only fetch when a timeline entry actually uses youtube embed
        val hasYoutubeEmbed = timeline.activities.any { it.mediaType == "add_youtube" }
        // The key is requested only while the adapter has none, so after one success later loads
        // skip the request. On failure the list is still submitted, just without a key. In both
        // cases submission waits for the callback.
        if (hasYoutubeEmbed && adapter.youtubeApiKey.isEmpty()) {
            GCPApiKeyProvider.getGCPApiKey { result ->
                if (result is GCPApiKeyResult.Success) {
                    adapter.youtubeApiKey = result.key
                }
                adapter.submitList(timeline.activities)
            }
        } else {
            adapter.submitList(timeline.activities)
        }

        // The loader is dismissed right away, even while the key request is still pending.
        dismissLoader()
    }

    // INIT VIEW --------------------------------------------------------------

    private fun setupInfiniteScroll() {
        // Infinite scroll
        infiniteScrollManager.onLoadMoreContentListener = this
        // The manager is configured from the module, held disabled, and enabled again only when
        // paging is on and not everything has been loaded yet.
        infiniteScrollManager.setup(module.infiniteScroll)
        infiniteScrollManager.disableInfiniteScroll()
        adapter.infiniteScrollManager = infiniteScrollManager

        if (module.infiniteScroll.enable && !module.infiniteScroll.allLoaded) infiniteScrollManager.enableInfiniteScroll()
    }


    /**
     * MANAGE CONSTRAINTS
     *
     * This method manages constraints based on the provided configurations.
     *
     * @param configurations The configurations object containing relevant settings.
     */
    private fun manageConstraints(configurations: Timeline.Configurations) {
        // Show/Hide publication bar
        clPublicationBarContainer.setVisibility(configurations.displayPublicationBar)

        // Managing action buttons
        if (configurations.displayPublicationBar) {
            // Each action icon follows its own flag, but only while the bar itself is visible.
            ivPublishPicture.setVisibility(configurations.displayPhotoAction)
            ivPublishVideo.setVisibility(configurations.displayVideoAction)
            ivPublishLocation.setVisibility(configurations.displayPositionAction)

            // If only picture is shown, drop its gone end margin
            if (configurations.displayPhotoAction && !configurations.displayVideoAction && !configurations.displayPositionAction) {
                // When the picture icon is the only action, its gone end margin is cleared.
                // Reassigning layoutParams makes the view apply the change.
                val layoutParams = ivPublishPicture.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.apply {
                    goneEndMargin = 0
                    ivPublishPicture.layoutParams = this
                }
            }
        }
    }

    // FRAGMENT ITEM ACTION ---------------------------------------------------

    internal fun onTimelineActionPerformed(timelineItemAction: TimelineItemAction) {
        // Both favorite success and favorite failure rebind the row at the reported position, and
        // a successful delete removes that row from the adapter.
        actionHandler.handleTimelineAction(timelineItemAction) { result ->
            when (result) {
                is TimelineItemActionHandler.TimelineItemActionResult.OnChangeFavoriteSuccess -> adapter.notifyItemChanged(result.position)
                is TimelineItemActionHandler.TimelineItemActionResult.OnChangeFavoriteFailure -> adapter.notifyItemChanged(result.position)
                is TimelineItemActionHandler.TimelineItemActionResult.OnDeleteSuccess -> adapter.removeItem(result.position)
            }
        }
    }

    // ITEM MORE CONTENT ------------------------------------------------------
    override fun onLoadMoreContent(
        nextToken: Int,
        filterId: String?,
        search: String?,
        advancedSearchIds: String?
    ) {
        // The request is forwarded only if the parent implements the listener. Otherwise it is
        // dropped and no skeleton rows appear.
        if (parentFragment is InfiniteScrollManagerV2.OnLoadMoreContentListener) {
            // Posting delays adding the three placeholder rows until the RecyclerView's current
            // pass has finished.
            rvPublications.post {
                adapter.submitSkeletonLoader(3)
            }

            (parentFragment as? InfiniteScrollManagerV2.OnLoadMoreContentListener)?.onLoadMoreContent(
                nextToken,
                filterId,
                search,
                advancedSearchIds
            )
        }
    }

    /**
     * Passing 0 removes the skeleton placeholders, and the allLoaded flag tells the manager
     * whether paging should continue. The local timeline hides the field, so the field keeps the
     * configuration from the first load. New activities are appended with the flag set to true.
     */
    override fun onMoreContentLoaded(content: Module, fromNextToken: Int) {
        super.onMoreContentLoaded(content, fromNextToken)

        // More content loaded, so the skeleton loader is no longer needed
        adapter.submitSkeletonLoader(0)

        // Tell the infinite scroll whether all the content has been loaded
        infiniteScrollManager.hasMoreContentToLoad(content.infiniteScroll.allLoaded)

        // JSON DATA
        val timeline = Timeline.createFromJson(content.getContentJSONObject())
        adapter.addItems(timeline.activities, true)
    }

    // SCROLL METHOD ----------------------------------------------------------

    override fun scrollToTop() {
        // Delegates to a RecyclerView extension.
        rvPublications.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        // The parent screen can ask whether the list is scrolled to the top through this
        // RecyclerView extension.
        return rvPublications.isScrollOnTop()
    }
}
