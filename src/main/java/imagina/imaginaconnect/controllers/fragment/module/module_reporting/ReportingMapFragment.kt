/*
 * Lets the user pick a location on a map and hands it back to a listener as coordinates plus
 * address text. Whenever the camera comes to rest, a reverse-geocoding task runs on a single
 * background thread, and the result is shown in an address card on the UI thread. Typing in the
 * search view asks Places for autocomplete predictions, then fetches each prediction's address and
 * coordinates and adds it to the dropdown adapter, skipping entries whose place id is already
 * there. Picking a suggestion or long-pressing the map eases the camera to that spot, which in
 * turn triggers geocoding. The validate button reports selectedAddress and pops back; mapboxMap
 * and style exist only after the async map and style loads finish.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_reporting

import android.annotation.SuppressLint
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
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import imagina.imaginaconnect.R
import imagina.imaginaconnect.isLocationPermissionEnabled
import imagina.imaginaconnect.requestLocationPermission
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.ui.AutoCompleteSearchView
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.Future

class ReportingMapFragment : Fragment(), MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener {
    /**
     * A single thread so reverse-geocoding calls run one at a time off the UI thread; it is shut
     * down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Handle of the most recently submitted geocoding task, kept so executeAsync can cancel it
     * when a newer camera position arrives.
     */
    private var currentTask: Future<*>? = null

    // Variables
    private lateinit var mapView: MapView
    private lateinit var searchView: AutoCompleteSearchView
    private lateinit var containerSelectedAddress: CardView
    private lateinit var tvSelectedAddress: TextView
    private lateinit var btValidate: ImaginaCircularButton
    private lateinit var backButton: ImageView
    private lateinit var btStyleMap: ImageView
    private lateinit var btStyleWorld: ImageView

    /**
     * Holds the dropdown suggestions. It is used from the UI thread and from the Filter's worker
     * thread, hence the synchronized(adapter) blocks.
     */
    private lateinit var adapter: AutoCompleteTextAdapter
    /**
     * Assigned only inside the getMapAsync callback; the style buttons check isInitialized before
     * using it.
     */
    private lateinit var mapboxMap: MapboxMap
    /**
     * Assigned when the initial style finishes loading; onRequestPermissionsResult relies on it
     * being set.
     */
    private lateinit var style: Style
    /**
     * Stays null until location permission is granted and the component is activated.
     */
    private var locationComponent: LocationComponent? = null
    private lateinit var placesClient: PlacesClient

    /**
     * Start position taken from the fragment arguments; when there are no arguments it stays null
     * and setupMap uses the same fallback coordinates.
     */
    private var defaultLatLng: LatLng? = null

    /**
     * One entry per Places fetch. Entries are added here but not removed, so
     * cancelPreviousRequests scans every entry added so far.
     */
    private var currentRequests = mutableListOf<CancellableRequest>();

    /**
     * The value the validate button reports. A dropdown selection sets it, and each geocode result
     * after the camera settles replaces it.
     */
    private var selectedAddress: Address? = null

    /**
     * May be null, in which case validation only pops back without reporting anything.
     */
    private var listener: OnLocationSelectedListener? = null

    /**
     * Cancels the previous task with interruption if it has not finished, then submits the new
     * one. For example, when the camera idles twice in quick succession, the first geocode is
     * cancelled if it is still pending or running.
     */
    private fun executeAsync(runnable: Runnable) {
        // Annuler la tâche précédente si elle est en cours
        currentTask?.let {
            if (!it.isDone) {
                it.cancel(true)
            }
        }

        // Soumettre une nouvelle tâche
        currentTask = executor.submit(runnable)
    }


    /**
     * The host must call this before the user validates, or no result is delivered.
     */
    fun setLocationListener(listener: OnLocationSelectedListener) {
        this.listener = listener
    }

    interface OnLocationSelectedListener {
        /**
         * address is never null here; the validate handler substitutes the unknown_location
         * string.
         */
        fun onLocationSelected(position: LatLng, address: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each coordinate is read on its own with its own default, so a bundle holding only a
        // latitude still yields a LatLng that uses the default longitude.
        arguments?.let {
            defaultLatLng = LatLng(it.getDouble("latitude", 48.85341), it.getDouble("longitude", 2.3488))
        }

        // Initialize Places
        Places.initialize(requireContext(), getString(R.string.google_maps_key))
        // Places must be initialized with the key before createClient is called, so these two
        // steps keep this order.
        placesClient = Places.createClient(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reporting_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Variables Initialization
        mapView = view.findViewById(R.id.fragment_reporting_map_view)
        searchView = view.findViewById(R.id.fragment_reporting_map_search_view)
        containerSelectedAddress = view.findViewById(R.id.fragment_reporting_map_container_selected_address)
        tvSelectedAddress = view.findViewById(R.id.fragment_reporting_map_text_selected_address)
        btValidate = view.findViewById(R.id.fragment_reporting_map_button_validate)
        backButton = view.findViewById(R.id.fragment_reporting_map_back_button)

        btStyleMap = view.findViewById(R.id.fragment_reporting_map_button_style_map)
        btStyleWorld = view.findViewById(R.id.fragment_reporting_map_button_style_world)

        // The adapter is attached before any typing, so the dropdown uses its custom views and
        // filter.
        adapter = AutoCompleteTextAdapter(requireContext())
        searchView.setAdapter(adapter)
        // MapView.onCreate has to run before getMapAsync in setupMap and before the other
        // lifecycle calls forwarded below.
        mapView.onCreate(savedInstanceState)

        // Listeners Initialization
        initializeListeners()

        // Map Initialization
        setupMap()
    }

    private fun initializeListeners() {
        backButton.setOnClickListener { activity?.onBackPressed() }

        // With nothing selected, this only pops back and does not notify the listener.
        btValidate.setOnClickListener {

            selectedAddress?.let {
                listener?.onLocationSelected(it.position, it.address ?: this.resources.getString(R.string.unknown_location))
            }

            activity?.onBackPressed()
        }

        searchView.onTextChangedListener = object : AutoCompleteSearchView.OnTextChangedListener {
            override fun onTextChanged(text: String?) {
                // Null or empty text is ignored, so clearing the field leaves the earlier
                // suggestions in the adapter.
                if (text.isNullOrEmpty()) return
                performSearch(text)
            }
        }

        // selectedAddress is assigned before the null check, so a null item clears the current
        // selection.
        searchView.setOnItemClickListener { _, _, position, _ ->
            adapter.getItem(position).let {
                selectedAddress = it

                if (it != null) {
                    centerMap(it.position)
                    setSelectedAddress(it.address)
                }
            }

        }

        // Style Map Buttons
        btStyleWorld.setOnClickListener {

            // Compared with the loaded style's URI, so tapping again while satellite is active
            // does not reload it.
            val satelliteStyle = "mapbox://styles/mapbox/satellite-v9" // Satellite style

            // Conditions
            if (!::mapboxMap.isInitialized) return@setOnClickListener
            // While a style is still loading, mapboxMap.style can be null, the comparison is then
            // true, and setStyle is called.
            val isStyleValid = mapboxMap.style?.uri != satelliteStyle

            // Process
            if (isStyleValid) {
                mapboxMap.setStyle(satelliteStyle)
                // The icons are swapped so that only the world button shows its selected state.
                btStyleWorld.setImageDrawable(resources.getDrawable(R.drawable.ic_style_world_selected, null))
                btStyleMap.setImageDrawable(resources.getDrawable(R.drawable.ic_style_map, null))
            }
        }

        btStyleMap.setOnClickListener {
            // The same resource that setupMap loads first, so tapping the map button right after
            // startup changes nothing.
            val normalStyleUrl = getString(R.string.map_style_url)

            // Conditions
            if (!::mapboxMap.isInitialized) return@setOnClickListener
            val isStyleValid = mapboxMap.style?.uri != normalStyleUrl

            // Process
            if (isStyleValid) {
                mapboxMap.setStyle(normalStyleUrl)
                btStyleWorld.setImageDrawable(resources.getDrawable(R.drawable.ic_style_world, null))
                btStyleMap.setImageDrawable(resources.getDrawable(R.drawable.ic_style_map_selected, null))
            }
        }

    }

    /**
     * Clears the suggestions, requests predictions restricted to addresses, and fetches details
     * for each prediction; the matches reach the adapter asynchronously through fetchPlaceData.
     */
    private fun performSearch(text: String) {

        // Conditions
        val isRecentlySelected = searchView.isPerformingCompletion

        // isPerformingCompletion is true while the view writes a chosen item's text into the
        // field. Returning here keeps that text from starting a new search and clearing the list.
        if (isRecentlySelected) return

        // Process
        synchronized(adapter) { adapter.clear() }

        // Create a request
        val request = FindAutocompletePredictionsRequest.builder()
            .setQuery(text)
            .setSessionToken(autocompleteSessionToken)
            .setTypeFilter(TypeFilter.ADDRESS)
            .build()

        // Predictions and place fetches all share the single autocompleteSessionToken from the
        // companion object.
        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener { response: FindAutocompletePredictionsResponse ->
                for (prediction in response.autocompletePredictions) {
                    val placeId = prediction.placeId

                    // The query text is passed along so that fetches started for older text can be
                    // cancelled.
                    fetchPlaceData(placeId, text)
                }
            }
            .addOnFailureListener {
                Log.w("ReportingMap", "Failed with error=$it")
            }

    }

    /**
     * Cancels every tracked fetch whose input differs from this one, then starts this fetch with
     * its own token. For example, after typing "ru" and then "rue", the first fetch for "rue"
     * cancels the pending "ru" fetches, while the other fetches for "rue" continue.
     */
    private fun fetchPlaceData(placeId: String, input: String) {
        cancelPreviousRequests(currentRequests, input)

        val cancellationTokenSource = CancellationTokenSource()
        val cancellationToken = cancellationTokenSource.token

        // Registered before the request is sent, so a later query can cancel it.
        currentRequests.add(CancellableRequest(cancellationTokenSource, input))

        // Only the address and coordinates are requested, which are the two fields Address needs.
        val fetchPlaceRequest = FetchPlaceRequest.builder(placeId, listOf(Place.Field.ADDRESS, Place.Field.LAT_LNG))
            .setCancellationToken(cancellationToken)
            .setSessionToken(autocompleteSessionToken)
            .build()

        placesClient.fetchPlace(fetchPlaceRequest)
            .addOnSuccessListener { response: FetchPlaceResponse ->
                val place = response.place
                val latLng = place.latLng

                // A place without coordinates is dropped.
                if (latLng != null) {
                    // The adapter is changed on the UI thread; if the fragment has no activity,
                    // the result is discarded.
                    activity?.runOnUiThread {
                        val newPrediction = Address(placeId, place.address, LatLng(latLng.latitude, latLng.longitude))

                        // Conditions
                        val isAlreadyAdded = isAlreadyAdded(newPrediction)

                        // Process
                        if (!isAlreadyAdded) {
                            // De-duplication is by place id through isAlreadyAdded, not by
                            // Address.equals, which compares address text.
                            synchronized(adapter) { adapter.add(newPrediction) }
                        }
                    }
                }

            }
            .addOnFailureListener { exception: Exception ->
                Log.w("ReportingMap", "Failed with error=$exception")
            }
    }

    /**
     * A linear scan over the adapter's current items, comparing only the id field.
     */
    private fun isAlreadyAdded(newAddress: Address): Boolean {

        for (i in 0 until adapter.count) {
            val address = adapter.getItem(i)

            if (address?.id == newAddress.id) {
                return true
            }
        }

        return false
    }

    private fun cancelPreviousRequests(currentRequests: MutableList<CancellableRequest>, newInput: String) {
        for (request in currentRequests) {
            // Only requests from different query text are cancelled, so the batch for the current
            // text survives.
            if (request.input != newInput) {
                request.cancellationTokenSource.cancel()
            }
        }
    }

    /**
     * The camera is moved before the style loads. The long-click and camera-idle listeners are
     * registered only after the style finishes loading, so no geocoding happens before then.
     */
    private fun setupMap() {

        // Map Initialization
        mapView.getMapAsync { mapboxMap ->
            this.mapboxMap = mapboxMap

            // Move the camera to the default location
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.defaultLatLng ?: LatLng(48.85341, 2.3488), DEFAULT_ZOOM))

            // The location component needs the loaded style, which is why it is started inside
            // this callback.
            mapboxMap.setStyle(getString(R.string.map_style_url)) { loadedStyle ->
                style = loadedStyle

                // Start location component
                initLocationComponent(loadedStyle, mapboxMap)

                // Events
                mapboxMap.addOnMapLongClickListener { handleClick(it) }
                // Fires after any camera motion settles, including a user pan and the eased move
                // from centerMap.
                mapboxMap.addOnCameraIdleListener { handleMove(mapboxMap.cameraPosition.target) }
            }
        }
    }

    /**
     * Geocodes the camera target in the background and updates selectedAddress and the card on the
     * UI thread.
     */
    private fun handleMove(latLng: LatLng) {
        executeAsync {
            val addresses = try {
                // A maxResults of 1 keeps only the best match.
                getAddressByLatLng(latLng, 1)
            } catch (e: IOException) {
                Log.w("ReportingMap", "Failed with error=$e")
                activity?.runOnUiThread {
                    // On an I/O failure the coordinates are still kept, with an empty id and a
                    // null address, so validation reports them as unknown_location.
                    this.selectedAddress = Address("", null, latLng)
                    setSelectedAddress(this.resources.getString(R.string.unknown_location))
                }
                return@executeAsync
            }

            // Conditions
            val isAddressesValid = addresses.isNotEmpty()

            // Process
            if (isAddressesValid) {
                // An empty result list leaves the previous selectedAddress and the card unchanged.
                activity?.runOnUiThread {
                    // getAddressLine(0) may be null; it is stored as null and replaced with text
                    // only for display.
                    this.selectedAddress = Address("", addresses[0].getAddressLine(0), latLng)
                    setSelectedAddress(addresses[0].getAddressLine(0) ?: this.resources.getString(R.string.unknown_location))
                }
            }
        }

    }

    /**
     * Returning true consumes the long click; geocoding follows once the eased camera goes idle.
     */
    private fun handleClick(latLng: LatLng): Boolean {
        centerMap(latLng)
        return true
    }

    /**
     * Null or empty text hides the card; selectedAddress is not changed here.
     */
    private fun setSelectedAddress(address: String?) {
        // Conditions
        val isAddressValid = !address.isNullOrEmpty()

        // Process
        if (isAddressValid) {
            tvSelectedAddress.text = address
            containerSelectedAddress.visibility = View.VISIBLE
        } else {
            containerSelectedAddress.visibility = View.GONE
        }
    }


    /**
     * A new Geocoder is built on each call with the default locale. getFromLocation blocks, so the
     * shown caller runs it only through executeAsync.
     */
    private fun getAddressByLatLng(latLng: LatLng, maxResults: Int = 5): List<android.location.Address> {
        val geocoder = Geocoder(context, Locale.getDefault())
        return geocoder.getFromLocation(latLng.latitude, latLng.longitude, maxResults)
    }


    /**
     * The lint warning is suppressed because activation happens only after
     * isLocationPermissionEnabled passes.
     */
    @SuppressLint("MissingPermission")
    private fun initLocationComponent(loadedStyle: Style, mapboxMap: MapboxMap) {

        // Conditions
        val isContextValid = context != null

        // Process
        if (!isContextValid) return

        // Conditions
        val isLocationsPermissionsValid = isLocationPermissionEnabled(requireContext())

        // Process
        if (!isLocationsPermissionsValid) {
            // The answer arrives in onRequestPermissionsResult, which calls this method again when
            // permission is granted.
            requestLocationPermission(this)
        } else {

            val customLocationComponentOptions = LocationComponentOptions.builder(requireContext())
                .build()

            // Build the activation options
            val locationComponentActivationOptions =
                LocationComponentActivationOptions.builder(requireContext(), loadedStyle)
                    .locationComponentOptions(customLocationComponentOptions)
                    .useDefaultLocationEngine(true)
                    .build()

            // Activated with the default location engine and drawn in compass render mode.
            locationComponent = mapboxMap.locationComponent

            locationComponent?.apply {
                // Activate with options
                activateLocationComponent(locationComponentActivationOptions)

                // Enable to make component visible
                setLocationComponentEnabled(true)

                // Set the component's render mode
                renderMode = RenderMode.COMPASS
            }
        }
    }

    private fun centerMap() {
        // Has no effect until locationComponent has been activated.
        locationComponent?.cameraMode = CameraMode.TRACKING
    }

    private fun centerMap(position: LatLng) {
        // Animates over 500 ms; the camera-idle listener then geocodes the new position.
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLng(position), 500)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Conditions: location permission request
        val isRequestCodeValid = requestCode == 1

        // Only the first grant result is checked.
        val isGranted = (isRequestCodeValid
                && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)

        // Process
        if (isGranted) {
            initLocationComponent(style, mapboxMap)
        }
    }

    /**
     * Each lifecycle callback is forwarded to mapView, which the map SDK needs for rendering and
     * resource release.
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

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // shutdownNow interrupts a running geocode and drops any queued one.
        executor.shutdownNow()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun enableCustomToolbar(activity: MainActivity?) {
        // Hide toolbar
        activity?.supportActionBar?.hide()
    }

    override fun scrollIsOnTop(): Boolean {
        // Always reports the top, since this screen has nothing to scroll.
        return true
    }

    override fun scrollToTop() {}

    /**
     * Displays each Address by its address text in one layout, used for both the field and the
     * dropdown rows.
     */
    inner class AutoCompleteTextAdapter(context: Context) :
        ArrayAdapter<Address>(context, R.layout.reporting_map_adapter) {

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Inflate the custom layout for the dropdown item
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.reporting_map_adapter, parent, false)
            val tvUserName = view.findViewById<TextView>(R.id.reporting_map_adapter_text)

            // Get the current address
            val currentStudent = getItem(position)
            tvUserName.text = currentStudent?.address

            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Inflate the custom layout for the item
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.reporting_map_adapter, parent, false)
            val tvUserName = view.findViewById<TextView>(R.id.reporting_map_adapter_text)

            // Get the current address
            val currentStudent = getItem(position)
            tvUserName.text = currentStudent?.address

            return view
        }


        /**
         * performFiltering runs on the filter's worker thread and keeps items whose address
         * contains the typed text, ignoring case. For example, with "12 Rue A" and "3 Avenue B"
         * and the constraint "rue", only the first is kept. publishResults then replaces the
         * adapter's own contents with those matches.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    // A null constraint returns empty results, and publishResults then clears the
                    // adapter.
                    if (constraint == null) return FilterResults()
                    val filteredList = ArrayList<Address>()
                    synchronized(this@AutoCompleteTextAdapter) {
                        for (i in 0 until count) {
                            val student = getItem(i)
                            if (student?.address != null) {
                                if (student.address.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault())))
                                    filteredList.add(student)
                            }
                        }
                    }
                    val filterResults = FilterResults()
                    filterResults.values = filteredList
                    filterResults.count = filteredList.size

                    return filterResults
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    synchronized(this@AutoCompleteTextAdapter) {
                        // Clearing and refilling happen under the same lock that fetchPlaceData
                        // and performSearch use.
                        clear()
                        if (results != null && results.count > 0) {
                            addAll(results.values as List<Address>)
                        }
                    }
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Pairs a fetch's token source with the query text it was started for.
     */
    data class CancellableRequest(val cancellationTokenSource: CancellationTokenSource, val input: String)

    companion object {
        private const val DEFAULT_ZOOM = 15.0

        /**
         * Created lazily on first use and then shared by every instance and every search for the
         * life of the process.
         */
        private val autocompleteSessionToken: AutocompleteSessionToken by lazy {
            AutocompleteSessionToken.newInstance()
        }
    }

    /**
     * Equality and hashCode use only the address text, so two places with the same text are equal
     * whatever their id or position.
     */
    data class Address(val id: String, val address: String?, val position: LatLng) {
        override fun equals(other: Any?): Boolean {
            if (other is Address) {
                return other.address == this.address
            }

            return false
        }

        override fun hashCode(): Int {

            return address?.hashCode() ?: 0
        }

        override fun toString(): String {
            // AutoCompleteTextView writes this string into the field when an item is chosen; a
            // null address gives an empty string.
            return address ?: ""
        }
    }

}
