/*
 * Shows a reporting form (category, description, optional mail and phone, photos and a map
 * location) and posts the filled form through SynchronizationWebServices. initializeChildView
 * binds the views and attaches the listeners. onModuleLoaded reads those views, so it must run
 * after initializeChildView; it builds a Reporting from the module's content JSON, configures the
 * form from it and then prepares the map with getMap. A tap on the small map pushes
 * ReportingMapFragment, whose listener stores selectedAddress and selectedLatLng and draws the
 * marker. The validate button runs canSendReporting, then either sendReporting or showErrors, and
 * the images list is kept in step with the pictures adapter.
 */
package imagina.imaginaconnect.ui.module.reporting

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.toBitmap
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.scalebar.scalebar
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.isCameraPermissionEnabled
import imagina.imaginaconnect.isLocationPermissionEnabled
import imagina.imaginaconnect.manager.picker.image.GalleryPicker
import imagina.imaginaconnect.manager.picker.image.GalleryPickerProvider
import imagina.imaginaconnect.manager.picker.image.TakePicturePicker
import imagina.imaginaconnect.manager.picker.image.TakePicturePickerProvider
import imagina.imaginaconnect.manager.picker.image.GalleryPicker.Companion.registerGalleryLauncher
import imagina.imaginaconnect.manager.picker.image.GalleryPicker.Companion.startGalleryPicker
import imagina.imaginaconnect.manager.picker.image.TakePicturePicker.Companion.registerTakePictureLauncher
import imagina.imaginaconnect.manager.picker.image.TakePicturePicker.Companion.takePicture
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.reporting.Reporting
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.requestCameraPermission
import imagina.imaginaconnect.requestLocationPermission
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getDrawableCompat
import imagina.imaginaconnect.ressources.setRequiredText
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.reporting.adapter.ReportingAdapter
import imagina.imaginaconnect.ui.module.reporting.adapter.ReportingCategoryAdapter
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Scroll state is exposed to MainActivity through scrollIsOnTop and scrollToTop, and the two
 * picker interfaces are met by the launcher properties below.
 */
class ReportingFragment : ChildModuleFragment(R.layout.fragment_reporting), MainActivity.FragmentScrollListener, GalleryPickerProvider, TakePicturePickerProvider {

    private lateinit var tvDoneReporting: TextView
    private lateinit var etDescription: EditText
    private lateinit var spinnerCategory: Spinner
    private lateinit var recyclerPictures: RecyclerView
    private lateinit var mapView: MapView
    private lateinit var btValidate: ImaginaCircularButton
    lateinit var tvChooseAddress: TextView
    lateinit var tvAddress: TextView
    private lateinit var etMail: EditText
    private lateinit var etPhone: EditText
    private lateinit var containerDoneReports: RelativeLayout
    private lateinit var tvCategoryError: TextView
    private lateinit var tvDescriptionError: TextView
    lateinit var tvAddressError: TextView
    private lateinit var tvMailError: TextView
    private lateinit var tvPhoneError: TextView
    private lateinit var tvMailTitle: TextView
    private lateinit var tvPhoneTitle: TextView
    private lateinit var tvPhotosTitle: TextView
    private lateinit var tvPhotosError: TextView
    private lateinit var tvGeolocationTitle: TextView
    private lateinit var tvInformationTitle: TextView
    private lateinit var tvInformationContent: TextView
    private lateinit var tvFormLabel: TextView
    /**
     * Built in onModuleLoaded; it is read by the done-reports click, validation, sending and
     * getLastKnownLocation, so touching any of these before the module loads throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var reporting: Reporting
    private lateinit var adapter: ReportingAdapter

    /**
     * Only the location picker listener sets this and selectedLatLng, and it always sets both
     * together; both stay null until a place has been picked.
     */
    var selectedAddress: String? = null
    var selectedLatLng: Point? = null

    private lateinit var scrollView: NestedScrollView
    /**
     * Assigned only in the loadStyleUri callback; addMarker checks isInitialized before using it,
     * but removeMarker and registerMarkerImage do not.
     */
    private lateinit var style: Style
    /**
     * Fed both by the location puck's position listener and by MainActivity.getLastLocation; it is
     * the second choice in getLastKnownLocation.
     */
    private var lastKnownLocation: Point? = null
    private var defaultLatLng: Point? = null
    /**
     * Holds the same bitmaps, in insertion order, that addImage and removeImage push into the
     * adapter; this list, not the adapter, is what gets validated and uploaded.
     */
    private val images = mutableListOf<Bitmap>()
    private var shouldCenterOnUser = false

    /**
     * Both launchers pass the picked or captured uri to onImageSelected, so gallery and camera
     * photos take the same decoding path.
     */
    override val galleryLauncher = registerGalleryLauncher { onImageSelected(it.uri) }
    override val takePictureLauncher = registerTakePictureLauncher { onImageSelected(it.uri) }

    /**
     * Binds every view, applies backgrounds and wires the listeners; it does not read reporting
     * except inside the done-reports click, which fires only later.
     */
    override fun initializeChildView(view: View) {


        tvDoneReporting = view.findViewById(R.id.fragment_reporting_done_reporting_text)
        etDescription = view.findViewById(R.id.fragment_reporting_edit_text_description)
        spinnerCategory = view.findViewById(R.id.fragment_reporting_spinner_category)
        recyclerPictures = view.findViewById(R.id.fragment_reporting_recycler_pictures)
        mapView = view.findViewById(R.id.fragment_reporting_map_view)
        tvAddress = view.findViewById(R.id.fragment_reporting_text_address)
        tvCategoryError = view.findViewById(R.id.fragment_reporting_text_category_error)
        tvDescriptionError = view.findViewById(R.id.fragment_reporting_text_description_error)
        tvAddressError = view.findViewById(R.id.fragment_reporting_text_address_error)
        scrollView = view.findViewById(R.id.fragment_reporting_scroll_view)
        btValidate = view.findViewById(R.id.fragment_reporting_button_validate)
        containerDoneReports = view.findViewById(R.id.fragment_reporting_container_done_reports)
        tvChooseAddress = view.findViewById(R.id.fragment_reporting_text_choose_address)
        etMail = view.findViewById(R.id.fragment_reporting_edit_text_mail)
        etPhone = view.findViewById(R.id.fragment_reporting_edit_text_phone)
        tvMailError = view.findViewById(R.id.fragment_reporting_text_mail_error)
        tvPhoneError = view.findViewById(R.id.fragment_reporting_text_phone_error)
        tvMailTitle = view.findViewById(R.id.fragment_reporting_mail_title)
        tvPhoneTitle = view.findViewById(R.id.fragment_reporting_phone_title)
        tvPhotosTitle = view.findViewById(R.id.fragment_reporting_photos_title)
        tvGeolocationTitle = view.findViewById(R.id.fragment_reporting_location_title)
        tvPhotosError = view.findViewById(R.id.fragment_reporting_text_photos_error)
        tvInformationTitle = view.findViewById(R.id.fragment_reporting_information_title)
        tvInformationContent = view.findViewById(R.id.fragment_reporting_information_content)
        tvFormLabel = view.findViewById(R.id.fragment_reporting_form_label)

        // Category and description are always required, so their titles get the required marker
        // here; the other titles depend on configuration and are set in onModuleLoaded.
        view.findViewById<TextView>(R.id.fragment_reporting_category_title).setRequiredText(R.string.category)
        view.findViewById<TextView>(R.id.fragment_reporting_description_title).setRequiredText(R.string.description)

        tvInformationContent.applyCardBackground()
        view.findViewById<View>(R.id.fragment_reporting_form_container).applyCardBackground()
        containerDoneReports.applyCardBackground()

        spinnerCategory.applyEditBackground()
        etDescription.applyEditBackground()
        etMail.applyEditBackground()
        etPhone.applyEditBackground()

        // The adapter starts with no photos; a click reports either the add action or a tapped
        // photo, and a non-add click with a null bitmap does nothing.
        adapter = ReportingAdapter(emptyList(), object : ReportingAdapter.OnItemClickListener{
            override fun onClick(bitmap: Bitmap?, action: Int) {
                // ADD_ACTION opens the add-photo dialog
                if(action == ReportingAdapter.ADD_ACTION){
                    displayImagePopUp()
                } else bitmap?.let { displayDeletePopup(bitmap = it) }
            }
        })
        recyclerPictures.adapter = adapter

        // canSendReporting and showErrors each test the same rules independently, so a rule
        // changed in one must be changed in the other or the button will fail without showing why.
        btValidate.isEnabled = true
        btValidate.setOnClickListener {
            if(canSendReporting()) sendReporting()
            else showErrors()
        }
        // These watchers only hide an error once the field is non-empty and never show one;
        // showing is left to showErrors, so a non-empty but invalid mail also hides its message
        // until the next validate tap.
        etDescription.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) { if(!s.isNullOrEmpty()) tvDescriptionError.visibility = View.GONE }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        etMail.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) { if(!s.isNullOrEmpty()) tvMailError.visibility = View.GONE }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        etPhone.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) { if(!s.isNullOrEmpty()) tvPhoneError.visibility = View.GONE }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // --------
        // BUTTON
        // --------
        containerDoneReports.setOnClickListener {
            (activity as? MainActivity)?.pushFragment(
                ReportingListFragment.create(
                    reporting.reports,
                    reporting.configurations.reportsLabel,
                    module.customization
                )
            )
        }
    }

    /**
     * Called with the loaded module; super runs first, then the button is colored, the Reporting
     * model is parsed and each form part is configured from it before the map is set up.
     */
    override fun onModuleLoaded(
        module: Module,
    ) {
        super.onModuleLoaded(module)

        //---------------
        // Customization
        //---------------
        val mainColor = Customization.parseColor(module.customization.mainColor)
        // The second color is the main color at half alpha.
        btValidate.setColors(mainColor, mainColor.setAlpha(0.5f))
        btValidate.applyRoundBackground(
            getDimension(R.dimen.small_corner_radius),
            mainColor
        )

        val contentJSONObject = module.getContentJSONObject()

        //-------
        // Model
        //-------
        reporting = Reporting(contentJSONObject)

        //---------------------------
        // Configuration & Interface
        //---------------------------

        etMail.setText(reporting.configurations.userMail)
        // Mail and phone are prefilled from configuration, so a required field can already pass
        // validation without any typing.
        etPhone.setText(reporting.configurations.userPhone)
        // Point.fromLngLat takes longitude first, hence the argument order; initLocationComponent
        // uses this point when location permission is missing.
        defaultLatLng = Point.fromLngLat(reporting.configurations.defaultLongitude,  reporting.configurations.defaultLatitude)

        // The done-reports card appears only with a non-empty label; when it is hidden, the form
        // label gets the larger spacing_large top margin to make up the gap.
        containerDoneReports.setVisibility(reporting.configurations.reportsLabel.isNotEmpty())
        tvDoneReporting.text = reporting.configurations.reportsLabel
        tvFormLabel.setMargin(top = getDimensionAsInt(if(reporting.configurations.reportsLabel.isEmpty()) R.dimen.spacing_large else R.dimen.spacing_medium))

        // The placeholder goes in at index 0, so it is the spinner's first and initially selected
        // entry and the user must actively pick a real category.
        reporting.configurations.categories.add(0, Reporting.Category.createDefaultCategory(getString(R.string.select_category)))
        spinnerCategory.adapter = ReportingCategoryAdapter(requireContext(), reporting.configurations.categories)
        // Any selection hides the error, including the placeholder and the initial selection
        // Spinner reports after layout, so the message can disappear while the choice is still
        // invalid.
        spinnerCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>, v: View?, position: Int, id: Long) {
                tvCategoryError.visibility = View.GONE
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Each optional field's title shows the required marker only when its configuration flag
        // is set, otherwise the plain string.
        if(reporting.configurations.userMailIsRequired){
            tvMailTitle.setRequiredText(R.string.email)
        } else tvMailTitle.text = getString(R.string.email)

        if(reporting.configurations.userPhoneIsRequired){
            tvPhoneTitle.setRequiredText(R.string.phone)
        } else tvPhoneTitle.text = getString(R.string.phone)

        if(reporting.configurations.userPhotosIsRequired){
            tvPhotosTitle.setRequiredText(R.string.photos)
        } else tvPhotosTitle.text = getString(R.string.photos)

        if(reporting.configurations.userGeolocationIsRequired){
            tvGeolocationTitle.setRequiredText(R.string.location)
        } else tvGeolocationTitle.text = getString(R.string.location)

        tvInformationTitle.text = reporting.configurations.informationTitle
        tvInformationContent.text = reporting.configurations.informationContent

        // Information title and content are hidden independently when their text is empty.
        tvInformationTitle.setVisibility(reporting.configurations.informationTitle.isNotEmpty())
        tvInformationContent.setVisibility(reporting.configurations.informationContent.isNotEmpty())
        // Called after configuration because the map click and initLocationComponent fall back to
        // the configured default coordinates.
        getMap()
        dismissLoader()
    }

    /**
     * Turns the map into a static preview with every pan, zoom and rotate gesture off, shows the
     * user's location puck, opens the full location picker on tap and loads the style that marker
     * drawing needs.
     */
    private fun getMap(){

        // Map
        mapView.scalebar.enabled = false
        mapView.gestures.pitchEnabled = false
        mapView.gestures.rotateEnabled = false
        mapView.gestures.doubleTapToZoomInEnabled = false
        mapView.gestures.scrollEnabled = false
        mapView.gestures.doubleTouchToZoomOutEnabled = false
        mapView.gestures.pinchToZoomDecelerationEnabled = false
        mapView.gestures.pinchToZoomEnabled = false
        mapView.gestures.simultaneousRotateAndPinchToZoomEnabled = false
        mapView.gestures.rotateDecelerationEnabled = false
        mapView.gestures.scrollDecelerationEnabled = false
        mapView.location.enabled = true
        // Each puck move overwrites lastKnownLocation, keeping the picker's start point current.
        mapView.location.addOnIndicatorPositionChangedListener {
            lastKnownLocation = it
        }

        // Open the location picker on map click
        mapView.getMapboxMap().addOnMapClickListener { point: Point ->
            (activity as? MainActivity)?.let { activity ->
                val lastLocation = getLastKnownLocation()
                // The picker opens at getLastKnownLocation: the chosen point, else the last user
                // position, else the configured default.
                val fragment = ReportingMapFragment.create(
                    lastLocation.latitude(),
                    lastLocation.longitude(),
                    module.customization
                )
                // When a place is confirmed, both the address and the point are stored, then the
                // marker is redrawn, the camera centered and the address error hidden.
                fragment.setLocationListener(object : ReportingMapFragment.OnLocationSelectedListener {
                    override fun onLocationSelected(latLng: Point, address: String) {
                        selectedAddress = address
                        tvAddress.text = address
                        selectedLatLng = latLng
                        addMarker(latLng)
                        centerCamera(latLng)
                        tvAddressError.visibility = View.GONE
                    }
                })
                activity.pushFragment(fragment)
            }
            // Returning true marks the click as handled, so no further map click listeners receive
            // it.
            true
        }

        // Once the style loads, the marker image is registered first because the marker layer
        // refers to IMAGE_ID; a point picked before loading, which addMarker skipped, is drawn
        // now.
        mapView.getMapboxMap().loadStyleUri(getString(R.string.map_style_url)) {
            style = it
            registerMarkerImage()
            selectedLatLng?.let { point -> addMarker(point) }
            initLocationComponent()
        }
    }

    /**
     * Example: with no pick and no puck update yet, both first choices are null, so the point
     * built from configuration defaultLongitude and defaultLatitude is returned.
     */
    private fun getLastKnownLocation(): Point {
        Log.w("ReportingFrag", "getLastKnownLocation -> selectedLatLng=${selectedLatLng}, lastKnownLocation=${lastKnownLocation}")
        return selectedLatLng
            ?: lastKnownLocation
            ?: Point.fromLngLat(reporting.configurations.defaultLongitude, reporting.configurations.defaultLatitude)
    }

    // ----------
    // VALIDATE
    // ----------
    private fun canSendReporting(): Boolean {
        // Returns false on the first failed rule: no selection, the Int.MIN_VALUE category, empty
        // description, missing location or photos when required, then required mail (empty or
        // rejected by Tools.isValidEmail) and required phone (empty only).
        val category = spinnerCategory.selectedItem ?: return false

        if(category is Reporting.Category) {
            // A Reporting.Category whose id is Int.MIN_VALUE counts as no category chosen.
            if(category.id == Int.MIN_VALUE) return false
        }
        if(etDescription.text.isNullOrEmpty()) return false
        if(reporting.configurations.userGeolocationIsRequired &&
            (selectedAddress == null || selectedLatLng == null)){
            return false
        }
        if(reporting.configurations.userPhotosIsRequired &&
            images.isEmpty()){
            return false
        }
        // Mail is checked only when required; an optional mail field is sent as typed, even if
        // malformed.
        if(reporting.configurations.userMailIsRequired) {
            if(etMail.text.isNullOrEmpty()) return false
            if(!Tools.isValidEmail(etMail.text)) return false
        }
        if(reporting.configurations.userPhoneIsRequired) {
            if(etPhone.text.isNullOrEmpty()) return false
        }
        return true
    }

    /**
     * Shows every error that applies and scrolls to the first one found, with -1 meaning no target
     * yet; the search order is mail, phone, category, description, photos, so with valid mail and
     * phone, an empty description and no required photo, the scroll goes to etDescription.y.
     */
    private fun showErrors(){
        var scrollPosition = -1
        var showMailError = false
        var showPhoneError = false

        if(reporting.configurations.userMailIsRequired) {
            showMailError = etMail.text.isNullOrEmpty() ||
                !Tools.isValidEmail(etMail.text)
        }
        tvMailError.setVisibility(showMailError)
        // View.y is measured within the view's parent, so it matches a scroll offset only when
        // that parent is the scroll view's content.
        if(showMailError) scrollPosition = etMail.y.toInt()

        if(reporting.configurations.userPhoneIsRequired) {
            showPhoneError = etPhone.text.isNullOrEmpty()
        }
        tvPhoneError.setVisibility(showPhoneError)
        if(showPhoneError && scrollPosition == -1) scrollPosition = etPhone.y.toInt()

        // Same category test as canSendReporting: nothing selected or the Int.MIN_VALUE id.
        val category = spinnerCategory.selectedItem
        if(category == null || (category is Reporting.Category && category.id == Int.MIN_VALUE)){
            tvCategoryError.visibility = View.VISIBLE
            if(scrollPosition == -1) {
                scrollPosition = spinnerCategory.y.toInt()
            }
        }

        if(etDescription.text.isNullOrEmpty()) {
            tvDescriptionError.visibility = View.VISIBLE
            if(scrollPosition == -1) {
                scrollPosition = etDescription.y.toInt()
            }
        }
        if(reporting.configurations.userPhotosIsRequired &&
            images.isEmpty()){
            tvPhotosError.visibility = View.VISIBLE
            if(scrollPosition == -1) {
                scrollPosition = recyclerPictures.y.toInt()
            }
        }
        // The address error is shown but never picked as a scroll target, so if it is the only
        // error, scrollPosition stays -1.
        if(reporting.configurations.userGeolocationIsRequired &&
            (selectedAddress == null || selectedLatLng == null))
        {
            tvAddressError.visibility = View.VISIBLE
        }
        scrollView.smoothScrollTo(0, scrollPosition)
    }

    // ------
    // SEND
    // ------
    private fun sendReporting(){
        // Starts the button's loading animation; both callbacks reset it so the form can be sent
        // again.
        btValidate.startAnimation()

        val lat: Double?
        val long: Double?
        if(reporting.configurations.userGeolocationIsRequired) {
            // With geolocation required, missing coordinates fall back to the configured defaults;
            // when optional, they are sent as null if nothing was picked.
            lat = selectedLatLng?.latitude() ?: reporting.configurations.defaultLatitude
            long = selectedLatLng?.longitude() ?: reporting.configurations.defaultLongitude
        } else {
            lat = selectedLatLng?.latitude()
            long = selectedLatLng?.longitude()
        }

        SynchronizationWebServices.sendReportingReportData(
            requireContext(),
            module.id,
            etMail.text.toString(),
            etPhone.text.toString(),
            (spinnerCategory.selectedItem as Reporting.Category).id,
            etDescription.text.toString(),
            images,
            lat,
            long,
            selectedAddress,
            object: Callback<ResponseBody>{
                // Network or conversion failures are only logged; the button is reset and no
                // message is shown.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.w("ReportingFragment", "Failed to send report=${t}")
                    btValidate.resetAnimation()
                }
                // The confirmation dialog appears only if the body parses as JSON with success
                // equal to 1 and a result object holding both validation strings; every other
                // case, including parse errors swallowed by the empty catch, just resets the
                // button.
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        val body = response.body()
                        if(body != null) {
                            val json = JSONObject(body.string())
                            if(json.optInt("success") == 1){
                                // Inside apply, getString with a String argument resolves to
                                // JSONObject.getString, not the fragment's resource lookup, which
                                // takes an Int id.
                                json.getJSONObject("result").apply {
                                    displayValidationPopUp(
                                        title = getString("validation_title"),
                                        content = getString("validation_content")
                                    )
                                }
                            }
                        }
                    }catch (e: Exception){}
                    // Runs whether or not the dialog appeared, since exceptions are caught above.
                    btValidate.resetAnimation()
                }
            }
        )
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it closes this fragment; if
     * the fragment is detached, nothing is shown.
     */
    private fun displayValidationPopUp(title: String, content: String){
        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, { _, _ ->
                    removeFragment()
                })
                .show()
        }
    }

    // -------
    // IMAGE
    // -------

    private fun displayImagePopUp(){
        // Item index 0 is the gallery and 1 the camera; the same index is passed to
        // requirePermissionEnabled and requestPermission, so their codes must follow this order.
        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.add_photo)
                .setItems(
                    arrayOf(
                        resources.getString(R.string.choose_image_from_library),
                        resources.getString(R.string.take_photo)
                    )
                ){ _, index ->
                    if(requirePermissionEnabled(index).not()) requestPermission(index)
                    else {
                        if(index == 0) launchGallery()
                        else launchCamera()
                    }
                }
                .show()
        }
    }

    /**
     * The gallery (0) needs no permission; any other code checks camera permission.
     */
    private fun requirePermissionEnabled(code: Int): Boolean {
        return when(code){
            0 -> true
            else -> isCameraPermissionEnabled(requireContext())
        }
    }

    /**
     * Code 0 does nothing and any code other than 0 or 1 is ignored.
     */
    private fun requestPermission(code: Int){
        when(code){
            0 -> {} // No permission required
            1 -> requestCameraPermission(this)
        }
    }

    private fun launchCamera() {
        takePicture()
    }

    private fun launchGallery() {
        startGalleryPicker()
    }

    /**
     * Appends the bitmap to images and to the adapter, hides the photos error, then signals an
     * insert at position 0 and refreshes every position from 2 onward; for example, with 4 items
     * the refreshed range is positions 2 and 3.
     */
    private fun addImage(bitmap: Bitmap){
        tvPhotosError.setVisibility(false)
        images.add(bitmap)
        adapter.add(bitmap)
        adapter.notifyItemInserted(0)
        if(adapter.getItemCount() > 2) {
            adapter.notifyItemRangeChanged(2, adapter.getItemCount() - 2)
        }
    }

    /**
     * Only the delete button removes the photo; cancel passes a null listener, so the dialog just
     * closes.
     */
    private fun displayDeletePopup(bitmap: Bitmap){
        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.deletion)
                .setMessage(R.string.want_delete_photo)
                .setPositiveButton(R.string.delete, { _, _ ->
                    removeImage(bitmap)
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Removes the bitmap from both lists so images and the adapter stay in step, then rebinds
     * every row with notifyDataSetChanged.
     */
    private fun removeImage(bitmap: Bitmap) {
        images.remove(bitmap)
        adapter.remove(bitmap)
        adapter.notifyDataSetChanged()
    }

    // --------
    // MARKER
    // --------
    internal fun addMarker(position: Point){
        // Needs style, which is only set once loadStyleUri completes; earlier calls add nothing.
        // The fixed ids let removeMarker target exactly this layer and source.
        if(!::style.isInitialized) return
        // The old layer and source are removed first because a style cannot hold two sources or
        // layers with the same id, so exactly one marker exists at a time.
        removeMarker()
        // The layer draws the image registered under IMAGE_ID, at the single point held by the
        // source with SOURCE_ID.
        val layer = symbolLayer(LAYER_ID, SOURCE_ID){
            iconImage(IMAGE_ID)
        }
        val source = geoJsonSource(SOURCE_ID){
            geometry(position)
        }
        style.addSource(source)
        style.addLayer(layer)
    }

    /**
     * Uses style without the isInitialized check, so it may only be called after the style has
     * loaded.
     */
    internal fun removeMarker(){
        style.removeStyleLayer(LAYER_ID)
        style.removeStyleSource(SOURCE_ID)
    }

    /**
     * Registers the default marker drawable as a bitmap under IMAGE_ID; the marker layer finds its
     * icon through that id.
     */
    private fun registerMarkerImage() {
        style.addImage(
            IMAGE_ID,
            getDrawableCompat(R.drawable.mapbox_marker_icon_default)
                .toBitmap()
        )
    }

    /**
     * Centers on the point at DEFAULT_ZOOM 10 with 100 padding on every side.
     */
    internal fun centerCamera(position: Point){
        mapView.getMapboxMap().setCamera(
            CameraOptions.Builder()
                .center(position)
                .padding(EdgeInsets(PADDING, PADDING, PADDING, PADDING))
                .zoom(DEFAULT_ZOOM)
                .build()
        )
    }

    /**
     * Sets only the center, keeping the current zoom, padding, bearing and pitch.
     */
    private fun centerMapOnUser(){
        mapView.getMapboxMap().setCamera(
            CameraOptions.Builder()
                .center(getLastKnownLocation())
                .build()
        )
    }

    // --------
    // LOCATION
    // --------
    private fun initLocationComponent() {
        // Returns early when the fragment is detached, because requireContext below would throw.
        if(context == null) return

        // Without permission, the camera eases to defaultLatLng (or fixed coordinates if it is
        // null) at DEFAULT_ZOOM, keeping the current bearing and pitch, and permission is
        // requested instead.
        if(isLocationPermissionEnabled(requireContext()).not()){

            mapView.getMapboxMap().easeTo(
                mapView.getMapboxMap().cameraForGeometry(
                    Point.fromLngLat(defaultLatLng?.longitude() ?: 2.3488, defaultLatLng?.latitude() ?: 48.85341),
                    EdgeInsets(PADDING, PADDING, PADDING, PADDING),
                    mapView.getMapboxMap().cameraState.bearing,
                    mapView.getMapboxMap().cameraState.pitch)
                    .toBuilder()
                    .zoom(DEFAULT_ZOOM)
                    .build())
            // The code 1 branch of onRequestPermissionsResult calls this method again when the
            // grant arrives.
            requestLocationPermission(this)
            return
        }

        (activity as? MainActivity)?.getLastLocation(
            object : MainActivity.CurrentLocationCallback{
                // A null location is ignored, as is a failure, so the camera stays where it was.
                override fun onSuccess(location: Location?) {
                    location?.let{
                        lastKnownLocation = Point.fromLngLat(it.longitude, it.latitude)
                        centerMapOnUser()
                    }
                }
                override fun onFailure(location: Location?) { }
            }
        )
    }

    // --------
    // HANDLER
    // --------
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Code 0 launches the camera, 1 retries location setup and 2 opens the gallery; only the
        // first grant result is read, so an empty result array does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> {
                if(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED){
                    launchCamera()
                }
            }
            1 -> {
                if(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED){
                    shouldCenterOnUser = true
                    initLocationComponent()
                }
            }
            2 -> {
                if(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED){
                    launchGallery()
                }
            }
        }
    }

    // ---------
    // CALLBACK
    // ---------

    private fun onImageSelected(uri: Uri?) {
        // A null uri or a missing context drops the result; photos from both the gallery and the
        // camera are decoded by TakePicturePicker.getBitmap.
        uri?.let { context?.contentResolver?.let { addImage(TakePicturePicker.getBitmap(it, uri)) } }
    }

    // ----------------
    // Scroll Listener
    // ----------------
    override fun scrollIsOnTop(): Boolean = scrollView.let {
        // A scroll view without children counts as at the top; otherwise only a zero scrollY does.
        if (it.childCount == 0) true else it.scrollY == 0
    }

    override fun scrollToTop() { scrollView.smoothScrollTo(0, 0) }

    // ---------
    // UTILS
    // ---------
    private fun View.applyEditBackground() {
        // Gives edit fields a white, rounded background with a light gray outline of
        // outline_text_stroke width.
        applyRoundBackground(
            getDimension(R.dimen.small_corner_radius),
            Color.WHITE,
            getDimensionAsInt(R.dimen.outline_text_stroke),
            getCompatColor(R.color.light_gray_color)
        )
    }

    /**
     * The three ids are shared by addMarker, removeMarker and registerMarkerImage, so they must
     * stay equal across those calls.
     */
    companion object {
        private const val DEFAULT_ZOOM = 10.0
        private const val IMAGE_ID = "marker-image"
        private const val LAYER_ID = "marker-layer"
        private const val PADDING = 100.0
        private const val SOURCE_ID = "marker-source"
    }
}
