/*
 * Shows a module's map content on a Mapbox map and lets the user filter, search, select and get
 * directions to its markers and polygons. onModuleLoaded parses the MapEntity and starts loading
 * the style. onStyleLoaded then feeds the points to the marker, polygon, line, label, level and
 * beacon managers and registers their sources and layers in a fixed stacking order. Every level,
 * filter or search event deselects, merges the elements the three drawing managers return, frames
 * them with the camera and redraws. The click, snap-list and course-button paths share
 * selectedPoint, the MotionLayout state and the course flag.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.QueriedFeature
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.Style
import com.mapbox.maps.extension.observable.eventdata.MapLoadedEventData
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerAbove
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.delegates.listeners.OnMapLoadedListener
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnScaleListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnScaleListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.scalebar.scalebar
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.database.AppDatabase
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UILevel
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapPoint
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMarker
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIPolygon
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.MarkerImageHolder
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.BeaconManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.CameraManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.IPolygonManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LabelManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LevelManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LineManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.MarkerManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.OptimizedPolygonManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.PointManager
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.SelectionMarkerManager
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.module.map.Level
import imagina.imaginaconnect.models.entities.module.map.MapEntity
import imagina.imaginaconnect.models.entities.module.map.MapPoint
import imagina.imaginaconnect.models.entities.module.map.Marker
import imagina.imaginaconnect.models.entities.module.map.Polygon
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.SUCCESS
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.favorite.hasFollowedItems
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getDrawableCompat
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.customize
import imagina.imaginaconnect.ressources.search.setup
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ui.common.intent.IntentHandler
import imagina.imaginaconnect.ui.common.intent.address.AddressIntentData
import imagina.imaginaconnect.ui.common.intent.address.AddressIntentHandler
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.ModuleFragment
import kotlin.math.round

/**
 * The fragment implements every listener itself, so the managers, the search bar, the course popup
 * and Mapbox all call back into this one object. onModuleLoaded must set mapEntity before any map,
 * style or button callback that reads it runs.
 */
class MapFragmentV3 : ChildModuleFragment(R.layout.fragment_map_v2), Style.OnStyleLoaded, SearchBarView.OnSearchChangedListener,
    SearchBarView.OnFilterSelectedListener, AdvancedSearchFragment.OnAdvancedSearchResultListener, MarkerImageHolder,
    OnMapClickListener, OnMapLoadedListener, OnScaleListener, LevelManager.OnLevelSelectedListener, BeaconManager.OnBeaconDetectedListener,
    CoursePopupManager.OnCoursePopupResultListener
{

    companion object {
        /**
         * Tag shared by the log lines that trace filter and selection state.
         */
        private const val DEBUG_TAG = "MapV3Debug"
    }

    // Views
    private lateinit var rvLevels: RecyclerView
    private lateinit var rvLegends: RecyclerView
    private lateinit var rvMapPoints: RecyclerView
    private lateinit var searchView: SearchBarView
    private lateinit var btZoomIn : Button
    private lateinit var btZoomOut : Button
    private lateinit var btCourse: ImaginaCircularButton
    private lateinit var btBack: ImageView
    private lateinit var btInfo: ImageView
    private lateinit var mapView : MapView
    // Moves between the scene_map_start and scene_map_end constraint sets; only animate() starts
    // its transitions.
    private lateinit var motionLayout : MotionLayout

    // Map point
    private lateinit var pointContainerDistance : LinearLayout
    private lateinit var pointIconItinerary : ImageView
    private lateinit var pointContainer : ConstraintLayout
    private lateinit var pointTitle : TextView
    private lateinit var pointImage : CircleSmartImageView
    private lateinit var pointBeaconIndicator : CircleSmartImageView
    private lateinit var pointDistance : TextView
    private lateinit var pointLevel : TextView
    private lateinit var pointLabel : TextView
    private lateinit var pointFavoriteButton: ImageButton

    // States
    private var isInformationShown = false
    // True while motionLayout is at its end state, so animate() only starts a transition when the
    // requested state differs from the current one.
    private var transition = false
    // Set when location permission is granted; the next indicator update clears it and centres the
    // camera once.
    private var shouldConsumePositionChangedEvent = false
    // Drives the course button between start and stop. It is read from shared preferences at view
    // setup and is not written there by this class.
    private var courseStarted = false

    // RecyclerView adapter
    private val mapPointsAdapter : MapPointAdapterV3 by lazy {
        // Forwards selection and itinerary actions from the points list to onMapPointAction.
        MapPointAdapterV3 {action: MapPointAdapterV3.MapPointAction -> onMapPointAction(action)}
    }

    // Managers
    private val labelManager : LabelManager by lazy {
        // Markers, polygons and lines all receive this same labelManager, so the single
        // labelManager.redraw in redrawManagers covers labels of every kind.
        LabelManager()
    }
    // These managers are built on first use. searchEngine is declared further down but is a plain
    // property, so it already exists when any of these lazy blocks runs.
    private val markerManager : MarkerManager by lazy {
        MarkerManager(searchEngine, requireActivity(), this, labelManager)
    }
    private val polygonManager : IPolygonManager by lazy {
        IPolygonManager.newOptimizedInstance(searchEngine, labelManager)
    }
    private val lineManager : LineManager by lazy {
        LineManager(searchEngine, labelManager)
    }
    private val cameraManager : CameraManager by lazy {
        CameraManager()
    }
    private val levelManager : LevelManager by lazy {
        // Registers this fragment as the level listener at creation, so a choice in rvLevels
        // reaches onLevelSelected.
        LevelManager().also { it.onLevelSelectedListener = this }
    }
    private val beaconManager: BeaconManager by lazy {
        BeaconManager()
    }
    private val selectionMarkerManager: SelectionMarkerManager by lazy {
        SelectionMarkerManager()
    }
    private val coursePopupManager: CoursePopupManager by lazy {
        CoursePopupManager(this)
    }
    private val locationPermissionManager : LocationPermissionManager by lazy {
        // Sends location permission outcomes to
        // onLocationPermissionResult(LocationPermissionResult), which the position level uses.
        LocationPermissionManager(this::onLocationPermissionResult)
    }

    /**
     * Search
     */
    private val searchEngine: SearchEngine = SearchEngine()
    // Holds the last criteria from advanced search. onSearchInputChanged reuses them so typing
    // keeps those criteria, and only onAdvancedSearchResult replaces them.
    private var selectedFilters: List<FilterCriteria> = listOf()

    /**
     * Location component
     */
    private val onIndicatorPositionChangedListener = OnIndicatorPositionChangedListener { point ->
        lastKnownLocation = point
        // Every indicator update is stored in lastKnownLocation. The camera is centred only on the
        // first update after permission is granted, because the flag is cleared right here.
        if (shouldConsumePositionChangedEvent) {
            // On repasse l'attribut à false afin que la position soit enregistré par précaution dans la dernière position connue.
            shouldConsumePositionChangedEvent = false
            // On vient centrer la caméra sur la position récupérer
            mapView.getMapboxMap().setCamera(CameraOptions.Builder().center(lastKnownLocation).build())
        }
    }
    // Starting value, used until the first indicator update arrives.
    private var lastKnownLocation = Point.fromLngLat(2.3488, 48.85341)

    /**
     * ActivityResultLauncher (comprendre permission)
     */
    // Permission result
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions -> coursePopupManager.onActivityPermissionResult(permissions) }
    // The three launchers are registered in property initializers during construction, which meets
    // the rule that result launchers be registered before the fragment is created. Each one only
    // forwards its result to the popup or permission manager.
    private val requestLocationSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> coursePopupManager.onActivityLocationSettingResult(context, result) }
    private val requestLocationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions -> locationPermissionManager.onActivityLocationPermissionResult(permissions) }

    /**
     * Lateinit
     */
    private lateinit var mapEntity: MapEntity

    /**
     * Snap helper
     */
    private val mapPositionSnapHelper : MapPointSnapHelper by lazy {
        // Lazy because rvMapPoints is only bound in initializeChildView; it reports centred-item
        // changes to onSnapPositionChanged.
        MapPointSnapHelper(rvMapPoints, this::onSnapPositionChanged)
    }

    // The point whose card or list entry is shown. select and onSnapPositionChanged set it, and
    // deselect clears it.
    private var selectedPoint: UIMapPoint<*>? = null

    /**
     * Address intent handler
     */
    private val addressHandler: AddressIntentHandler by lazy {
        // Built with AddressIntentHandler.DEFAULT_ON_FAILURE as its failure callback and used by
        // both itinerary branches.
        AddressIntentHandler(with(AddressIntentHandler) { DEFAULT_ON_FAILURE })
    }

    /**
     * Maps
     */

    override fun initializeChildView(view: View) {
        // Binds every view first, because initializeListeners, called at the end of this method,
        // attaches handlers to all of them.
        mapView = view.findViewById(R.id.fragment_map_map_view)
        searchView = view.findViewById(R.id.fragment_map_search_view)
        rvLevels = view.findViewById(R.id.fragment_map_level_recycler_view)
        rvLegends = view.findViewById(R.id.fragment_map_legend_recycler_view)
        btCourse = view.findViewById(R.id.fragment_map_course_button)
        motionLayout = view.findViewById(R.id.fragment_map_motion_layout)
        btBack = view.findViewById(R.id.fragment_map_back_button)
        btZoomIn = view.findViewById(R.id.fragment_map_zoom_in_button)
        btZoomOut = view.findViewById(R.id.fragment_map_zoom_out_button)
        btInfo = view.findViewById(R.id.fragment_map_info_button)
        rvMapPoints =  view.findViewById(R.id.fragment_map_points_recycler_view)

        // Map points information
        pointContainer = view.findViewById(R.id.fragment_map_point_container)
        pointImage = view.findViewById(R.id.fragment_map_point_image)
        pointTitle = view.findViewById(R.id.fragment_map_point_title)
        pointBeaconIndicator = view.findViewById(R.id.fragment_map_point_beacon_indicator)
        pointContainerDistance = view.findViewById(R.id.fragment_map_point_container_distance)
        pointIconItinerary = view.findViewById(R.id.fragment_map_icon_itinerary)
        pointDistance = view.findViewById(R.id.fragment_map_point_distance)
        pointLevel = view.findViewById(R.id.fragment_map_point_level)
        pointLabel = view.findViewById(R.id.fragment_map_point_label)
        pointFavoriteButton = view.findViewById(R.id.fragment_map_point_ib_favorites)

        // Appliquer une couleur de fond aux boutons
        rvLegends.applyCardBackground(useRippleEffect = false)
        btBack.applyCardBackground(cornerRadius = getDimension(R.dimen.toolbar_icon_size))
        btInfo.applyCardBackground(cornerRadius = getDimension(R.dimen.toolbar_icon_size))
        btZoomIn.applyCardBackground(cornerRadius = getDimension(R.dimen.small_corner_radius))
        btZoomOut.applyCardBackground(cornerRadius = getDimension(R.dimen.small_corner_radius))

        // Réglage de la search bar
        val searchBarInset = searchView.getDimensionAsInt(R.dimen.spacing_medium)
        searchView.startInset = searchBarInset
        searchView.endInset = searchBarInset
        searchView.topInset = searchBarInset
        searchView.bottomInset = searchBarInset

        // On réduit les animations générées par les RecyclerViews
        rvLevels.disableAnimation()
        rvLegends.disableAnimation()

        // On récupère l'information propre à l'état du parcours
        courseStarted = context?.getSharedPreferences("Preferences", Context.MODE_PRIVATE)?.getBoolean("courseStarted", false) == true

        initializeListeners()
    }

    private fun initializeListeners() {
        // The load listener leads to onMapLoaded, which re-applies the current search or filter
        // once the map has rendered.
        mapView.getMapboxMap().addOnMapClickListener(this)
        mapView.getMapboxMap().addOnMapLoadedListener(this)

        btBack.setOnClickListener { removeFragment()  }

        btZoomIn.setOnClickListener {
            cameraManager.zoomIn(mapView.getMapboxMap())
            // Label overlap is re-checked after each button zoom, just as pinch zoom does through
            // the scale callbacks.
            adaptOverlapPolygonLabelOnZoom()
        }

        btZoomOut.setOnClickListener {
            cameraManager.zoomOut(mapView.getMapboxMap())
            adaptOverlapPolygonLabelOnZoom()
        }

        btInfo.setOnClickListener {
            // Each tap flips the legend list and swaps the icon between close and info.
            isInformationShown = !isInformationShown
            rvLegends.setVisibility(isInformationShown)
            btInfo.setImageResource(if (isInformationShown) R.drawable.ic_close else R.drawable.ic_course_info)
        }

        /**
         * Informations du point
         */
        pointContainerDistance.setOnClickListener {
            // Both handlers act on selectedPoint, so they do nothing once deselect has cleared it.
            selectedPoint?.let { onMapPointItinerary(it) }
        }

        pointContainer.setOnClickListener {
            selectedPoint?.let { onMapPointClick(it) }
        }

        pointFavoriteButton.setOnClickListener {
            selectedPoint?.let {
                it.point?.let { point ->
                    val favorite = point.getFavorite()
                    // The state is flipped locally before the request, so the icon and the
                    // favorites filter update at once.
                    favorite.isFavorite = !favorite.isFavorite
                    changeFavoriteState(favorite.isFavorite)
                    sendFavorite(requireContext(), FavoriteType.MODULE, point, favorite.isFavorite) { result ->
                        // A failed request brings back the previous state.
                        val state = if (result == SUCCESS) favorite.isFavorite else !favorite.isFavorite
                        // Example: a point that was not a favourite becomes true. If the request
                        // does not return SUCCESS, state is !true = false, and the star and the
                        // filter go back.
                        favorite.isFavorite = state
                        changeFavoriteState(state)
                    }
                }
            }
        }

        /**
         * Bouton d'initialisation du parcours
         */
        btCourse.setOnClickListener {
            if(!courseStarted) {
                // When no course is running, the popup starts the permission chain that ends in
                // onBluetoothStateResult, where the course actually starts.
                context?.run { coursePopupManager.show(this, requestPermissionLauncher, mapEntity.configurations!!.popupCourse) }
            } else {
                (activity as? MainActivity)?.let {
                    // When a course is running, beacon scanning and the course for the configured
                    // regions are stopped, then the button returns to start.
                    beaconManager.stop(it)
                    it.stopBeacons()
                    it.stopCourse(arrayListOf(*mapEntity.configurations!!.regions!!.toTypedArray()))
                }
                btCourse.setText(R.string.start)
                courseStarted = false
            }
        }
    }

    /**
     * Une fois la carte chargée, on réapplique la recherche ou le filtre en cours
     * puis on écoute le zoom pour adapter l'affichage des textes des polygons.
     */
    override fun onMapLoaded(eventData: MapLoadedEventData) {
        // A search in progress takes priority over a selected filter, the same priority
        // onLevelSelected uses.
        if(searchView.isInSearchingMode()) {
            onAdvancedSearchResult(selectedFilters, searchView.getCurrentInput())
        } else {
            Log.w(DEBUG_TAG, "filtrae init${searchView.getSelectedFilter()?.value}")
            searchView.getSelectedFilter()?.let {
                onFilterSelected(it)
            }
        }
        // Pinch zoom is only listened to from this point on, after the map has loaded.
        mapView.getMapboxMap().addOnScaleListener(this)
    }

    // All three scale phases re-check label overlap against the current zoom.
    override fun onScale(detector: StandardScaleGestureDetector) {
        adaptOverlapPolygonLabelOnZoom()
    }

    override fun onScaleBegin(detector: StandardScaleGestureDetector) {
        adaptOverlapPolygonLabelOnZoom()
    }

    override fun onScaleEnd(detector: StandardScaleGestureDetector) {
        adaptOverlapPolygonLabelOnZoom()
    }

    /**
     * Change the state of the favorite buttons (on point selection)
     */
    internal fun changeFavoriteState(state: Boolean) {
        // Change the image of the favorite button
        if(!state){
            // Unfollowing removes the favorites filter only when no point of the map is still
            // followed.
            pointFavoriteButton.setImageResource(R.drawable.ic_star)

            // Remove filter (-1 : identifiant du filtre des favoris)
            if(searchView.hasFilter(Filter.MY_FAVORITES_ID) && !hasFollowedItems(mapEntity.points!!)) {
                searchView.removeFilter(Filter.MY_FAVORITES_ID)
            }
        }
        else {
            // Following adds the filter only if it is missing, so repeated taps never add it
            // twice.
            pointFavoriteButton.setImageResource(R.drawable.ic_star_selected)

            // Add filter
            if(!searchView.hasFilter(Filter.MY_FAVORITES_ID)){
                addFavoriteFilter()
            }
        }
    }

    // Puts the favorites filter at myFavoritesIndex when that is a valid position. Example: with 3
    // filters and index 1 it goes at 1, and with index 5 it falls back to position 1. With no
    // filters it is added without an index.
    private fun addFavoriteFilter() {
        // Add the filter to the searchbar
        if(mapEntity.searchEntity.filters!!.isEmpty()) {
            searchView.addFilter(Filter.createMyFavoritesFilter(resources))
        }
        else if(mapEntity.searchEntity.myFavoritesIndex < mapEntity.searchEntity.filters!!.size) {
            searchView.addFilter(Filter.createMyFavoritesFilter(resources), mapEntity.searchEntity.myFavoritesIndex)
        }
        else {
            searchView.addFilter(Filter.createMyFavoritesFilter(resources), 1)
        }
    }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)

        btCourse.applyRoundBackground(getDimension(R.dimen.small_corner_radius), Customization.parseColor(module.customization.mainColor))

        (activity as? MainActivity)?.contentId = module.id.toInt()

        // Throws if the content JSON or the parsed entity is null. Every later use of mapEntity
        // relies on this assignment.
        this.mapEntity = MapEntity.create(module.getContentJSONObject()!!)!!

        // Désactivation du compass de Mapbox
        mapView.compass.enabled = false
        mapView.gestures.rotateEnabled = false
        mapView.gestures.pitchEnabled = false
        mapView.scalebar.enabled = false

        // Falls back to the app's style URL when the configured one is null or blank. loadStyleUri
        // later calls onStyleLoaded on this fragment, after mapEntity is already set.
        val url: String = if (!mapEntity.configurations!!.mapStyle.isNullOrBlank()) mapEntity.configurations!!.mapStyle else getString(R.string.map_style_url)
        mapView.getMapboxMap().loadStyleUri(url, this)

        // Chargement de la barre d'outil
        searchView.setup(mapEntity.searchEntity)
        // Search text, filter taps and advanced search results all come back here and lead into
        // the shared filter, camera and redraw flow.
        searchView.searchListener = this
        searchView.filterListener = this
        searchView.onAdvancedSearchListener = this
        searchView.customize(getMainColor())

        // Ajout du filtre favorites
        if(mapEntity.points?.let { hasFollowedItems(it) } == true) {
            // The favorites filter is shown from the start only when some points are already
            // followed.
            addFavoriteFilter()
        }

        // Init du adapter du RecyclerView des levels
        rvLevels.adapter = levelManager.adapter
        // The points adapter is attached here but only filled in onStyleLoaded, and only for
        // course maps.
        rvMapPoints.adapter = mapPointsAdapter

        // Affichage des legends
        val adapter = MapLegendAdapterV3(mapEntity.configurations!!.longDescription)
        if(mapEntity.configurations!!.hasLegend) {
            // Only lines with a legend label are listed, and only when the legend is enabled. The
            // long description is passed whatever that flag is.
            adapter.submitList(mapEntity.lines.filter { line -> line.labelLegend.isNotEmpty() })
        }
        rvLegends.adapter = adapter

        // Affiche de la position si besoin
        if(mapEntity.configurations!!.displayCurrentPosition) {
            // The indicator listener is attached only when position display is on, which matches
            // the enabled flag set just after.
            mapView.location.addOnIndicatorPositionChangedListener(onIndicatorPositionChangedListener)
        }
        mapView.location.enabled = mapEntity.configurations!!.displayCurrentPosition

        // Réglage de la visiblité du bouton des legendes / informations
        btInfo.setVisibility((mapEntity.configurations!!.hasLegend && mapEntity.lines.isNotEmpty()) || mapEntity.configurations!!.longDescription.isNotEmpty())

        // Réglage du boutton course
        btCourse.setVisibility(mapEntity.configurations!!.hasCourse)
    }

    /**
     * Cette méthode permet de savoir sur quel carte l'action en court
     */
    internal fun onMapPointAction(action: MapPointAdapterV3.MapPointAction) {
        // Selection opens the point's module; the itinerary action opens an address intent.
        if(action is MapPointAdapterV3.MapPointAction.MapPointSelectedAction) {
            onMapPointClick(action.point)
        } else if (action is MapPointAdapterV3.MapPointAction.MapPointItineraryAction) {
            onMapPointItinerary(action.point)
        }
    }

    /**
     * Cette méthode permet d'appeler l'entité lorsque l'utilisateur souhaite se rendre sur un point sur la map
     */
    private fun onMapPointClick(point: UIMapPoint<*>) {
        // Only points marked clickable open a ModuleFragment. It is built from the point's module
        // id, title and image plus this module's location and customization.
        if(point.element.informationIsClickable) {
            (activity as? MainActivity)?.pushFragment(
                ModuleFragment.newInstance(
                    point.element.moduleId,
                    point.element.title,
                    point.element.image,
                    module.locationId.toLong(),
                    module.customization
                )
            )
        }
    }

    /**
     * Cette méthode permet de définir l'itinéraire que doit utiliser l'utilisateur pour se rendre sur un point de la map
     */
    private fun onMapPointItinerary(uiPoint: UIMapPoint<*>) {
        // Markers use their own coordinates and polygons use the position the camera manager
        // computes for them. Any other point type does nothing.
        val point = uiPoint.point
        if(point is Marker) {
            with(IntentHandler) {
                handleIntent(addressHandler) {
                    AddressIntentData(latitude = point.latitude, longitude = point.longitude)
                }
            }
        } else if (point is Polygon) {
            val position = cameraManager.determineCameraPosition(point)
            with(IntentHandler) {
                handleIntent(addressHandler) {
                    AddressIntentData(latitude = position.latitude(), longitude = position.longitude())
                }
            }
        }
    }

    /**
     * Permission callback
     * -------------------
     */
    /**
     * Cette méthode est appelée par le manager de la permission de localisation
     */
    internal fun onLocationPermissionResult(result: LocationPermissionManager.LocationPermissionResult) {
        // GRANTED arms the one-shot camera centring on the next location update. A refusal or an
        // earlier request removes the position entry from the level list.
        when(result) {
            LocationPermissionManager.LocationPermissionResult.GRANTED -> { shouldConsumePositionChangedEvent = true }
            LocationPermissionManager.LocationPermissionResult.ALREADY_ASKED,
            LocationPermissionManager.LocationPermissionResult.NOT_GRANTED -> { levelManager.removePositionLevel() }
            else -> {}
        }
    }

    /**
     * Cette méthode permet de savoir si l'utilisateur a accepter d'activer la localisation.
     * On vérifie ensuite que la localisation est activée
     */
    override fun onLocationPermissionResult(granted: Boolean) {
        // Once location permission is granted, the next step checks the location setting through
        // requestLocationSettingLauncher, whose result goes to the popup manager.
        if(granted) { context?.run { coursePopupManager.checkLocationConnectivity(this, requestLocationSettingLauncher) }  }
    }

    /**
     * Cette méthode permet de savoir si l'utilisateur a accepté l'activation du Bluetooth
     * On vérifie ensuite que le Bluetooth est activé
     */
    override fun onBluetoothPermissionResult(granted: Boolean) {
        // Once Bluetooth permission is granted, the next step checks that Bluetooth is switched
        // on.
        if(granted) { context?.run { coursePopupManager.checkBluetoothConnectivity(this) } }
    }

    /**
     * Cette méthode permet de savoir si l'utilisateur a activé l'utilisation de la localisation.
     * On appelle la vérification de la permission Bluetooth
     */
    override fun onLocationStateResult() {
        // Once location is enabled, the next step requests the Bluetooth permission.
        context?.run { coursePopupManager.checkBluetoothPermission(this, requestPermissionLauncher) }
    }

    /**
     * Cette méthode permet de savoir si l'utilisateur a activé le bluetooth.
     * Dans ce cas, on lance l'initialisation du parcours
     */
    override fun onBluetoothStateResult() {
        // Sauvegarde du module en database
        context?.let {
            // The module is saved before the start calls, so it stays stored even if they throw
            // below.
            AppDatabase.getInstance(it).moduleDao().insertOrUpdate(module)
        }

        // Lancement et activation du scan bluetooth
        (activity as? MainActivity)?.let {
            // An exception from the start calls is printed, and the button stays on start.
            try {
                // Null configurations or regions make the !! throw inside this try, so that case
                // is caught the same way as a failing start call.
                beaconManager.start(it)
                it.startBeacons()

                // Lancement du parcours spécifique
                it.startCourse(arrayListOf(*mapEntity.configurations!!.regions!!.toTypedArray()), module.id.toInt())
            } catch (ex: Exception) {
                ex.printStackTrace()
                return
            }
        }

        // Changement d'état du bouton du parcours
        btCourse.setText(R.string.stop)
        courseStarted = true
    }

    /**
     * Level callback
     * --------------
     */
    override fun onLevelSelected(uiLevel: UILevel) {
        // On déselectionne l'élément qui aurait pu être sélection
        deselect(null)

        // On applique le filtre de level sur tout les gestionnaire de rendu
        val levelId = uiLevel.level.id
        // -2 : niveau correspondant à la position de l'utilisateur
        if(levelId == Level.POSITION_LEVEL) {
            // Choosing the position level only requests location permission; no manager filtering
            // or redraw happens on this path.
            locationPermissionManager.requestPermission(context, requestLocationPermissionLauncher)
        } else {
            // Each manager switches to the level and returns the elements it now shows, and
            // mergeList concatenates them in the order markers, polygons, lines. The polygon call
            // passes false here, while the search and filter paths pass true.
            val list = mergeList(
                markerManager.onLevelSelected(levelId),
                polygonManager.onLevelSelected(levelId, false),
                lineManager.onLevelSelected(levelId)
            )

            // An active search or filter is re-applied on the new level, and those paths move the
            // camera themselves. Only when neither is active does the camera frame the level's
            // elements.
            if(searchView.isInSearchingMode()) {
                onSearchInputChanged(searchView.getCurrentInput())
            } else {
                var filter = searchView.getSelectedFilter()
                if(filter != null) {
                    onFilterSelected(filter)
                } else {
                    cameraManager.moveCamera(mapView.getMapboxMap(), list)
                }
            }

            // L'élement à rendu peuvent avoit changer, on lance donc le rendu
            redrawManagers()
        }
    }

    // Tapping the current level again only reframes the camera on its elements; nothing is
    // deselected or redrawn.
    override fun onLevelReselected(uiLevel: UILevel) {
        val levelId = uiLevel.level.id
        val list = mergeList(
            markerManager.onLevelReselected(levelId),
            polygonManager.onLevelReselected(levelId),
            lineManager.onLevelReselected(levelId)
        )
        cameraManager.moveCamera(mapView.getMapboxMap(), list)
    }

    /**
     * Beacon callback
     * ---------------
     */
    override fun onBeaconDetected(beacon: ImaginaBeacon, isCourse: Boolean) {
        // Beacon state goes to the marker, polygon and level managers, but only the marker manager
        // is redrawn here.
        Log.w("MapV3Fragment", "onBeaconDetected -> $beacon")
        markerManager.onBeaconDetected(beacon, isCourse)
        polygonManager.onBeaconDetected(beacon)
        levelManager.onBeaconDetected(beacon)
        markerManager.redraw()
    }

    /**
     * Searchbar callback
     * ------------------
     */
    override fun onSearchInputChanged(text: String) {
        Log.w("MapV3Fragment", "onSearchInputChanged with input = $text")

        // Typing keeps the advanced criteria in selectedFilters. levelManager may return a level
        // id, and when it does, all three drawing managers move to that level before the search
        // runs.
        deselect(null)

        // On change de level si possible !
        levelManager.advancedSearch(selectedFilters, text)?.let {
            markerManager.onLevelSelected(it)
            polygonManager.onLevelSelected(it, true)
            lineManager.onLevelSelected(it)
        }

        // The camera frames the merged matches of markers, polygons and lines together.
        val list = mergeList(
            markerManager.advancedSearch(selectedFilters, text),
            polygonManager.advancedSearch(selectedFilters, text),
            lineManager.advancedSearch(selectedFilters, text)
        )
        cameraManager.moveCamera(mapView.getMapboxMap(), list)
        redrawManagers()
    }

    // Follows the same flow as a search: deselect, an optional level switch from levelManager,
    // per-manager filtering, camera, then redraw.
    override fun onFilterSelected(filter: Filter) {
        Log.w("MapV3Fragment", "onFilterSelected with filter = $filter")
        Log.w(DEBUG_TAG, "onFilterSelected with filter = $filter")

        deselect(null)
        levelManager.onFilterSelected(filter)?.let {
            markerManager.onLevelSelected(it)
            polygonManager.onLevelSelected(it, true)
            lineManager.onLevelSelected(it)
        }
        val list = mergeList(
            markerManager.filter(filter),
            polygonManager.filter(filter),
            lineManager.filter(filter)
        )
        cameraManager.moveCamera(mapView.getMapboxMap(), list)
        redrawManagers()
    }

    // Re-applies the filter without deselecting or changing level, then reframes and redraws.
    override fun onFilterReselected(filter: Filter) {
        val list = mergeList(
            markerManager.filter(filter),
            polygonManager.filter(filter),
            lineManager.filter(filter)
        )
        cameraManager.moveCamera(mapView.getMapboxMap(), list)
        redrawManagers()
    }

    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        // Stored first, so later onSearchInputChanged calls reuse these criteria.
        this.selectedFilters = selectedFilters
        deselect(null)
        levelManager.advancedSearch(selectedFilters, input)?.let {
            markerManager.onLevelSelected(it)
            polygonManager.onLevelSelected(it, true)
            lineManager.onLevelSelected(it)
        }
        val list = mergeList(
            markerManager.advancedSearch(selectedFilters, input),
            polygonManager.advancedSearch(selectedFilters, input),
            lineManager.advancedSearch(selectedFilters, input)
        )
        cameraManager.moveCamera(mapView.getMapboxMap(), list)
        redrawManagers()
    }

    /**
     * Cette méthode est appelée lorsque l'élément centré dans la liste des points change
     */
    internal fun onSnapPositionChanged(oldPosition: Int, newPosition: Int) {
        Log.w("MapPointAdapter", "New snap position -> newPosition=$newPosition, old position = $oldPosition")

        // On déselection l'ancien point sélectionné
        mapPointsAdapter.getItemOrNull(oldPosition)?.let { item ->
            if(item is UIMarker) {
                // The item that left the centre is deselected in its own manager; only markers get
                // an explicit redraw here.
                markerManager.deselect(item)
                markerManager.redraw()
            } else if (item is UIPolygon) {
                polygonManager.deselect(item)
            }
        }

        // On sélection et on centre la caméra si besoin sur le nouveau point
        mapPointsAdapter.getItemOrNull(newPosition)?.let { item ->
            if(item is UIMarker) {
                // The centred item becomes selectedPoint and the camera follows it. This path does
                // not touch the MotionLayout or the selection marker.
                selectedPoint = item
                markerManager.select(item)
                markerManager.redraw()
                cameraManager.moveCamera(mapView.getMapboxMap(), listOf(item))
            } else if (item is UIPolygon) {
                selectedPoint = item
                polygonManager.select(item)
                cameraManager.moveCamera(mapView.getMapboxMap(), listOf(item))
            }
        }
    }

    // Shared by the level, search and filter paths after their managers change; the polygon
    // manager gets no redraw call from this class.
    private fun redrawManagers() {
        markerManager.redraw()
        lineManager.redraw()
        labelManager.redraw()
    }

    /**
     * Style
     * -----
     */
    override fun onStyleLoaded(style: Style) {
        // The camera is first fitted to every point, before the managers are built.
        cameraManager.moveCameraToElements(mapView.getMapboxMap(), mapEntity.points)
        // Collects the UI points of markers, then polygons, for the level manager and the course
        // list; lines are not included.
        val markers = mutableListOf<UIMapPoint<*>>()

        // On initialise les gestionaires
        markers.addAll(markerManager.initialize(mapEntity.points.filterIsInstance<Marker>()))

        // Set before polygons are initialized. Color.parseColor throws IllegalArgumentException
        // for a colour string it cannot parse.
        polygonManager.setSearchDisabledColor(Color.parseColor(mapEntity.configurations!!.disablePointSearchColor))
        markers.addAll(polygonManager.initialize(mapEntity.points.filterIsInstance<Polygon>()))
        with(OptimizedPolygonManager) { polygonManager.setMapboxMapIfNeeded(mapView.getMapboxMap()) }

        // The initial overlap follows the configuration. With overlapTextPolygon on,
        // adaptOverlapPolygonLabelOnZoom later switches it by zoom.
        labelManager.layer.textAllowOverlap(mapEntity.configurations!!.overlapTextPolygon)
        lineManager.initialize(mapEntity.lines)

        // On initialise les levels
        levelManager.initialize(mapEntity.levels, markers, mapEntity.configurations!!.displayCurrentPosition)

        // On initialise le beaconManager
        beaconManager.initialize(mapEntity)
        // Without a course, beacon scanning starts right away; with a course it starts in
        // onBluetoothStateResult. onResume also starts it on every resume.
        beaconManager.onBeaconDetectedListener = this
        (activity as? MainActivity)?.let { if(!mapEntity.configurations!!.hasCourse) beaconManager.start(it) }

        if (mapEntity.configurations!!.hasCourse) {
            val metrics = resources.displayMetrics
            // Items take 70% of the screen width, with 5% margins between them and 15% at both ends
            mapPointsAdapter.itemWidth = round(metrics.widthPixels * 0.7).toInt()
            mapPointsAdapter.defaultMargin = round(metrics.widthPixels * 0.05).toInt()
            mapPointsAdapter.startEndMargin = round(metrics.widthPixels * 0.15).toInt()
            Log.w("SnapHelperDebug", "Initializing adapter -> itemWidth = ${mapPointsAdapter.itemWidth}, startEndMargin = ${mapPointsAdapter.startEndMargin}, defaultMargin = ${mapPointsAdapter.defaultMargin}")
            mapPointsAdapter.submitList(markers)
        }

        // Both constraint sets give the same visibility: the snap list in course mode and the
        // point card otherwise. The transition therefore never swaps which of the two is shown.
        motionLayout.getConstraintSet(R.id.scene_map_start).apply {
            getConstraint(R.id.fragment_map_points_recycler_view).propertySet.visibility = if(mapEntity.configurations!!.hasCourse) View.VISIBLE else View.GONE
            getConstraint(R.id.fragment_map_point_container).propertySet.visibility = if(!mapEntity.configurations!!.hasCourse) View.VISIBLE else View.GONE
        }

        motionLayout.getConstraintSet(R.id.scene_map_end).apply {
            getConstraint(R.id.fragment_map_points_recycler_view).propertySet.visibility = if(mapEntity.configurations!!.hasCourse) View.VISIBLE else View.GONE
            getConstraint(R.id.fragment_map_point_container).propertySet.visibility = if(mapEntity.configurations!!.hasCourse) View.GONE else View.VISIBLE
        }

        // Rebuilds the scene so the edited constraint sets take effect.
        motionLayout.rebuildScene()
        // Sources are added before layers, since each Mapbox layer reads from a source that must
        // already be in the style.
        registerSources(style)
        registerLayers(style)

        // Ajout de l'image du motif de remplissage des polygons détectés
        val patternSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            100f,
            resources.displayMetrics
        ).toInt()
        // The pattern is 100 dp square converted to pixels; at density 2.0 the bitmap is resized
        // to 200 by 200.
        val streakPatternDrawable = getDrawableCompat(R.drawable.streak_pattern) as BitmapDrawable
        style.addImage("detected_fill_pattern", Tools.resizeBitmap(streakPatternDrawable.bitmap, patternSize, patternSize))
        style.addImage("selection_marker_image_id", getDrawableCompat(R.drawable.mapbox_marker_icon_default).toBitmap())

        // The loader is dismissed only after the sources, layers and images are in place.
        dismissLoader()
    }

    private fun registerSources(style: Style) {
        Log.w("MapV3Fragment", "Registering sources...")
        // The detected-polygon source is added only when the optimized manager provides one.
        style.addSource(markerManager.source)
        style.addSource(polygonManager.source)
        with(OptimizedPolygonManager) { polygonManager.provideDetectedSource() }?.let {
            style.addSource(it)
        }
        style.addSource(lineManager.source)
        style.addSource(labelManager.source)

        // Ajout de la source pour le rendu des markers lors de la sélection
        style.addSource(selectionMarkerManager.source)

        Log.w("MapV3Fragment", "Sources successfully registered !")
    }

    // Stacks layers by id with addLayerAbove, each placed directly above the named layer, so the
    // ids written here must match those of the managers' layers. With both detected layers
    // present, the order from the bottom is polygon, line, label, detected polygon, detected line,
    // marker, selection marker.
    private fun registerLayers(style: Style) {
        Log.w("MapV3Fragment", "Registering layers...")
        val polygonLayerId = "polygon_layer"
        val labelLayerId = "label_layer"

        style.addLayer(polygonManager.layer)

        style.addLayerAbove(lineManager.layer, polygonLayerId)
        style.addLayerAbove(labelManager.layer, "line_layer")

        val detectedPolygonLayer = with(OptimizedPolygonManager) { polygonManager.provideDetectedLayer() }
        var detectedPolygonLayerId: String? = null
        if(detectedPolygonLayer != null) {
            detectedPolygonLayerId = detectedPolygonLayer.layerId
            style.addLayerAbove(detectedPolygonLayer, labelLayerId)
        }

        val detectedLineLayer = with(OptimizedPolygonManager) { polygonManager.provideDetectedLineLayer() }
        var detectedLineLayerId: String? = null
        if(detectedLineLayer != null) {
            detectedLineLayerId =  detectedLineLayer.layerId
            style.addLayerAbove(detectedLineLayer, detectedPolygonLayerId ?: labelLayerId)
        }

        // Without a detected line layer, the marker layer goes directly above polygon_layer, below
        // the line and label layers.
        style.addLayerAbove(markerManager.layer, detectedLineLayerId ?: polygonLayerId)

        style.addLayerAbove(selectionMarkerManager.layer, "marker_layer")
        Log.w("MapV3Fragment", "Layers registered !")
    }

    // When getStyle() is null, the bitmap is not added anywhere and is dropped.
    override fun holdMarkerImage(id: String, bitmap: Bitmap) {
        Log.w("MapV3Fragment", "holdMarkerImage -> id=$id, styleIsNull=${mapView.getMapboxMap().getStyle() == null}")
        mapView.getMapboxMap().getStyle()?.addImage(id, bitmap)
    }
    /**
     * Click callback
     * --------------
     */
    override fun onMapClick(point: Point): Boolean {
        // Queries the rendered features at the clicked pixel in the marker and polygon layers; the
        // result arrives in the callback, not before this method returns.
        mapView.getMapboxMap().queryRenderedFeatures(mapView.getMapboxMap().pixelForCoordinate(point), RenderedQueryOptions(listOf("marker_layer", "polygon_layer", "polygon_layer"), null)) {
            val features = it.value
            // A click on an empty part of the map deselects and closes the info panel.
            if(features == null || features.isEmpty()) {
                deselect(null)
            } else {
                var pointValue: UIMapPoint<*>? = null
                var selected = false

                // Only the first usable feature counts. Each branch breaks after handling a
                // matching polygon or marker, and continues only when no UI point matches.
                for (feature: QueriedFeature in features) {
                    if(feature.feature.geometry()?.type() == "Polygon") {
                        Log.w("NewPolygonManager", "Should select polygon -> ${feature.feature.id()}")
                        // Polygons are matched by comparing the feature id with the polygon id
                        // turned into a string.
                        pointValue = polygonManager.polygons.find { uiPolygon -> feature.feature.id() == uiPolygon.point.id.toString() }

                        // On déselectionne le polygon précédemment sélectionné s'il est différent
                        val currentPoint = selectedPoint
                        // A different polygon that was selected is deselected here, before
                        // visibility is checked, so it is dropped even if the new one turns out
                        // hidden.
                        if(currentPoint != null && currentPoint is UIPolygon && pointValue?.point?.id != currentPoint.point.id) {
                            polygonManager.deselect(currentPoint)
                        }

                        Log.w(DEBUG_TAG, "pointValue: ${pointValue?.element?.title} state: ${pointValue?.state}")
                        if(pointValue == null) continue
                        // A polygon that is neither visible nor selected stops the loop without
                        // being selected.
                        if(pointValue.state != PointManager.State.VISIBLE && pointValue.state != PointManager.State.SELECTED) break
                        polygonManager.select(pointValue as UIPolygon)
                        selected = true
                        break
                    } else if (feature.feature.geometry()?.type() == "Point") {
                        pointValue = markerManager.onElementSelected(feature.feature) // On informe le markerManager que l'on viens sélectionner notre marker et on récupère son object UIMapPoint si tout c'est bienpassé pour pouvoir le sélectionner
                        Log.w(DEBUG_TAG, "pointValue: ${pointValue?.element?.title} state: ${pointValue?.state}")
                        if(pointValue == null) continue
                        // A marker counts as selected only when it is visible or already selected,
                        // but the loop stops either way.
                        if(pointValue.state == PointManager.State.VISIBLE || pointValue.state == PointManager.State.SELECTED) {
                            selected = true
                        }
                        break
                    }
                }

                if(pointValue != null) {
                    // Switching between a marker and a polygon runs the full deselect, sparing the
                    // new point's id. A click within the same kind only hides the selection
                    // marker.
                    if(pointValue!!.javaClass != selectedPoint?.javaClass) {
                        deselect(pointValue)
                    } else {
                        selectionMarkerManager.deselect()
                    }

                    // Example: clicking a visible marker while a polygon is selected deselects the
                    // polygon, then select shows the marker.
                    if(selected) select(pointValue!!)
                }
            }
        }
        // Returning false leaves the click unconsumed for other listeners.
        return false
    }

    // Deselects the current point in its manager unless it shares point's id. Example: with
    // current id 4 and point id 4, the manager state is kept, but selectedPoint is still cleared
    // below. A non-null point leaves the panel open.
    private fun deselect(point: UIMapPoint<*>?) {
        // On récupère l'id du point qui as été sélectionner
        val selectedPointId = selectedPoint?.point?.id

        // On récupère l'id du point qui ne doit pas être déssélectionner
        val notDeselectId = point?.point?.id

        // On déselectionne le marker
        if(selectedPointId != notDeselectId) {
            selectedPoint?.let { item ->
                if(item is UIMarker) {
                    markerManager.deselect(item)
                    markerManager.redraw()
                } else if (item is UIPolygon) {
                    polygonManager.deselect(item)
                }
            }
        }

        // On permet d'avoir la possibilité de déselectionner directement et de conserver les informations présentent à l'instant T
        if(point == null) animate(false)
        // The snap listener, the selection marker and selectedPoint are reset on every call,
        // whatever point is.
        mapPositionSnapHelper.unregisterScrollListener()

        // On lance l'action de déselection de marker
        selectionMarkerManager.deselect()
        selectionMarkerManager.redraw()

        // On défini le point sélectionné à null
        selectedPoint = null
    }

    // Markers are redrawn at the start of every selection, and a polygon also gets the selection
    // marker at its feature.
    private fun select(point: UIMapPoint<*>) {
        markerManager.redraw()

        // On défini le point sélectionner
        if(point is UIPolygon) {
            selectionMarkerManager.select(point.feature)
            selectionMarkerManager.redraw()
        }
        selectedPoint = point

        /**
         * On anime le rendu des informations si besoin
         */
        animate(true)

        /**
         * On initialise les données dans les informations du point
         */
        if(mapEntity.configurations!!.hasCourse) {
            // Course maps scroll the snap list to the point with the scroll listener off, then
            // turn it back on. Other maps fill the point card, which needs point.point to be
            // non-null.
            mapPositionSnapHelper.unregisterScrollListener()
            mapPositionSnapHelper.scrollToPosition(mapPointsAdapter.indexOf(point))
            mapPositionSnapHelper.registerScrollListener()
        } else {
            // On initialise les données dans les informations du point
            updatePointInformation(point.point!!)
        }

        // On défini l'évènement pour bouger la carte
        cameraManager.moveCamera(mapView.getMapboxMap(), listOf(point))
    }

    // The transition flag makes repeated calls with the same value do nothing.
    private fun animate(shouldAnimateToEnd: Boolean) {
        if(shouldAnimateToEnd && !transition) {
            motionLayout.transitionToEnd()
            transition = true
        } else if (!shouldAnimateToEnd && transition) {
            motionLayout.transitionToStart()
            transition = false
        }
    }

    private fun updatePointInformation(point: MapPoint) {
        // On défini le titre du point
        pointTitle.text = point.title

        // On défini l'image du point
        pointImage.setImageUrl(point.image)

        // Changement de l'affichage du bouton favorite
        pointFavoriteButton.setVisibility(point.getFavorite().displayFavorite)
        pointFavoriteButton.setImageResource(getFavoriteDrawableFromState(point.getFavorite().isFavorite))

        // On défini le niveau du point si besoin
        pointLevel.setVisibility(mapEntity.levels.isNotEmpty())
        // getLevelValue gives null when no level has the point's levelId, which leaves the text
        // empty.
        pointLevel.text = getLevelValue(point)

        // On défini l'état du bouton d'itinéraire
        pointContainerDistance.setVisibility(point.isItineraryVisible)
        // A distance is shown only when it is above zero. distanceTo returns metres, which
        // Tools.convertDistanceToString formats; without a context the text is null.
        if(point.isItineraryVisible) {
            Tools.roundBackgroundCorner(pointContainerDistance, ResourcesCompat.getColor(resources, R.color.colorBlueMedium, null), 40f)
            val distance = getDistance(point)
            pointDistance.text = context?.let { Tools.convertDistanceToString(it, distance) }
            pointDistance.setVisibility(distance > 0f)
        }

        // On défini l'affichage du label
        pointLabel.setVisibility(!point.label.isEmpty())
        // Label colours go through Color.parseColor, which throws for strings it cannot parse.
        if(!point.label.isEmpty()) {
            val label = point.label
            pointLabel.text = label.value
            pointLabel.setTextColor(Color.parseColor(label.textColor))
            Tools.roundBackgroundCorner(pointLabel, Color.parseColor(label.backgroundColor), 5f, Color.parseColor(label.borderColor), 1)
        }
    }

    private fun getLevelValue(point: MapPoint): String? = mapEntity.levels.firstOrNull { it.id == point.levelId }?.value

    // Measures from the activity's last location, or from fixed fallback coordinates when there is
    // none, to the marker position or the polygon's mean vertex.
    private fun getDistance(point: MapPoint): Float {
        var location = (activity as? MainActivity)?.getLocation()
        if(location == null) {
            location = Location("default")
            location.latitude = 48.85341
            location.longitude = 2.3488
        }

        return location.distanceTo(getPointLocation(point))
    }

    // The Location provider name is the point id. Any point that is not a Marker is cast to
    // Polygon, so another MapPoint type would throw ClassCastException.
    private fun getPointLocation(point: MapPoint): Location {
        val location = Location(point.id.toString())

        if(point is Marker) {
            location.latitude = point.latitude
            location.longitude = point.longitude
        } else {
            val meanPoint = getAveragePolygonCoordinate(point as Polygon)
            location.latitude = meanPoint.latitude()
            location.longitude = meanPoint.longitude()
        }

        return location
    }

    // Averages the vertices, reading first as longitude and second as latitude. Example: (2.0,
    // 48.0) and (4.0, 50.0) give longitude 3.0 and latitude 49.0. An empty list returns (0, 0).
    private fun getAveragePolygonCoordinate(polygon: Polygon): Point {
        var latitude = 0.0
        var longitude = 0.0

        for ((first, second) in polygon.polygonCoordinates) {
            latitude += second
            longitude += first
        }

        if(polygon.polygonCoordinates.isNotEmpty()) {
            latitude /= polygon.polygonCoordinates.size.toDouble()
            longitude /= polygon.polygonCoordinates.size.toDouble()
        }

        return Point.fromLngLat(longitude, latitude)
    }

    /**
     * Cette méthode va permettre d'adapter l'affichage des labels des polygons sur la map selon le zoom de ceux-ci.
     * + Si le zoom et entre en dessous d'une certaine valeur, alors on permet aux label de se chevauchers
     * + Si le zoom est en dessus de cette valeur, on regarde si l'on a besoin ou non d'informer le SymbolLayer pour ne pas que cela se chevauches
     */
    private fun adaptOverlapPolygonLabelOnZoom() {
        // Only applies when overlap is configured. Example: at zoom 16.5 overlapping labels are
        // hidden; at 16 or below they may overlap. overlapValue is only logged.
        if(mapEntity.configurations!!.overlapTextPolygon) {
            val overlapValue = labelManager.layer.textAllowOverlap

            Log.w(DEBUG_TAG, "overlapValue: $overlapValue cameraValue: ${cameraManager.getCurrentZoom(mapView.getMapboxMap())}")
            if(cameraManager.getCurrentZoom(mapView.getMapboxMap()) > 16) {
                labelManager.layer.textAllowOverlap(false)
            } else {
                labelManager.layer.textAllowOverlap(true)
            }
        }
    }

    /**
     * Cette fonction permet de fusioner plusieurs listes entre elles
     */
    private fun <T> mergeList(vararg list: List<T>): List<T> = if(list.isNotEmpty()) list.reduce { acc, l -> acc + l} else throw UnsupportedOperationException("Empty array can't be reduced.")

    /**
     * Cycle de vie
     * ------------
     */
    override fun onResume() {
        super.onResume()

        (activity as? MainActivity)?.let {
            // A null module gives location id 0, the same value onDestroy resets it to.
            it.setCurrentCourseLocationId(module?.locationId ?: 0)
            // Beacon scanning is started on every resume, course or not.
            beaconManager.start(it)
        }
    }

    override fun onStop() {
        // The indicator listener is removed here; only onModuleLoaded adds it.
        mapView.location.removeOnIndicatorPositionChangedListener(onIndicatorPositionChangedListener)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as? MainActivity)?.let {
            it.setCurrentCourseLocationId(0)
            beaconManager.stop(it)
        }

        try {
            // unregisterReceiver throws when the receiver was never registered; any exception here
            // is ignored.
            activity?.unregisterReceiver(coursePopupManager.bluetoothBroadcastReceiver)
        } catch (e: Exception) { }
    }
}
