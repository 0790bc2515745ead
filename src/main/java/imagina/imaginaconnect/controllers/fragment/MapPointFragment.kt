/*
 * Shows a list of points as tinted markers on a Mapbox map. Tapping a marker opens a sliding panel
 * with its title and distance, and the selected point can be handed to Google Maps navigation.
 * Points come either from fragment arguments or, when a location id is given, from a web-service
 * response, and in both cases the map is requested only once the point list is final. The path
 * runs from onViewCreated, through getItineraryData when needed, to getMapAsync, onMapReady,
 * setStyle and onStyleLoaded, which builds the features, fills the GeoJSON source and frames the
 * camera. A click changes a feature's marker_image property, and refreshSource then pushes the
 * whole features list back to the source so the symbol layer redraws the selection.
 */
package imagina.imaginaconnect.controllers.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.MapboxMap.OnMapClickListener
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.maps.Style.OnStyleLoaded
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.isLocationPermissionEnabled
import imagina.imaginaconnect.requestLocationPermission
import imagina.imaginaconnect.LOCATION_PERMISSION
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.roundBackground
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.Tools

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is itself the map-ready, style-loaded and click listener, so it passes this to
 * getMapAsync, setStyle and addOnMapClickListener; the three MainActivity interfaces supply the
 * toolbar, scroll and design hooks.
 */
class MapPointFragment :
        Fragment(),
        OnMapReadyCallback,
        OnStyleLoaded,
        OnMapClickListener,
        MainActivity.CustomToolbarListener,
        MainActivity.FragmentScrollListener,
        MainActivity.PersonalizeDesignListener {

    /**
     * Filled from the arguments in onCreate and possibly replaced by getItineraryData before the
     * map is requested; read again in onStyleLoaded and updateCameraPositionWithCurrent.
     */
    private val pointList: MutableList<MapPoint> = ArrayList()
    /**
     * Built from pointList in onStyleLoaded and empty before then; selection changes mutate these
     * objects, and this same list is what gets sent to the source on each refresh.
     */
    private var features: List<Feature> = emptyList()
    /**
     * Stays null until onStyleLoaded; refreshSource and the receiver check it to know whether the
     * map is ready.
     */
    private var style: Style? = null
    /**
     * Assigned only in onMapReady, so any use before then would throw; the receiver avoids this by
     * first checking that the style is loaded.
     */
    private lateinit var mapboxMap: MapboxMap
    private lateinit var mapView: MapView
    private lateinit var btClose: Button
    private lateinit var rlItinerary: RelativeLayout
    private lateinit var tvPointTitle: TextView
    private lateinit var tvPointDistance: TextView
    private lateinit var llPointDistanceContainer: LinearLayout
    private lateinit var clPointContainer: ConstraintLayout
    private lateinit var loader: RelativeLayout
    /**
     * The entry of features currently drawn as selected, or null; it is always taken from features
     * through getFeatureFromList so that property changes on it reach the source.
     */
    private var selectedFeature: Feature? = null
    /**
     * The panel's y saved when it last started sliding down; 0 means nothing was recorded yet, and
     * slide uses that to decide how to place the panel before sliding up.
     */
    private var pointLayoutAnimationOffset = 0f
    /**
     * True from the start of a slide-down until its animation ends, so a click during that time
     * can still send the panel back up.
     */
    private var isPanelSlidingDown = false
    private var customization: Customization? = null
    /**
     * NO_ID means the points come from the arguments; any other value makes onViewCreated fetch
     * them from the web service.
     */
    private var locationId = NO_ID

    /**
     * Reacts to location provider changes by re-enabling the location component and reframing the
     * camera. It does nothing until the style is fully loaded, because both calls need mapboxMap
     * and style.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (style != null && style!!.isFullyLoaded) {
                showUserLocation()
                updateCameraPositionWithCurrent()
            }
        }
    }

    /**
     * Reads the three optional arguments written by the create factories; a missing key leaves the
     * matching default (empty list, null customization, NO_ID).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            if (arguments!!.containsKey(MAP_POINT_LIST_KEY)) {
                val list: List<MapPoint>? = arguments!!.getParcelableArrayList(MAP_POINT_LIST_KEY)
                if (list != null) {
                    pointList.addAll(list)
                }
            }
            if (arguments!!.containsKey(CUSTOMIZATION_KEY)) {
                customization = arguments!!.getParcelable(CUSTOMIZATION_KEY)
            }
            if (arguments!!.containsKey(LOCATION_ID_KEY)) {
                locationId = arguments!!.getInt(LOCATION_ID_KEY)
            }
        }

        // Register a broadcast receiver to listen for location provider changes
        activity?.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    /**
     * Only inflates the layout; the view lookups happen in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_imagina_map, container, false)
    }

    /**
     * Binds the views, wires the close and itinerary buttons and starts the map view. It then
     * requests the map either directly or after the web-service call.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapView = view.findViewById(R.id.imaginaMapView)
        btClose = view.findViewById(R.id.btCloseFullScreen)
        rlItinerary = view.findViewById(R.id.rlItinerary)
        tvPointTitle = view.findViewById(R.id.fragment_map_point_title)
        tvPointDistance = view.findViewById(R.id.fragment_map_point_distance)
        llPointDistanceContainer = view.findViewById(R.id.fragment_map_point_container_distance)
        clPointContainer = view.findViewById(R.id.fragment_map_point_container_point)
        loader = view.findViewById(R.id.fragment_map_point_loader)

        // Closing hands over to the activity's back handling.
        btClose.setOnClickListener {
            activity?.onBackPressed()
        }

        // The button does nothing until a map click has selected a feature.
        rlItinerary.setOnClickListener {
            selectedFeature?.let {
                launchGoogleMapItinerary(it)
            }
        }

        // Round all the floating containers with the radius defined in the dimension resources
        context?.let {
            clPointContainer.roundBackground(resources.getDimension(R.dimen.interactivity_floating_container_radius), android.graphics.Color.WHITE)
            llPointDistanceContainer.roundBackground(resources.getDimension(R.dimen.default_button_radius), ContextCompat.getColor(it, R.color.colorBlueMedium))
            rlItinerary.roundBackground(resources.getDimension(R.dimen.default_button_radius), android.graphics.Color.WHITE)
        }

        // The map view's lifecycle must start here, before getMapAsync and before the forwarding
        // calls in onStart through onDestroyView.
        mapView.onCreate(savedInstanceState)

        // If a location id was defined, we have to retrieve the data off the web services otherwise load the local list
        if (locationId != NO_ID) {
            // In this case the map is requested from the web-service callbacks instead, so
            // pointList is final before onStyleLoaded reads it.
            getItineraryData()
        } else {
            mapView.getMapAsync(this)
        }
    }

    /**
     * Builds a navigation intent to the feature's latitude and longitude properties, limited to
     * the Google Maps package, and starts it only if some activity resolves it. With no attached
     * activity nothing happens.
     */
    private fun launchGoogleMapItinerary(point: Feature) {
        // The navigation URI and package are specific to the Google Maps navigation feature
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=${point.getNumberProperty(LATITUDE_PROPERTY_KEY)}, ${point.getNumberProperty(LONGITUDE_PROPERTY_KEY)}"))
        intent.`package` = "com.google.android.apps.maps"

        // Check through the package manager that the action can be handled before starting it,
        // otherwise inform the user that the action is not supported.
        activity?.let { activity ->
            if (intent.resolveActivity(activity.packageManager) != null) {
                this.activity?.startActivity(intent)
            } else {
                Toast.makeText(activity, R.string.unsupported_action, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Turns off the compass, registers this fragment for clicks and loads the style from a string
     * resource; the work continues in onStyleLoaded once the style is loaded.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap

        this.mapboxMap.uiSettings.isCompassEnabled = false
        this.mapboxMap.addOnMapClickListener(this)
        this.mapboxMap.setStyle(getString(R.string.map_style_url), this)
    }

    /**
     * Asks the web service for the itinerary action of locationId. Whatever the outcome, each
     * callback path calls getMapAsync once, so the map is always shown. pointList is replaced only
     * by a body whose "success" is 1 and that has result.points; otherwise the list from the
     * arguments stays.
     */
    private fun getItineraryData() {
        SynchronizationWebServices.getLocationAction(context, locationId, ACTION, object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    if (response.body() != null) {
                        // Retrieve the data out of the body result and check the status
                        val jsonResponse = JSONObject(response.body()!!.string())
                        if (jsonResponse.optInt("success") == 1) {
                            // Retrieve the waypoints from the results and add a map point per entry
                            val jsonResult: JSONObject? = jsonResponse.optJSONObject("result")
                            if (jsonResult != null) {
                                val jsonArrayPoints: JSONArray? = jsonResult.optJSONArray("points")

                                if (jsonArrayPoints != null) {
                                    // The list is cleared only when a points array is present, so
                                    // a response without one keeps the current list.
                                    pointList.clear()
                                    for (index in jsonArrayPoints.indices) {
                                        val point: JSONObject = jsonArrayPoints.getJSONObject(index)
                                        // createFromJson fills missing fields with defaults, while
                                        // an entry that is not an object makes getJSONObject throw
                                        // into the catch below.
                                        pointList.add(MapPoint.createFromJson(point))
                                    }
                                }
                            }
                        }
                    }

                    // Once all the data collected (or not), get the map in the asynchronous map ready callback
                    mapView.getMapAsync(this@MapPointFragment)
                } catch (ignored: Exception) {
                    // Errors are ignored, the map is still loaded with the points collected so far
                    mapView.getMapAsync(this@MapPointFragment)
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // Failures are ignored, the map is still loaded
                mapView.getMapAsync(this@MapPointFragment)
            }
        })
    }

    /**
     * Hit-tests the tapped screen point against the marker layer and updates the selection.
     * Example: with A selected, a tap on marker B sets A's marker_image back to the normal image,
     * makes B's list entry selectedFeature with the selected image, slides the panel up with B's
     * data and refreshes the source. A tap on empty map clears the selection and slides the panel
     * down. Always returns true, so the click is consumed.
     */
    override fun onMapClick(point: LatLng): Boolean {
        // Convert the clicked position to a point on the screen and, try to retrieve a specific feature according its position on the map
        val screenPoint = mapboxMap.projection.toScreenLocation(point)
        // A zero-size rectangle queries only the features rendered under that exact point.
        val rectF = RectF(screenPoint.x, screenPoint.y, screenPoint.x, screenPoint.y)
        val features = mapboxMap.queryRenderedFeatures(rectF, MAP_POINT_LAYER_ID)
        val effectiveFeature = if (features.isNotEmpty()) features[0] else null

        // Check if the selected feature changed through the map click
        if (effectiveFeature != selectedFeature) {
            // Reset the previous selected marker and update the current selected one
            updateFeature(selectedFeature, MARKER_IMAGE_PROPERTY_KEY, MARKER_IMAGE_ID)
            // The rendered feature is swapped for its matching entry in features, since only those
            // entries are sent back to the source.
            selectedFeature = getFeatureFromList(effectiveFeature)
            updateFeature(selectedFeature, MARKER_IMAGE_PROPERTY_KEY, SELECTED_MARKER_IMAGE_ID)
        } else {
            // If the feature is the same but null, it means that no feature has been select and the current one needs to be cleared
            if (effectiveFeature == null) {
                selectedFeature = null
            }
        }

        if (selectedFeature == null) {
            slideDown()
        } else {
            slideUp()
            updateSelectedFeature(selectedFeature!!)
        }

        rlItinerary.setVisibility(selectedFeature != null)
        // Pushes the changed marker_image properties so the layer shows the new selection.
        refreshSource(this.features)

        return true
    }

    /**
     * Starts a slide-up when the panel is hidden or still going down; a panel that is already up,
     * or on its way up, is left alone.
     */
    private fun slideUp() {
        if (clPointContainer.visibility != View.VISIBLE || isPanelSlidingDown) {
            slide(-1, true)
        }
    }

    /**
     * Slides down unless the panel is already GONE.
     */
    private fun slideDown() {
        if (clPointContainer.visibility != View.GONE) {
            slide(1, false)
        }
    }

    /**
     * Animate the point information when it slides up and down according to the selection of a feature
     * @param direction : direction of the animation (-1 to slide up, 1 to slide down)
     * @param slideUp : indication about the state of the animation (true to slide up and false to slide down)
     */
    private fun slide(direction: Int, slideUp: Boolean) {
        // A MeasureSpec of 0 means UNSPECIFIED, so the panel gets its natural height even while it
        // is GONE.
        clPointContainer.measure(0, 0)
        // Calculate the height of the animation by adding the measured view height and a defined margin
        val height = ((clPointContainer.measuredHeight + resources.getDimension(R.dimen.big_margin)) * direction)

        if (slideUp) {
            // If the animation is the slide up, we have to set the initial position of the container (thus, the animation never finished yet)
            // It will allows to keep continuity between the click onto another feature
            clPointContainer.animate().cancel()
            if (pointLayoutAnimationOffset == 0f) {
                // No resting y recorded yet: start below the laid-out position
                clPointContainer.translationY = -1 * height
            } else {
                // Later slide-ups put the panel 240 px (in the example) below the y saved at the
                // last slide-down, so moving by -240 brings it back to where it last rested.
                clPointContainer.y = pointLayoutAnimationOffset + -1 * height
            }
            clPointContainer.visibility = View.VISIBLE
        } else {
            // Saves the resting y before moving, so the next slide-up can return to it.
            pointLayoutAnimationOffset = clPointContainer.y
        }

        // translationYBy is relative, so the end position depends on the start position set above.
        clPointContainer.animate()
                .translationYBy(height)
                .setDuration(POINT_ANIMATION_DURATION)
                .setStartDelay(0)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Only a slide-down hides the panel and clears the flag; a slide-up leaves
                        // it visible.
                        if (!slideUp) {
                            clPointContainer.visibility = View.GONE
                            isPanelSlidingDown = false
                        }
                    }
                }).start()
        // Set right after start(), so during a slide-down slideUp sees true until onAnimationEnd
        // resets it.
        isPanelSlidingDown = !slideUp
    }

    /**
     * Fills the panel with the feature's title and its straight-line distance in metres from the
     * activity's location, or from fixed coordinates when that location is null. If either
     * coordinate property is missing, the distance text keeps its previous value.
     */
    private fun updateSelectedFeature(feature: Feature) {
        tvPointTitle.setText(feature.getStringPropertyOrNull(TITLE_PROPERTY_KEY))

        // Retrieve some properties out of the feature in order to calculate the distance
        // between the user location and the feature
        val latitude = feature.getNumberProperty(LATITUDE_PROPERTY_KEY)
        val longitude = feature.getNumberProperty(LONGITUDE_PROPERTY_KEY)

        if (latitude != null && longitude != null) {
            // The provider name is not used here; this Location only carries the coordinates for
            // distanceTo.
            val location = Location("")
            location.latitude = latitude.toDouble()
            location.longitude = longitude.toDouble()

            var currentLocation: Location? = (this.activity as? MainActivity)?.location
            if (currentLocation == null) {
                // Fall back to a fixed default location
                currentLocation = Location("default")
                currentLocation.latitude = 48.853410
                currentLocation.longitude = 2.348800
            }

            val distance: Float = location.distanceTo(currentLocation)
            tvPointDistance.text = Tools.convertDistanceToString(context, distance)
        }
    }

    /**
     * Stores the style and turns on the user location. It then registers the normal and selected
     * marker images, adds the GeoJSON source and a symbol layer, fills the source and frames the
     * camera on the points. Overlap and placement are ignored, so colliding markers are still
     * drawn.
     */
    override fun onStyleLoaded(style: Style) {
        this.style = style

        showUserLocation()

        // Create a bitmap of the marker to be display on the map
        val drawable = resources.getDrawable(R.drawable.mapbox_marker_icon_default, null)
        // The bitmap comes from a new drawable built from the constant state, not from the
        // resource's shared drawable.
        val markerBitmap = (drawable.constantState!!.newDrawable() as BitmapDrawable).bitmap

        // Tint the marker bitmaps with the normal and the selected colors
        val markerBitmapMutable = Tools.tintBitmap(markerBitmap, ContextCompat.getColor(context!!, R.color.colorBlueMedium))
        val selectedMarkerBitmapMutable = Tools.tintBitmap((drawable.constantState!!.newDrawable() as BitmapDrawable).bitmap, ContextCompat.getColor(context!!, R.color.colorBlueDark))

        style.addImage(MARKER_IMAGE_ID, markerBitmapMutable)
        style.addImage(SELECTED_MARKER_IMAGE_ID, selectedMarkerBitmapMutable)
        style.addSource(GeoJsonSource(MAP_POINT_SOURCE_ID))
        // Expression.get("marker_image") reads the same key as MARKER_IMAGE_PROPERTY_KEY, so the
        // image ids written by generatePointFeature and updateFeature choose each icon.
        style.addLayer(SymbolLayer(MAP_POINT_LAYER_ID, MAP_POINT_SOURCE_ID).withProperties(PropertyFactory.iconImage(Expression.get("marker_image")), PropertyFactory.iconAllowOverlap(true), PropertyFactory.iconIgnorePlacement(true)))

        val mapFeatures: MutableList<Feature> = ArrayList()
        for (point in pointList) {
            mapFeatures.add(generatePointFeature(point))
        }

        // Must be assigned before refreshSource and before any click, because getFeatureFromList
        // searches this list.
        features = mapFeatures
        refreshSource(features)

        val list = ArrayList<LatLng>(pointList.size)
        for (point in pointList) {
            list.add(LatLng(point.latitude, point.longitude))
        }
        // This first framing covers only the points; the settings check below may widen it to
        // include the user.
        updateCameraPosition(list)

        // Asynchronous: if the location settings are usable, the camera is reframed later to
        // include the user's location.
        getLocationState {
            if (it) {
                updateCameraPositionWithCurrent()
            }
        }

        // Hides the loader once the source is filled.
        loader.setVisibility(false)
    }

    /**
     * Checks the device location settings with an empty request. The callback gets true only when
     * the check succeeds and both GPS and location are usable; a failed task or missing states
     * give false. With no context, the callback is never called.
     */
    private fun getLocationState(callback: (result: Boolean) -> Unit) {
        context?.let { context ->
            LocationServices.getSettingsClient(context)
                    .checkLocationSettings(
                            LocationSettingsRequest.Builder().build()
                    ).addOnCompleteListener {
                        val locationSettingsState = if (it.isSuccessful) it.result?.locationSettingsStates else null
                        callback.invoke(locationSettingsState != null && locationSettingsState.isGpsUsable && locationSettingsState.isLocationUsable)
                    }
        }
    }

    /**
     * Shows the Mapbox user location in compass mode when permission is granted; otherwise it asks
     * for permission, and onRequestPermissionsResult calls back here on a grant. style must
     * already be set, because it is passed with !!.
     */
    private fun showUserLocation() {
        context?.let { context ->
            // Check if the location permission was granted before showing the current user location
            if (isLocationPermissionEnabled(context)) {
                // Get an instance of the component
                val locationComponent = mapboxMap.locationComponent

                // Activate with the default location engine
                locationComponent.activateLocationComponent(
                        LocationComponentActivationOptions.builder(context, style!!)
                                .locationComponentOptions(LocationComponentOptions.builder(context).build())
                                .useDefaultLocationEngine(true)
                                .build()
                )

                locationComponent.isLocationComponentEnabled = true
                locationComponent.renderMode = RenderMode.COMPASS
            } else {
                requestLocationPermission(this)
            }
        }
    }

    /**
     * Builds a point feature at longitude, latitude (the GeoJSON order) with the title and the
     * normal marker image. It also stores the coordinates as numbers for navigation and distance,
     * and the id that getFeatureFromList matches on.
     */
    private fun generatePointFeature(point: MapPoint): Feature {
        // Create a feature to be added to the map
        val feature = Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude))

        feature.addStringProperty(TITLE_PROPERTY_KEY, point.title)
        feature.addStringProperty(MARKER_IMAGE_PROPERTY_KEY, MARKER_IMAGE_ID)
        feature.addNumberProperty(LATITUDE_PROPERTY_KEY, point.latitude)
        feature.addNumberProperty(LONGITUDE_PROPERTY_KEY, point.longitude)
        feature.addNumberProperty(ID_PROPERTY_KEY, point.id)

        return feature
    }

    /**
     * Replaces the whole source content with the given list; it does nothing until the style is
     * fully loaded.
     */
    private fun refreshSource(features: List<Feature>) {
        if (style != null && style!!.isFullyLoaded) {
            val source = style?.getSourceAs<GeoJsonSource>(MAP_POINT_SOURCE_ID)
            source?.setGeoJson(FeatureCollection.fromFeatures(features))
        }
    }

    /**
     * Sets the property on the list entry with the same id, not on the object passed in; a null or
     * unmatched feature is ignored.
     */
    private fun updateFeature(feature: Feature?, propertyKey: String, propertyValue: String) {
        getFeatureFromList(feature)?.addStringProperty(propertyKey, propertyValue)
    }

    /**
     * Finds the entry of features with the same id property. Comparing toLong values lets numbers
     * of different types match, for example 3.0 and 3 both give 3. Returns null for null input or
     * no match; with duplicate ids the first entry wins.
     */
    private fun getFeatureFromList(feature: Feature?): Feature? {
        if (feature == null) {
            return null
        }

        for (f in features) {
            if (feature.getNumberProperty(ID_PROPERTY_KEY).toLong() == f.getNumberProperty(ID_PROPERTY_KEY).toLong()) {
                return f
            }
        }

        return null
    }

    /**
     * With one coordinate it jumps there with a zoom of at least DEFAULT_ZOOM, so a current zoom
     * of 12 becomes 15.0 while 17 stays. With several it eases for 500 ms to their bounds with 100
     * px padding. An empty list leaves the camera as it is.
     */
    private fun updateCameraPosition(coordinates: List<LatLng>) {
        when {
            coordinates.size == 1 -> {
                mapboxMap.cameraPosition = CameraPosition.Builder()
                        .target(coordinates[0])
                        .zoom(if (mapboxMap.cameraPosition.zoom >= DEFAULT_ZOOM) mapboxMap.cameraPosition.zoom else DEFAULT_ZOOM)
                        .build()
            }
            coordinates.size > 1 -> {
                mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.Builder().includes(coordinates).build(), CAMERA_PADDING), CAMERA_EASE_DURATION)
            }
        }
    }

    /**
     * Frames the user's location from the activity together with all points; with no points that
     * is a single coordinate, so the camera centres on the user. Does nothing when the activity is
     * not a MainActivity.
     */
    private fun updateCameraPositionWithCurrent() {
        (this.activity as? MainActivity)?.let { activity ->
            val list = ArrayList<LatLng>(pointList.size)
            for (point in pointList) {
                list.add(LatLng(point.latitude, point.longitude))
            }

            updateCameraPosition(listOf(LatLng(activity.location.latitude, activity.location.longitude)) + list)
        }
    }

    /**
     * These forwarding calls keep the MapView in step with the fragment; onDestroy is forwarded
     * from onDestroyView because the view, and so the map, ends there.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
    }

    /**
     * Pairs with the registration in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(receiver)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * Lets the map view save its state into the same bundle that onViewCreated passes to
     * mapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * This screen hides the action bar and offers its own close button instead.
     */
    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.hide()
    }

    /**
     * Applies the customization's tab bar colors: the background changes when colorTabbar is set,
     * and the icon colors only when both the normal and the selected colors are set.
     */
    override fun personalizeDesign() {
        (activity as? MainActivity)?.let { mainActivity ->
            customization?.let {
                it.colorTabbar?.let { tabBackgroundColor -> mainActivity.modifyTabBackground(Customization.parseColor(tabBackgroundColor)) }
                if (it.colorItemTabbar != null && it.colorItemTabbarSelected != null) {
                    mainActivity.modifyTabIconColor(Customization.parseColor(it.colorItemTabbar), Customization.parseColor(it.colorItemTabbarSelected))
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION) {
            // Only the location request is handled, and an empty result array passes all().
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                showUserLocation()
            }
        }
    }

    /**
     * Always reports the top, and scrollToTop does nothing.
     */
    override fun scrollIsOnTop(): Boolean {
        return true
    }

    override fun scrollToTop() {
        // Do nothing
    }

    /**
     * A point passed through fragment arguments or built from JSON. Without an explicit id,
     * generateId gives the next value of a counter shared by all points in the process.
     */
    data class MapPoint @JvmOverloads constructor(
            val id: Int = generateId(),
            val title: String?,
            val latitude: Double,
            val longitude: Double
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order must match the read order in createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(title)
            dest.writeDouble(latitude)
            dest.writeDouble(longitude)
        }

        companion object {

            /**
             * Missing fields fall back to defaults: a new generated id, an empty title, NaN
             * coordinates. generateId is evaluated on every call, even when the JSON has an id, so
             * the counter advances anyway.
             */
            fun createFromJson(jsonObject: JSONObject): MapPoint {
                return MapPoint(
                        jsonObject.optInt("id", generateId()),
                        jsonObject.optString("title"),
                        jsonObject.optDouble("latitude"),
                        jsonObject.optDouble("longitude")
                )
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<MapPoint> {
                // Reads the fields in the order writeToParcel writes them.
                override fun createFromParcel(source: Parcel): MapPoint {
                    return MapPoint(
                            source.readInt(),
                            source.readString(),
                            source.readDouble(),
                            source.readDouble()
                    )
                }

                override fun newArray(size: Int): Array<MapPoint?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {

        const val MAP_POINT_LIST_KEY = "map_point_list"
        const val CUSTOMIZATION_KEY = "customization"

        private const val ACTION = "itinerary"
        private const val LOCATION_ID_KEY = "location_id"
        private const val MAP_POINT_LAYER_ID = "map_point_layer"
        private const val MAP_POINT_SOURCE_ID = "map_point_source"
        private const val MARKER_IMAGE_ID = "marker_image"
        private const val SELECTED_MARKER_IMAGE_ID = "selected_marker_image"
        private const val ID_PROPERTY_KEY = "id"
        private const val TITLE_PROPERTY_KEY = "title"
        private const val LATITUDE_PROPERTY_KEY = "latitude"
        private const val LONGITUDE_PROPERTY_KEY = "longitude"
        private const val MARKER_IMAGE_PROPERTY_KEY = "marker_image"
        private const val NO_ID = -1
        private const val POINT_ANIMATION_DURATION = 500L
        private const val CAMERA_PADDING = 100
        private const val CAMERA_EASE_DURATION = 500
        private const val DEFAULT_ZOOM = 15.0

        /**
         * Held in the companion, so it lives for the whole process; it starts at 0 and only grows.
         */
        private var featureId = 0

        private fun generateId(): Int {
            return featureId++
        }

        /**
         * A null point gives an empty list, so the map opens with no markers.
         */
        @JvmStatic
        fun create(mapPoint: MapPoint?, customization: Customization?): MapPointFragment {
            val list: List<MapPoint>? = if (mapPoint == null) null else listOf(mapPoint)
            return create(list ?: emptyList(), customization)
        }

        /**
         * Copies the points into an ArrayList, as putParcelableArrayList requires.
         */
        @JvmStatic
        fun create(points: List<MapPoint>, customization: Customization?): MapPointFragment {
            val args = Bundle()
            val fragment = MapPointFragment()

            args.putParcelableArrayList(MAP_POINT_LIST_KEY, ArrayList(points))
            args.putParcelable(CUSTOMIZATION_KEY, customization)

            fragment.arguments = args

            return fragment
        }

        /**
         * No point list is stored, so onCreate leaves pointList empty and onViewCreated fetches
         * the points from the web service.
         */
        @JvmStatic
        fun create(locationId: Int, customization: Customization?): MapPointFragment {
            val fragment = MapPointFragment()
            val args = Bundle()

            args.putInt(LOCATION_ID_KEY, locationId)
            args.putParcelable(CUSTOMIZATION_KEY, customization)

            fragment.arguments = args

            return fragment
        }
    }
}

/**
 * Returns null when there are no properties, the key is missing or the value is JSON null;
 * otherwise it returns the element as a string.
 */
internal fun Feature.getStringPropertyOrNull(key: String): String? = properties()?.get(key)?.let { element ->
    if(element.isJsonNull) null else element.asString
}
