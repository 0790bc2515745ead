/*
 * Shows the home screen: locations fetched from the server around the device position, with filter
 * tabs, search, pull-to-refresh, paged loading and an optional tab for locations stored offline.
 * Every load goes through getHomeLocations, which gets a position from MainActivity and sends a
 * paged request. On success it parses a HomeEntity, picks a HomeViewState from the selected
 * filter, and rebuilds the adapter dataset. The callbacks share page, dataSet, homeViewState and
 * geolocationState. Callers set page and clear dataSet before a first-page reload. On creation it
 * also checks whether the device language or time zone changed and, if so, asks the server whether
 * the account settings should follow.
 */
package imagina.imaginaconnect.controllers.fragment

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.tabs.TabLayout
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2.HomeItem
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2.OnActionChangeListener
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2.OnActionChangeListener.ActionType
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2.UIUserValidateMessage
import imagina.imaginaconnect.controllers.offline.OfflineManager
import imagina.imaginaconnect.databinding.FragmentHomeNewBinding
import imagina.imaginaconnect.models.entities.home.HomeEntity
import imagina.imaginaconnect.models.entities.home.HomeLocation
import imagina.imaginaconnect.models.entities.location.LocationObject
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.hasDefaultDeviceTimeZoneChanged
import imagina.imaginaconnect.ressources.hasDefaultDeviceLanguageChanged
import imagina.imaginaconnect.ressources.persistDefaultDeviceLanguage
import imagina.imaginaconnect.ressources.persistDefaultDeviceTimeZone
import imagina.imaginaconnect.ressources.getDefaultDeviceLanguage
import imagina.imaginaconnect.ressources.getDefaultDeviceTimeZone
import imagina.imaginaconnect.ressources.isCurrentLanguage
import imagina.imaginaconnect.ressources.displayLanguageDetectedDialog
import imagina.imaginaconnect.ressources.displayDefaultDeviceLanguageDialog
import imagina.imaginaconnect.ressources.displayDefaultDeviceTimeZoneDialog
import imagina.imaginaconnect.ressources.setLocaleAndRecreate
import imagina.imaginaconnect.ressources.setTimeZone
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.location.LocationFragmentV2
import java.text.DecimalFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.round
import kotlinx.parcelize.Parcelize
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragmentV2 : Fragment(), MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener, SearchBarView.OnSearchChangedListener, TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener, InfiniteScrollManagerV2.OnLoadMoreContentListener {

	companion object {
		/**
		 * These are filter search values. They are compared with the server's selected filter and
		 * with the offline tab tag to choose a view state.
		 */
		private const val JOIN_FILTER_VALUE = "join"
		private const val DISCOVER_FILTER_VALUE = "discover"
		private const val FAVORITE_FILTER_VALUE = "favorite"
		private const val OFFLINE_FILTER_VALUE = "offline"
		/**
		 * Span counts for the 6-column grid. A location in grid mode takes 2 spans, so three fit
		 * per row. An access takes 3, so two fit per row. Anything else takes the whole row.
		 */
		const val LOCATION_SPAN_COUNT = 2
		const val JOIN_SPAN_COUNT = 3
		const val TOTAL_SPAN_COUNT = 6
		const val ON_READY_LISTENER_KEY = "on_ready_listener"
		private const val SAVED_STATE_KEY = "saved_state"
		private const val LOCATION_SETTINGS_REQUEST_CODE = 1
	}
	
	/**
	 * Set in onCreateView. Methods that can run outside the view's lifetime check isInitialized
	 * before using it.
	 */
	internal lateinit var binding: FragmentHomeNewBinding
	/**
	 * Restored from the instance bundle in onCreate.
	 */
	private var savedState: HomeSavedState? = null
	/**
	 * Entity from the last successful response. Tab rebuilding, filter lookup and the empty-view
	 * message all read from it.
	 */
	private var homeEntity: HomeEntity? = null
	/**
	 * View state applied by the last successful response. Pages after the first reuse it so
	 * appended items keep the same layout.
	 */
	private var homeViewState: HomeViewState = HomeViewState.LocationViewState()
	/**
	 * Built lazily so the adapter and the scroll manager are linked on first use. Actions from
	 * list items are routed to onActionChanged.
	 */
	private val adapter: HomeAdapterV2 by lazy {
		HomeAdapterV2().apply {
			onActionChangeListener = OnActionChangeListener.create(this@HomeFragmentV2::onActionChanged)
			infiniteScrollManager = this@HomeFragmentV2.infiniteScrollManager
		}
	}
	private val locationMessageManager: LocationMessageManager by lazy {
		LocationMessageManager()
	}
	
	/**
	 * The in-flight home request. It is cancelled when a new request starts or the offline tab is
	 * chosen.
	 */
	private var call: Call<ResponseBody>? = null
	/**
	 * Set by onLoadMoreContent and reset to 1 by the location checks. Page 1 replaces the dataset;
	 * higher pages append to it.
	 */
	private var page = 1
	/**
	 * Items accumulated across pages. It is cleared on search, tab change, refresh and
	 * location-state checks so the next response starts from empty.
	 */
	private val dataSet = ArrayList<HomeItem>()
	/**
	 * Incremented for each request. A response whose captured id no longer matches this value is
	 * ignored, so a slow old request cannot overwrite newer results.
	 */
	private var requestId = 0
	/**
	 * Stays UNSET until the first location-settings check completes. setupAdapter compares the
	 * adapter's copy with this value to add or remove a header.
	 */
	private var geolocationState = GeolocationState.UNSET
	
	/**
	 * A single background thread, used by formatLocation for offline-store lookups. It is shut
	 * down in onDestroy.
	 */
	private val executor: ExecutorService by lazy {
		Executors.newSingleThreadExecutor()
	}
	
	/**
	 * Drives paging. It calls back onLoadMoreContent with the page, filter and search to load.
	 */
	private val infiniteScrollManager: InfiniteScrollManagerV2 by lazy {
		InfiniteScrollManagerV2().apply {
			useFilterValue = true
			onLoadMoreContentListener = this@HomeFragmentV2
		}
	}
	/**
	 * Locations from the offline store, loaded in onViewCreated.
	 */
	private val homeOfflineManager: HomeOfflineManager by lazy {
		HomeOfflineManager()
	}
	
	/**
	 * Counts the offline tab at position 0 when that tab exists, so it must be shifted before
	 * indexing homeEntity.filters.
	 */
	private var selectedTabPosition = 0
	private var skeletonAnimator: ValueAnimator? = null
	
	/**
	 * The language and time zone are persisted before checkSettingsUpdate runs, so the same change
	 * is not detected again on the next creation.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (savedInstanceState?.containsKey(SAVED_STATE_KEY) == true) {
			savedState = savedInstanceState.getParcelable(SAVED_STATE_KEY)
		}
		locationMessageManager.registerReceiver()
		
		// check if default timezone and language have changed
		context?.let { context ->
			if (hasDefaultDeviceLanguageChanged(context) || hasDefaultDeviceTimeZoneChanged(context)) {
				persistDefaultDeviceLanguage(context)
				persistDefaultDeviceTimeZone(context)
				checkSettingsUpdate()
			}
		}
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = FragmentHomeNewBinding.inflate(inflater, container, false)
		return binding.root
	}

	/**
	 * The offline tab is added before the first request. Because the listener is attached first
	 * and addOfflineTab selects by default, onTabSelected shows the offline list straight away.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// setup skeleton loader
		binding.fragmentHomeFilterSkeletonLoader.run {
			val iconView = findViewById<View>(R.id.item_home_category_skeleton_loader_icon)
			val textView = findViewById<View>(R.id.item_home_category_skeleton_loader_text)
			iconView.clip(getDimension(R.dimen.small_action_icon_size))
			textView.clip(getDimension(R.dimen.small_corner_radius))
			// Pulses both placeholder views between two colors, reversing every second, until a
			// response hides the skeleton or the view is destroyed.
			skeletonAnimator = ValueAnimator.ofArgb(getCompatColor(R.color.light_skeleton_loader_color), getCompatColor(R.color.dark_skeleton_loader_color)).apply {
				duration = 1000L
				repeatMode = ValueAnimator.REVERSE
				repeatCount = ValueAnimator.INFINITE
				setEvaluator(ArgbEvaluator())
				addUpdateListener {
					iconView.setBackgroundColor(it.animatedValue as Int)
					textView.setBackgroundColor(it.animatedValue as Int)
				}
			}
			skeletonAnimator?.start()
		}
		(binding.fragmentHomeList.layoutManager as? GridLayoutManager)?.spanCount = TOTAL_SPAN_COUNT
		binding.fragmentHomeList.disableAnimation()
		binding.fragmentHomeList.setEmptyView(binding.fragmentHomeNoResult)
		initializeListeners()
		// setup search bar insets and colors
		binding.fragmentHomeSearchView.run {
			val inset = getDimensionAsInt(R.dimen.spacing_large)
			topInset = inset
			startInset = inset
			endInset = inset
			bottomInset = inset
			setHintTextColor(getCompatColor(R.color.on_background_color))
			setStartInputIconColor(getCompatColor(R.color.on_background_color))
		}
		homeOfflineManager.setup(context)
		// The tab listener is attached here only when an offline tab is needed. setupFilters
		// attaches it again after every rebuild.
		if (homeOfflineManager.hasOfflineLocations()) {
			binding.fragmentHomeTabFilters.addOnTabSelectedListener(this)
			homeOfflineManager.addOfflineTab(binding.fragmentHomeTabFilters)
		}
		getHomeLocations()
		// Sends an empty fragment result so listeners on the activity's fragment manager know the
		// home view is ready.
		activity?.supportFragmentManager?.setFragmentResult(ON_READY_LISTENER_KEY, bundleOf())
	}
	
	override fun onStart() {
		super.onStart()
		// Re-checks location settings on every start. Each check also reloads page 1.
		locationMessageManager.shouldDisplayLocationMessage()
	}
	
	/**
	 * The animator repeats forever, so it is cancelled here to stop it updating views that are
	 * gone.
	 */
	override fun onDestroyView() {
		skeletonAnimator?.cancel()
		skeletonAnimator = null
		super.onDestroyView()
	}
	
	/**
	 * The receiver and the executor live for the whole fragment, not just its view, so they are
	 * released here.
	 */
	override fun onDestroy() {
		super.onDestroy()
		locationMessageManager.unregisterReceiver()
		executor.shutdown()
	}
	
	private fun initializeListeners() {
		(binding.fragmentHomeList.layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
			
			// Positions outside adapter.dataSetRange take the full row. Example: in a grid state a
			// location item returns 2 of 6 spans, while in a list state it returns 6.
			override fun getSpanSize(position: Int): Int {
				if (position in adapter.dataSetRange) {
					val homeItem = adapter.getItem(position) as HomeItem
					// item type 1: location, item type 2: access
					return when (homeItem.type) {
						1 -> if (homeViewState.asGrid) LOCATION_SPAN_COUNT else TOTAL_SPAN_COUNT
						2 -> JOIN_SPAN_COUNT
						else -> TOTAL_SPAN_COUNT
					}
				} else {
					return TOTAL_SPAN_COUNT
				}
			}
		}
		binding.fragmentHomeSearchView.searchListener = this
		binding.fragmentHomeRefresh.setOnRefreshListener(this)
	}
	
	/**
	 * Passes search and filterValue through unchanged. The coordinates from MainActivity are used
	 * both on success and on failure.
	 */
	internal fun getHomeLocations(search: String? = null, filterValue: String? = null) {
		// get last location
		Log.w("HomeOffline", "Getting home locations... search=$search, filter=$filterValue")
		val activity = activity as? MainActivity
		if (activity != null) {
			activity.getLastLocation(object : MainActivity.CurrentLocationCallback {
				
				override fun onSuccess(location: Location) {
					getHomeLocations(location.latitude, location.longitude, search, filterValue)
				}
				
				override fun onFailure(location: Location) {
					getHomeLocations(location.latitude, location.longitude, search, filterValue)
				}
			})
		} else {
			// default to Paris coordinates
			getHomeLocations(
				48.85341,
				2.3488,
				search,
				filterValue
			)
		}
	}

	/**
	 * Cancels any previous call, then tags this one with a new request id. A response is handled
	 * only if its id is still current, and it is parsed only when success equals 1.
	 */
	private fun getHomeLocations(latitude: Double, longitude: Double, search: String? = null, filterValue: String? = null) {
		activity?.let { activity ->
			call?.cancel()
			val currentRequestId = ++requestId
			call = SynchronizationWebServices.getHomeLocations(activity, latitude, longitude, page, search, filterValue, object : Callback<ResponseBody> {

				override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
					// ignore responses of outdated requests
					if (currentRequestId != this@HomeFragmentV2.requestId) return
					response.body()?.let { body ->
						val jsonObject = try { JSONObject(body.string()) } catch (e: Exception) { JSONObject() }
						if (jsonObject.optInt("success") == 1) {
							val listFilters: MutableList<Filter> = mutableListOf<Filter>()
							// Turns each server filter into a Filter. A filter with is_selected
							// equal to 1 is the one the server applied.
							jsonObject.getJSONObjectOrEmpty("result").optJSONArray("filters")?.let { filters ->
								for (i in filters.indices()) {
									filters.getJSONObjectOrEmpty(i).let { filter ->
											listFilters.add(
												Filter(
													Long.MIN_VALUE,
													filter.optString("value"),
													filter.optString("label"),
													filter.optString("icon"),
													filter.optInt("is_selected") == 1,
													false
												)
											)
									}
								}
							}

							val filter: Filter? = listFilters.find { it.isSelected }
							// Only page 1 derives a new state from the selected filter. Example:
							// if "join" is selected on page 1, JoinViewState is used; page 3 keeps
							// whatever page 1 chose.
							val viewState = if (page > 1) homeViewState else determineState(filter?.searchValue)

							val newHomeEntity = HomeEntity.create(
								jsonObject.getJSONObjectOrEmpty("result"),
								viewState.asGrid,
								page == 1
							)
							// When geolocation is disabled, distances are not shown. Each location
							// displays its city instead.
							if (geolocationState.isDisabled) {
								newHomeEntity.categories.forEach { category ->
									category.locations.forEach { location ->
										location.distanceFormatted = location.city
									}
								}
							} else {
								newHomeEntity.categories.forEach { category -> category.locations.forEach { formatLocation(it) } }
							}
							// Stored before setupAdapter and setupFilters run, because
							// setupFilters reads homeEntity.filters.
							homeEntity = newHomeEntity
							// set loader
							infiniteScrollManager.setHasInfiniteScroll(viewState.hasInfiniteScroll)
							// setup adapter
							setupAdapter(viewState, newHomeEntity)
							// update tabs filter
							if (page == 1) {
								// Tabs are rebuilt only on page 1. The language dialog appears
								// only when the server sends a non-empty language that differs
								// from the current one.
								setupFilters()
								// check language
								newHomeEntity.configurations.language.takeIf { it.isNotEmpty() }?.let { defaultLanguage ->
									this@HomeFragmentV2.activity?.takeIf { !isCurrentLanguage(it, defaultLanguage) }?.let { currentActivity ->
										displayLanguageDetectedDialog(currentActivity, defaultLanguage)
									}
								}
							}
							// Updated only after a successful parse. A failed or non-success
							// response keeps the previous state.
							homeViewState = viewState
						}
					}
					// shutdown loader
					binding.fragmentHomeSearchView.setLoaderVisibility(View.GONE)
					// stop refresh view
					binding.fragmentHomeRefresh.isRefreshing = false
					// set no result message and icon
					binding.fragmentHomeNoResult.run {
						// Uses the latest stored entity. If this response did not parse, the
						// message may come from an earlier one.
						setMessage(homeEntity?.noResult?.message)
						setImage(homeEntity?.noResult?.icon)
					}
					// Passes true when there is no entity yet or when allLoaded is anything other
					// than false.
					infiniteScrollManager.hasMoreContentToLoad(homeEntity?.configurations?.allLoaded != false)
					// hide skeleton loaders
					binding.fragmentHomeFilterSkeletonLoader.visibility = View.GONE
					binding.fragmentHomeSkeletonLoader.visibility = View.GONE
					skeletonAnimator?.cancel()
				}

				// A cancelled call was replaced by a newer request or by the offline tab, so it
				// leaves the loaders alone.
				override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
					if (!call.isCanceled) {
						// shutdown loader
						binding.fragmentHomeSearchView.setLoaderVisibility(View.GONE)
						// stop refresh view
						binding.fragmentHomeRefresh.isRefreshing = false
						infiniteScrollManager.hasMoreContentToLoad(true)
					}
				}
			})
		}
	}

	/**
	 * Replaces the server results with the stored offline locations, after removing the footer and
	 * any skeleton rows.
	 */
	private fun addOfflineLocations() {
		Log.w("HomeOffline", "adding offline locations...")
		if (homeOfflineManager.hasOfflineLocations()) {
			adapter.clearFooter()
			adapter.submitSkeletonLoader(0)
			adapter.submitList(homeOfflineManager.getOfflineLocations())
		}
	}
	
	/**
	 * Fills distanceFormatted right away. Offline status is looked up on the executor, and the
	 * whole adapter is refreshed on the UI thread only if that status changed.
	 */
	private fun formatLocation(homeLocation: HomeLocation) {
		activity?.let { activity ->
			executeAsync(Runnable {
				val isOffline = OfflineManager.getInstance(activity).isLocationOffline(homeLocation.id.toInt())
				activity.runOnUiThread {
					if (homeLocation.isOffline != isOffline) {
						homeLocation.isOffline = isOffline
						adapter.notifyDataSetChanged()
					}
				}
			})
			// Examples: 12 shows as "near". 437 gives round(43.7)=44, times 10, so 440 m. 1000
			// gives 1000 m. 2345 gives "2.3" km. At 25 the first branch wins, so it shows "near".
			homeLocation.distanceFormatted = when {
				homeLocation.distance < 26L -> activity.resources.getString(R.string.near)
				homeLocation.distance in 25L..1000L -> activity.resources.getString(R.string.interest_points_distance_m, round(homeLocation.distance / 10.0).toLong() * 10)
				else -> activity.resources.getString(R.string.interest_points_distance_km, DecimalFormat("#.#").format(homeLocation.distance / 1000.0))
			}
		}
	}
	
	/**
	 * Checking isShutdown avoids the RejectedExecutionException that submit throws once onDestroy
	 * has shut the executor down.
	 */
	private fun executeAsync(task: Runnable) {
		if (!executor.isShutdown) executor.submit(task)
	}
	
	/**
	 * Example: null or an unknown value gives a location list with infinite scroll, and "offline"
	 * gives one without. "favorite" also has no infinite scroll, because of the default.
	 */
	private fun determineState(filterValue: String?): HomeViewState {
		return when (filterValue) {
			FAVORITE_FILTER_VALUE -> HomeViewState.LocationViewState()
			JOIN_FILTER_VALUE -> HomeViewState.JoinViewState
			DISCOVER_FILTER_VALUE -> HomeViewState.DiscoverViewState
			else -> HomeViewState.LocationViewState(hasInfiniteScroll = filterValue != OFFLINE_FILTER_VALUE)
		}
	}
	
	/**
	 * Listeners are removed before tabs are cleared and re-added, so selecting the server's chosen
	 * filter does not start another request. The offline tab is added unselected at index 0.
	 */
	private fun setupFilters() {
		with(binding.fragmentHomeTabFilters) {
			clearOnTabSelectedListeners()
			removeAllTabs()
			if (homeOfflineManager.hasOfflineLocations()) {
				homeOfflineManager.addOfflineTab(this, false)
			}
			val layoutInflater = LayoutInflater.from(context)
			homeEntity?.filters?.forEach { this@HomeFragmentV2.addTab(layoutInflater, it) }
			addOnTabSelectedListener(this@HomeFragmentV2)
		}
	}
	
	/**
	 * The tab shows filter.value as its text and filter.icon as its image. It is selected when the
	 * server marked the filter as selected.
	 */
	private fun addTab(layoutInflater: LayoutInflater, filter: Filter) {
		binding.fragmentHomeTabFilters.newTab().run {
			val view = layoutInflater.inflate(R.layout.tab_filter_home, null, false)
			view.findViewById<URLImageView>(R.id.ivIconFilterHome).setImageUrl(filter.icon)
			view.findViewById<TextView>(R.id.tvNameFilterHome).text = filter.value
			customView = view
			binding.fragmentHomeTabFilters.addTab(this, filter.isSelected)
		}
	}
	
	/**
	 * The validation message and the geolocation notice each add or remove one header, but only
	 * when their display flag changes. The header count never goes below 0.
	 */
	private fun setupAdapter(viewState: HomeViewState, homeEntity: HomeEntity) {
		adapter.apply {
			// user validation message
			homeEntity.configurations.userValidateMessage.let { userValidateMessage ->
				if (uiUserValidateMessage?.display != userValidateMessage.display) {
					// If the server hides the send button, the state becomes SENT. Otherwise the
					// previous state is kept, or IDLE if there was none. The fourth argument also
					// carries the previous state.
					uiUserValidateMessage = UIUserValidateMessage(
						userValidateMessage.email,
						userValidateMessage.display,
						if (!userValidateMessage.displaySendEmailButton) UIUserValidateMessage.State.SENT else uiUserValidateMessage?.state
							?: UIUserValidateMessage.State.IDLE,
						uiUserValidateMessage?.state ?: UIUserValidateMessage.State.IDLE
					)
					if (userValidateMessage.display) {
						submitHeaders(headerSize + 1)
					} else {
						submitHeaders(if (headerSize > 1) headerSize - 1 else 0)
					}
				}
			}
			if (geolocationState != this@HomeFragmentV2.geolocationState) {
				geolocationState = this@HomeFragmentV2.geolocationState
				if (geolocationState.isDisabled) {
					submitHeaders(headerSize + 1)
				} else {
					submitHeaders(if (headerSize > 1) headerSize - 1 else 0)
				}
			}
			// A change in grid mode or border needs the adapter reattached, so items are laid out
			// again.
			@Suppress("RedundantIf") val updateLayout = if (this.asGrid != viewState.asGrid || hasBorder != viewState.hasBorder) true else false
			this.asGrid = viewState.asGrid
			this.hasBorder = viewState.hasBorder
			// Reload full dataset if page 1, reload pending data if greater than page 1
			val newDataSet = ArrayList<HomeItem>()
			// Items are ordered as: the category title row (only if the title is non-empty), its
			// locations (sorted by ascending distance when requested), then the join header
			// followed by its accesses.
			homeEntity.categories.forEach { category ->
				if (category.title.isNotEmpty()) {
					newDataSet.add(category)
				}
				if (category.orderByDistance) {
					newDataSet.addAll(category.locations.sortedWith { location1, location2 -> location1.distance.compareTo(location2.distance) })
				} else {
					newDataSet.addAll(category.locations)
				}
			}
			if (!homeEntity.join.isEmpty()) {
				newDataSet.add(homeEntity.join)
				newDataSet.addAll(homeEntity.join.accesses)
			}
			// Page 1 replaces the dataset and later pages append. Example: page 2's items are
			// added after those already shown from page 1.
			if (page == 1) {
				dataSet.clear()
			}
			dataSet.addAll(newDataSet)
			// stop loader
			adapter.submitSkeletonLoader(0)
			// update data set
			adapter.submitList(dataSet)
			// update footer
			adapter.clearFooter()
			if (viewState.hasFooter) {
				adapter.submitFooters(1)
			}
			// The adapter is reattached on first use or when the layout changes. Otherwise, if
			// there are headers, the list scrolls to the top so they are visible.
			if (binding.fragmentHomeList.adapter == null || updateLayout) {
				binding.fragmentHomeList.adapter = adapter
			} else if (adapter.headerSize > 0) {
				binding.fragmentHomeList.scrollToPosition(0)
			}
		}
	}
	
	/**
	 * Stores the page before requesting, so the response knows whether to replace or append. Three
	 * skeleton rows are posted only for pages above 1.
	 */
	override fun onLoadMoreContent(page: Int, filterId: String?, search: String?, advancedSearchIds: String?) {
		this.page = page
		// run a skeleton loader if activated
		if (page > 1) { // prevent to display loader by pull to refresh
			binding.fragmentHomeList.post {
				adapter.submitSkeletonLoader(3)
			}
		}
		getHomeLocations(search, filterId)
	}
	
	/**
	 * Join and Discover select the matching filter tab. A location opens its detail screen, and an
	 * access opens the join sheet.
	 */
	internal fun onActionChanged(actionType: ActionType) {
		when (actionType) {
			is ActionType.Join -> {
				selectFilter(JOIN_FILTER_VALUE)
			}
			is ActionType.Discover -> {
				selectFilter(DISCOVER_FILTER_VALUE)
			}
			is ActionType.Location -> {
				binding.fragmentHomeSearchView.releaseInputFocus()
				with(actionType.location) {
					this@HomeFragmentV2.pushFragment(
						LocationFragmentV2.newInstance(
							id, title, image, cover
						), R.animator.slide_up, R.animator.slide_down
					)
				}
			}
			is ActionType.Access -> {
				HomeJoinFragment.create(actionType.access.accessType, actionType.access.label).show(childFragmentManager, null)
			}
			is ActionType.EnableLocation -> launchLocationSettingsActivity()
			is ActionType.SendValidationMail -> sendValidationMail()
		}
	}
	
	/**
	 * Finds the tab by its index in homeEntity.filters. If there is no match, the index is -1,
	 * getTabAt returns null and nothing is selected.
	 */
	private fun selectFilter(value: String) {
		binding.fragmentHomeTabFilters.run {
			getTabAt(homeEntity?.filters?.indexOfFirst { filter -> filter.searchValue == value } ?: -1)?.select()
		}
	}
	
	/**
	 * Turns the selected tab position into a filter, allowing for the offline tab at 0. Example:
	 * with an offline tab, position 3 gives filters[2] and position 0 gives null.
	 */
	fun getFilter(): Filter? {
		if (!homeOfflineManager.hasOfflineLocations() || selectedTabPosition != 0) {
			homeEntity?.run {
				val adjustPosition = if (homeOfflineManager.hasOfflineLocations()) selectedTabPosition - 1 else selectedTabPosition
				if (adjustPosition >= 0 && adjustPosition < filters.size) {
					return filters[adjustPosition]
				}
			}
		}
		return null
	}
	
	/**
	 * Starts the location settings screen only if some activity can handle the intent.
	 */
	private fun launchLocationSettingsActivity() {
		context?.let { context ->
			val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
			if (settingsIntent.resolveActivity(context.packageManager) != null) {
				startActivityForResult(settingsIntent, LOCATION_SETTINGS_REQUEST_CODE)
			}
		}
	}
	
	/**
	 * Header item 0 shows LOADING while the mail is sent. On any response the state becomes SENT
	 * and one header is removed. On failure the state goes back to IDLE.
	 */
	private fun sendValidationMail() {
		adapter.uiUserValidateMessage = adapter.uiUserValidateMessage?.copy(state = UIUserValidateMessage.State.LOADING)
		adapter.notifyItemChanged(0)
		context?.let { context ->
			SynchronizationWebServices.sendMailRegistrationConfirm(context, object : Callback<ResponseBody> {
				
				override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
					adapter.uiUserValidateMessage = adapter.uiUserValidateMessage?.copy(state = UIUserValidateMessage.State.SENT)
					adapter.submitHeaders(if (adapter.headerSize - 1 > 0) adapter.headerSize - 1 else 0)
					response.body()?.let { body ->
						val jsonObject = JSONObject(body.string())
						if (jsonObject.optInt("success") == 1) {
							val json = jsonObject.optJSONObject("result")
							context.displayValidateMessageDialog(json?.optString("email").orEmpty())
						}
					}
				}
				
				override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
					adapter.uiUserValidateMessage = adapter.uiUserValidateMessage?.copy(state = UIUserValidateMessage.State.IDLE)
					adapter.notifyItemChanged(0)
				}
			})
		}
	}
	
	/**
	 * Shows the email combined with the sent-message text. The dialog's button closes it.
	 */
	private fun Context.displayValidateMessageDialog(email: String) {
		val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_validate_user, null, false)
		dialogView.findViewById<TextView>(R.id.dialog_validate_user_message).text = resources.concat(email, R.string.validation_mail_sent)
		val dialog = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setView(dialogView).show()
		dialogView.findViewById<ImaginaCircularButton>(R.id.dialog_validate_user_button).setOnClickListener { dialog.dismiss() }
	}
	
	/***
	 * Search Bar Listener
	 */
	override fun onSearchInputChanged(text: String) {
		// Clears the dataset and shows the loader, then hands the text to the scroll manager. The
		// results arrive through onLoadMoreContent.
		dataSet.clear()
		binding.fragmentHomeSearchView.setLoaderVisibility(View.VISIBLE)
		infiniteScrollManager.loadMoreContent(search = text)
	}
	
	/***
	 * Filters Listeners
	 */
	override fun onTabSelected(tab: TabLayout.Tab) {
		// The offline tab, recognised by its tag, cancels any request and shows stored locations.
		// Any other tab is shifted by one when the offline tab exists, then used to index the
		// server filters.
		dataSet.clear()
		selectedTabPosition = tab.position
		Log.w("HomeOffline", "onTabSelected position = ${tab.position}, tag = ${tab.tag}")
		if (tab.tag as? String == OFFLINE_FILTER_VALUE) {
			call?.cancel()
			homeViewState = determineState(OFFLINE_FILTER_VALUE)
			infiniteScrollManager.setHasInfiniteScroll(homeViewState.hasInfiniteScroll)
			addOfflineLocations()
		} else {
			homeEntity?.let { entity ->
				val adjustPosition = if (homeOfflineManager.hasOfflineLocations()) tab.position - 1 else tab.position
				infiniteScrollManager.loadMoreContent(filter = entity.filters[adjustPosition])
			}
		}
	}
	
	override fun onTabUnselected(tab: TabLayout.Tab) = Unit
	
	override fun onTabReselected(tab: TabLayout.Tab) = Unit
	
	/***
	 * Swipe Refresh
	 */
	override fun onRefresh() {
		// Clears the dataset so the refreshed first page replaces everything shown.
		dataSet.clear()
		infiniteScrollManager.refresh()
	}
	
	/**
	 * Can be called before the view exists, so the search bar is touched only once binding is
	 * initialised.
	 */
	override fun enableCustomToolbar(activity: MainActivity) {
		activity.supportActionBar?.hide()
		if (this::binding.isInitialized) {
			binding.fragmentHomeSearchView.releaseInputFocus()
		}
	}
	
	override fun scrollToTop() {
		if (this::binding.isInitialized) {
			binding.fragmentHomeList.smoothScrollToPosition(0)
		}
	}
	
	/**
	 * Always reports that the list is not at the top.
	 */
	override fun scrollIsOnTop() = false
	
	/***
	 * Save State
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		HomeSavedState(
			binding.fragmentHomeSearchView.getCurrentInput(),
			getFilter()?.searchValue
		).also {
			outState.putParcelable(SAVED_STATE_KEY, it)
		}
		super.onSaveInstanceState(outState)
	}
	
	/**
	 * For each update flag that equals 1 in the response, shows a dialog whose confirmation sends
	 * the device value. Parse errors and network failures are ignored.
	 */
	private fun checkSettingsUpdate() {
		SynchronizationWebServices.getAccountSettingsUpdate(context, getDefaultDeviceLanguage().language, getDefaultDeviceTimeZone().id, object : Callback<ResponseBody> {
			
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				activity?.let { activity ->
					try {
						response.body()?.let { body ->
							val jsonObject = JSONObject(body.string())
							if (jsonObject.optInt("success") == 1) {
								jsonObject.optJSONObject("result")?.let { result ->
									if (result.optInt("language_update") == 1) {
										displayDefaultDeviceLanguageDialog(activity, result.optString("language_label")) {
											sendLanguage(getDefaultDeviceLanguage().language)
										}
									}
									if (result.optInt("timezone_update") == 1) {
										displayDefaultDeviceTimeZoneDialog(activity, result.optString("timezone_label")) {
											sendTimezone(getDefaultDeviceTimeZone().id)
										}
									}
								}
							}
						}
					} catch (e: Exception) {
					}
				}
			}
			
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) = Unit
		})
	}
	
	/**
	 * On success, applies the locale and recreates the activity.
	 */
	internal fun sendLanguage(language: String) {
		SynchronizationWebServices.sendAccountSettingsLanguage(context, language, object : Callback<ResponseBody> {
			
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				if (activity != null) {
					try {
						response.body()?.let { body ->
							if (JSONObject(body.string()).optInt("success") == 1) {
								setLocaleAndRecreate(activity, Locale(language))
							}
						}
					} catch (e: Exception) {
					}
				}
			}
			
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) = Unit
		})
	}
	
	/**
	 * On success, applies the time zone to the activity.
	 */
	internal fun sendTimezone(timeZone: String) {
		SynchronizationWebServices.sendAccountSettingsTimeZone(context, timeZone, object : Callback<ResponseBody> {
			
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				activity?.let { activity ->
					try {
						response.body()?.let { body ->
							if (JSONObject(body.string()).optInt("success") == 1) {
								setTimeZone(activity, TimeZone.getTimeZone(timeZone))
							}
						}
					} catch (e: Exception) {
					}
				}
			}
			
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) = Unit
		})
	}
	
	/**
	 * Listens for location provider changes. Every check reloads page 1 with the current search
	 * and filter. When location is usable, it first waits for a location update through a listener
	 * registered with MainActivity.
	 */
	inner class LocationMessageManager {
		private val locationReceiver = object : BroadcastReceiver() {
			override fun onReceive(context: Context?, intent: Intent?) {
				shouldDisplayLocationMessage()
			}
		}
		
		fun registerReceiver() {
			activity?.registerReceiver(locationReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
		}
		
		fun unregisterReceiver() {
			activity?.unregisterReceiver(locationReceiver)
		}
		
		fun shouldDisplayLocationMessage() {
			context?.let { context ->
				val locationSettingsClient = LocationServices.getSettingsClient(context)
				locationSettingsClient.checkLocationSettings(LocationSettingsRequest.Builder().build()).addOnCompleteListener { task ->
					// Check if the location sources are usable
					if (task.isSuccessful) {
						val locationSettingsStates = task.result.locationSettingsStates
						// Null settings states count as usable. The message is shown if either GPS
						// or location is unusable.
						val isGpsUnUsable: Boolean = locationSettingsStates != null && !locationSettingsStates.isGpsUsable
						val isNetworkUnUsable: Boolean = locationSettingsStates != null && !locationSettingsStates.isLocationUsable
						if (isGpsUnUsable || isNetworkUnUsable) {
							// Location sources are not usable
							showLocationMessage()
							page = 1
							dataSet.clear()
							getHomeLocations(binding.fragmentHomeSearchView.getCurrentInput(), getFilter()?.searchValue)
						} else {
							hideLocationMessage()
							page = 1
							dataSet.clear()
							getNextLocationUpdate()
						}
					} else {
						showLocationMessage()
						page = 1
						dataSet.clear()
						getHomeLocations(binding.fragmentHomeSearchView.getCurrentInput(), getFilter()?.searchValue)
					}
				}
			}
		}
		
		/**
		 * When leaving UNSET, only the state is recorded, and setupAdapter adds the header. Later
		 * changes set the header count directly: 2 with the validation message, otherwise 1.
		 */
		private fun showLocationMessage() {
			if (geolocationState != GeolocationState.UNSET) {
				adapter.submitHeaders(if (adapter.uiUserValidateMessage?.display == true) 2 else 1)
				adapter.geolocationState = GeolocationState.DISABLED
			}
			geolocationState = GeolocationState.DISABLED
		}
		
		/**
		 * Mirrors showLocationMessage. The header count drops to 1 with the validation message,
		 * otherwise 0.
		 */
		private fun hideLocationMessage() {
			if (geolocationState != GeolocationState.UNSET) {
				adapter.submitHeaders(if (adapter.uiUserValidateMessage?.display == true) 1 else 0)
				adapter.geolocationState = GeolocationState.ENABLED
			}
			geolocationState = GeolocationState.ENABLED
		}
		
		private fun getNextLocationUpdate() {
			(activity as? MainActivity)?.addOnLocationUpdateListener(HomeFragmentV2LocationUpdateListener(this@HomeFragmentV2))
		}
	}
	
	/**
	 * UNSET is neither enabled nor disabled, so both checks return false until the first settings
	 * check.
	 */
	enum class GeolocationState {
		UNSET,
		ENABLED,
		DISABLED;
		
		val isEnabled: Boolean get() = this == ENABLED
		val isDisabled: Boolean get() = this == DISABLED
	}
	
	/**
	 * Constructor arguments are footer, grid mode, border and infinite scroll. The location state
	 * is a bordered list, join is a plain list and discover is a grid.
	 */
	private sealed class HomeViewState(open val hasFooter: Boolean, val asGrid: Boolean, val hasBorder: Boolean = false, open val hasInfiniteScroll: Boolean = false) : Parcelable {
		
		@Parcelize
		data class LocationViewState(override val hasFooter: Boolean = false, override val hasInfiniteScroll: Boolean = false) : HomeViewState(hasFooter, false, true, hasInfiniteScroll)
		
		@Parcelize
		object JoinViewState : HomeViewState(false, false)
		
		@Parcelize
		object DiscoverViewState : HomeViewState(false, true)
	}
	
	/**
	 * Written to the instance bundle and read back in onCreate. selectedTabPosition defaults to
	 * -1.
	 */
	@Parcelize
	private data class HomeSavedState(
		val searchValue: String?,
		val filterValue: String?,
		val selectedTabPosition: Int = NO_TAB_SELECTED
	) : Parcelable {
		
		companion object {
			private const val NO_TAB_SELECTED = -1
		}
	}
	
	/**
	 * Caches the offline-store locations as home items and builds the offline tab.
	 */
	internal class HomeOfflineManager {
		private val locations = ArrayList<HomeLocation>()
		
		/**
		 * Each stored location is mapped with its index and the list size, which are used to build
		 * its full-width layout params.
		 */
		fun setup(context: Context?) {
			Log.w("HomeOffline", "Setting up home offline manager...")
			context?.let {
				OfflineManager.getInstance(context).getAllLocationOffline().let { list ->
					var index = 0
					list.forEach {
						locations.add(it.map(index++, list.size))
					}
				}
			}
			Log.w("HomeOffline", "HomeOfflineManager set up for ${locations.size} locations!")
		}
		
		fun getOfflineLocations() = locations
		
		fun hasOfflineLocations() = locations.isNotEmpty()
		
		/**
		 * The offline tab is tagged with the offline value so onTabSelected can recognise it. It
		 * is inserted at index 0, with the icon sized to the check box dimension.
		 */
		fun addOfflineTab(tabLayout: TabLayout, select: Boolean = true) {
			Log.w("HomeOffline", "Adding offline tab...")
			tabLayout.newTab().apply {
				tag = OFFLINE_FILTER_VALUE
				val tabView = LayoutInflater.from(tabLayout.context).inflate(R.layout.tab_filter_home, null, false)
				tabView.findViewById<URLImageView>(R.id.ivIconFilterHome).apply {
					val iconSize = resources.getDimensionPixelSize(R.dimen.check_box_size)
					layoutParams.height = iconSize
					layoutParams.width = iconSize
					setImageResource(R.drawable.ic_cloud)
				}
				tabView.findViewById<TextView>(R.id.tvNameFilterHome).setText(R.string.offline)
				customView = tabView
			}.also {
				tabLayout.addTab(it, 0, select)
			}
		}
		
		/**
		 * Offline items have an empty distance text, full-row layout params, and are marked
		 * offline.
		 */
		private fun LocationObject.map(index: Int, totalSize: Int) = HomeLocation(
			id.toLong(),
			configurations.title,
			configurations.image,
			configurations.cover,
			configurations.latitude,
			configurations.longitude,
			distance.toLong(),
			"",
			configurations.authenticationProcess != null,
			configurations.authenticationProcess?.isAuthentificated == true,
			HomeItem.generateLayoutParams(TOTAL_SPAN_COUNT, TOTAL_SPAN_COUNT, index, totalSize)
		).apply { isOffline = true }
	}
}
