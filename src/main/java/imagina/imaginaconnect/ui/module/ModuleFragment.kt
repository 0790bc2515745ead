/*
 * Hosts one module screen: a MotionLayout header with title, image and action buttons above a
 * content area filled by a child fragment chosen from the module's type. Module data comes either
 * from a JSON object passed in the arguments or from SynchronizationWebServices.getModule;
 * onSuccess then updates the header, records widget visibility in uiState and either creates the
 * child or forwards the new data to the existing one, while onFailure falls back to the
 * OfflineManager copy or an ErrorFragment. Pull-to-refresh, page refresh events and
 * infinite-scroll requests all go through getModule, with pagination, filter and search kept in
 * fields between calls. Before the state is saved the module is written to AppDatabase under its
 * id, and onCreate reads it back, hands it to the recreated child and deletes the row. The header
 * moves among three scenes, expanded, collapsed and minimized, and minimize and restoreScreenSize
 * swap uiState with previousUiState to hide and bring back the header widgets.
 */
package imagina.imaginaconnect.ui.module

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionScene
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.database.AppDatabase
import imagina.imaginaconnect.controllers.fragment.ErrorFragment
import imagina.imaginaconnect.controllers.fragment.ModuleParametersFragment
import imagina.imaginaconnect.controllers.fragment.OverlayFragment
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment
import imagina.imaginaconnect.controllers.fragment.module.module_favorite.FavoritesFragment
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.MapFragmentV3
import imagina.imaginaconnect.controllers.offline.OfflineManager
import imagina.imaginaconnect.databinding.FragmentModuleBinding
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.favorite.ERROR
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.ui.setup
import imagina.imaginaconnect.ressources.utils.setLabel
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollCallback
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollHolder
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import imagina.imaginaconnect.ressources.utils.refresh.AutomaticPageRefreshKeeper
import imagina.imaginaconnect.services.MessageReceiver
import imagina.imaginaconnect.ui.common.customize
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.view_extension.setConstraintVisibility
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.badge_reader.BadgeReaderFragment
import imagina.imaginaconnect.ui.module.dynamic.DynamicFragment
import imagina.imaginaconnect.ui.module.folder.FolderFragment
import imagina.imaginaconnect.ui.module.form.FormFragment
import imagina.imaginaconnect.ui.module.gallery.GalleryFragment
import imagina.imaginaconnect.ui.module.game.GameFragment
import imagina.imaginaconnect.ui.module.interactivity.InteractivityFragment
import imagina.imaginaconnect.ui.module.networking.NetworkingFragment
import imagina.imaginaconnect.ui.module.notes.NotesFragment
import imagina.imaginaconnect.ui.module.program.ProgramFragmentV2
import imagina.imaginaconnect.ui.module.registration.RegistrationFragment
import imagina.imaginaconnect.ui.module.reporting.ReportingFragment
import imagina.imaginaconnect.ui.module.shortcut.ShortcutFragment
import imagina.imaginaconnect.ui.module.streaming.StreamingFragment
import imagina.imaginaconnect.ui.module.timeline.TimelineFragmentV2
import imagina.imaginaconnect.ui.module.web.WebFragmentV2
import imagina.imaginaconnect.ui.module.wiki.WikiFragmentV2
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

/**
 * Hosts the module's child fragment and receives the activity callbacks: toolbar hiding, design
 * personalization, header button clicks, pull-to-refresh, page refresh events, infinite-scroll
 * requests from the child, and scroll queries that it forwards to the child.
 */
class ModuleFragment : OverlayFragment(), MainActivity.CustomToolbarListener, MainActivity.PersonalizeDesignListener,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MessageReceiver.OnPageRefreshListener, InfiniteScrollHolder,
    InfiniteScrollManagerV2.OnLoadMoreContentListener, MainActivity.FragmentScrollListener {

    /**
     * Each value carries the MotionLayout constraint set it stands for. changeState animates to
     * sceneId, and onTransitionCompleted maps the reached scene id back to a value through
     * setState, so state follows the finished animation rather than the request.
     */
    private enum class State(val sceneId: Int) {
        // Header fully displayed.
        EXPANDED(R.id.scene_module_start),
        // Header collapsed.
        COLLAPSED(R.id.scene_module_end),
        // Module is not full screen, it's a overlay that we can put in background by minimizing it.
        OVERLAYING(R.id.scene_module_minimize)
    }

    /**
     * Visibility flags for the header widgets. manageConstraintVisibility writes them into one
     * constraint set, and the copy kept in previousUiState is what changeState restores when
     * leaving OVERLAYING. Defaults show the title, image, back button and loader, and hide the
     * parameter and favorite buttons and the message label.
     */
    private data class UiState(
        val isTitleVisible: Boolean = true,
        val isImageVisible: Boolean = true,
        val isBackButtonVisible: Boolean = true,
        val isParameterButtonVisible: Boolean = false,
        val isFavoriteButtonVisible: Boolean = false,
        val isLoaderVisible: Boolean = true,
        val isMessageLabelVisible: Boolean = false
    )

    // ---------------------------------------------------------------------------------------------

    companion object {

        /**
         * Bundle keys written by the newInstance overloads and read in onCreate. Only the Module
         * overload writes MODULE_JSON_OBJECT_ARG; when it is present, onViewCreated renders that
         * object directly instead of calling the web service.
         */
        private const val MODULE_ID_ARG = "module_id"
        private const val MODULE_TITLE_ARG = "module_title"
        private const val MODULE_IMAGE_ARG = "module_image"
        private const val LOCATION_ID_ARG = "module_location_id"
        private const val CUSTOMIZATION_ARG = "module_customization"
        private const val MODULE_JSON_OBJECT_ARG = "module_json_object"
        // Save module data in database to be able to retrieve it when the system restore the last
        // state of the app when it has been killed in background to recover a lot RAM.
        private const val MODULE_SAVE_AND_RESTORE_KEY = "module_save_and_restore"

        /**
         * Sentinel compared with != in setMenuIcon; a child whose getMenuOptions() equals it gets
         * no parameter button.
         */
        val EMPTY_MENU_OPTIONS = ModuleMenuOptions(-1)

        /**
         * Use this factory method to create a new instance of [ModuleFragment] with parameters.
         * @param moduleId id of the module to display.
         * @param title optional title of the module to set immediately before module is updated from the web service.
         * @param image optional image of the module to set immediately before module is updated from the web service.
         * @param locationId optional location of this module.
         * @param customization optional customization of this module.
         */
        fun newInstance(
            moduleId: Long,
            title: String = "",
            image: String = "",
            locationId: Long = 0,
            customization: Customization? = null
        ) = ModuleFragment().apply {
            // Ids are stored as Long to match getLong in onCreate, and customization, which may be
            // null, is read back with getParcelable. No JSON object is stored, so an instance
            // built here loads its module from the web service.
            arguments = bundleOf(
                MODULE_ID_ARG to moduleId,
                MODULE_TITLE_ARG to title,
                MODULE_IMAGE_ARG to image,
                LOCATION_ID_ARG to locationId,
                CUSTOMIZATION_ARG to customization
            )
        }

        /**
         * Use this factory method to create a new instance of [ModuleFragment] with parameters.
         *
         * @param module module to display
         * @return A new instance of fragment [ModuleFragment].
         */
        fun newInstance(module: Module) = ModuleFragment().apply {
            // The module's JSON is stored as a string and parsed again in onCreate, so the new
            // instance can display the module without a request; ids are widened to Long to match
            // the getLong reads.
            arguments = bundleOf(
                MODULE_ID_ARG to module.id.toLong(),
                MODULE_TITLE_ARG to module.title,
                MODULE_IMAGE_ARG to module.image,
                LOCATION_ID_ARG to module.locationId.toLong(),
                CUSTOMIZATION_ARG to module.customization,
                MODULE_JSON_OBJECT_ARG to module.`object`.toString()
            )
        }

    }

    // ---------------------------------------------------------------------------------------------

    internal lateinit var binding: FragmentModuleBinding

    /**
     * Set to true only when loadChildFragment meets a streaming module; onSuccess then replaces an
     * instance that had to fetch its data with a new one built from the received module.
     */
    var isOverlay: Boolean = false
        private set

    /**
     * The Long id is narrowed with toInt, which keeps only its low 32 bits.
     */
    override fun getPageId(): Int = moduleId.toInt()

    private var moduleId: Long = 0L
    private var title: String = ""
    private var image: String = ""
    private var locationId: Long = 0
    private var customization: Customization? = null
    /**
     * Last module received. getModule assigns it after onSuccess returns, onFailure assigns it
     * before calling onSuccess with the offline copy, and onCreate assigns it when restoring.
     */
    private var module: Module? = null
    /**
     * Parsed from the arguments in onCreate; null when the key is absent or its string is not
     * valid JSON, in which case the module is fetched instead.
     */
    private var moduleJSONObject: JSONObject? = null

    /**
     * Child currently shown when it implements ChildModuleFragment. While null, the next
     * successful load creates a child; once set, later loads are forwarded to it.
     */
    private var childModuleFragment: ChildModuleFragment? = null
    /**
     * Guards initializeFragmentResultListener so that registration is attempted at most once per
     * instance.
     */
    private var isFragmentResultListenerSet = false

    /**
     * Set by loadChildFragment for map modules; launchChildFragment then uses the fullscreen
     * container and onSuccess hides the header.
     */
    private var displayAsFullscreen = false
    /**
     * True from a successful restore in onCreate until the end of onViewCreated, where it decides
     * whether the initial request is skipped.
     */
    private var isRestoringState = false
    /**
     * Drag transition taken out of the scene while minimized, kept so changeState can add it back.
     */
    private var transition: MotionScene.Transition? = null

    /**
     * Attached and detached with the fragment's context; it only starts notifying when
     * loadChildFragment builds a timeline child.
     */
    private val automaticPageRefreshKeeper: AutomaticPageRefreshKeeper = AutomaticPageRefreshKeeper.create()

    override val minimumTimeReactualize: Int
        get() {
            // -1 when no module has been loaded yet.
            return module?.minimumTimeReactualize ?: -1
        }

    // -- onSaveInstanceState ----------------------------------------------------------------------

    override fun onSaveInstanceState(outState: Bundle) {
        // With no module loaded, nothing is written and -1 is saved as the id that onCreate will
        // look up.
        super.onSaveInstanceState(outState)
        this.module?.let { module ->
            // Save the current module data to be able to restore the complete module information
            // when the app is restored by the system.
            module.data = module.`object`.toString()
        }
        // Need to update the module to be up to date after restore.
        context?.let {
            module?.let { module -> AppDatabase.getInstance(it).moduleDao().insertOrUpdate(module) }
        }
        // Put an id that we can use later to retrieve the same module from database.
        outState.putLong(MODULE_SAVE_AND_RESTORE_KEY, this.module?.id?.toLong() ?: -1L)
    }

    // -- onAttach ---------------------------------------------------------------------------------

    override fun onAttach(context: Context) {
        // Paired with onDetach, which unregisters the page refresh listener and detaches the
        // refresh keeper.
        super.onAttach(context)
        // Be notified on page refresh.
        (activity as? MainActivity)?.registerOnPageRefreshListener(this)
        this.automaticPageRefreshKeeper.attach(context)
    }

    // -- onDetach ---------------------------------------------------------------------------------

    override fun onDetach() {
        super.onDetach()
        (activity as? MainActivity)?.unregisterOnPageRefreshListener(this)
        this.automaticPageRefreshKeeper.detach()
    }

    // -- onCreate ---------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the fragment is being recreated. Any exception in the block,
        // including the !! and first below, sends it to the catch branch, which drops the
        // recreated children so the module is loaded afresh.
        if (savedInstanceState != null) {
            try {
                isRestoringState = true
                val moduleId = savedInstanceState.getLong(MODULE_SAVE_AND_RESTORE_KEY, -1)
                // Throws through !! when no row matches the saved id.
                val savedModule = AppDatabase.getInstance(requireContext()).moduleDao().getModuleById(moduleId.toInt())!!
                // The module is rebuilt from the JSON string that onSaveInstanceState stored in
                // data.
                val restoredModule = Module(JSONObject(savedModule.data))
                // The child fragment manager has already recreated the previous child; first
                // throws when none of its fragments is a ChildModuleFragment.
                val fragment = childFragmentManager.fragments.first { it is ChildModuleFragment } as ChildModuleFragment
                // getSetModule() returns a function that is called with the child itself and the
                // restored module, giving the recreated child its data back without a request.
                fragment.getSetModule()(fragment, restoredModule)
                module = restoredModule
                childModuleFragment = fragment
                // This new instance has not registered a result listener yet, so the flag is still
                // false and the child's listener is registered here.
                initializeFragmentResultListener(fragment)
                // The row is deleted once read, so it serves one restore; onSaveInstanceState
                // writes a new one the next time.
                AppDatabase.getInstance(requireContext()).moduleDao().delete(savedModule)
            } catch (exception: Exception) {
                // Module data is outdated or deleted. Cannot restore.
                isRestoringState = false
                // Clearing these makes onViewCreated call getModule, and the transaction below
                // removes every recreated ChildModuleFragment so a fresh child can be added.
                childModuleFragment = null
                module = null
                // Remove all child fragments.
                val transaction = childFragmentManager.beginTransaction()
                val childFragmentsToRemove = childFragmentManager.fragments.filterIsInstance<ChildModuleFragment>()
                childFragmentsToRemove.forEach { transaction.remove(it) }
                // commitAllowingStateLoss does not throw when the fragment manager's state has
                // already been saved.
                transaction.commitAllowingStateLoss()
            }
        }
        // Arguments are read on every creation, restores included. If they carry a JSON object,
        // onViewCreated uses it even after a successful restore, and onSuccess then passes it to
        // the restored child through onModuleRefresh.
        arguments?.let {
            moduleId = it.getLong(MODULE_ID_ARG)
            title = it.getString(MODULE_TITLE_ARG, "")
            image = it.getString(MODULE_IMAGE_ARG, "")
            locationId = it.getLong(LOCATION_ID_ARG)
            customization = it.getParcelable(CUSTOMIZATION_ARG)
            // Invalid JSON is treated as absent, so the module is then fetched from the web
            // service.
            moduleJSONObject = try {
                it.getString(MODULE_JSON_OBJECT_ARG)?.let { json -> JSONObject(json) }
            } catch (exception: Exception) {
                null
            }
        }
    }

    // -- onCreateView -----------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is not attached to container here; the fragment manager adds the returned root.
        binding = FragmentModuleBinding.inflate(inflater, container, false)
        return binding.root
    }

    // -- onViewCreated ----------------------------------------------------------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Round backgrounds sized to the toolbar icon for the back and parameter buttons; the
        // favorite button gets its own in onSuccess once the module says it is shown.
        binding.fragmentModuleBack.applyRoundBackground(getDimension(R.dimen.toolbar_icon_size))
        binding.fragmentModuleParameter.applyRoundBackground(getDimension(R.dimen.toolbar_icon_size))
        binding.fragmentModuleMotion.addTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
            }

            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                // Pull-to-refresh is enabled only when the header is fully expanded, so in the
                // collapsed or minimized scene a downward drag does not start a refresh. This also
                // overrides any earlier setSwipeRefreshEnabled call at each completed transition.
                binding.fragmentModuleSwipeRefresh.isEnabled = currentId == R.id.scene_module_start
                // The child is told about collapse and expansion; reaching the minimized scene
                // only updates state.
                when (currentId) {
                    R.id.scene_module_end -> {
                        childModuleFragment?.onHeaderCollapsed()
                        setState(State.COLLAPSED)
                    }
                    R.id.scene_module_start -> {
                        childModuleFragment?.onHeaderExpanded()
                        setState(State.EXPANDED)
                    }
                    R.id.scene_module_minimize -> {
                        setState(State.OVERLAYING)
                    }
                }
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
            }
        })
        // Light card with rounded top corners; changeState clears it to transparent when entering
        // OVERLAYING and applies the same card again when leaving.
        binding.fragmentModuleContentContainer.applyCardBackground(
            cardColor = getCompatColor(R.color.light_color),
            topStart = getDimension(R.dimen.card_corner_radius),
            topEnd = getDimension(R.dimen.card_corner_radius)
        )
        // The title and image from the arguments are shown at once, before any data arrives;
        // onSuccess calls setupHeader again with the module's values.
        setupHeader(title, image, customization)

        binding.fragmentModuleSwipeRefresh.setOnRefreshListener(this)
        binding.fragmentModuleParameter.setOnClickListener(this)
        binding.fragmentModuleBack.setOnClickListener(this)
        binding.fragmentModuleFavorite.setOnClickListener(this)

        // Closing the message also hides its constraint in both scenes through
        // setMessageVisibility(false).
        binding.fragmentModuleImaginaMessage.onCloseListener = { setMessageVisibility(false) }

        // Three start paths: a JSON object from the arguments is rendered directly; a restored
        // child only needs its menu icon, since it already received the module in onCreate;
        // otherwise the module is requested with the pagination, filter, advanced search and
        // search fields, which still hold their initial values 1, null, null and null here.
        moduleJSONObject?.let {
            onSuccess(Module(it))
        } ?: run {
            val restoredChildFragment = childModuleFragment
            if (isRestoringState && restoredChildFragment != null) {
                setMenuIcon(restoredChildFragment.getMenuOptions())
            } else {
                getModule(pagination, filterId, advancedSearchIds, search)
            }
        }
        // Cleared after its single use so later code does not treat this instance as a restore.
        isRestoringState = false
    }

    /**
     * Register the result listener for the first time, if it is not already done.
     *
     * As setting it again replace the previously registered one, we need to make sure to
     * register only 1 time the result listener.
     */
    private fun initializeFragmentResultListener(childFragment: ChildModuleFragment) {
        // The flag is set even when the child has no request key, so such a child leaves this
        // instance without a result listener for good.
        if (!isFragmentResultListenerSet) {
            val fragmentRequestKey = childFragment.getFragmentResultRequestKey()
            if (!fragmentRequestKey.isNullOrEmpty()) {
                setFragmentResultListener(fragmentRequestKey, childFragment.getFragmentResultListener())
            }
            isFragmentResultListenerSet = true
        }
    }

    // -- CustomToolbarListener --------------------------------------------------------------------

    override fun enableCustomToolbar(activity: MainActivity?) {
        // The module draws its own header, so the activity's action bar is hidden.
        activity?.let {
            it.supportActionBar?.hide()
        }
    }

    // -- OnClickListener --------------------------------------------------------------------------

    override fun onClick(view: View) {
        // Back removes this fragment, favorite toggles the module's favorite state, and the
        // parameter button delegates to the child's onMenuClick.
        when (view.id) {
            R.id.fragment_module_back -> {
                removeFragment()
            }
            R.id.fragment_module_favorite -> onFavoriteClick()
            R.id.fragment_module_parameter -> {
                childModuleFragment?.onMenuClick()
            }
        }
    }

    // -- OnRefreshListener ------------------------------------------------------------------------

    override fun onRefresh() {
        // Uses getModule's defaults: page 1, no filter, no advanced search and no search, with the
        // refresh flag set. The fields holding the current criteria are left unchanged.
        getModule(isFromRefresh = true)
    }

    // -- PersonalizeDesignListener ----------------------------------------------------------------

    override fun personalizeDesign() {
        // Does nothing until a customization is known, from the arguments or a loaded module; the
        // motion layout takes its mainColor as background.
        customization?.let { customization ->
            binding.fragmentModuleMotion.setBackgroundColor(Customization.parseColor(customization.mainColor))
            customize(customization, 0)
        }
    }

    // -- OnPageRefreshListener --------------------------------------------------------------------

    override fun onPageRefresh() {
        // Page refresh events from the activity reload the module the same way pull-to-refresh
        // does.
        refresh()
    }

    // -- WebServices ------------------------------------------------------------------------------

    private var pagination = 1
    /**
     * Together with pagination above, these hold the criteria of the last infinite-scroll load;
     * loadMoreContent compares new criteria against them to decide whether to restart at page 1.
     */
    private var filterId: String? = null
    private var search: String? = null
    private var advancedSearchIds: String? = null
    /**
     * True while a load-more request is pending; onSuccess uses it to pass the page to the child's
     * onMoreContentLoaded instead of a full refresh. onFailure clears it, and onSuccess does when
     * the child accepts the page.
     */
    private var isLoadingMoreContent = false
    /**
     * Last call started by getModule; both load-more entry points cancel it before starting a new
     * one, so an earlier page cannot arrive after a later one.
     */
    private var previousCall: Call<ResponseBody>? = null

    /**
     * Starts an asynchronous request for the module; createCallback routes the answer to onSuccess
     * or onFailure.
     */
    private fun getModule(
        pagination: Int = 1,
        filterId: String? = null,
        advancedSearchIds: String? = null,
        search: String? = null,
        isFromRefresh: Boolean = false
    ) {
        // Declared before the request so the failure lambda can capture it and check whether it
        // was cancelled; a null value counts as not cancelled.
        var call: Call<ResponseBody>? = null
        // The refresh flag is sent as the string "1" for refresh loads and "0" otherwise.
        call = SynchronizationWebServices.getModule(
            context,
            moduleId.toString(),
            locationId.toString(),
            null,
            pagination,
            filterId,
            advancedSearchIds,
            search,
            if (isFromRefresh) "1" else "0",
            createCallback(
                onSuccess = {
                    val receivedModule = Module(it).apply {
                        // The raw JSON is kept in data. onSuccess runs before module is
                        // reassigned, so during it the field still holds the previous module.
                        data = it.toString()
                    }
                    onSuccess(receivedModule)
                    module = receivedModule
                },
                onFailure = {
                    // A load cancelled by a newer one is not a failure.
                    if (call?.isCanceled != true) onFailure()
                }
            )
        )
        // Replaces the reference without cancelling the older call; only onLoadMoreContent and
        // loadMoreContent cancel.
        previousCall = call
    }

    // -- Success Management -----------------------------------------------------------------------

    private fun onSuccess(module: Module) {
        // Applies a received or offline module to the screen. Header text, image and color are
        // updated first, whatever the authentication outcome.
        setupHeader(module.title, module.image, module.customization)
        // Records which header widgets should show so that leaving the minimized state can restore
        // them; the parameter button flag is left to setMenuIcon.
        setUiState(
            uiState.copy(
                isTitleVisible = !module.title.isNullOrEmpty(),
                isImageVisible = !module.image.isNullOrEmpty(),
                isBackButtonVisible = true,
                isFavoriteButtonVisible = module.getFavorite().displayFavorite,
                isMessageLabelVisible = !module.label?.value.isNullOrEmpty()
            )
        )
        // Kept for personalizeDesign, which reapplies it when leaving the minimized state.
        customization = module.customization
        // When authentication is required, the authentication screen is pushed and the rest of the
        // setup, stopping the refresh indicator included, is skipped.
        if (module.requiredAuthentication()) {
            (activity as? MainActivity)?.let {
                it.pushFragment(
                    AuthenticationProcessFragment.create(
                        module.authenticationProcess,
                        locationId.toInt()
                    )
                )
            }
        } else {
            // The favorite button is shown or hidden in both the start and end scenes, so
            // collapsing the header keeps the same choice.
            if (module.getFavorite().displayFavorite) {
                with(binding.fragmentModuleFavorite) {
                    applyRoundBackground(getDimension(R.dimen.toolbar_icon_size))
                    if (module.getFavorite().isFavorite) {
                        // The drawable follows the favorite flag as received; onFavoriteClick
                        // changes it afterwards through getFavoriteDrawableFromState.
                        setImageDrawable(resources.getDrawable(R.drawable.ic_star_selected, context.applicationContext.theme))
                    } else {
                        setImageDrawable(resources.getDrawable(R.drawable.ic_star, context.applicationContext.theme))
                    }
                }
                binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_start, R.id.fragment_module_favorite, true)
                binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_end, R.id.fragment_module_favorite, true)
            } else {
                binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_start, R.id.fragment_module_favorite, false)
                binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_end, R.id.fragment_module_favorite, false)
            }
            // setupParameters sets the parameter button from the module's parameters; when a new
            // child is created below, setMenuIcon sets it again from the child's menu options,
            // which then decide.
            setupMessage(module)
            setupParameters(module)
            setupModuleLabel(module)
            // An existing child receives either the next page, when a load-more is pending and it
            // implements InfiniteScrollCallback, or the whole module through onModuleRefresh.
            childModuleFragment?.let {
                if (isLoadingMoreContent && it is InfiniteScrollCallback<*>) {
                    it.onMoreContentLoaded(module, pagination)
                    isLoadingMoreContent = false
                } else {
                    childModuleFragment?.onModuleRefresh(module)
                }
            } ?: run {
                // loadChildFragment is called first because it may set isOverlay or
                // displayAsFullscreen or start the refresh keeper, which the lines below depend
                // on.
                val fragment = loadChildFragment(module)
                // A streaming module fetched by id is not shown here: a new overlay instance is
                // launched with the module's JSON so it renders without a request, and this
                // instance is removed. The child built above is then never attached.
                if (isOverlay && moduleJSONObject == null) {
                    (activity as? MainActivity)?.let {
                        // Create a new instance of this fragment with the webservice's data.
                        it.launchOverlayFragment(newInstance(module))
                        // Reset actionBar
                        it.chooseActionBar()
                        // Remove the fragment that is create from an object.
                        it.supportFragmentManager.beginTransaction().remove(this).commit()
                    }
                } else {
                    // The transaction is committed asynchronously, so the calls below run on the
                    // child before the fragment manager has attached it.
                    launchChildFragment(fragment)
                    if (fragment is ChildModuleFragment) {
                        fragment.getSetModule()(fragment, module)
                        childModuleFragment = fragment
                        setMenuIcon(fragment.getMenuOptions())
                        initializeFragmentResultListener(fragment)
                        // Hides the header after the child was placed in the fullscreen container,
                        // which launchChildFragment picked from the same flag.
                        if (displayAsFullscreen) {
                            displayAsFullscreen()
                        }
                    }

                }
            }
            // Stops the pull-to-refresh indicator after the first load as well as after later
            // refreshes.
            binding.fragmentModuleSwipeRefresh.isRefreshing = false
        }
    }

    /**
     * Loads the image with rounded corners and a thick outline; without a customization the
     * current background color is kept.
     */
    private fun setupHeader(title: String?, image: String?, customization: Customization?) {
        binding.fragmentModuleTitle.text = title
        binding.fragmentModuleImage.loadImage(
            image,
            true,
            backgroundCornerRadius = getDimension(R.dimen.default_image_size),
            borderStroke = getDimensionAsInt(R.dimen.outline_thick_stroke)
        )
        customization?.let {
            binding.fragmentModuleMotion.setBackgroundColor(Customization.parseColor(it.mainColor))
        }
    }

    /**
     * Display the module as a full screen by remove the top part (Title, Image).
     */
    private fun displayAsFullscreen() {
        // The content then lives in the fullscreen container chosen by launchChildFragment, and
        // pull-to-refresh is switched off.
        binding.fragmentModuleSwipeRefresh.isEnabled = false
        binding.fragmentModuleMotion.setVisibility(View.GONE)
    }

    private fun setupParameters(module: Module) {
        // A module without a parameters object counts as having none.
        val hasParameters = module.getModuleParameters()?.hasParameters ?: false
        binding.fragmentModuleMotion.setConstraintVisibility(
            R.id.scene_module_start,
            R.id.fragment_module_parameter,
            hasParameters
        )
        binding.fragmentModuleMotion.setConstraintVisibility(
            R.id.scene_module_end,
            R.id.fragment_module_parameter,
            hasParameters
        )
    }

    /**
     * With a non-empty label value, the content guideline is moved down by the label height and
     * the label is shown in both scenes; otherwise the label is hidden in both and the guideline
     * keeps its current offset.
     */
    private fun setupModuleLabel(module: Module?) {
        val label = module?.label
        if (label != null && !label.value.isNullOrEmpty()) {
            (binding.fragmentModuleContentGuideline.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The layout params are changed and then assigned back below, which makes the
                // guideline lay out again with the new guideBegin.
                guideBegin = binding.fragmentModuleContentGuideline.getDimensionAsInt(R.dimen.toolbar_label_height)
            }.let {
                setLabel(binding.fragmentModuleMessageLabel, label)
                binding.fragmentModuleContentGuideline.layoutParams = it
            }
            binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_start, R.id.fragment_module_message_label, true)
            binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_end, R.id.fragment_module_message_label, true)
        } else {
            binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_start, R.id.fragment_module_message_label, false)
            binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_end, R.id.fragment_module_message_label, false)
        }
    }

    private fun setupMessage(module: Module) {
        // The action handler returns true when it consumed the action; only the module_parameters
        // content type is handled, by opening the parameters dialog.
        module.message?.let { message ->
            binding.fragmentModuleImaginaMessage.setup(message, module.id, module.locationId)
            { contentAction ->
                when (contentAction.contentType) {
                    "module_parameters" -> {
                        launchModuleParameters(module)
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }
        // Called on every success, so a module whose message is now null hides a message shown
        // earlier.
        setMessageVisibility(module.message != null)
    }

    private fun launchModuleParameters(module: Module) {
        // Shown as a dialog owned by childFragmentManager, with no tag.
        ModuleParametersFragment.create(module.id, module.getModuleParameters()).show(childFragmentManager, null)
    }

    /**
     * The icon and tint change only for non-empty options; visibility goes to uiState and both
     * scenes either way, so the empty value hides the button.
     */
    private fun setMenuIcon(options: ModuleMenuOptions) {
        val displayMenuIcon = options != EMPTY_MENU_OPTIONS
        if (displayMenuIcon) {
            binding.fragmentModuleParameter.apply {
                setImageResource(options.drawableId)
                ColorStateList.valueOf(options.tint).also {
                    imageTintList = it
                }
            }
        }
        setUiState(uiState.copy(isParameterButtonVisible = displayMenuIcon))
        binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_start, R.id.fragment_module_parameter, displayMenuIcon)
        binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_end, R.id.fragment_module_parameter, displayMenuIcon)
    }

    private fun setMessageVisibility(visible: Boolean) {
        // show and close act on the message view, while the constraints keep both scenes
        // consistent so a header transition keeps the same visibility.
        if (visible) binding.fragmentModuleImaginaMessage.show() else binding.fragmentModuleImaginaMessage.close()

        binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_start, R.id.fragment_module_imagina_message, visible)
        binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_end, R.id.fragment_module_imagina_message, visible)
    }

    /**
     * Maps the module type to a new child fragment, with side effects for three types: timeline
     * starts automatic refresh notifications for the module id, streaming marks this fragment as
     * an overlay, and map switches to fullscreen. Any other type gives an ErrorFragment.
     */
    private fun loadChildFragment(module: Module): Fragment {
        return when (module.type) {
            "timeline" -> {
                this.automaticPageRefreshKeeper.startNotifying(
                    module.id,
                    AutomaticPageRefreshKeeper.ItemType.MODULE
                )
                TimelineFragmentV2()
            }
            "interactivity" -> InteractivityFragment()
            "registration" -> RegistrationFragment()
            "folder" -> FolderFragment()
            "badge_reader" -> BadgeReaderFragment()
            "networking" -> NetworkingFragment()
            "reporting" -> ReportingFragment()
            "shortcut" -> ShortcutFragment()
            "streaming" -> {
                this.isOverlay = true
                StreamingFragment()
            }
            "program" -> ProgramFragmentV2()
            "gallery" -> GalleryFragment()
            "map" -> {
                this.displayAsFullscreen = true
                MapFragmentV3()
            }
            "web" -> WebFragmentV2()
            "form" -> FormFragment()
            "game" -> GameFragment()
            "note" -> NotesFragment()
            "wiki" -> WikiFragmentV2()
            "favorite" -> FavoritesFragment()
            "dynamic" -> DynamicFragment()
            else -> ErrorFragment()
        }
    }

    // -- Failure Management -----------------------------------------------------------------------

    private fun onFailure() {
        // The pending load-more is dropped first. An offline copy is used only while the fragment
        // is added; otherwise the refresh indicator stops and an ErrorFragment replaces the
        // content.
        isLoadingMoreContent = false
        context?.let {
            val moduleOffline = OfflineManager.getInstance(it).getModuleOffline(moduleId.toInt())
            if (moduleOffline != null && isAdded) {
                module = moduleOffline
                onSuccess(moduleOffline)
            } else {
                binding.fragmentModuleSwipeRefresh.isRefreshing = false
                launchChildFragment(ErrorFragment())
            }
        } ?: run {
            binding.fragmentModuleSwipeRefresh.isRefreshing = false
            launchChildFragment(ErrorFragment())
        }
    }

    // -- FragmentSupport --------------------------------------------------------------------------

    private fun launchChildFragment(fragment: Fragment) {
        // Skipped when detached or once the state is saved, since commit throws an
        // IllegalStateException after the state has been saved.
        if (!isAdded || isStateSaved) return

        if (displayAsFullscreen) {
            performChildFragmentTransaction(R.id.fragment_module_content_fullscreen_container, fragment)
        } else {
            performChildFragmentTransaction(R.id.fragment_module_content_container, fragment)
        }
    }

    private fun performChildFragmentTransaction(@IdRes containerId: Int, fragment: Fragment) {
        // replace removes whatever child the container held, so an ErrorFragment from onFailure
        // takes the place of the previous content.
        childFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    // ---------------------------------------------------------------------------------------------

    val isWebModule: Boolean
        get() = module?.type == "web"

    /**
     * Flips the flag and icon at once, before the request answers, and flips both back when
     * sendFavorite reports ERROR. Nothing happens without a context or a loaded module.
     */
    private fun onFavoriteClick() {
        context?.let {
            module?.let { module ->
                with(module.getFavorite()) {
                    // The flag is changed on the object returned by module.getFavorite(), the same
                    // one the result callback flips back.
                    isFavorite = !isFavorite
                    binding.fragmentModuleFavorite.setImageResource(getFavoriteDrawableFromState(isFavorite))
                    sendFavorite(it, FavoriteType.MODULE, module, isFavorite) { result ->
                        // Restore the previous state when the request failed.
                        if (result == ERROR) {
                            isFavorite = !isFavorite
                            binding.fragmentModuleFavorite.setImageResource(getFavoriteDrawableFromState(isFavorite))
                        }
                    }
                }
            }
        }
    }

    // -- OnLoadMoreContent ---------------------------------------------------------------------

    override fun onLoadMoreContent(
        page: Int,
        filterId: String?,
        search: String?,
        advancedSearchIds: String?
    ) {
        // The page comes from the caller instead of being counted here. Cancelling first makes
        // getModule's callback ignore the older call's failure.
        previousCall?.cancel()
        this.pagination = page
        this.filterId = filterId
        this.search = search
        this.advancedSearchIds = advancedSearchIds
        isLoadingMoreContent = true
        getModule(page, filterId, advancedSearchIds, search)
    }

    // -- InfiniteScrollHolder ---------------------------------------------------------------------

    override fun loadMoreContent(filterId: String?, search: String?, advancedSearchIds: List<FilterCriteria>?) {
        previousCall?.cancel()
        // The criteria list is turned into the string form stored in advancedSearchIds, so the
        // comparison below is between strings.
        val formattedAdvancedSearchIds = InfiniteScrollHolder.formatAdvancedSearchCriteriaList(advancedSearchIds)
        // Any change in filter, search or formatted advanced search restarts at page 1; otherwise
        // the next page is requested. After page 3 with filter a, asking again with filter a
        // requests page 4, while filter b requests page 1.
        pagination = if (this.filterId != filterId || this.search != search || this.advancedSearchIds != formattedAdvancedSearchIds) 1 else pagination + 1
        this.filterId = filterId
        this.search = search
        this.advancedSearchIds = formattedAdvancedSearchIds
        isLoadingMoreContent = true
        getModule(pagination, filterId, formattedAdvancedSearchIds, search)
    }

    /**
     * An enabled state lasts only until the next completed header transition, where the listener
     * in onViewCreated sets it from the reached scene.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun setSwipeRefreshEnabled(enable: Boolean) {
        binding.fragmentModuleSwipeRefresh.isEnabled = enable
    }

    // -- Refresh ----------------------------------------------------------------------------------

    fun refresh() {
        // Same reload as pull-to-refresh: page 1 with no filters and the refresh flag set.
        getModule(isFromRefresh = true)
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * To hide the loader whatever the cause may be.
     */
    fun dismissLoader() {
        // Hides the loader view and its constraint in both scenes and records it in uiState, so
        // leaving the minimized state does not show it again.
        binding.fragmentModuleLoader.setVisibility(false)
        binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_start, R.id.fragment_module_loader, false)
        binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_end, R.id.fragment_module_loader, false)
        setUiState(uiState.copy(isLoaderVisible = false))
    }

    fun callLoader() {
        // Reverse of dismissLoader, recording the loader as visible.
        binding.fragmentModuleLoader.setVisibility(true)
        binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_start, R.id.fragment_module_loader, true)
        binding.fragmentModuleMotion.setConstraintVisibility(R.id.scene_module_end, R.id.fragment_module_loader, true)
        setUiState(uiState.copy(isLoaderVisible = true))
    }

    // ---------------------------------------------------------------------------------------------

    fun collapseHeader() {
        // Starts the animation only when the end scene is not already reached; the transition
        // listener then updates state.
        if (binding.fragmentModuleMotion.currentState != R.id.scene_module_end) {
            binding.fragmentModuleMotion.transitionToEnd()
        }
    }

    fun disableDragGesture() {
        // Disables the header's drag transition, looked up by its id.
        binding.fragmentModuleMotion.getTransition(R.id.scene_module_transition).setEnabled(false)
    }

    // ---------------------------------------------------------------------------------------------

    private lateinit var state: State
    /**
     * state mirrors the last scene reached, and previousState the one before the last change,
     * which restoreScreenSize returns to.
     */
    private lateinit var previousState: State

    /**
     * Initializer blocks run in declaration order during construction, so both values exist before
     * any lifecycle callback reads them.
     */
    init {
        state = State.EXPANDED
        previousState = state
    }

    private fun setState(value: State) {
        // previousState moves only on a real change, so repeated calls with the same value keep
        // the older state. From EXPANDED, reaching OVERLAYING leaves previousState at EXPANDED for
        // restoreScreenSize.
        if (value != state) previousState = state
        state = value
    }

    private lateinit var uiState: UiState
    private lateinit var previousUiState: UiState

    init {
        // Starts from the defaults; previousUiState equals it until the first change.
        uiState = UiState()
        previousUiState = uiState
    }

    private fun setUiState(value: UiState) {
        // Every call, even with an equal value, shifts the current value into previousUiState, so
        // only one step of history is kept.
        previousUiState = uiState
        uiState = value
    }

    fun minimize() {
        // Moves to the minimized scene; the state field changes when the transition completes.
        changeState(State.OVERLAYING)
    }

    fun restoreScreenSize() {
        // Returns to the scene in previousState, which is the one before minimizing once that
        // transition has completed.
        changeState(previousState)
    }

    private fun changeState(newState: State) {
        // Nothing happens when the requested state is already current.
        if (newState != state) {
            // We were in minimized mode before and we want to leave it.
            if (state == State.OVERLAYING) {
                // Leaving the minimized state restores the visibilities saved before entering it
                // and writes them into the target scene before animating there.
                setUiState(previousUiState)
                manageConstraintVisibility(newState.sceneId)
            }
            if (newState == State.OVERLAYING) {
                // Every header widget is hidden; the values before this call stay in
                // previousUiState for the way back.
                setUiState(
                    uiState.copy(
                        isTitleVisible = false,
                        isImageVisible = false,
                        isBackButtonVisible = false,
                        isFavoriteButtonVisible = false,
                        isLoaderVisible = false,
                        isMessageLabelVisible = false,
                        isParameterButtonVisible = false
                    )
                )
                manageConstraintVisibility(newState.sceneId)
                with(binding.fragmentModuleSwipeRefresh) {
                    // The swipe refresh layout stops taking focus and clicks while overlaying.
                    isFocusable = false
                    isClickable = false
                }
                // The drag transition is removed so the minimized overlay cannot be dragged to
                // another scene, and is stored in transition for re-adding.
                transition = binding.fragmentModuleMotion.scene.getTransitionById(R.id.scene_module_transition).also {
                    binding.fragmentModuleMotion.scene.removeTransition(it)
                }
                // The three backgrounds are cleared; the else branch restores the motion and card
                // backgrounds.
                binding.fragmentModuleSwipeRefresh.setBackgroundColor(Color.TRANSPARENT)
                binding.fragmentModuleMotion.setBackgroundColor(Color.TRANSPARENT)
                binding.fragmentModuleContentContainer.setBackgroundColor(Color.TRANSPARENT)
            } else {
                transition?.let {
                    binding.fragmentModuleMotion.scene.addTransition(it)
                }
                // Recover sizes and colors from full screen mode.
                personalizeDesign()
                // Same card background as set in onViewCreated.
                binding.fragmentModuleContentContainer.applyCardBackground(
                    cardColor = getCompatColor(R.color.light_color),
                    topStart = getDimension(R.dimen.card_corner_radius),
                    topEnd = getDimension(R.dimen.card_corner_radius)
                )
            }
            // False only while overlaying.
            isFullscreen = newState != State.OVERLAYING
            // Animates to the scene; setState follows in onTransitionCompleted.
            binding.fragmentModuleMotion.transitionToState(newState.sceneId)
        }
    }

    /**
     * Writes all seven uiState flags into one constraint set; the other scenes keep their own
     * settings.
     */
    private fun manageConstraintVisibility(constraintSet: Int) {
        with(binding.fragmentModuleMotion) {
            setConstraintVisibility(
                constraintSet = constraintSet,
                constraint = R.id.fragment_module_back,
                visible = uiState.isBackButtonVisible
            )
            setConstraintVisibility(
                constraintSet = constraintSet,
                constraint = R.id.fragment_module_parameter,
                visible = uiState.isParameterButtonVisible
            )
            setConstraintVisibility(
                constraintSet = constraintSet,
                constraint = R.id.fragment_module_image,
                visible = uiState.isImageVisible
            )
            setConstraintVisibility(
                constraintSet = constraintSet,
                constraint = R.id.fragment_module_title,
                visible = uiState.isTitleVisible
            )
            setConstraintVisibility(
                constraintSet = constraintSet,
                constraint = R.id.fragment_module_favorite,
                visible = uiState.isFavoriteButtonVisible
            )
            setConstraintVisibility(
                constraintSet = constraintSet,
                constraint = R.id.fragment_module_loader,
                visible = uiState.isLoaderVisible
            )
            setConstraintVisibility(
                constraintSet = constraintSet,
                constraint = R.id.fragment_module_message_label,
                visible = uiState.isMessageLabelVisible
            )
        }
    }

    override fun scrollToTop() {
        // Delegates to the child; without one nothing happens.
        childModuleFragment?.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        // Reports true when no child exists yet, so an empty screen counts as scrolled to the top.
        return (childModuleFragment?.scrollIsOnTop() ?: true)
    }

}
