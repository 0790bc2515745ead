/*
 * Lets the user pick a location on a Mapbox map and hands the chosen point and its address text to
 * a registered OnLocationSelectedListener. onCreate reads the start coordinates and customization
 * from the arguments and creates the Places client once a key arrives. onViewCreated binds the
 * views and adapter, wires the listeners, then loads the map style. Typed text goes through
 * performSearch, then one fetchPlaceData per prediction, and the results fill the adapter. Tapping
 * a suggestion or ending a map drag sets selectedAddress and shows the address card. The validate
 * button reports selectedAddress to the listener and closes the fragment.
 */
package imagina.imaginaconnect.ui.module.reporting

import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMapLongClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.scalebar.scalebar
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.ressources.GCPApiKeyProvider
import imagina.imaginaconnect.ressources.GCPApiKeyResult
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.getDrawableCompat
import imagina.imaginaconnect.ressources.ui.AutoCompleteSearchView
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.Future

class ReportingMapFragment : Fragment(), MainActivity.CustomToolbarListener,
    MainActivity.FragmentScrollListener {

    // Executor pour exécuter les tâches en différé
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Holds the last submitted lookup so the next submission can cancel it.
     */
    private var currentTask: Future<*>? = null

    // Méthode pour exécuter une tâche en arrière-plan et annuler la tâche précédente si nécessaire
    private fun executeAsync(runnable: Runnable) {
        currentTask?.let {
            if (!it.isDone) {
                it.cancel(true)
            }
        }
        currentTask = executor.submit(runnable)
    }

    companion object {
        private const val LATITUDE_KEY = "latitude"
        private const val LONGITUDE_KEY = "longitude"
        private const val DEFAULT_ZOOM = 15.0
        private const val CUSTOMIZATION_KEY = "customization"

        /**
         * Packs the start coordinates and customization into the arguments bundle. onCreate reads
         * them back under the same keys, and Customization is read with getSerializable.
         */
        fun create(
            latitude: Double,
            longitude: Double,
            customization: Customization?
        ): ReportingMapFragment {
            return ReportingMapFragment().apply {
                arguments = bundleOf(
                    LATITUDE_KEY to latitude,
                    LONGITUDE_KEY to longitude,
                    CUSTOMIZATION_KEY to customization
                )
            }
        }

        // Crée ou récupère une AutocompleteSessionToken de manière paresseuse
        private val autocompleteSessionToken: AutocompleteSessionToken by lazy {
            AutocompleteSessionToken.newInstance()
        }
    }

    internal lateinit var mapView: MapView

    /**
     * Starting camera position, built in onCreate from the arguments; it stays null when there are
     * no arguments.
     */
    private var defaultLatLng: Point? = null
    /**
     * Stays null until the API key callback succeeds. Until then, typing triggers no search.
     */
    private var placesClient: PlacesClient? = null
    /**
     * Set once the initial style finishes loading in setupMap.
     */
    private var style: Style? = null
    private var listener: OnLocationSelectedListener? = null
    private lateinit var searchView: AutoCompleteSearchView
    private lateinit var adapter: AutoCompleteTextAdapter
    /**
     * The location that validate will report. Suggestion taps and geocoded drag results both write
     * it, and both run on the UI thread.
     */
    private var selectedAddress: Address?= null
    private var customization: Customization?=null

    private lateinit var containerSelectedAddress: CardView
    private lateinit var tvSelectedAddress: TextView
    private lateinit var btValidate: ImaginaCircularButton
    private lateinit var backButton: ImageView
    private lateinit var btStyleMap: ImageView
    private lateinit var btStyleWorld: ImageView

    // List to store CancellableRequests
    private val currentRequests = mutableListOf<CancellableRequest>()

    // Define an interface for the listener
    interface OnLocationSelectedListener {
        // Receives the chosen point and the address text, or the unknown-location string when the
        // address is null.
        fun onLocationSelected(position: Point, address: String)
    }

    fun setLocationListener(listener: OnLocationSelectedListener) {
        this.listener = listener
    }

    // Data class representing a request with cancellation token and input text
    data class CancellableRequest(
        val cancellationTokenSource: CancellationTokenSource,
        val input: String
    )

    // Data class representing an address with ID, address text, and coordinates
    data class Address(
        val id: String,
        val address: String?,
        val position: Point
    ) {
        /**
         * Equality and hash use only the address text and ignore id and position. Two entries with
         * the same text but different places are therefore equal, and two null-address entries are
         * equal too.
         */
        override fun equals(other: Any?): Boolean {
            return other is Address && other.address == address
        }

        override fun hashCode(): Int {
            return address?.hashCode() ?: 0
        }

        /**
         * Returns the address text, or an empty string when it is null, wherever the item is
         * turned into a string.
         */
        override fun toString(): String {
            return address ?: ""
        }
    }

    // Called when the fragment is first created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Point.fromLngLat takes longitude first, so the keys are read in that order. The fallback
        // coordinates apply only when a key is missing from the bundle.
        arguments?.let {
            defaultLatLng = Point.fromLngLat(
                it.getDouble(LONGITUDE_KEY, 2.3488),
                it.getDouble(LATITUDE_KEY, 48.85341)
            )
            // The safe cast leaves customization null when the value is absent or of another type.
            customization = it.getSerializable(CUSTOMIZATION_KEY) as? Customization
        }
        // Places is initialized and a client created only on a Success result. Any other result
        // leaves placesClient null, and search stays off.
        GCPApiKeyProvider.getGCPApiKey {
            if (it is GCPApiKeyResult.Success) {
                Places.initialize(requireContext(), it.key)
                placesClient = Places.createClient(requireContext())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the lookup thread and interrupts any lookup still running when the fragment is
        // destroyed.
        executor.shutdownNow()
    }

    // Inflate the layout for this fragment
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reporting_map, container, false)
    }

    // Called immediately after onCreateView() has returned
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views
        mapView = view.findViewById(R.id.fragment_reporting_map_view)
        searchView = view.findViewById(R.id.fragment_reporting_map_search_view)
        containerSelectedAddress = view.findViewById(R.id.fragment_reporting_map_container_selected_address)
        tvSelectedAddress = view.findViewById(R.id.fragment_reporting_map_text_selected_address)
        btValidate = view.findViewById(R.id.fragment_reporting_map_button_validate)
        backButton = view.findViewById(R.id.fragment_reporting_map_back_button)
        btStyleMap = view.findViewById(R.id.fragment_reporting_map_button_style_map)
        btStyleWorld = view.findViewById(R.id.fragment_reporting_map_button_style_world)

        // Apply customizations
        customization?.let {
            btValidate.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                Customization.parseColor(it.mainColor)
            )
        }
        backButton.applyRoundBackground(getDimension(R.dimen.toolbar_icon_size))
        searchView.applyRoundBackground(getDimension(R.dimen.card_corner_radius))

        // Setup the autocomplete adapter
        adapter = AutoCompleteTextAdapter(requireContext())
        searchView.setAdapter(adapter)
        initializeListeners()
        // Runs after the listeners are wired. The map gesture listeners are added later, inside
        // the style-load callback in setupMap.
        setupMap()
    }

    // Initialize listeners
    private fun initializeListeners() {
        // listener for back button click
        backButton.setOnClickListener {
            removeFragment()
        }

        // listener for validate button click
        btValidate.setOnClickListener {
            // With no selection, validate closes the fragment without notifying the listener.
            selectedAddress?.let { address ->
                listener?.onLocationSelected(address.position, address.address ?: resources.getString(R.string.unknown_location))
            }
            removeFragment()
        }

        searchView.setOnTextChangedListener(object : AutoCompleteSearchView.OnTextChangedListener {
            override fun onTextChanged(query: String) {
                // Empty text starts no search and leaves the current suggestions in place.
                if (query.isNotEmpty()) {
                    placesClient?.let { performSearch(query) }
                }
            }
        })

        searchView.setOnItemClickListener { _, _, position, _ ->
            val option = adapter.getItem(position)
            // Assigned even when the item is null, which clears the selection without moving the
            // map or updating the card.
            selectedAddress = option
            if (option != null) {
                // Centrer sur la position de l'adresse
                centerMap(option.position)
                // Afficher l'adresse
                setSelectedAddress(option.address)
            }

        }

        btStyleWorld.setOnClickListener {
            // check if map is not already in satellite mode
            if (mapView.mapboxMap.style?.styleURI != Style.SATELLITE) {
                mapView.mapboxMap.loadStyleUri(Style.SATELLITE)
                btStyleWorld.setImageDrawable(getDrawableCompat(R.drawable.ic_style_world_selected))
                btStyleMap.setImageDrawable(getDrawableCompat(R.drawable.ic_style_map))
            }
        }
        btStyleMap.setOnClickListener {
            // The default street style URL comes from a string resource, the same one setupMap
            // loads first.
            val mapStyle = getString(R.string.map_style_url)
            // check if map is not the selected style
            if (mapView.mapboxMap.style?.styleURI != mapStyle) {
                mapView.mapboxMap.loadStyleUri(mapStyle)
                btStyleWorld.setImageDrawable(getDrawableCompat(R.drawable.ic_style_world))
                btStyleMap.setImageDrawable(getDrawableCompat(R.drawable.ic_style_map_selected))
            }
        }
    }

    // Performs a place search based on the input text
    private fun performSearch(query: String) {
        // Ignore text changes caused by selecting a suggestion
        if (searchView.isPerformingCompletion()) return

        // Old suggestions are cleared before the new predictions arrive. The lock matches the one
        // the adapter's filter takes while it reads items.
        synchronized(adapter) { adapter.clear() }

        val request =
            FindAutocompletePredictionsRequest.builder()
                .setQuery(query)
                .setSessionToken(autocompleteSessionToken)
                .setTypeFilter(TypeFilter.ADDRESS) // Set the type filter
                .build()
        placesClient?.findAutocompletePredictions(request)
            ?.addOnSuccessListener { response: FindAutocompletePredictionsResponse ->
                response.autocompletePredictions.forEach {
                    fetchPlaceData(
                        placeId = it.placeId,
                        input = query
                    )
                }
            }?.addOnFailureListener { exception: Exception ->
                Log.w("ReportingMap", "Failed with error=$exception")
            }
    }

    // Fetches detailed place data based on the place ID
    private fun fetchPlaceData(placeId: String, input: String) {
        // Cancels fetches started for any other query text. For example, typing "ru" then "rue"
        // cancels the "ru" fetches, while the several fetches for "rue" keep running side by side.
        cancelPreviousRequests(currentRequests, input)
        val cancellationTokenSource = CancellationTokenSource()
        currentRequests.add(
            CancellableRequest(
                cancellationTokenSource,
                input
            )
        )

        // Only the address and coordinates are requested, since these are the only fields Address
        // uses.
        val placeFields = listOf(Place.Field.ADDRESS, Place.Field.LAT_LNG)
        val request = FetchPlaceRequest.builder(placeId, placeFields)
            .setCancellationToken(cancellationTokenSource.token)
            .setSessionToken(autocompleteSessionToken)
            .build()

        placesClient?.fetchPlace(request)
            ?.addOnSuccessListener { response: FetchPlaceResponse ->
                val latLng = response.place.latLng
                // Places without coordinates are dropped, because an Address needs a position.
                if (latLng != null) {
                    // The adapter is updated through the activity's UI thread, so the result is
                    // dropped if the fragment is no longer attached.
                    activity?.runOnUiThread {
                        val address = response.place.address
                        val point = Point.fromLngLat(latLng.longitude, latLng.latitude)
                        val addressData = Address(
                            id = placeId,
                            address = address,
                            position = point
                        )
                        // Ajouter uniquement si l'adresse n'est pas déjà présente
                        if (!isAlreadyAdded(addressData)) {
                            synchronized(adapter) { adapter.add(addressData) }
                        }
                    }
                }
            }?.addOnFailureListener { exception: Exception ->
                Log.w("ReportingMap", "Failed with error=$exception")
            }
    }

    // Vérifier si l'adresse est déjà ajoutée
    private fun isAlreadyAdded(address: Address): Boolean {
        // Linear scan over the adapter's current items, fine for the few predictions a query
        // returns.
        for (i in 0 until adapter.count) {
            val item = adapter.getItem(i)
            if (item?.id == address.id) {
                return true
            }
        }
        return false
    }

    // Cancel previous requests that do not match the input text
    private fun cancelPreviousRequests(requests: MutableList<CancellableRequest>, input: String) {
        // Requests whose input matches are left alone. Cancelling a request that has already
        // finished has no further effect on its result.
        requests.forEach { request ->
            if (request.input != input) {
                request.cancellationTokenSource.cancel()
            }
        }
    }

    // Set up the map
    private fun setupMap() {
        // Set the map view
        val myDefaultLatLng = defaultLatLng ?: Point.fromLngLat(2.3488, 48.85341)
        mapView.mapboxMap.setCamera(
            CameraOptions.Builder()
                .center(
                    Point.fromLngLat(
                        myDefaultLatLng.longitude(),
                        myDefaultLatLng.latitude()
                    )
                )
                .zoom(DEFAULT_ZOOM)
                .build()
        )
        // The scale bar and compass are hidden, and rotation is disabled, so the map always stays
        // north-up.
        mapView.scalebar.enabled = false
        mapView.gestures.rotateEnabled = false
        mapView.compass.enabled = false
        // Once the style is loaded, initialize the location component and the gesture listeners
        mapView.mapboxMap.loadStyleUri(getString(R.string.map_style_url)) {
            style = it
            initLocationComponent()
            // A long press only recenters the map; it does not change the selection. Returning
            // true marks the click as consumed.
            mapView.mapboxMap.addOnMapLongClickListener { point: Point ->
                handleClick(point)
            }
            mapView.mapboxMap.addOnMoveListener(object : OnMoveListener {
                override fun onMoveBegin(detector: MoveGestureDetector) {

                }

                // Returning false lets the map keep handling the drag normally.
                override fun onMove(detector: MoveGestureDetector): Boolean {
                    return false
                }

                override fun onMoveEnd(detector: MoveGestureDetector) {
                    // Converts the gesture's final focal point (the finger position, not the
                    // camera center) into map coordinates, and that point is reverse-geocoded.
                    val point = mapView.mapboxMap.coordinateForPixel(
                        ScreenCoordinate(
                            detector.focalPoint.x.toDouble(),
                            detector.focalPoint.y.toDouble()
                        )

                    )
                    handleMove(point)
                }
            })

        }
    }

    // Look up the address at the given position in the background, replacing any pending lookup
    fun handleMove(latLng: Point) {
        // Runs on the single lookup thread, replacing any earlier pending lookup. UI changes are
        // posted back through the activity.
        executeAsync {
            // Geocoder does blocking I/O, which is why this runs off the main thread.
            val address = try {
                getAddressByLatLng(latLng, 1)
            } catch (e: IOException) {
                Log.w("ReportingMap", "Failed with error=$e")
                activity?.runOnUiThread {
                    selectedAddress = Address("", null, latLng)
                    setSelectedAddress(resources.getString(R.string.unknown_location))
                }
                return@executeAsync
            }
            // An empty result list leaves the previous selection and card unchanged.
            if (address.isNotEmpty()) {
                // Set on the UI thread with an empty id. Only the first geocoder result
                // is used (maxResults 1).
                activity?.runOnUiThread {
                    selectedAddress = Address("", address[0].getAddressLine(0), latLng)
                    val addressString = address[0].getAddressLine(0)
                    setSelectedAddress(addressString ?: resources.getString(R.string.unknown_location))
                }
            }
        }
    }

    // Handle long click on map
    private fun handleClick(it: Point): Boolean{
        centerMap(it)
        return true
    }

    // Set selected address
    private fun setSelectedAddress(address: String?){
        // if address is null or empty, hide container
        if(address.isNullOrEmpty()){
            containerSelectedAddress.visibility = View.GONE
        } else {
            tvSelectedAddress.text = address
            containerSelectedAddress.visibility = View.VISIBLE
        }

    }


    // Get address from latitude and longitude
    private fun getAddressByLatLng(latLng: Point, maxResults: Int = 5): List<android.location.Address> {
        // The device's default locale sets the language of the returned address lines.
        val geocoder = Geocoder(requireContext(), Locale.getDefault())
        // Latitude is passed first here, the reverse of Point's longitude-first order.
        return geocoder.getFromLocation(latLng.latitude(), latLng.longitude(), maxResults)!!
    }

    // Initialize the location component
    private fun initLocationComponent() {
        // Get the location component from the map
        val locationComponentPlugin = mapView.location
        // Recenters the camera without animation each time the location indicator moves. Each call
        // to this method registers one more such listener.
        locationComponentPlugin.addOnIndicatorPositionChangedListener {
            mapView.mapboxMap.setCamera(
                CameraOptions.Builder()
                    .center(it)
                    .build()
            )
        }
    }
    // Center the map on the given position
    private fun centerMap(position: Point) {
        val cameraOptions = CameraOptions.Builder()
            .center(Point.fromLngLat(position.longitude(), position.latitude()))
            .build()
        // The camera eases to the new center over 500 ms and keeps the current zoom.
        val animationOptions =  MapAnimationOptions.Builder()
            .duration(500)
            .build()
        mapView.mapboxMap.easeTo(
            cameraOptions,
            animationOptions
        )
    }

    // Manage of permission
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Request code 1 re-runs the location setup when the first permission in the result is
            // granted.
            1 -> {
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    initLocationComponent()
                }
            }
        }
    }

    /**
     * Holds the fetched Address suggestions. The fragment fills it, and its filter narrows what
     * the dropdown shows.
     */
    inner class AutoCompleteTextAdapter(context: Context) :
        ArrayAdapter<Address>(context, R.layout.reporting_map_adapter) {

        /**
         * Reuses the recycled row when there is one, and shows the address text, or nothing for a
         * null item.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view =
                convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.reporting_map_adapter, parent, false)
            val textView: TextView = view.findViewById(R.id.reporting_map_adapter_text)
            val textAdapter = getItem(position)
            textView.text = textAdapter?.address
            return view
        }

        /**
         * Same row binding as the dropdown, used for the adapter's main view.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view =
                convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.reporting_map_adapter, parent, false)
            val textView: TextView = view.findViewById(R.id.reporting_map_adapter_text)
            val textAdapter = getItem(position)
            textView.text = textAdapter?.address
            return view
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Android runs performFiltering on a background thread, so the adapter items are
                 * read under the same lock that performSearch and fetchPlaceData use. Matching is
                 * a case-insensitive substring test on the address text. For example, "rue"
                 * matches "12 Rue Basse", while items with a null address never match.
                 */
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    return if (constraint != null) {
                        val filteredList = mutableListOf<Address>()
                        synchronized(this@AutoCompleteTextAdapter) {
                            for (i in 0 until count) {
                                val item = getItem(i)
                                if (item?.address?.lowercase(Locale.getDefault())
                                        ?.contains(constraint.toString().lowercase(Locale.getDefault())) == true
                                ) {
                                    filteredList.add(item)
                                }
                            }
                        }
                        val filterResults = FilterResults()
                        filterResults.values = filteredList
                        filterResults.count = filteredList.size
                        filterResults
                    } else {
                        FilterResults()
                    }
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    synchronized(this@AutoCompleteTextAdapter) {
                        // Replaces the adapter's contents with the filtered list, so items that do
                        // not match are removed from the adapter, not just hidden.
                        clear()
                        if (results != null && results.count > 0) {
                            @Suppress("UNCHECKED_CAST")
                            addAll(results.values as List<Address>)
                        }
                    }
                    // Called outside the lock so the list views rebind after the contents are
                    // final.
                    notifyDataSetChanged()
                }
            }
        }

    }

    override fun enableCustomToolbar(activity: MainActivity?) {
        // The map takes over the screen, so the activity's action bar is hidden while this
        // fragment asks for its custom toolbar.
        activity?.supportActionBar?.hide()
    }

    /**
     * Nothing here scrolls, so this is left empty.
     */
    override fun scrollToTop() {

    }

    /**
     * Returns true unconditionally, so the activity always sees this fragment as scrolled to the
     * top.
     */
    override fun scrollIsOnTop(): Boolean {
        return true
    }

}
