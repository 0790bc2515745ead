/*
 * Shows one location's page: a header with cover, round image and title inside a MotionLayout,
 * above a RecyclerView whose ConcatAdapter stacks an optional update banner, action buttons,
 * information cards and modules. getLocation renders any stored offline copy first and then always
 * asks the server, so both paths end in onFetchSuccessfullyLocation, which rebuilds the sections,
 * applies the customization and runs the one-shot launch action. A failed request shows an
 * ErrorFragment whose retry calls getLocation again. Following is applied optimistically and
 * reverted on failure, and the inner LocationOfflineManager drives the download, update and delete
 * dialogs.
 */
package imagina.imaginaconnect.ui.location

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import com.afollestad.materialdialogs.MaterialDialog
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.database.AppDatabase
import imagina.imaginaconnect.controllers.fragment.ErrorFragment
import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.controllers.fragment.WelcomeFormFragment
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment
import imagina.imaginaconnect.controllers.offline.OfflineManager
import imagina.imaginaconnect.databinding.FragmentLocationBinding
import imagina.imaginaconnect.isLocationPermissionEnabled
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.location.LocationInformation
import imagina.imaginaconnect.models.entities.location.LocationInformationType
import imagina.imaginaconnect.models.entities.location.LocationObject
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.ui.setup
import imagina.imaginaconnect.services.MessageReceiver
import imagina.imaginaconnect.ui.common.customize
import imagina.imaginaconnect.ui.common.intent.IntentHandler
import imagina.imaginaconnect.ui.common.intent.address.AddressIntentData
import imagina.imaginaconnect.ui.common.intent.address.AddressIntentHandler
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setConstraintVisibility
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.ModuleFragment
import org.json.JSONObject
import java.text.DecimalFormat

class LocationFragmentV2: Fragment(),
    View.OnClickListener,
    ErrorFragment.ErrorFragmentCallback,
    MainActivity.FragmentScrollListener,
    MainActivity.PersonalizeDesignListener,
    MessageReceiver.OnPageRefreshListener,
    MainActivity.CustomToolbarListener {
    companion object {
        private const val ID_ARG = "location_id"
        private const val TITLE_ARG = "location_title"
        private const val IMAGE_ARG = "location_image"
        private const val COVER_ARG = "location_cover"
        private const val LAUNCH_ACTION_ARG = "location_launch_action"
        private const val FOLLOW_LOCATION = "add"
        private const val UNFOLLOW_LOCATION = "delete"
        /**
         * LaunchAction is an enum and therefore Serializable, so bundleOf stores it as a
         * Serializable that onCreate reads back with getSerializable.
         */
        fun newInstance(
            id: Long,
            title: String?,
            image: String?,
            cover: String?,
            launchAction: LaunchAction = LaunchAction.NONE
        ) =
            LocationFragmentV2().apply {
                arguments = bundleOf(
                    ID_ARG to id,
                    TITLE_ARG to title,
                    IMAGE_ARG to image,
                    COVER_ARG to cover,
                    LAUNCH_ACTION_ARG to launchAction
                )
            }
    }
    /**
     * One ConcatAdapter holds every section; onFetchSuccessfullyLocation finds each section by its
     * adapter type, so each type appears at most once.
     */
    internal val adapter by lazy { ConcatAdapter() }
    /**
     * Lazy because LocationOfflineManager calls requireContext() when it is built, so its first
     * use must come while the fragment is attached.
     */
    internal val offlineManager by lazy { LocationOfflineManager() }
    /**
     * DEFAULT_ON_FAILURE is read as an extension on this fragment that is declared in the
     * AddressIntentHandler scope, so failures to open an address go to that default handler.
     */
    private val addressHandler by lazy {
        AddressIntentHandler(with(AddressIntentHandler) { this@LocationFragmentV2.DEFAULT_ON_FAILURE })
    }
    private var title: String? = null
    private var image: String? = null
    private var cover: String? = null
    /**
     * Stays -1 only when there are no arguments; if arguments exist without the key,
     * Bundle.getLong gives 0.
     */
    private var locationId: Long = -1L
    private var launchAction = LaunchAction.NONE
    val underlyingLocationId: Long
        get() = locationId
    private var errorFragment: ErrorFragment? = null
    private lateinit var location: LocationObject
    private var isFollow: Boolean = false
    /**
     * Guards against pushing the authentication screen again when a later refresh still reports
     * that authentication is required.
     */
    private var isAuthenticationPushed = false
    /**
     * Read on every render to decide whether the update banner is shown and where the other
     * sections start.
     */
    var shouldDisplayUpdateMessage = false
    internal lateinit var binding: FragmentLocationBinding

    /**
     * Registering here and unregistering in onDetach means the activity only sends page refreshes
     * while this fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? MainActivity)?.registerOnPageRefreshListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        (activity as? MainActivity)?.unregisterOnPageRefreshListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the launch action is missing or has the wrong type, it falls back to NONE.
        arguments?.let {
            locationId = it.getLong(ID_ARG)
            title = it.getString(TITLE_ARG)
            image = it.getString(IMAGE_ARG)
            cover = it.getString(COVER_ARG)
            launchAction = it.getSerializable(LAUNCH_ACTION_ARG) as? LaunchAction ?: LaunchAction.NONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLocationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            fragmentLocationRecyclerView.adapter = adapter
            fragmentLocationRecyclerView.disableAnimation()
            // Closing the message hides it in both motion scenes, so it stays hidden whether the
            // header is expanded or collapsed, and then tells the server it was seen, ignoring any
            // failure.
            fragmentLocationMessage.onCloseListener = {
                fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_start, R.id.fragment_location_message, false)
                fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_end, R.id.fragment_location_message, false)

                SynchronizationWebServices.sendLocationMessageUserSeen(context, locationId, createCallback(onFailure = { }))
            }
            fragmentLocationMotion.addTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
                }
                override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                }
                override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                    // Pull-to-refresh works only in the start (expanded) scene, so the refresh
                    // gesture does not compete with the collapsed header.
                    fragmentLocationSwipeRefresh.isEnabled = currentId == R.id.scene_location_start
                }
                override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
                }
            })

            // Values from the arguments give an immediate header before any data arrives;
            // onFetchSuccessfullyLocation later replaces them with the loaded configuration.
            fragmentLocationCover.loadImage(cover)
            fragmentLocationImage.loadImageAsCircle(image)
            fragmentLocationImage.applyRoundBackground(fragmentLocationImage.getDimension(R.dimen.default_image_size))
            fragmentLocationTitle.text = title

            fragmentLocationBack.applyRoundBackground(fragmentLocationBack.getDimension(R.dimen.toolbar_icon_size))
            fragmentLocationBack.setOnClickListener(this@LocationFragmentV2)

            fragmentLocationOffline.applyRoundBackground(fragmentLocationOffline.getDimension(R.dimen.toolbar_icon_size))
            fragmentLocationOffline.setOnClickListener(this@LocationFragmentV2)

            fragmentLocationRecyclerView.run {
                val radius = resources.getDimension(R.dimen.card_corner_radius)
                // The same corner radius is passed for both radius arguments.
                applyCardBackground(fragmentLocationRecyclerView.getCompatColor(R.color.light_color), radius, radius)
            }

            fragmentLocationSwipeRefresh.setOnRefreshListener {
                getLocation()
            }
        }
        // This is the first load; swipe refresh, refresh(), refreshError and onPageRefresh all
        // reload through the same method.
        getLocation()
    }

    private fun getLocation() {
        // When an offline copy exists, it is shown at once and the network request below still
        // runs, so the screen can render twice with the server data last.
        val isOfflineAvailable = offlineManager.isAvailableOffline
        if (isOfflineAvailable) {
            AppDatabase.execute {
                val offlineLocation = offlineManager.offlineLocation!!
                // This assigns the lateinit location before any UI callback runs, so the update
                // check and the posted render below can rely on it.
                location = offlineLocation
                // The result sets shouldDisplayUpdateMessage and shows or hides the update banner
                // at once, whichever render came first.
                offlineManager.checkLocationUpdate { hasUpdate ->
                    activity?.runOnUiThread {
                        LocationFragmentV2UpdateMessageCallback(this@LocationFragmentV2)(hasUpdate)
                    }
                }

                activity?.runOnUiThread {
                    try {
                        // A parse or render error in the offline copy is dropped, and the server
                        // response still renders through the request below.
                        onFetchSuccessfullyLocation(JSONObject(location.data))
                    } catch (e: Exception) {
                    }
                }

            }
            // A green offline icon marks a location stored on the device; black means no offline
            // copy.
            binding.fragmentLocationOffline.imageTintList = ColorStateList.valueOf(getCompatColor(R.color.green))
        } else {
            binding.fragmentLocationOffline.imageTintList = ColorStateList.valueOf(Color.BLACK)
        }

        // Fallback coordinates when the device location is not available
        var latitude = 48.85341
        var longitude = 2.3488
        // The device position replaces the fallback only when permission is granted and the
        // activity returns a position.
        if (isLocationPermissionEnabled(requireContext())) {
            (activity as? MainActivity)?.getLocation()?.run {
                latitude = this.latitude
                longitude = this.longitude
            }
        }
        // FOLLOW is never cleared from launchAction, so every reload of this screen sends 1 here,
        // while other launch actions send null.
        val followAction = if (launchAction == LaunchAction.FOLLOW) 1 else null
        // Success parses straight into onFetchSuccessfullyLocation, and any failure ends in
        // onFetchFailureLocation.
        SynchronizationWebServices.getLocation(requireActivity(), locationId.toInt(), latitude, longitude, followAction, createCallback(this::onFetchSuccessfullyLocation, { onFetchFailureLocation() }))
    }

    fun refresh() {
        getLocation()
    }

    private fun onFetchSuccessfullyLocation(jsonObject: JSONObject) {
        // The field is replaced on every render, so later actions such as itinerary, module
        // selection and follow colors use the latest data.
        val location = LocationObject(jsonObject)
        this.location = location
        with(binding) {
            fragmentLocationTitle.text = location.configurations.title
            fragmentLocationImage.loadImageAsCircle(location.configurations.image)
            fragmentLocationCover.loadImage(location.configurations.cover)
            // The follow state comes from the server here, overwriting any optimistic value set by
            // sendFollowLocation.
            isFollow = location.followAction.isFollow
            // The offline button is visible in both scenes only when the location allows
            // synchronization.
            fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_start, R.id.fragment_location_offline, location.configurations.isSynchronization)
            fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_end, R.id.fragment_location_offline, location.configurations.isSynchronization)

            fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_start, R.id.fragment_location_preview_message, location.configurations.isPreview)
            fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_end, R.id.fragment_location_preview_message, location.configurations.isPreview)

            if (shouldDisplayUpdateMessage) {
                // The none check keeps repeated renders from stacking several banners; tapping the
                // banner runs offlineManager.update(), which downloads again and clears hasUpdate.
                if (adapter.adapters.none { it is LocationUpdateDataAdapter }) {
                    adapter.addAdapter(0, LocationUpdateDataAdapter { offlineManager.update() })
                }
            } else {
                // indexOfFirst returns -1 when there is no banner, so nothing is removed in that
                // case.
                val index = adapter.adapters.indexOfFirst { it is LocationUpdateDataAdapter }
                if (index >= 0 && index < adapter.adapters.size) {
                    adapter.removeAdapter(adapter.adapters[index])
                }
            }
            // Section order is banner, actions, information, modules. For example, with the banner
            // shown and actions present, actions go at 1 and information at 2.
            val indexOffset = if (shouldDisplayUpdateMessage) 1 else 0
            if (location.hasActions()) {
                // takeIf gives the list only when no action adapter exists, so a new one is
                // created and inserted; otherwise the elvis branch reuses the existing one.
                // hasUpdateMessage is set only when the adapter is created.
                val locationActionAdapter = adapter.adapters.takeIf { it.none { it is LocationActionAdapter } }?.let {
                    LocationActionAdapter(this@LocationFragmentV2::performLocationAction).also {
                        it.hasUpdateMessage = shouldDisplayUpdateMessage
                        adapter.addAdapter(indexOffset, it)
                    }
                } ?: (adapter.adapters.first { it is LocationActionAdapter } as LocationActionAdapter)

                // Actions are only mapped when a customization is present.
                location.configurations.customization?.let { customization ->
                    locationActionAdapter.submitList(listOf(
                        map(location.followAction, customization),
                        map(location.itineraryAction, customization),
                        map(location.welcomeFormAction, customization)
                    ))
                }
            } else {
                // Removing the action section when no action is displayed keeps an empty button
                // row from staying after a refresh.
                adapter.adapters.firstOrNull { it is LocationActionAdapter }?.let { adapter.removeAdapter(it) }
            }
            val locationInformation = location.informations
            if (locationInformation.isEmpty()) {
                adapter.adapters.firstOrNull { it is LocationInformationAdapter }?.let { adapter.removeAdapter(it) }
            } else {
                // The radius, elevation, actions-bar flag and position are set only when this
                // adapter is first created; later renders reuse it and only submit the new list.
                val locationInformationAdapter = adapter.adapters.filterIsInstance<LocationInformationAdapter>().firstOrNull() ?: LocationInformationAdapter(this@LocationFragmentV2::performLocationInformationAction).apply {
                    radius = getDimension(R.dimen.card_corner_radius)
                    elevation = getDimension(R.dimen.card_elevation)
                    isActionsBarDisplayed = location.hasActions() || shouldDisplayUpdateMessage
                    adapter.addAdapter(indexOffset + if (location.hasActions()) 1 else 0, this)
                }
                locationInformationAdapter.submitList(location.informations)
            }
            (adapter.adapters.filterIsInstance<ModuleAdapter>().firstOrNull() ?: ModuleAdapter({
                if (it is ModuleAction.OnModuleSelected) {
                    selectModule(it.module)
                }
            }).apply { adapter.addAdapter(this) }).run {
                // A larger top margin is used when no action row sits above the modules.
                shouldApplyLargeTopMargin = !location.hasActions()
                submitList(location.modules)
            }

            location.message?.let { message ->
                fragmentLocationMessage.setup(message, locationId.toInt(), locationId.toInt())
            }
            // The message view is shown in both scenes only while the location carries a message.
            fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_start, R.id.fragment_location_message, location.message != null)
            fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_end, R.id.fragment_location_message, location.message != null)

            // The authentication fragment is pushed only once for this screen.
            if (location.configurations.requireAuthentication() && !isAuthenticationPushed) {
                isAuthenticationPushed = true
                pushFragment(AuthenticationProcessFragment.create(location.configurations.authenticationProcess, locationId.toInt()))
            }
        }
        // Stopping the spinner, applying the customization and hiding the loader run after every
        // successful render, whether it came from the offline copy or the server.
        binding.fragmentLocationSwipeRefresh.isRefreshing = false
        personalizeDesign()
        dismissLoader()
        // The form and offline actions are cleared once applied, so refreshes do not reopen them.
        // FOLLOW is handled through the request parameter in getLocation.
        when (launchAction) {
            LaunchAction.CUSTOMIZATION_FORM -> {
                launchAction = LaunchAction.NONE
                performCustomizationFormAction()
            }
            LaunchAction.OFFLINE -> {
                launchAction = LaunchAction.NONE
                offlineManager.handleOfflineAction()
            }
            LaunchAction.FOLLOW -> Unit
            LaunchAction.NONE -> Unit
        }
    }

    /**
     * Distances up to 25 fall in the first range, because when checks its branches in order and 25
     * also matches the second range.
     */
    private fun convertDistanceToString(distance: Int): String {
        return when (distance.toLong()) {
            in Long.MIN_VALUE..25L -> getString(R.string.near)
            in 25L..1000L -> getString(
                R.string.interest_points_distance_m,
                Math.rint(location.distance / 10.0).toLong() * 10
            )
            else -> getString(R.string.interest_points_distance_km, DecimalFormat("#.#").format(location.distance / 1000.0))
        }
    }

    private fun onFetchFailureLocation() {
        // A new ErrorFragment replaces any earlier one in the container; commitAllowingStateLoss
        // keeps a late callback after the state is saved from throwing.
        errorFragment = ErrorFragment(this)
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_location_error_container, errorFragment!!)
            .commitAllowingStateLoss()
        binding.fragmentLocationErrorContainer.visibility = View.VISIBLE
        binding.fragmentLocationSwipeRefresh.isRefreshing = false
    }

    override fun dismissLoader() {
        binding.fragmentLocationLoader.setVisibility(false)
        binding.fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_start, R.id.fragment_location_loader, false)
        binding.fragmentLocationMotion.setConstraintVisibility(R.id.scene_location_end, R.id.fragment_location_loader, false)
    }

    /**
     * The error fragment is removed and its container hidden before reloading, so a second failure
     * starts from an empty container.
     */
    override fun refreshError() {
        errorFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            errorFragment = null
        }
        binding.fragmentLocationErrorContainer.visibility = View.GONE
        getLocation()
    }

    /**
     * This is the click handler passed to LocationActionAdapter; each kind of action button maps
     * to one method.
     */
    fun performLocationAction(locationAction: UILocationAction) {
        when (locationAction) {
            is UILocationAction.UILocationFollowAction -> { performFollowAction() }
            is UILocationAction.UILocationItineraryAction -> performItineraryAction()
            is UILocationAction.UILocationCustomizationForm -> performCustomizationFormAction()
        }
    }

    private fun performFollowAction() {
        // Unfollowing asks for confirmation first, and following is sent at once.
        if (isFollow) {
            AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.unfollow)
                .setMessage(R.string.want_unfollow)
                .setPositiveButton(R.string.yes) { _, _ -> sendFollowLocation(UNFOLLOW_LOCATION) }
                .setNegativeButton(R.string.no, null).show()
        } else {
            sendFollowLocation(FOLLOW_LOCATION)
        }
    }

    /**
     * This is an optimistic update: the button and isFollow change before the request. For
     * example, from isFollow false, "add" shows the followed style and sets isFollow true; on
     * failure isFollow becomes false and the button is rebuilt from "delete", the not-followed
     * style.
     */
    private fun sendFollowLocation(action: String) {
        generateFollowAction(action).also { locationFollowAction ->
            adapter.adapters.firstOrNull { it is LocationActionAdapter }?.let {
                (it as LocationActionAdapter).replace(locationFollowAction)
            }
        }
        // This also sets isFollow when there is no action adapter to update.
        isFollow = action == FOLLOW_LOCATION

        SynchronizationWebServices.sendFollow(requireContext(), locationId.toString(), action, createCallback(
            { },
            {
                // Revert the optimistic follow state on failure
                isFollow = !isFollow
                adapter.adapters.firstOrNull { it is LocationActionAdapter }?.let {
                    (it as LocationActionAdapter).replace(generateFollowAction(if (action == FOLLOW_LOCATION) UNFOLLOW_LOCATION else FOLLOW_LOCATION))
                }
            }
        ))
    }

    private fun generateFollowAction(action: String): UILocationAction.UILocationFollowAction {
        // The main color falls back to the primary color when the location has no customization,
        // unlike map(), which runs only with a customization.
        val mainColor = location.configurations.customization?.let { Customization.parseColor(it.mainColor) }
            ?: getCompatColor(R.color.primary_color)
        // The two states swap white and the main color in the first and third color slots, keep
        // the main color in the second, and always pass true for display.
        return if (action == FOLLOW_LOCATION) UILocationAction.UILocationFollowAction(R.string.follower, R.drawable.ic_pin_check, mainColor, mainColor, Color.WHITE, true)
        else UILocationAction.UILocationFollowAction(R.string.to_follow, R.drawable.ic_pin_add, Color.WHITE, mainColor, mainColor, true)
    }

    /**
     * This uses the configured coordinates rather than the device position; addressHandler opens
     * them, and its default failure handler runs if nothing can.
     */
    private fun performItineraryAction() {
        val latitude = location.configurations.latitude
        val longitude = location.configurations.longitude
        with(IntentHandler) {
            handleIntent(addressHandler) {
                AddressIntentData(latitude, longitude)
            }
        }
    }

    /**
     * This reads the lateinit location, so it must only run after a render, as it does from the
     * launch action and the action button.
     */
    fun performCustomizationFormAction() {
        (activity as? MainActivity)?.pushFragment(WelcomeFormFragment.create(locationId.toInt(), location.configurations.customization))
    }

    /**
     * This passes the location id and customization so the module screen can carry them, and
     * slides in with the given animations.
     */
    private fun selectModule(module: Module) {
        pushFragment(
            ModuleFragment.newInstance(
                module.id.toLong(),
                module.title,
                module.image,
                locationId,
                location.configurations.customization
            ), R.anim.slide_right, R.anim.slide_left
        )
    }

    fun performLocationInformationAction(
        information: LocationInformation
    ) {
        // For WEB the content is handed to a web view screen; for ADDRESS it is used as address
        // text for the address intent. Other types do nothing.
        when (information.type) {
            LocationInformationType.WEB -> (activity as? MainActivity)?.pushFragment(WebViewFragment.create(information.content))
            LocationInformationType.ADDRESS -> with(IntentHandler) {
                handleIntent(addressHandler) {
                    AddressIntentData(address = information.content)
                }
            }
            else -> Unit
        }
    }

    /**
     * The shown state depends on isFollow and is displayed only if followAction.isDisplay; the
     * color slots match generateFollowAction, so the server state and optimistic replacements look
     * the same.
     */
    private fun map(followAction: LocationObject.FollowAction, customization: Customization): UILocationAction.UILocationFollowAction {
        val mainColor = Customization.parseColor(customization.mainColor)
        return UILocationAction.UILocationFollowAction(
            if (followAction.isFollow) R.string.follower else R.string.to_follow,
            if (followAction.isFollow) R.drawable.ic_pin_check else R.drawable.ic_pin_add,
            if (followAction.isFollow) mainColor else Color.WHITE,
            mainColor,
            if (followAction.isFollow) Color.WHITE else mainColor,
            followAction.isDisplay
        )
    }

    private fun map(itineraryAction: LocationObject.ItineraryAction, customization: Customization): UILocationAction.UILocationItineraryAction {
        val mainColor = Customization.parseColor(customization.mainColor)
        // The background is the main color at 5% alpha and the foreground is the full main color.
        return UILocationAction.UILocationItineraryAction(
            itineraryAction.noGeolocationIcon,
            mainColor.setAlpha(0.05f),
            mainColor,
            itineraryAction.isDisplay
        )
    }

    private fun map(welcomeFormAction: LocationObject.WelcomeFormAction, customization: Customization) = UILocationAction.UILocationCustomizationForm(
        welcomeFormAction.title,
        welcomeFormAction.percentage,
        Customization.parseColor(customization.mainColor),
        welcomeFormAction.isDisplay
    )

    /**
     * Only the back and offline buttons register this listener in onViewCreated.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.fragment_location_back -> removeFragment()
            R.id.fragment_location_offline -> {
                performOfflineAction()
            }
            else -> Unit
        }
    }

    fun performOfflineAction() {
        offlineManager.handleOfflineAction()
    }

    override fun personalizeDesign() {
        // The activity can call this before any data loads, so the lateinit check skips
        // customization until location is set.
        if (::location.isInitialized) {
            (activity as? MainActivity)?.let {
                it.customize(location.configurations.customization)
            }
        }
    }

    /**
     * The header in this layout has its own back button, so the activity's action bar is hidden.
     */
    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.hide()
    }

    override fun scrollIsOnTop(): Boolean {
        // canScrollVertically(-1) is false only when the list cannot move further up, meaning it
        // is at the top.
        return !binding.fragmentLocationRecyclerView.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        binding.fragmentLocationRecyclerView.smoothScrollToPosition(0)
        // Returning the MotionLayout to its start scene also re-enables pull-to-refresh through
        // the transition listener.
        binding.fragmentLocationMotion.transitionToStart()
    }

    override fun getPageId(): Int { return locationId.toInt() }
    /**
     * This is -1 until a location has loaded, then the configured value.
     */
    override val minimumTimeReactualize: Int
        get() = if (::location.isInitialized) location.configurations.minimumTimeReactualize else -1

    override fun onPageRefresh() {
        getLocation()
    }

    enum class LaunchAction {
        NONE,
        FOLLOW,
        OFFLINE,
        CUSTOMIZATION_FORM;
    }

    /**
     * Inner class that reads locationId and the fragment's context and activity; it holds the
     * dialog and update flags shared by the dialogs and listeners it creates.
     */
    internal inner class LocationOfflineManager {
        private val offlineManager = OfflineManager.getInstance(requireContext())
        var isDialogAlreadyShown: Boolean = false
        var hasUpdate = false
        val offlineLocation: LocationObject?
            get() = offlineManager.getLocationOffline(locationId.toInt())
        /**
         * The update check's result goes to UpdateCheckListener together with this manager, which
         * lets the listener see hasUpdate.
         */
        fun checkLocationUpdate(onUpdateListener: (hasUpdate: Boolean) -> Unit) {
            offlineManager.update(locationId.toInt(), UpdateCheckListener(this, onUpdateListener))
        }
        val isAvailableOffline: Boolean
            get() = offlineManager.isLocationOffline(locationId.toInt())
        /**
         * Priority is update, then delete, then download, and nothing happens while a dialog is
         * already shown. For example, a stored location with hasUpdate true opens the update
         * dialog.
         */
        fun handleOfflineAction() {
            if (!isDialogAlreadyShown) {
                if (hasUpdate) {
                    showUpdateDialog()
                } else if (isAvailableOffline) {
                    showDeleteDialog()
                } else {
                    showDownloadDialog()
                }
            }
        }
        fun download() {
            showProgressDialog(R.string.downloading_in_progress)?.let { progressDialog ->
                offlineManager.download(locationId.toInt(), DownloadListener(this, this@LocationFragmentV2, progressDialog))
            }
        }
        /**
         * hasUpdate is cleared as soon as the download starts, not when it finishes.
         */
        fun update() {
            download()
            hasUpdate = false
        }
        fun delete() {
            // When the fragment has no context, no progress dialog is made and the delete is
            // skipped; download() behaves the same way.
            showProgressDialog(R.string.deleting_in_progress)?.let { progressDialog ->
                offlineManager.delete(locationId.toInt(), DeleteListener(this, progressDialog, this@LocationFragmentV2))
            }
        }
        private fun showProgressDialog(@StringRes title: Int): MaterialDialog? {
            return execWithContext(ProgressDialogFactory(this, title))
        }
        private fun showDownloadDialog() {
            execWithContext(DownloadDialogFactory(this))
        }
        private fun showUpdateDialog() {
            execWithContext(UpdateDialogFactory(this))
        }
        private fun showDeleteDialog() {
            execWithContext(DeleteDialogFactory(this))
        }
        /**
         * Runs the block with the fragment's context as receiver; it returns null and runs nothing
         * when the fragment is not attached to a context.
         */
        fun <R> execWithContext(block: Context.() -> R): R? {
            return context?.run(block)
        }
        /**
         * This does nothing when the fragment has no activity.
         */
        fun runOnUiThread(block: () -> Unit) {
            activity?.runOnUiThread(block)
        }
    }

    /**
     * Returns true if any of the three action buttons is displayed; it decides whether the action
     * row exists and the margins and positions of the other sections.
     */
    private fun LocationObject.hasActions(): Boolean {
        return followAction.isDisplay || itineraryAction.isDisplay || welcomeFormAction.isDisplay
    }
}
