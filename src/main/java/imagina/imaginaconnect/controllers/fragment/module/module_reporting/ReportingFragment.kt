/*
 * Builds a form for filing a report: a category, a description, optional contact mail and phone,
 * photos from the camera or gallery, and a location picked through an embedded Mapbox map, all
 * sent to a web service. The base class drives the numbered steps: initializeViews binds views and
 * the photo adapter, initializeListeners wires validation, and setupData parses the module's
 * "contents" JSON into a Reporting, applies its configuration and starts loading the map
 * asynchronously. canSendReporting holds the validation rules and is re-run after every input
 * change to enable or disable the submit button, while showErrors applies the same rules to show
 * messages and scroll to the first failing field. Tapping the map opens ReportingMapFragment,
 * whose callback stores selectedLatLng and selectedAddress and redraws the single marker. The
 * images list, the selected location and the lateinit map and style objects are shared by
 * validation, submission and the map callbacks.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_reporting

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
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
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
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
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import imagina.imaginaconnect.isCameraPermissionEnabled
import imagina.imaginaconnect.isLocationPermissionEnabled
import imagina.imaginaconnect.isStoragePermissionEnabled
import imagina.imaginaconnect.requestCameraPermission
import imagina.imaginaconnect.requestLocationPermission
import imagina.imaginaconnect.requestStoragePermission
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_reporting.ReportingAdapter
import imagina.imaginaconnect.controllers.adapter.content_type.module_reporting.ReportingCategoryAdapter
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.content_type.Reporting
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.setRequiredText
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements MainActivity.FragmentScrollListener through scrollIsOnTop and scrollToTop at the end
 * of the class, and forwards each lifecycle event to the embedded MapView.
 */
class ReportingFragment : AbsModuleFragment, MainActivity.FragmentScrollListener {

    /* Companion Object ============================================================================================= */

    companion object {
        /**
         * Request code passed to startActivityForResult by launchCamera; onActivityResult uses it
         * to send the result to onCameraResult.
         */
        private const val CAMERA_REQUEST_CODE = 0
        /**
         * Request code for launchGallery; onActivityResult uses it to send the result to
         * onGalleryResult.
         */
        private const val GALLERY_REQUEST_CODE = 1

        /**
         * These ids stay fixed so that removeMarker can find and remove exactly what addMarker
         * added, and so that the symbol layer can refer to the image that registerMarkerImage
         * registered.
         */
        private const val SOURCE_ID = "marker-source"
        private const val LAYER_ID = "marker-layer"
        private const val IMAGE_ID = "marker-image"

        /**
         * Zoom level for the first camera move in getMap; later moves in centerCamera keep the
         * current zoom.
         */
        private const val DEFAULT_ZOOM: Double = 15.0
    }

    /* Properties ==================================================================================================== */
    private lateinit var reporting: Reporting
    /**
     * Assigned only inside the getMapAsync callback, so centerCamera and initLocationComponent
     * must not run before the map is ready, or the lateinit read throws.
     */
    private lateinit var mapboxMap: MapboxMap
    private lateinit var adapter: ReportingAdapter
    /**
     * Set when the map style finishes loading; addMarker and removeMarker check isInitialized and
     * do nothing until then.
     */
    private lateinit var style: Style
    private lateinit var scrollView: NestedScrollView
    /**
     * Holds the same bitmaps that are added to the adapter; addImage and removeImage update both
     * together, canSendReporting checks it for emptiness, and sendReporting uploads it.
     */
    private val images: MutableList<Bitmap> = ArrayList()
    private lateinit var btValidate: ImaginaCircularButton
    /**
     * Stays null until location permission is granted and initLocationComponent activates it, so
     * every use goes through a null-safe call.
     */
    private var locationComponent: LocationComponent? = null
    /**
     * Taken from the configuration in setupData; getMap uses a fixed coordinate instead when this
     * is still null.
     */
    private var defaultLatLng: LatLng? = null
    private lateinit var tvDoneReporting: TextView
    private lateinit var containerDoneReports: RelativeLayout
    /**
     * Set together with selectedAddress by the map selection callback; validation needs both when
     * geolocation is required, and the style-load callback redraws the marker from this value.
     */
    var selectedLatLng: LatLng? = null
    var selectedAddress: String? = null

    /* Views ======================================================================================================== */

    lateinit var tvAddress: TextView
    private lateinit var tvDescriptionError: TextView
    private lateinit var tvCategoryError: TextView
    lateinit var tvAddressError: TextView
    lateinit var tvChooseAddress: TextView
    private lateinit var tvMailError: TextView
    private lateinit var tvPhoneError: TextView
    private lateinit var etMail: EditText
    private lateinit var etPhone: EditText
    private lateinit var tvPhotosError: TextView
    private lateinit var tvMailTitle: TextView
    private lateinit var tvPhoneTitle: TextView
    private lateinit var tvPhotosTitle: TextView
    private lateinit var tvGeolocationTitle: TextView
    private lateinit var etDescription: EditText
    private lateinit var spinnerCategory: Spinner
    private lateinit var recyclerPictures: RecyclerView
    private lateinit var mapView: MapView
    private lateinit var tvInformationContent: TextView
    private lateinit var tvInformationTitle: TextView

    /* Constructor ================================================================================================== */
    constructor() : super(R.layout.fragment_reporting)

    /**
     * Used when the module is known at creation; the no-argument constructor only supplies the
     * layout.
     */
    constructor(
        module: Module,
        callback: AbsFragment.AbsFragmentCallback
    ) : super(R.layout.fragment_reporting, module, callback)

    /* Lifecycle ==================================================================================================== */

    // 1. Initialize Views
    override fun initializeViews(view: View?) {
        // When view is null nothing is bound, and the first later access to any lateinit view
        // throws.
        view?.apply {
            tvDoneReporting = findViewById(R.id.fragment_reporting_done_reporting_text)
            etDescription = findViewById(R.id.fragment_reporting_edit_text_description)
            spinnerCategory = findViewById(R.id.fragment_reporting_spinner_category)
            recyclerPictures = findViewById(R.id.fragment_reporting_recycler_pictures)
            mapView = findViewById(R.id.fragment_reporting_map_view)
            tvAddress = findViewById(R.id.fragment_reporting_text_address)
            tvCategoryError = findViewById(R.id.fragment_reporting_text_category_error)
            tvDescriptionError = findViewById(R.id.fragment_reporting_text_description_error)
            tvAddressError = findViewById(R.id.fragment_reporting_text_address_error)
            scrollView = findViewById(R.id.fragment_reporting_scroll_view)
            btValidate = findViewById(R.id.fragment_reporting_button_validate)
            containerDoneReports = findViewById(R.id.fragment_reporting_container_done_reports)
            tvChooseAddress = findViewById(R.id.fragment_reporting_text_choose_address)
            etMail = findViewById(R.id.fragment_reporting_edit_text_mail)
            etPhone = findViewById(R.id.fragment_reporting_edit_text_phone)
            tvMailError = findViewById(R.id.fragment_reporting_text_mail_error)
            tvPhoneError = findViewById(R.id.fragment_reporting_text_phone_error)
            tvMailTitle = findViewById(R.id.fragment_reporting_mail_title)
            tvPhoneTitle = findViewById(R.id.fragment_reporting_phone_title)
            tvPhotosTitle = findViewById(R.id.fragment_reporting_photos_title)
            tvGeolocationTitle = findViewById(R.id.fragment_reporting_location_title)
            tvPhotosError = findViewById(R.id.fragment_reporting_text_photos_error)
            tvInformationTitle = findViewById(R.id.fragment_reporting_information_title)
            tvInformationContent = findViewById(R.id.fragment_reporting_information_content)

            // Category and description are always marked as required; the mail, phone, photos and
            // location titles are marked in setupData according to the configuration.
            setRequiredText(findViewById(R.id.fragment_reporting_category_title), R.string.category)
            setRequiredText(findViewById(R.id.fragment_reporting_description_title), R.string.description)

            // Skipped when the fragment has no context, leaving the address field with its default
            // background.
            this@ReportingFragment.context?.apply {
                Tools.roundBackgroundCorner(
                    tvAddress, Color.WHITE,
                    resources.getDimension(R.dimen.reporting_corner_radius),
                    ContextCompat.getColor(requireContext(), R.color.colorMediumGray),
                    resources.getDimension(R.dimen.default_border_size).toInt()
                )
            }

            // The adapter starts empty; photos are added only through addImage, so the adapter and
            // the images list stay in step.
            adapter =
                ReportingAdapter(emptyList(), object : ReportingAdapter.OnItemClickListener {
                    override fun onClick(bitmap: Bitmap?, action: Int) {
                        // Action code 2 opens the add-photo dialog; any other action with a bitmap
                        // asks to delete that bitmap, and other actions with a null bitmap are
                        // ignored.
                        if (action == 2) {
                            displayImagePopUp()
                        } else if (bitmap != null) {
                            displayDeletePopup(bitmap)
                        }
                    }
                })

            recyclerPictures.adapter = adapter
        }
    }

    // 2. Initialize Listeners
    override fun initializeListeners() {

        // The button checks the rules again on click: it sends when they all pass, otherwise it
        // shows the error messages and scrolls to the first problem.
        btValidate.setOnClickListener {
            if (canSendReporting()) {
                sendReporting()
            } else {
                showErrors()
            }
        }

        // Each watcher only hides its error message once the field has text; error messages are
        // shown only by showErrors. The mail error is hidden as soon as any text is typed, even an
        // address that Tools.isValidEmail would reject.
        etDescription.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    tvDescriptionError.visibility = View.GONE
                }

                btValidate.isEnabled = canSendReporting()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        etMail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    tvMailError.visibility = View.GONE
                }

                btValidate.isEnabled = canSendReporting()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    tvPhoneError.visibility = View.GONE
                }

                btValidate.isEnabled = canSendReporting()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Reads reporting, which is set in setupData; the container stays hidden until setupData
        // finds a non-empty reports label.
        containerDoneReports.setOnClickListener {
            val activity = activity as? MainActivity
            activity?.pushFragment(
                ReportingListFragment.create(
                    reporting.reports,
                    reporting.configurations.reportsLabel
                )
            )
        }

    }

    // 3. Setup data & map
    override fun setupData() {
        // Rebuilt from the module's JSON on every setupData call; getJSONObject throws when the
        // "contents" key is missing.
        reporting = Reporting(module.`object`.getJSONObject("contents"))

        // Contact fields are pre-filled from the configuration, so a required mail or phone can
        // already pass validation before the user types.
        etMail.setText(reporting.configurations.userMail)
        etPhone.setText(reporting.configurations.userPhone)

        defaultLatLng = LatLng(
            reporting.configurations.defaultLatitude, reporting.configurations
                .defaultLongitude
        )

        // The link to past reports is shown only when the configuration gives a non-empty label
        // for it.
        setVisibility(containerDoneReports, reporting.configurations.reportsLabel.isNotEmpty())
        tvDoneReporting.text = reporting.configurations.reportsLabel

        val categories = reporting.configurations.categories
        // Inserts the prompt entry at index 0 of the configuration's own category list, so the
        // spinner's first item is the prompt; canSendReporting does not accept a category whose id
        // is Int.MIN_VALUE.
        categories.add(0, Reporting.Category.createDefaultCategory(getString(R.string.select_category)))
        spinnerCategory.adapter = ReportingCategoryAdapter(requireContext(), categories)
        // Any selection hides the category error and re-evaluates the button; a selection that
        // still fails, such as the prompt, is reported again only by showErrors.
        spinnerCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                tvCategoryError.visibility = View.GONE
                btValidate.isEnabled = canSendReporting()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Each optional field's title gets the required marker only when its matching
        // configuration flag is set; the same flags drive canSendReporting and showErrors.
        if (reporting.configurations.userMailIsRequired) {
            setRequiredText(tvMailTitle, R.string.email)
        } else {
            tvMailTitle.setText(R.string.email)
        }

        if (reporting.configurations.userPhoneIsRequired) {
            setRequiredText(tvPhoneTitle, R.string.phone)
        } else {
            tvPhoneTitle.setText(R.string.phone)
        }

        if (reporting.configurations.userPhotosIsRequired) {
            setRequiredText(tvPhotosTitle, R.string.photos)
        } else {
            tvPhotosTitle.setText(R.string.photos)
        }

        if (reporting.configurations.userGeolocationIsRequired) {
            setRequiredText(tvGeolocationTitle, R.string.location)
        } else {
            tvGeolocationTitle.setText(R.string.location)
        }

        tvInformationTitle.text = reporting.configurations.informationTitle
        tvInformationContent.text = reporting.configurations.informationContent

        // Information title and content are each hidden when their configured text is empty.
        setVisibility(tvInformationTitle, reporting.configurations.informationTitle.isNotEmpty())
        setVisibility(tvInformationContent, reporting.configurations.informationContent.isNotEmpty())

        // The map loads asynchronously, so the loader is dismissed before the map and its style
        // are ready.
        getMap()
        dismissLoader()
    }

    /**
     * Sets up the map once it is ready: moves the camera to the starting point, opens the location
     * picker on tap, and on style load registers the marker icon, restores any marker and starts
     * the location component.
     */
    private fun getMap() {
        mapView.getMapAsync { mapboxMap ->
            this.mapboxMap = mapboxMap

            // The camera starts at the configured default position, or at a hard-coded coordinate
            // when defaultLatLng is null, with DEFAULT_ZOOM.
            mapboxMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    defaultLatLng ?: LatLng(48.85341,
                    2.3488), DEFAULT_ZOOM
                )
            )

            // A tap anywhere on the map opens the full-screen picker instead of placing a marker
            // directly.
            mapboxMap.addOnMapClickListener {
                val activity = activity as? MainActivity

                activity?.apply {
                    val fragment = ReportingMapFragment()
                    val bundle = Bundle()

                    // The picker opens at the best known position: the previous choice, then the
                    // device location, then the configured default.
                    val latlng = getLastKnownLocation()
                    bundle.putDouble("latitude", latlng.latitude)
                    bundle.putDouble("longitude", latlng.longitude)
                    fragment.arguments = bundle

                    // The callback runs in this fragment's scope, so it updates the shared
                    // selection fields, the marker, the camera, the address text and the button
                    // state.
                    fragment.setLocationListener(object :
                        ReportingMapFragment.OnLocationSelectedListener {
                        override fun onLocationSelected(position: LatLng, address: String) {
                            selectedAddress = address
                            selectedLatLng = position

                            // The old marker must be removed before the new one is added, because
                            // addMarker reuses the fixed source and layer ids.
                            removeMarker()
                            tvChooseAddress.visibility = View.GONE
                            tvAddressError.visibility = View.GONE

                            addMarker(position)
                            centerCamera(position)

                            this@ReportingFragment.tvAddress.text = address
                            btValidate.isEnabled = canSendReporting()
                        }
                    })

                    // Pushes the picker into the container for the currently selected tab of the
                    // activity.
                    activity.pushFragment(Tools.getCurrentContainer(activity.tabLayout.selectedTabPosition), fragment)
                }
                // Returning true marks the click as handled.
                true
            }

            // A loaded style is needed before any image, source, layer or location component can
            // be added to it.
            mapboxMap.setStyle(getString(R.string.map_style_url)) { style ->
                this.style = style
                // The marker icon is registered first, because the symbol layer that addMarker
                // creates looks it up by IMAGE_ID.
                registerMarkerImage()
                // Restores a location chosen before this style was loaded; the earlier addMarker
                // call did nothing while style was not yet initialized.
                selectedLatLng?.let { addMarker(it) }
                // Run after style is set, because the activation options are built from style.
                initLocationComponent()
            }
        }
    }

    /**
     * Returns the first available position, in this order: the chosen location, the device's last
     * known location, then the configured default; for example, with no selection and no device
     * fix, it returns the configured default latitude and longitude.
     */
    private fun getLastKnownLocation(): LatLng {
        var result = selectedLatLng
        if (result == null) {
            result = locationComponent?.lastKnownLocation?.let { LatLng(it.latitude, it.longitude) }
            if (result == null) {
                result = LatLng(
                    reporting.configurations.defaultLatitude,
                    reporting.configurations.defaultLongitude
                )
            }
        }

        // The final branch always assigns a value, so the non-null assertion cannot fail.
        return result!!
    }

    /**
     * Returns true only when every rule passes: a real category is selected, the description is
     * not empty, and each field that the configuration marks as required (location, photos, mail,
     * phone) is filled in. A required mail must also pass Tools.isValidEmail.
     */
    fun canSendReporting(): Boolean {
        if (spinnerCategory.selectedItem == null)
            return false

        // The safe cast lets any selected item that is not a Reporting.Category through this
        // check.
        val category = spinnerCategory.selectedItem as? Reporting.Category
        if (category != null && category.id == Int.MIN_VALUE)
            return false

        if (etDescription.text.isNullOrEmpty())
            return false

        // When geolocation is required, the address and the coordinates must both be set; the map
        // callback always sets them together.
        if (reporting.configurations.userGeolocationIsRequired && (selectedAddress == null || selectedLatLng == null))
            return false

        if (reporting.configurations.userPhotosIsRequired && images.isEmpty())
            return false

        // Mail is checked for format only when it is required; an optional mail is sent as
        // entered.
        if (reporting.configurations.userMailIsRequired && (etMail.text.isNullOrEmpty() || !Tools.isValidEmail(etMail.text)))
            return false

        // A required phone only needs to be non-empty; its format is not checked.
        return !(reporting.configurations.userPhoneIsRequired && etPhone.text.isNullOrEmpty())
    }

    /**
     * Applies the same rules as canSendReporting to show error messages, in the order mail, phone,
     * category, description, photos, location. The first failing field in that order, other than
     * location, becomes the scroll target.
     */
    private fun showErrors() {
        // -1 means no scroll target has been chosen yet; each later check only sets a target while
        // this value is still -1.
        var nextScrollTo = -1

        if (reporting.configurations.userMailIsRequired && (etMail.text.isNullOrEmpty() || !Tools.isValidEmail(etMail.text))) {
            setVisibility(tvMailError, true)
            nextScrollTo = etMail.y.toInt()
        } else {
            setVisibility(tvMailError, false)
        }

        if (reporting.configurations.userPhoneIsRequired && etPhone.text.isNullOrEmpty()) {
            setVisibility(tvPhoneError, true)
            if (nextScrollTo == -1)
                nextScrollTo = etPhone.y.toInt()
        } else {
            setVisibility(tvPhoneError, false)
        }

        val category = spinnerCategory.selectedItem as? Reporting.Category
        // Only shows this error; hiding it is left to the spinner listener.
        if (spinnerCategory.selectedItem == null || (category != null && category.id == Int.MIN_VALUE)) {
            tvCategoryError.visibility = View.VISIBLE
            if (nextScrollTo == -1)
                nextScrollTo = spinnerCategory.y.toInt()
        }

        if (etDescription.text.isNullOrEmpty()) {
            tvDescriptionError.visibility = View.VISIBLE
            if (nextScrollTo == -1)
                nextScrollTo = etDescription.y.toInt()
        }

        if (reporting.configurations.userPhotosIsRequired && images.isEmpty()) {
            tvPhotosError.visibility = View.VISIBLE
            if (nextScrollTo == -1)
                nextScrollTo = recyclerPictures.y.toInt()
        }

        // The location error is shown but never becomes the scroll target, and when no field sets
        // a target the value -1 is passed to smoothScrollTo.
        if (reporting.configurations.userGeolocationIsRequired && (selectedAddress == null || selectedLatLng == null))
            tvAddressError.visibility = View.VISIBLE

        // Scrolls to the top of the first failing field, using that view's y offset inside its
        // parent.
        scrollView.smoothScrollTo(0, nextScrollTo)
    }

    /**
     * Starts the button animation, picks coordinates, and sends the report; both callbacks reset
     * the button, and only a response whose "success" field is 1 shows the confirmation dialog.
     */
    private fun sendReporting() {
        btValidate.startAnimation()

        var latitude: Double?
        var longitude: Double?

        if (reporting.configurations.userGeolocationIsRequired) {
            // When location is required, a missing choice falls back to the configured default
            // coordinates, so both values are never null on this path.
            latitude =
                if (selectedLatLng != null) selectedLatLng!!.latitude else reporting.configurations.defaultLatitude
            longitude =
                if (selectedLatLng != null) selectedLatLng!!.longitude else reporting.configurations.defaultLongitude
        } else {
            // When location is optional, both coordinates are null unless the user has chosen one.
            latitude = selectedLatLng?.latitude
            longitude = selectedLatLng?.longitude
        }

        // The cast of the selected item is unchecked; this method is reached only after
        // canSendReporting, which requires a selected item. Mail and phone are sent as strings
        // even when empty.
        SynchronizationWebServices.sendReportingReportData(
            requireContext(),
            module.id.toInt(),
            etMail.text.toString(),
            etPhone.text.toString(),
            (spinnerCategory.selectedItem as Reporting.Category).id,
            etDescription.text.toString(),
            images, latitude, longitude, selectedAddress,
            object : Callback<ResponseBody?> {
                // A network failure is only logged, and the button is reset so the user can try
                // again.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    Log.w("ReportingFragment", "Failed to send report=$t")
                    btValidate.resetAnimation()
                }

                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    // Any exception while reading or parsing the body is caught with no further
                    // action, so control always reaches resetAnimation.
                    try {
                        val res = response.body()
                        if (res != null) {
                            val json = JSONObject(res.string())
                            // optInt returns 0 when "success" is missing, so only an explicit 1
                            // shows the dialog; a missing "result", "validation_title" or
                            // "validation_content" throws and is caught below.
                            if (json.optInt("success") == 1) {
                                val result = json.getJSONObject("result")
                                val title = result.getString("validation_title")
                                val content = result.getString("validation_content")

                                displayValidationPopUp(title, content)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }

                    // Runs for every response, including error statuses whose body is null.
                    btValidate.resetAnimation()
                }
            })
    }

    /**
     * The dialog cannot be cancelled, and its only button calls onBackPressed on the activity,
     * leaving the form after a successful send.
     */
    private fun displayValidationPopUp(title: String, content: String) {
        val context = context

        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(
                    R.string.ok
                ) { _, _ -> activity?.onBackPressed() }
                .show()
        }
    }

    /**
     * Item 0 opens the gallery and item 1 opens the camera; when the matching permission is
     * missing, the permission is requested instead and no picker opens.
     */
    private fun displayImagePopUp() {
        val context = context
        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.add_photo)
                .setItems(
                    arrayOf(
                        resources.getString(R.string.choose_image_from_library),
                        resources.getString(R.string.take_photo)
                    )
                ) { _, which ->
                    if (!requirePermissionEnabled(which))
                        // The picker is launched later from onRequestPermissionsResult once the
                        // permission is granted.
                        requestPermission(which)
                    else if (which == 0)
                        launchGallery()
                    else
                        launchCamera()
                }
                .show()
        }
    }

    /**
     * Code 0 checks the storage permission; any other code checks the camera permission.
     */
    private fun requirePermissionEnabled(code: Int): Boolean {
        return if (code == 0) isStoragePermissionEnabled(requireContext()) else isCameraPermissionEnabled(
            requireContext()
        )
    }

    private fun requestPermission(code: Int) {
        if (code == 0)
            requestStoragePermission(this)
        else {
            requestCameraPermission(this)
        }
    }

    /**
     * With no output URI set, the camera app returns only a small bitmap in the "data" extra,
     * which onCameraResult reads.
     */
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    /**
     * Picks an image from the shared media store; the chosen URI comes back through
     * onActivityResult.
     */
    private fun launchGallery() {
        val intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    /**
     * Hides the photos error, stores the bitmap in both lists and re-evaluates the button.
     */
    private fun addImage(bitmap: Bitmap) {
        setVisibility(tvPhotosError, false)

        images.add(bitmap)
        adapter.add(bitmap)
        // Notifies an insertion at position 0. When the adapter then holds more than 2 items,
        // every item from position 2 onward is rebound as well: with 4 items, positions 2 and 3
        // are refreshed.
        adapter.notifyItemInserted(0)

        if (adapter.itemCount > 2) {
            // There was already a bitmap in the list other than the add button
            adapter.notifyItemRangeChanged(2, adapter.itemCount - 2)
        }
        btValidate.isEnabled = canSendReporting()
    }

    /**
     * Deletes only after the user confirms; Cancel closes the dialog and changes nothing.
     */
    private fun displayDeletePopup(bitmap: Bitmap) {
        val context = context
        context?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.deletion)
                .setMessage(R.string.want_delete_photo)
                .setPositiveButton(
                    R.string.delete
                ) { _, _ -> removeImage(bitmap) }
                .setNegativeButton(R.string.cancel, null).show()
        }
    }

    private fun removeImage(bitmap: Bitmap) {
        // MutableList.remove drops the first element equal to bitmap, and the adapter is asked to
        // do the same, so both lists stay in step.
        images.remove(bitmap)
        adapter.remove(bitmap)
        // A full refresh is used because the position of the removed item is not known here.
        adapter.notifyDataSetChanged()
        btValidate.isEnabled = canSendReporting()
    }

    /**
     * Adds the GeoJSON source to the map
     */
    fun addMarker(position: LatLng) {
        // Before the style has loaded nothing is drawn; the style-load callback redraws the marker
        // from selectedLatLng.
        if (!::style.isInitialized) return
        // The symbol layer draws the icon registered under IMAGE_ID at each feature of SOURCE_ID.
        val pointLayer = SymbolLayer(LAYER_ID, SOURCE_ID).withProperties(
            PropertyFactory.iconImage(
                IMAGE_ID
            )
        )
        // GeoJSON points take longitude first, so the LatLng parts are passed in reverse order.
        val geoJsonSource =
            GeoJsonSource(
                SOURCE_ID, FeatureCollection.fromFeatures(
                    arrayOf(
                        Feature.fromGeometry(
                            Point.fromLngLat(
                                position.longitude, position.latitude
                                    )
                                ))
                    ))
        // The source is added before the layer that reads from it; because the ids are fixed, any
        // previous marker must be removed first.
        style.addSource(geoJsonSource)
        style.addLayer(pointLayer)
    }

    fun removeMarker() {
        if (!::style.isInitialized) return
        // The layer is removed before its source, because a source still used by a layer cannot be
        // removed.
        style.removeLayer(LAYER_ID)
        style.removeSource(SOURCE_ID)
    }

    /**
     * Adds the marker image to the map for use as a SymbolLayer icon
     */
    private fun registerMarkerImage() {
        // Registers the default Mapbox marker drawable under IMAGE_ID in the current style.
        style.addImage(
            IMAGE_ID,
            resources.getDrawable(R.drawable.mapbox_marker_icon_default, null)
        )
    }

    /**
     * Moves without animation and keeps the current zoom; it reads mapboxMap, so the map must
     * already be ready.
     */
    fun centerCamera(position: LatLng?) {
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLng(position))
    }

    /**
     * Center the camera on the device's location
     * Note : Properly called only when location permission is granted
     */
    private fun centerMapOnUser() {
        // TRACKING mode keeps the camera following the device location while the component is
        // active.
        locationComponent?.setCameraMode(CameraMode.TRACKING)
    }

    /**
     * Setup the LocationComponent (device location)
     */
    private fun initLocationComponent() {
        // Returns early when the fragment is detached, since both the permission check and the
        // options need a context.
        if (context == null) return

        val permissionEnabled = isLocationPermissionEnabled(requireContext())
        if (!permissionEnabled) {
            // After the request, onRequestPermissionsResult calls this method again when request
            // code 1 is granted.
            requestLocationPermission(this)
        } else {
            val customLocationComponentOptions =
                LocationComponentOptions.builder(requireContext())
                    .build()

            val locationComponentActivationOptions =
                LocationComponentActivationOptions.builder(
                    requireContext(), style
                )
                    .locationComponentOptions(customLocationComponentOptions)
                    .useDefaultLocationEngine(true)
                    .build()

            // Activation needs the loaded style, which is why this method is called only from the
            // style-load callback or after a permission grant.
            locationComponent = mapboxMap.locationComponent
            locationComponent?.apply {
                activateLocationComponent(locationComponentActivationOptions)
                isLocationComponentEnabled = true
                renderMode = RenderMode.COMPASS
            }
            // Once activated, the camera follows the device, replacing the starting view set in
            // getMap.
            centerMapOnUser()
        }
    }

    /**
     * The value 0 for grantResults[0] is PackageManager.PERMISSION_GRANTED. Code 0 launches the
     * camera, 1 starts the location component, 2 launches the gallery; other codes and refusals do
     * nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result arrays are empty when the permission request is cancelled
        when (requestCode) {
            0 -> if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                launchCamera()
            }
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                initLocationComponent()
            }
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                launchGallery()
            }
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, are ignored, and unknown request
     * codes fall through the when.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CAMERA_REQUEST_CODE -> onCameraResult(data)
                GALLERY_REQUEST_CODE -> onGalleryResult(data)
            }
        }
    }

    private fun onCameraResult(data: Intent?) {
        // The bitmap is added only when the result carries a "data" extra; the cast to Bitmap
        // throws if that extra holds another type.
        if (data != null && data.extras != null && data.hasExtra("data"))
            addImage(data.extras!!.get("data") as Bitmap)
    }

    private fun onGalleryResult(data: Intent?) {
        if (data != null && data.data != null) {
            // Decodes the whole chosen image into memory on the calling thread before adding it.
            val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, data.data)
            addImage(bitmap)
        }
    }

    /* Lifecycle - Map ============================================================================================== */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // mapView must already be assigned here, or the lateinit read throws; the MapView needs
        // onCreate with the saved state before its other lifecycle calls.
        super.onViewCreated(view, savedInstanceState)
        mapView.onCreate(savedInstanceState)
    }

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
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /* Scroll =====================================================================================================  */

    override fun scrollIsOnTop(): Boolean {
        // Also counts as being at the top when the scroll view has no child.
        return scrollView.childCount == 0 || scrollView.scrollY == 0
    }

    override fun scrollToTop() {
        scrollView.smoothScrollTo(0, 0)
    }
}
