/*
 * Shows one module content page: a MotionLayout header with title, image, back, menu and favorite
 * buttons above a container holding a child fragment chosen from the content's type. The content
 * either arrives as a JSON string in the arguments or is fetched through
 * SynchronizationWebServices. onSuccess then draws the header and takes one of three paths: it
 * pushes an authentication screen, passes the new content to the child already attached, or
 * creates and attaches a child. Two pairs of fields track the header: state follows the scene the
 * MotionLayout last reached, and uiState records which header views are visible, so minimize() and
 * restoreScreenSize() can hide them and bring them back. Across recreation, onSaveInstanceState
 * writes the loaded content to the database, and onCreate reads it back and then deletes it.
 */
package imagina.imaginaconnect.ui.module.module_content

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionScene
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.database.AppDatabase
import imagina.imaginaconnect.controllers.fragment.ErrorFragment
import imagina.imaginaconnect.controllers.fragment.OverlayFragment
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment
import imagina.imaginaconnect.controllers.fragment.module.module_content.FavoriteCategoryFragment
import imagina.imaginaconnect.databinding.FragmentModuleContentBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.favorite.ERROR
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollCallback
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import imagina.imaginaconnect.ressources.utils.refresh.AutomaticPageRefreshKeeper
import imagina.imaginaconnect.services.MessageReceiver
import imagina.imaginaconnect.ui.common.customize
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.view_extension.setConstraintVisibility
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.common.webservice.WebServiceFailure
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.badge_reader.BadgeReaderContactFragment
import imagina.imaginaconnect.ui.module.game.GameStepInformationFragment
import imagina.imaginaconnect.ui.module.game.GameStepQuestionFragment
import imagina.imaginaconnect.ui.module.game.GameStepQuizQuestionFragment
import imagina.imaginaconnect.ui.module.interactivity.idea.InteractivityAnimationIdeaFragment
import imagina.imaginaconnect.ui.module.interactivity.idea.InteractivityAnimationIdeaPropositionFragment
import imagina.imaginaconnect.ui.module.interactivity.question.InteractivityQuestionFragment
import imagina.imaginaconnect.ui.module.interactivity.vote.InteractivityVoteFragment
import imagina.imaginaconnect.ui.module.interactivity.word_cloud.InteractivityWordCloudFragment
import imagina.imaginaconnect.ui.module.networking.NetworkingAgendaFragment
import imagina.imaginaconnect.ui.module.networking.NetworkingInformationFragment
import imagina.imaginaconnect.ui.module.networking.NetworkingParticipantListFragment
import imagina.imaginaconnect.ui.module.networking.NetworkingProfileFragment
import imagina.imaginaconnect.ui.module.networking.NetworkingSignUpFragment
import imagina.imaginaconnect.ui.module.networking.TwilioFragment
import imagina.imaginaconnect.ui.module.networking.agenda_list.NetworkingAgendaListFragment
import imagina.imaginaconnect.ui.module.program.EventFragment
import imagina.imaginaconnect.ui.module.registration.RegistrationEditTicketFragment
import imagina.imaginaconnect.ui.module.registration.RegistrationStepAccountFragment
import imagina.imaginaconnect.ui.module.registration.RegistrationStepCategoryFragment
import imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment
import imagina.imaginaconnect.ui.module.registration.RegistrationStepPaymentFragment
import imagina.imaginaconnect.ui.module.registration.RegistrationStepSummaryFragment
import imagina.imaginaconnect.ui.module.registration.RegistrationTicketFragment
import imagina.imaginaconnect.ui.module.timeline.CommentFragmentV2
import org.json.JSONException
import org.json.JSONObject

/**
 * Single listener for the back and menu buttons, pull-to-refresh, page refresh messages, the
 * activity's scroll, toolbar and design calls, and infinite-scroll page requests. Most of these
 * are forwarded to childModuleContentFragment when one is attached.
 */
class ModuleContentFragment : OverlayFragment(), SwipeRefreshLayout.OnRefreshListener,
    MainActivity.FragmentScrollListener, MainActivity.CustomToolbarListener,
    MainActivity.PersonalizeDesignListener, View.OnClickListener, MessageReceiver.OnPageRefreshListener,
    InfiniteScrollManagerV2.OnLoadMoreContentListener {

    /**
     * Each state carries the MotionLayout scene id it stands for; changeState() passes that id to
     * transitionToState() and to manageConstraintVisibility().
     */
    private enum class State(@param:IdRes val sceneId: Int) {
        EXPANDED(R.id.scene_module_content_start),
        COLLAPSED(R.id.scene_module_content_end),
        OVERLAYING(R.id.scene_module_content_minimize)
    }

    companion object {
        /**
         * Argument keys read back in onCreate. The JSON object key is filled only by the private
         * create(ModuleContent). The save-and-restore key is used on the saved-state bundle, not
         * on the arguments.
         */
        private const val MODULE_CONTENT_ID_ARG = "module_content_id"
        private const val TITLE_ARG = "title"
        private const val IMAGE_ARG = "image"
        private const val CUSTOMIZATION_ARG = "customization"
        private const val LOCATION_ID_ARG = "location_id"
        private const val MODULE_CONTENT_JSON_OBJECT_ARG = "module_content_json_object"
        private const val SECONDARY_ITEM_ID_ARG = "secondary_item_id"
        private const val ITEM_TYPE_ARG = "item_type"
        private const val DATA_ARG = "data"
        private const val CHILD_ARGUMENTS_ARG = "child_arguments"
        private const val MODULE_CONTENT_SAVE_AND_RESTORE_KEY = "module_content_save_and_restore"

        /**
         * Also matched as content types in loadChildFragment(), where they select
         * CommentFragmentV2 and RegistrationEditTicketFragment.
         */
        const val COMMENT_ITEM_TYPE = "timeline_activity_comment"
        const val EDIT_REGISTRATION_ORDER_TICKET_ITEM_TYPE = "registration_order_ticket_edit"

        /**
         * Sentinel for setMenuIcon(): a child returning null menu options is mapped to it, and
         * options equal to it keep the parameter button hidden.
         */
        val EMPTY_MENU_OPTIONS = ModuleContentMenuOptions(-1)

        /**
         * Builds the fragment for a fetch by id. Only moduleContentId is required. The defaults
         * (empty strings, 0 ids, null customization and child arguments) are what onCreate reads
         * back, so a call with just an id shows a blank header until the response is drawn.
         */
        fun create(
            moduleContentId: Long,
            title: String = "",
            image: String = "",
            customization: Customization? = null,
            locationId: Long = 0,
            secondaryItemId: Long = 0,
            itemType: String = "",
            data: String = "",
            childArguments: Bundle? = null
        ): ModuleContentFragment {
            return ModuleContentFragment().apply {
                arguments = bundleOf(
                    MODULE_CONTENT_ID_ARG to moduleContentId,
                    TITLE_ARG to title,
                    IMAGE_ARG to image,
                    CUSTOMIZATION_ARG to customization,
                    LOCATION_ID_ARG to locationId,
                    SECONDARY_ITEM_ID_ARG to secondaryItemId,
                    ITEM_TYPE_ARG to itemType,
                    DATA_ARG to data,
                    CHILD_ARGUMENTS_ARG to childArguments
                )
            }
        }

        /**
         * Builds a fragment from content already loaded and stores its JSON under the JSON object
         * key, so the new instance draws it in onViewCreated without a request. onSuccess() uses
         * this for the overlay hand-off. Because the new instance has a JSON object, it attaches
         * its child instead of handing off again.
         */
        private fun create(moduleContent: ModuleContent): ModuleContentFragment {
            return ModuleContentFragment().apply {
                arguments = bundleOf(
                    MODULE_CONTENT_ID_ARG to moduleContent.id.toLong(),
                    TITLE_ARG to moduleContent.title,
                    IMAGE_ARG to moduleContent.image,
                    CUSTOMIZATION_ARG to moduleContent.customization,
                    LOCATION_ID_ARG to moduleContent.locationId.toLong(),
                    MODULE_CONTENT_JSON_OBJECT_ARG to moduleContent.`object`.toString()
                )
            }
        }
    }

    /**
     * Copied from the arguments in onCreate and sent with every getModuleContent() request;
     * secondaryItemId is narrowed to Int when sent.
     */
    private var moduleContentId = 0L
    private var title: String = ""
    private var image: String = ""
    private var customization: Customization? = null
    private var locationId = 0L
    private var secondaryItemId = 0L
    private var itemType: String = ""
    /**
     * Nullable because it is read with getString() without a default.
     */
    private var data: String? = null
    private var childArguments: Bundle? = null
    /**
     * Parsed from the JSON object argument. It stays null when that argument is absent or is not
     * valid JSON, and onViewCreated then fetches the content instead.
     */
    private var moduleContentJSONObject: JSONObject? = null

    /**
     * Set once a child supplies a non-empty result request key, so at most one fragment result
     * listener is registered per instance.
     */
    private var isFragmentResultListenerSet = false
    /**
     * Last content drawn by this fragment. The favorite listener reads it at click time, and
     * onSaveInstanceState persists it. A further page handed to the child does not replace it.
     */
    private var moduleContent: ModuleContent? = null
    /**
     * Set by loadChildFragment() for the "networking_appointment_video_call" type. onSuccess()
     * then moves the content into an overlay instead of attaching the child here.
     */
    var isOverlay: Boolean = false
        private set

    /**
     * Set only when the attached child implements ChildModuleContentFragment. Any other child
     * leaves it null, and the next successful load then creates and attaches a new child rather
     * than refreshing the old one.
     */
    private var childModuleContentFragment: ChildModuleContentFragment? = null

    /**
     * Which header views are visible. The defaults describe the page before any content arrives:
     * title, image, back button and loader shown; menu and favorite hidden. The values reach the
     * scenes only through manageConstraintVisibility(), which only changeState() calls.
     */
    private data class UiState(
        val isTitleVisible: Boolean = true,
        val isImageVisible: Boolean = true,
        val isBackButtonVisible: Boolean = true,
        val isParameterButtonVisible: Boolean = false,
        val isFavoriteButtonVisible: Boolean = false,
        val isLoaderVisible: Boolean = true
    )

    private lateinit var binding: FragmentModuleContentBinding

    /* => Save Instance State */
    private var isRestoringState = false

    /**
     * Created on first use in onAttach; attached to the context there and detached in onDetach.
     */
    private val automaticPageRefreshKeeper by lazy { AutomaticPageRefreshKeeper.create() }

    /* => Detect collapsing state if changed */
    private var transition: MotionScene.Transition? = null
    /**
     * Every change of value copies the old value into previousState; a repeated completion
     * callback for the same scene keeps it. restoreScreenSize() returns to that value.
     */
    private var state: State = State.EXPANDED
        set(value) {
            if (value != field) previousState = field
            field = value
        }
    /**
     * Starts equal to state, so restoreScreenSize() called before any scene change targets
     * EXPANDED, and changeState() returns at once.
     */
    private var previousState: State = state

    /* => Set main button by default */
    private var uiState = UiState()
        set(value) {
            // Unlike state, every assignment shifts the old value into previousUiState, even an
            // identical copy. changeState() depends on the value saved just before the header
            // enters OVERLAYING.
            previousUiState = field
            field = value
        }
    private var previousUiState = uiState

    /*
    *--------------------------------
    * Override: Fragment -> Override
    * --------------------------------
    */

    override fun getPageId() = moduleContentId.toInt()

    /**
     * -1 until content has loaded.
     */
    override val minimumTimeReactualize: Int
        get() = moduleContent?.minimumTimeReactualize ?: -1

    /**
     * Reached through the listener registered with MainActivity in onAttach; reloads the first
     * page with the refresh flag set.
     */
    override fun onPageRefresh() {
        refresh()
    }

    /**
     * Registers only when the host is a MainActivity; onDetach undoes both steps.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? MainActivity)?.registerOnPageRefreshListener(this)
        automaticPageRefreshKeeper.attach(context)
    }

    override fun onDetach() {
        super.onDetach()
        (activity as? MainActivity)?.unregisterOnPageRefreshListener(this)
        automaticPageRefreshKeeper.detach()
    }

    /**
     * The loaded content goes to the database with its JSON copied into data, while the bundle
     * receives only the id. onCreate uses that id to read the row back. With no context or no
     * content yet, only the id is saved, and the restore in onCreate then falls back to a fresh
     * load.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val context = context
        if (context != null) {
            val moduleContent = moduleContent
            if (moduleContent != null) {
                moduleContent.data = moduleContent.`object`.toString()
                AppDatabase.getInstance(context).moduleContentDao()
                    .insertOrUpdate(moduleContent)
            }
        }
        outState.putLong(MODULE_CONTENT_SAVE_AND_RESTORE_KEY, moduleContentId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore path: the row saved earlier is read by id, rebuilt from its data JSON and handed
        // to the ChildModuleContentFragment that the fragment manager has already recreated.
        // getLong falls back to -1, the !! throws when no row exists, and firstNotNullOf throws
        // when no such child was restored; each of these ends in the catch below.
        if (savedInstanceState != null) {
            try {
                isRestoringState = true
                val savedModuleContentId = savedInstanceState.getLong(
                    MODULE_CONTENT_SAVE_AND_RESTORE_KEY,
                    -1
                )
                val moduleContent = AppDatabase.getInstance(requireContext()).moduleContentDao()
                    .getModuleContentById(savedModuleContentId.toInt())!!
                val restoredModuleContent = ModuleContent(JSONObject(moduleContent.data))
                val childFragments = childFragmentManager.fragments
                val moduleContentFragment =
                    childFragments.firstNotNullOf { it as? ChildModuleContentFragment }
                // getSetModuleContent() returns a function that takes the child and the content;
                // onSuccess() calls it the same way.
                moduleContentFragment.getSetModuleContent()(
                    moduleContentFragment,
                    restoredModuleContent
                )
                this.moduleContent = restoredModuleContent
                childModuleContentFragment = moduleContentFragment
                // A recreated instance starts with isFragmentResultListenerSet false, so the
                // restored child's listener is registered again here.
                initializeFragmentResultListener(moduleContentFragment)
                // The row is deleted only after every step above has succeeded; after an exception
                // it stays in the database.
                AppDatabase.getInstance(requireContext()).moduleContentDao()
                    .delete(moduleContent)
            } catch (e: Exception) {
                // Failure clears the restore state and removes every restored
                // ChildModuleContentFragment, so onViewCreated fetches the page again into an
                // empty container.
                isRestoringState = false
                childModuleContentFragment = null
                moduleContent = null

                val fragmentManager = childFragmentManager
                val transaction = fragmentManager.beginTransaction()

                fragmentManager.fragments.mapNotNull { it as? ChildModuleContentFragment }
                    .forEach { transaction.remove(it) }

                transaction.commitAllowingStateLoss()
            }

        }

        // Arguments are read on every creation, restores included, so the fetch parameters always
        // come from the arguments, while the header may come from the restored content.
        arguments?.apply {
            moduleContentId = getLong(MODULE_CONTENT_ID_ARG)
            title = getString(TITLE_ARG, "")
            image = getString(IMAGE_ARG, "")
            customization = getParcelable(CUSTOMIZATION_ARG)
            locationId = getLong(LOCATION_ID_ARG)
            secondaryItemId = getLong(SECONDARY_ITEM_ID_ARG)
            itemType = getString(ITEM_TYPE_ARG, "")
            data = getString(DATA_ARG)
            childArguments = getBundle(CHILD_ARGUMENTS_ARG)
            // A JSON parse failure is swallowed and treated as having no preloaded content.
            try {
                moduleContentJSONObject =
                    getString(MODULE_CONTENT_JSON_OBJECT_ARG)?.let { JSONObject(it) }
            } catch (e: JSONException) {
                moduleContentJSONObject = null
            }
        }
        Log.w(
            "ModuleContentDEbug",
            "onCreate -> saved?" + (savedInstanceState != null) + ", title=" + title + ", image=" + image
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentModuleContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wires the header buttons and the transition listener, then picks the content source.
     * Preloaded JSON is drawn directly. A successful restore only refreshes the menu icon from the
     * restored child. Otherwise the content is fetched. Example: after recreation with the row
     * found, isRestoringState is true and childModuleContentFragment is set, so no request is
     * made.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentModuleContentBack = binding.fragmentModuleContentBack
        fragmentModuleContentBack.applyRoundBackground(
            fragmentModuleContentBack.getDimension(
                R.dimen.toolbar_icon_size
            )
        )

        fragmentModuleContentBack.setOnClickListener(this)

        val fragmentModuleContentParameter = binding.fragmentModuleContentParameter
        fragmentModuleContentParameter.applyRoundBackground(
            fragmentModuleContentParameter.getDimension(
                R.dimen.toolbar_icon_size
            )
        )

        fragmentModuleContentParameter.setOnClickListener(this)

        // The lambda reads context and moduleContent at click time, so it acts on whatever content
        // is current then; before any load, onFavoriteClick does nothing.
        binding.fragmentModuleContentFavorite.setOnClickListener { onFavoriteClick(context, moduleContent) }

        binding.fragmentModuleContentMotion.addTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {

            }

            override fun onTransitionChange(
                motionLayout: MotionLayout,
                startId: Int,
                endId: Int,
                progress: Float
            ) {

            }

            // Swipe-to-refresh works only in the expanded start scene and is disabled in the
            // collapsed and minimize scenes. state is assigned here, once a scene is reached,
            // rather than in changeState(), so it reflects completed transitions only; other scene
            // ids are ignored.
            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                binding.fragmentModuleContentSwipeRefresh.isEnabled =
                    currentId == R.id.scene_module_content_start

                val childModuleContentFragment = childModuleContentFragment

                when (currentId) {
                    R.id.scene_module_content_end -> {
                        childModuleContentFragment?.onHeaderCollapsed()
                        state = State.COLLAPSED
                    }

                    R.id.scene_module_content_minimize -> {
                        state = State.OVERLAYING
                    }

                    R.id.scene_module_content_start -> {
                        childModuleContentFragment?.onHeaderExpanded()
                        state = State.EXPANDED
                    }

                    else -> {
                    }
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {

            }
        })

        // Rounded top corners for the content card. Entering the overlay makes the container
        // transparent, and changeState() reapplies this background when leaving it.
        binding.fragmentModuleContentContentContainer.applyCardBackground(
            cardColor = getCompatColor(
                R.color.light_color
            ),
            topStart = getDimension(R.dimen.card_corner_radius),
            topEnd = getDimension(R.dimen.card_corner_radius)
        )

        // A restored instance takes its header from the restored content, because the arguments
        // may hold only the id.
        if (!isRestoringState) {
            setupHeader(title, image, customization)
        } else {
            setupHeader(moduleContent?.title, moduleContent?.image, moduleContent?.customization)
        }

        binding.fragmentModuleContentSwipeRefresh.setOnRefreshListener(this)

        // Content passed as JSON is drawn without a request; moduleContent is assigned after
        // onSuccess returns.
        if (moduleContentJSONObject != null) {
            val content = ModuleContent(moduleContentJSONObject!!)
            onSuccess(content)
            moduleContent = content
        } else {
            if (isRestoringState) {
                val childFragment = childModuleContentFragment
                if (childFragment != null) {
                    setMenuIcon(childFragment.getMenuOptions() ?: EMPTY_MENU_OPTIONS)
                } else {
                    getModuleContent()
                }
            } else {
                getModuleContent()
            }
        }
        // Cleared here so that later loads are not treated as part of a restore.
        isRestoringState = false
    }

    /**
     * Shared by onViewCreated and onSuccess. It loads the image with a rounded background and sets
     * the title. It recolors the header from mainColor only when a customization is given, so a
     * null one leaves the previous color.
     */
    private fun setupHeader(title: String?, image: String?, customization: Customization?) {
        val fragmentModuleContentImage = binding.fragmentModuleContentImage
        fragmentModuleContentImage.loadImage(
            image,
            true,
            backgroundCornerRadius = fragmentModuleContentImage.getDimension(
                R.dimen.default_image_size
            )
        )
        binding.fragmentModuleContentTitle.text = title
        customization?.let {
            binding.fragmentModuleContentMotion.setBackgroundColor(Customization.parseColor(it.mainColor))
        }
    }

    /**
     * Hides the loader on the view and in the start and end scenes, because a visibility set only
     * on the view would be replaced when MotionLayout applies a scene. The minimize scene is not
     * changed.
     */
    fun dismissLoader() {
        binding.fragmentModuleContentLoader.setVisibility(false)
        binding.fragmentModuleContentMotion.setConstraintVisibility(
            R.id.scene_module_content_start,
            R.id.fragment_module_content_loader,
            false
        )
        binding.fragmentModuleContentMotion.setConstraintVisibility(
            R.id.scene_module_content_end,
            R.id.fragment_module_content_loader,
            false
        )
    }

    /**
     * Reverse of dismissLoader(): shows the loader on the view and in both the start and end
     * scenes.
     */
    fun callLoader() {
        binding.fragmentModuleContentLoader.setVisibility(true)
        binding.fragmentModuleContentMotion.setConstraintVisibility(
            R.id.scene_module_content_start,
            R.id.fragment_module_content_loader,
            true
        )
        binding.fragmentModuleContentMotion.setConstraintVisibility(
            R.id.scene_module_content_end,
            R.id.fragment_module_content_loader,
            true
        )
    }

    /**
     * Shows the menu button with the child's icon and tint, or hides it when the options equal
     * EMPTY_MENU_OPTIONS. The choice is written into the start and end scenes and kept in uiState,
     * so leaving the overlay restores it. With empty options the previous icon stays set but is
     * not shown.
     */
    private fun setMenuIcon(options: ModuleContentMenuOptions) {
        val shouldDisplayMenuButton = options != EMPTY_MENU_OPTIONS

        if (shouldDisplayMenuButton) {
            binding.fragmentModuleContentParameter.apply {
                setImageResource(options.resId)
                imageTintList = ColorStateList.valueOf(options.tint)
            }
        }

        uiState = uiState.copy(isParameterButtonVisible = shouldDisplayMenuButton)
        binding.fragmentModuleContentMotion.setConstraintVisibility(
            R.id.scene_module_content_start,
            R.id.fragment_module_content_parameter,
            shouldDisplayMenuButton
        )
        binding.fragmentModuleContentMotion.setConstraintVisibility(
            R.id.scene_module_content_end,
            R.id.fragment_module_content_parameter,
            shouldDisplayMenuButton
        )
    }

    /**
     * Hides the activity's action bar while this fragment draws its own header.
     */
    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.hide()
    }

    /**
     * Uses the customization from the arguments, not the one from loaded content; without one
     * nothing changes. changeState() calls this to bring the header color back after the overlay
     * made it transparent.
     */
    override fun personalizeDesign() {
        customization?.let {
            binding.fragmentModuleContentMotion.setBackgroundColor(Customization.parseColor(it.mainColor))
            customize(it, Color.TRANSPARENT)
        }
    }

    /**
     * Handles only back and menu; the favorite button has its own listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_module_content_back -> removeFragment()
            R.id.fragment_module_content_parameter -> onMenuClick()
        }
    }

    /**
     * Pull-to-refresh; onSuccess or onFailure stops the indicator.
     */
    override fun onRefresh() {
        refresh()
    }

    /**
     * Registers the child's listener for its request key at most once. A null or empty key leaves
     * the flag unset, so a later child can still register.
     */
    private fun initializeFragmentResultListener(childFragment: ChildModuleContentFragment) {
        if (!isFragmentResultListenerSet) {
            val fragmentResultRequestKey = childFragment.getFragmentResultRequestKey()
            if (!fragmentResultRequestKey.isNullOrEmpty()) {
                setFragmentResultListener(
                    fragmentResultRequestKey,
                    childFragment.getFragmentResultListener()
                )
                isFragmentResultListenerSet = true
            }
        }
    }

    /**
     * Public reload of the first page with the refresh flag set; used by pull-to-refresh and page
     * refresh messages.
     */
    fun refresh() {
        getModuleContent(fromRefresh = true)
    }

    /**
     * Requests the content with the stored ids, item type and data, plus the paging, filter and
     * search values; the refresh flag is sent as "1" or "0". The defaults describe a first-page
     * load with no filter. Success goes to onSuccess unless moreContent is set and the child
     * handles infinite scroll; failure goes to onFailure.
     */
    private fun getModuleContent(
        pagination: Int = 1,
        filterId: String? = null,
        advancedSearchIds: String? = null,
        search: String? = null,
        fromRefresh: Boolean = false,
        moreContent: Boolean = false
    ) {
        SynchronizationWebServices.getModuleContent(
            context,
            moduleContentId.toString(),
            locationId.toString(),
            itemType,
            secondaryItemId.toInt(),
            data,
            pagination,
            filterId,
            advancedSearchIds,
            search,
            if (fromRefresh) "1" else "0",
            createCallback({
                val content = ModuleContent(it)
                // A further page, filter or search goes to the child that asked for it.
                val child = childModuleContentFragment
                // Example: onLoadMoreContent(3, ...) requests pagination 3 with moreContent true,
                // and the result reaches the child's onMoreContentLoaded with 3. A child not
                // implementing InfiniteScrollCallback gets no such call; the page falls through
                // and replaces the whole content via onSuccess.
                if (moreContent && child is InfiniteScrollCallback<*>) {
                    @Suppress("UNCHECKED_CAST")
                    (child as InfiniteScrollCallback<ModuleContent>).onMoreContentLoaded(content, pagination)
                    return@createCallback
                }
                onSuccess(content)
                moduleContent = content
            }, { onFailure(it) })
        )
    }

    /**
     * The listener gives search before advancedSearchIds; they are passed in getModuleContent's
     * positional order, which has advancedSearchIds first.
     */
    override fun onLoadMoreContent(page: Int, filterId: String?, search: String?, advancedSearchIds: String?) {
        getModuleContent(page, filterId, advancedSearchIds, search, moreContent = true)
    }

    /**
     * Draws the header and records visibility in uiState, then takes one of three paths: push an
     * authentication screen when required, pass the content to an attached
     * ChildModuleContentFragment, or set up the favorite button and a new child. The swipe
     * indicator is stopped after any of these.
     */
    private fun onSuccess(moduleContent: ModuleContent) {
        setupHeader(
            moduleContent.title,
            moduleContent.image,
            moduleContent.customization
        )

        // isParameterButtonVisible is reset to false here; setMenuIcon() sets it again when a new
        // ChildModuleContentFragment is attached.
        uiState = uiState.copy(
            isTitleVisible = !moduleContent.title.isNullOrEmpty(),
            isImageVisible = !moduleContent.image.isNullOrEmpty(),
            isBackButtonVisible = true,
            isParameterButtonVisible = false,
            isFavoriteButtonVisible = moduleContent.getFavorite().displayFavorite,
            isLoaderVisible = false
        )

        // The authentication fragment is pushed on MainActivity, and no child is attached here.
        if (moduleContent.isAuthenticationRequired) {
            val authenticationProcessFragment = AuthenticationProcessFragment.create(
                moduleContent.authenticationProcess,
                locationId.toInt()
            )
            (activity as? MainActivity)?.pushFragment(authenticationProcessFragment)
        } else {
            val childFragment = childModuleContentFragment
            if (childFragment != null) {
                // Refresh of a page whose child is already attached; the favorite button and menu
                // icon are left as they were.
                childFragment.onModuleContentRefresh(moduleContent)
            } else {
                // Favorite visibility is written into both the start and end scenes, matching
                // uiState.isFavoriteButtonVisible above.
                if (moduleContent.getFavorite().displayFavorite) {
                    binding.fragmentModuleContentFavorite.applyRoundBackground(
                        binding.fragmentModuleContentFavorite.getDimension(
                            R.dimen.toolbar_icon_size
                        )
                    )

                    binding.fragmentModuleContentMotion.setConstraintVisibility(
                        R.id.scene_module_content_start,
                        R.id.fragment_module_content_favorite,
                        true
                    )
                    binding.fragmentModuleContentMotion.setConstraintVisibility(
                        R.id.scene_module_content_end,
                        R.id.fragment_module_content_favorite,
                        true
                    )
                } else {
                    binding.fragmentModuleContentMotion.setConstraintVisibility(
                        R.id.scene_module_content_start,
                        R.id.fragment_module_content_favorite,
                        false
                    )
                    binding.fragmentModuleContentMotion.setConstraintVisibility(
                        R.id.scene_module_content_end,
                        R.id.fragment_module_content_favorite,
                        false
                    )
                }
                binding.fragmentModuleContentFavorite.setImageResource(getFavoriteDrawableFromState(moduleContent.getFavorite().isFavorite))
                // The type picks the child, and this call may set isOverlay, which the check below
                // reads. childArguments, when present, replace the new child's arguments.
                val newChildFragment = loadChildFragment(moduleContent)
                val arguments = childArguments
                if (arguments != null) {
                    newChildFragment.arguments = arguments
                }
                // Overlay hand-off: the top entry of the selected tab's navigation stack is
                // removed, the content is relaunched as an overlay built by create(moduleContent),
                // and this fragment is removed. The relaunched instance has
                // moduleContentJSONObject set, so when it reaches this point it attaches its child
                // instead.
                if (isOverlay && moduleContentJSONObject == null) {
                    val mainActivity = activity as? MainActivity
                    if (mainActivity != null) {
                        val navigationStack = mainActivity.getNavigationStack(
                            mainActivity.selectedNavigationTab
                        )
                        navigationStack.removeAt(navigationStack.size - 1)
                        mainActivity.launchOverlayFragment(create(moduleContent))
                        mainActivity.chooseActionBar()

                        mainActivity.supportFragmentManager.beginTransaction().remove(this)
                            .commit()
                    }
                } else {
                    // The content setter, menu icon and result listener apply only to children
                    // that implement ChildModuleContentFragment.
                    launchChildFragment(newChildFragment)
                    if (newChildFragment is ChildModuleContentFragment) {
                        newChildFragment.getSetModuleContent()(newChildFragment, moduleContent)
                        this.childModuleContentFragment = newChildFragment
                        setMenuIcon(newChildFragment.getMenuOptions() ?: EMPTY_MENU_OPTIONS)
                        initializeFragmentResultListener(newChildFragment)
                    }
                }
            }
        }
        binding.fragmentModuleContentSwipeRefresh.isRefreshing = false
    }

    /**
     * Maps the content type to a new child; a null or unrecognized type gives ErrorFragment, and
     * both "event" and "program_event" give EventFragment. Only the video-call type has a side
     * effect: it sets isOverlay.
     */
    private fun loadChildFragment(moduleContent: ModuleContent): Fragment {
        return when (moduleContent.type) {
            null -> {
                ErrorFragment()
            }

            "networking_appointment_video_call" -> {
                isOverlay = true
                TwilioFragment()
            }

            "networking_appointment" -> {
                NetworkingAgendaFragment()
            }

            "badge_reader_contact" -> {
                BadgeReaderContactFragment()
            }

            COMMENT_ITEM_TYPE -> {
                CommentFragmentV2()
            }

            "favorite_category" -> {
                FavoriteCategoryFragment()
            }

            "event", "program_event" -> {
                EventFragment()
            }

            "game_step_information" -> {
                GameStepInformationFragment()
            }

            "game_step_question" -> {
                GameStepQuestionFragment()
            }

            "game_step_quiz_question" -> {
                GameStepQuizQuestionFragment()
            }

            "interactivity_idea_animation" -> {
                InteractivityAnimationIdeaFragment()
            }

            "interactivity_idea_animation_proposition" -> {
                InteractivityAnimationIdeaPropositionFragment()
            }

            "interactivity_question_animation" -> {
                InteractivityQuestionFragment()
            }

            "interactivity_vote_animation" -> {
                InteractivityVoteFragment()
            }

            "interactivity_word_cloud_animation" -> {
                InteractivityWordCloudFragment()
            }

            "networking_information" -> {
                NetworkingInformationFragment()
            }

            "networking_participants" -> {
                NetworkingParticipantListFragment()
            }

            "networking_participant_agenda" -> {
                NetworkingAgendaListFragment()
            }

            "networking_participant_profile" -> {
                NetworkingProfileFragment()
            }

            "networking_registration_form" -> {
                NetworkingSignUpFragment()
            }

            "registration_step_category" -> {
                RegistrationStepCategoryFragment()
            }

            "registration_step_account" -> {
                RegistrationStepAccountFragment()
            }

            "registration_step_form" -> {
                RegistrationStepFormFragment()
            }

            "registration_step_payment" -> {
                RegistrationStepPaymentFragment()
            }

            "registration_step_summary" -> {
                RegistrationStepSummaryFragment()
            }

            "registration_order_ticket" -> {
                RegistrationTicketFragment()
            }

            EDIT_REGISTRATION_ORDER_TICKET_ITEM_TYPE -> {
                RegistrationEditTicketFragment()
            }

            else -> {
                ErrorFragment()
            }
        }
    }

    /**
     * With commit(), a transaction made after the state is saved throws, so the child is skipped
     * in that case; the container then keeps its previous child.
     */
    private fun launchChildFragment(fragment: Fragment) {
        if (isAdded && !isStateSaved) {
            performChildFragmentTransaction(fragment)
        }
    }

    /**
     * replace() drops whatever child the container held, including an earlier ErrorFragment.
     */
    private fun performChildFragmentTransaction(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_module_content_content_container, fragment)
            .commit()
    }

    private fun onFailure(failure: WebServiceFailure) {
        // A failed load stops the refresh indicator; displayed content is left as it is, and with
        // none yet the error screen replaces the loader.
        binding.fragmentModuleContentSwipeRefresh.isRefreshing = false
        // Both must be null: content already loaded, even with a child that is not a
        // ChildModuleContentFragment, keeps the error screen from replacing it.
        if (moduleContent == null && childModuleContentFragment == null) {
            dismissLoader()
            launchChildFragment(ErrorFragment())
        }
    }

    /**
     * Forwards to the child; without one, the click does nothing.
     */
    private fun onMenuClick() {
        childModuleContentFragment?.onMenuClick()
    }

    /**
     * Starts the move to the minimize scene; state becomes OVERLAYING only when
     * onTransitionCompleted reports that scene.
     */
    fun minimize() {
        changeState(State.OVERLAYING)
    }

    /**
     * Goes back to the scene held before the last change: EXPANDED after minimize() from an
     * expanded header, COLLAPSED after minimize() from a collapsed one.
     */
    fun restoreScreenSize() {
        changeState(previousState)
    }

    /**
     * Does nothing when already in the target state. Entering OVERLAYING clears all six visibility
     * flags in the minimize scene, makes the refresh layout non-interactive, removes the header
     * transition so it cannot be dragged, and clears the backgrounds. Any other target adds the
     * transition back and reapplies the colors and card background.
     */
    private fun changeState(newState: State) {
        if (newState == state) return

        // Example: the parameter button is visible before minimize(). Entering OVERLAYING saves
        // that uiState in previousUiState and sets every flag false. On restore, uiState =
        // previousUiState makes it true again before the target scene is updated.
        if (state == State.OVERLAYING) {
            uiState = previousUiState
            manageConstraintVisibility(newState.sceneId)
        }

        if (newState == State.OVERLAYING) {
            uiState = uiState.copy(
                isTitleVisible = false,
                isImageVisible = false,
                isBackButtonVisible = false,
                isParameterButtonVisible = false,
                isFavoriteButtonVisible = false,
                isLoaderVisible = false
            )

            manageConstraintVisibility(newState.sceneId)

            binding.fragmentModuleContentSwipeRefresh.apply {
                isFocusable = false
                isClickable = false
            }

            // The removed transition is kept in this field so a later change out of the overlay
            // can add the same object back.
            transition = binding.fragmentModuleContentMotion.scene.getTransitionById(R.id.scene_module_content_transition)
            binding.fragmentModuleContentMotion.scene.removeTransition(transition)

            binding.fragmentModuleContentSwipeRefresh.setBackgroundColor(Color.TRANSPARENT)
            binding.fragmentModuleContentMotion.setBackgroundColor(Color.TRANSPARENT)
            binding.fragmentModuleContentContentContainer.setBackgroundColor(Color.TRANSPARENT)
        }
        else {
            transition?.let {
                binding.fragmentModuleContentMotion.scene.addTransition(it)
            }
            personalizeDesign()
            binding.fragmentModuleContentContentContainer.applyCardBackground(
                cardColor = getCompatColor(R.color.light_color),
                topStart = getDimension(R.dimen.card_corner_radius),
                topEnd = getDimension(R.dimen.card_corner_radius)
            )
        }

        // Set from the target state, false only for OVERLAYING, before the transition starts.
        isFullscreen = newState != State.OVERLAYING
        binding.fragmentModuleContentMotion.transitionToState(newState.sceneId)
    }

    /**
     * Writes all six uiState flags into the given scene's constraint set. Only changeState() calls
     * it, so outside overlay changes the scenes are updated by dismissLoader(), setMenuIcon() and
     * onSuccess() instead.
     */
    private fun manageConstraintVisibility(constraintSet: Int) {
        binding.fragmentModuleContentMotion.apply {
            setConstraintVisibility(
                constraintSet,
                R.id.fragment_module_content_back,
                uiState.isBackButtonVisible
            )
            setConstraintVisibility(
                constraintSet,
                R.id.fragment_module_content_parameter,
                uiState.isParameterButtonVisible
            )
            setConstraintVisibility(
                constraintSet,
                R.id.fragment_module_content_image,
                uiState.isImageVisible
            )
            setConstraintVisibility(
                constraintSet,
                R.id.fragment_module_content_title,
                uiState.isTitleVisible
            )
            setConstraintVisibility(
                constraintSet,
                R.id.fragment_module_content_favorite,
                uiState.isFavoriteButtonVisible
            )
            setConstraintVisibility(
                constraintSet,
                R.id.fragment_module_content_loader,
                uiState.isLoaderVisible
            )
        }
    }

    /**
     * Flips the favorite on the content's own favorite object, updates the icon and the child at
     * once, then sends the new value. Nothing happens without a context or loaded content.
     * Example: false becomes true on screen and true is sent; an ERROR result puts both the icon
     * and the child back to false.
     */
    private fun onFavoriteClick(
            context: Context?,
            moduleContent: ModuleContent?
    ) {
        if (context != null) {
            if (moduleContent != null) {
                val favorite = moduleContent.getFavorite()
                favorite.isFavorite = !favorite.isFavorite
                binding.fragmentModuleContentFavorite.setImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
                childModuleContentFragment?.onFavoriteStateChanged(favorite.isFavorite)
                sendFavorite(context, FavoriteType.MODULE_CONTENT, moduleContent, favorite.isFavorite) { result ->
                    // Result code ERROR undoes the optimistic toggle
                    if (result == ERROR) {
                        favorite.isFavorite = !favorite.isFavorite
                        binding.fragmentModuleContentFavorite.setImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
                        childModuleContentFragment?.onFavoriteStateChanged(favorite.isFavorite)
                    }
                }
            }
        }
    }

    /*
    *-------------------------
    * Override: MainActivity listeners
    * -------------------------
    */

    override fun scrollToTop() {
        // Forwarded to the child; nothing happens without one.
        childModuleContentFragment?.scrollToTop()
    }

    /**
     * With no child, the page counts as scrolled to the top.
     */
    override fun scrollIsOnTop(): Boolean {
        return childModuleContentFragment?.scrollIsOnTop() ?: true
    }
}
