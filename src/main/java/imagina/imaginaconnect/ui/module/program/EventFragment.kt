/*
 * Shows the details of one program event: a begin and end date or a single custom date field,
 * category, location, an optional static map, a description and a list of related modules.
 * initializeChildView binds and styles the views, then onModuleContentLoaded parses the content
 * into the event field and fills each section. onStyleLoaded, onFavoriteStateChanged, share and
 * the calendar export all read event, so they rely on that load having run first. On the map path,
 * setupLocalization loads a style with this fragment as the callback. onStyleLoaded then hands the
 * map to MapManager, which draws a bubble marker, places one point, centers the camera and routes
 * taps to a geo: intent.
 */
package imagina.imaginaconnect.ui.module.program

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.geojson.Point
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.program.Event
import imagina.imaginaconnect.models.entities.module.program.Localization
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.location.ModuleAction
import imagina.imaginaconnect.ui.location.ModuleAdapter
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EventFragment : ChildModuleContentFragment(R.layout.fragment_event), Style.OnStyleLoaded {

    /**
     * Created on first access, which happens when initializeChildView attaches it to the
     * related-modules list; item actions come back through onActionPerformed.
     */
    private val modulesAdapter: ModuleAdapter by lazy {
        ModuleAdapter(::onActionPerformed)
    }
    /**
     * One instance per fragment, so its single layer and source objects are reused across every
     * onStyleLoaded call.
     */
    private val mapManager: MapManager by lazy {
        MapManager()
    }
    /**
     * Used for sharing the social link and for downloading and opening the ICS file.
     */
    private val programManager: ProgramManager by lazy {
        ProgramManager()
    }

    private lateinit var llInformationContainer: LinearLayout
    private lateinit var btExport: TextView
    private lateinit var btShare: TextView
    private lateinit var tvDateBegin: TextView
    private lateinit var tvDateEnd: TextView
    private lateinit var tvCategory: TextView
    private lateinit var tvLocation: TextView
    private lateinit var tvLocalizationLabel: TextView
    private lateinit var mapViewContainer: FrameLayout
    private lateinit var mapView: MapView
    private lateinit var tvDescriptionLabel: TextView
    private lateinit var tvDescription: TextView
    private lateinit var tvLinkedModulesLabel: TextView
    private lateinit var rvLinkedModules: RecyclerView

    /**
     * Assigned only in onModuleContentLoaded; being lateinit, any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var event: Event

    /**
     * Runs before any content is available, so it only binds views and applies static styling; no
     * event data is read here.
     */
    override fun initializeChildView(view: View) {
        // Get the views
        llInformationContainer = view.findViewById(R.id.fragment_event_information_container)
        btExport = view.findViewById(R.id.fragment_event_add_calendar)
        btShare = view.findViewById(R.id.fragment_event_share)
        tvDateBegin = view.findViewById(R.id.fragment_event_date_begin)
        tvDateEnd = view.findViewById(R.id.fragment_event_date_end)
        tvCategory = view.findViewById(R.id.fragment_event_category)
        tvLocation = view.findViewById(R.id.fragment_event_location)
        tvLocalizationLabel = view.findViewById(R.id.fragment_event_localization_label)
        mapViewContainer = view.findViewById(R.id.fragment_event_map_container)
        mapView = view.findViewById(R.id.fragment_event_map)
        tvDescriptionLabel = view.findViewById(R.id.fragment_event_description_label)
        tvDescription = view.findViewById(R.id.fragment_event_description)
        tvLinkedModulesLabel = view.findViewById(R.id.fragment_event_linked_modules_label)
        rvLinkedModules = view.findViewById(R.id.fragment_event_linked_modules)

        // Initialize the custom UI components
        llInformationContainer.applyCardBackground()
        mapViewContainer.applyCardBackground()
        // Clips the map to the card corner radius so its corners match the card background of its
        // container.
        mapView.clip(getDimension(R.dimen.card_corner_radius))
        tvDescription.applyCardBackground()
        rvLinkedModules.adapter = modulesAdapter

        // Both buttons get the same rounded light gray background; their visibility and click
        // handlers are set later, once the event is loaded.
        btExport.applyRoundBackground(
            btExport.getDimension(R.dimen.small_corner_radius),
            btExport.getCompatColor(R.color.light_gray_color),
        )
        btExport.setCompoundDrawable(
            drawable = R.drawable.ic_agenda,
            position = CompoundDrawablePosition.Start,
            padding = btExport.getDimensionAsInt(R.dimen.spacing_medium),
            size = btExport.getDimension(R.dimen.compound_button_icon_size).toInt(),
        )
        btShare.applyRoundBackground(
            btShare.getDimension(R.dimen.small_corner_radius),
            btShare.getCompatColor(R.color.light_gray_color),
        )
        // Unlike the export button, no padding is passed here, so the icon spacing is whatever
        // default setCompoundDrawable declares.
        btShare.setCompoundDrawable(
            drawable = R.drawable.ic_export,
            position = CompoundDrawablePosition.Start,
            size = btShare.getDimension(R.dimen.compound_button_icon_size).toInt(),
        )
    }

    /**
     * Main data entry point. Each section is filled before the buttons are wired, and
     * dismissLoader is called last.
     */
    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        event = Event(moduleContent.getContentJSONObject(), -1)

        setupInformation(event)
        setupLocalization(event)
        setupDescription(event)
        setupLinkedModules(event)

        // Both buttons hang on the same flag; only the value 1 shows them, and any other value
        // hides both.
        btExport.setVisibility(event.displayExport == 1)
        btExport.setOnClickListener {
            addToExternalCalendar()
        }

        btShare.setVisibility(event.displayExport == 1)
        btShare.setOnClickListener {
            share()
        }

        dismissLoader()
    }

    /**
     * Configures the information section of the fragment.
     * Sets the view of the begin and end date, the category and the location,
     * or display the specific date field if needed.
     *
     * @param event the event
     */
    private fun setupInformation(event: Event) {
        // Set the begin date
        val dateField = event.getDate()
        // A custom date field wins only when it exists and is flagged for display; it replaces the
        // begin date and hides the end date. With a null field or isDisplay false, the formatted
        // begin and end dates are shown instead.
        if (dateField != null && dateField.isDisplay) {
            tvDateBegin.text = dateField.value
            tvDateBegin.setCompoundDrawable(
                url = dateField.icon,
                position = CompoundDrawablePosition.Start,
                padding = getDimensionAsInt(R.dimen.spacing_small),
                size = getDimensionAsInt(R.dimen.compound_button_icon_size),
            )

            // GONE rather than INVISIBLE, so the hidden end date takes no space in the information
            // card.
            tvDateEnd.visibility = View.GONE
        } else {
            tvDateBegin.text = event.getDateBeginFormatted()
            tvDateBegin.setCompoundDrawable(
                url = event.dateBeginIcon,
                position = CompoundDrawablePosition.Start,
                padding = getDimensionAsInt(R.dimen.spacing_small),
                size = getDimensionAsInt(R.dimen.compound_button_icon_size),
            )

            // Set the end date
            tvDateEnd.text = event.getDateEndFormatted()
            tvDateEnd.setCompoundDrawable(
                url = event.dateEndIcon,
                position = CompoundDrawablePosition.Start,
                padding = getDimensionAsInt(R.dimen.spacing_small),
                size = getDimensionAsInt(R.dimen.compound_button_icon_size),
            )
            // Set explicitly so a view hidden by an earlier load of a custom date field is shown
            // again.
            tvDateEnd.visibility = View.VISIBLE
        }

        // Set the category
        tvCategory.text = event.categoryValue
        tvCategory.setCompoundDrawable(
            url = event.categoryIcon,
            position = CompoundDrawablePosition.Start,
            padding = getDimensionAsInt(R.dimen.spacing_small),
            size = getDimensionAsInt(R.dimen.compound_button_icon_size),
        )

        // Set the location
        tvLocation.text = event.locationValue
        tvLocation.setCompoundDrawable(
            url = event.locationIcon,
            position = CompoundDrawablePosition.Start,
            padding = getDimensionAsInt(R.dimen.spacing_small),
            size = getDimensionAsInt(R.dimen.compound_button_icon_size),
        )
    }

    /**
     * Manages the map display according to the localization rules:
     *
     * If displayMap is true :
     *  - If localization is missing or has a zero latitude or longitude → map doesn't appear
     *  - Otherwise → map and location are displayed
     * If displayMap is false, nothing appears on the map.
     *
     * @param event the event
     */
    private fun setupLocalization(event: Event) {
        val displayMap = event.displayMap
        val localization = event.localization

        // All four conditions must hold. For example, latitude 0.0 with longitude 2.35 hides the
        // label, the map and its container even when displayMap is true, because each coordinate
        // is compared to exactly 0.0.
        if (displayMap &&
            localization != null &&
            localization.latitude != 0.0 &&
            localization.longitude != 0.0) {
            tvLocalizationLabel.visibility = View.VISIBLE
            mapView.visibility = View.VISIBLE
            mapViewContainer.visibility = View.VISIBLE

            // Panning, zooming, rotating and tilting are all turned off, so the map stays on the
            // camera MapManager sets; only the scale bar is shown.
            mapView.scalebar.enabled = true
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
            // The map work continues asynchronously: once this style has loaded, Mapbox calls
            // onStyleLoaded on this fragment, which is where the marker and camera are set up.
            mapView.getMapboxMap().loadStyleUri(
                getString(R.string.map_style_url_no_label),
                this,
            )
        } else {
            // All three views are hidden together, so no empty card or orphan label remains.
            tvLocalizationLabel.visibility = View.GONE
            mapView.visibility = View.GONE
            mapViewContainer.visibility = View.GONE
        }
    }

    /**
     * Configures the description section of the fragment.
     * Sets the description view if description is not blank,
     * or hide description label and description view if needed.
     *
     * @param event the event
     */
    private fun setupDescription(event: Event) {
        // A null, empty or whitespace-only description all count as absent and hide both the label
        // and the text.
        val displayDescription = event.description.let {
            !it.isNullOrBlank()
        }

        if (displayDescription) {
            tvDescription.text = event.description
        }

        tvDescription.setVisibility(displayDescription)
        tvDescriptionLabel.setVisibility(displayDescription)
    }

    private fun setupLinkedModules(event: Event) {
        // A null or empty list hides the section. submitList is skipped in that case, so the
        // adapter keeps any earlier list while hidden.
        val displayLinkedModules = !event.listInRelated.isNullOrEmpty()

        if (displayLinkedModules) {
            modulesAdapter.submitList(event.listInRelated)
        }

        tvLinkedModulesLabel.setVisibility(displayLinkedModules)
        rvLinkedModules.setVisibility(displayLinkedModules)
    }

    /**
     * Passed to the adapter as a function reference; only module selection is acted on.
     */
    internal fun onActionPerformed(moduleAction: ModuleAction) {
        when (moduleAction) {
            is ModuleAction.OnModuleSelected -> onModuleSelected(moduleAction.module)
            // Other actions are not used
            else -> { /* do nothing */ }
        }
    }

    /**
     * The safe cast means nothing happens when the host activity is not a MainActivity. The
     * location id and customization come from the moduleContent of the parent class, not from the
     * selected module.
     */
    private fun onModuleSelected(module: Module) {
        (activity as? MainActivity)?.pushFragment(
            ModuleFragment.newInstance(
                moduleId = module.id.toLong(),
                title = module.title,
                image = module.image,
                locationId = moduleContent.locationId.toLong(),
                customization = moduleContent.customization,
            )
        )
    }

    /**
     * Publishes the change on the activity's fragment manager under a fixed key, so a listener
     * registered there for that key receives the event id and the new state. It reads event, so it
     * assumes content has loaded.
     */
    override fun onFavoriteStateChanged(isFavorite: Boolean) {
        super.onFavoriteStateChanged(isFavorite)

        activity?.supportFragmentManager?.setFragmentResult(
            "on_event_favorite_state_changed", bundleOf(
                "event_id" to event.id,
                "is_favorite" to isFavorite
            )
        )
    }

    /**
     * Reached only after setupLocalization passed its checks and started loading the style. The
     * click callback builds a geo URI from the event coordinates, for example latitude 48.85 and
     * longitude 2.35 give "geo:48.85,2.35", and starts an ACTION_VIEW intent for it.
     */
    override fun onStyleLoaded(style: Style) {
        val localization = event.localization

        mapManager.initialize(mapView, localization) {
            val gmmIntentUri = Uri.parse(
                "geo:${event.localization.latitude}," +
                        "${event.localization.longitude}"
            )
            startActivity(
                Intent(Intent.ACTION_VIEW, gmmIntentUri)
            )
        }
    }

    /**
     * Does nothing when the fragment is not attached and context is null.
     */
    private fun share() {
        context?.let { context ->
            programManager.share(
                context = context,
                content = event.getSocialLink()
            )
        }
    }

    /**
     * The download runs in a coroutine on the main dispatcher. The target is a cache file named
     * after the event id, for example 42.ics. A null result opens nothing. Otherwise the returned
     * URI is turned into a File; toFile accepts only file-scheme URIs and throws
     * IllegalArgumentException for others.
     */
    private fun addToExternalCalendar() {
        context?.let { context ->
            CoroutineScope(Dispatchers.Main).launch {
                programManager.downloadIcs(
                    context = context,
                    link = event.getIcsLink(),
                    destinationUri = programManager.generateInternalCacheDirUri(
                        context = context,
                        fileName = "${event.id}.ics"
                    )
                )?.let {
                    programManager.openIcs(
                        context = context,
                        file = it.toFile()
                    )
                }
            }
        }
    }

    /**
     * Manages the operations related to the Mapbox map.
     * The current localization is the only point on the map.
     * The camera is centered on this point with a 15.0 zoom.
     * A bubble containing the localization's title is placed above the map marker.
     * This class manages bubble generation as well as marker position.
     */
    private class MapManager {
        /**
         * The layer reads its geometry from SOURCE_ID and its icon from IMAGE_ID, so these three
         * identifiers must stay in step with what initialize registers on the style.
         */
        companion object {
            const val LAYER_ID = "event_marker_layer_id"
            private const val SOURCE_ID = "event_marker_source_id"
            private const val IMAGE_ID = "event_marker_image_id"
            /**
             * Applied equally to all four sides when computing the camera for the marker point.
             */
            private const val PADDING = 100.0
        }

        /**
         * Built once in the constructor. Its only icon is the bubble bitmap registered under
         * IMAGE_ID.
         */
        private val layer: SymbolLayer = symbolLayer(LAYER_ID, SOURCE_ID) {
            iconImage(IMAGE_ID)
        }

        /**
         * Starts with no geometry; addMarker sets the single point after the source is added to
         * the style.
         */
        private val source: GeoJsonSource = geoJsonSource(SOURCE_ID) { }

        /**
         * The image, source and layer are registered before the marker is set, and only when the
         * map has a style. Centering the camera and registering the click listener happen even
         * when getStyle returns null.
         */
        fun initialize(
            mapView: MapView,
            localization: Localization,
            onMapClick: () -> Unit,
        ) {
            Log.w("EventDebug","initialize !")
            mapView.getMapboxMap().getStyle()?.let { style ->
                Log.w("EventDebug","Style loaded !")
                style.addImage(
                    IMAGE_ID,
                    generateBitmapFromView(
                        view = inflateBubbleLayout(
                            mapView = mapView,
                            title = localization.title,
                        ),
                    ),
                )

                style.addSource(source)
                style.addLayer(layer)

                addMarker(
                    latitude = localization.latitude,
                    longitude = localization.longitude,
                )
            }

            centerCamera(
                mapboxMap = mapView.getMapboxMap(),
                latitude = localization.latitude,
                longitude = localization.longitude,
            )
            registerClickListener(
                mapboxMap = mapView.getMapboxMap(),
                onMapClick = onMapClick,
            )
        }

        private fun inflateBubbleLayout(
            mapView: MapView,
            title: String,
        ): View {
            // Inflated with no parent and not attached, since the view is only drawn into a bitmap
            // and never shown directly.
            val bubbleLayout = LayoutInflater.from(mapView.context).inflate(
                R.layout.bubble_layout,
                null,
                false
            )

            val tvBubbleTitle = bubbleLayout.findViewById<TextView>(R.id.tv_title_bubble_layout)
            tvBubbleTitle.text = title
            tvBubbleTitle.applyRoundBackground(
                tvBubbleTitle.getDimension(R.dimen.small_corner_radius),
            )
            // Limits long titles to 80% of the map width, for example 800 px on a 1000 px map. The
            // value is 0 if the map has not been measured yet.
            tvBubbleTitle.maxWidth = getMaxWidth(mapView)

            bubbleLayout.findViewById<ImageView>(R.id.iv_marker_icon)
                .setImageResource(R.drawable.mapbox_marker_icon_default)
            return bubbleLayout
        }

        private fun getMaxWidth(mapView: MapView): Int =
            (mapView.measuredWidth * 0.8f).toInt()

        private fun generateBitmapFromView(
            view: View,
        ): Bitmap {
            // UNSPECIFIED lets the bubble take its natural size, bounded only by the title's max
            // width. A layout pass is needed before draw so child views have positions.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(measureSpec, measureSpec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            // Cleared to transparent so only the bubble and marker shapes appear over the map.
            bitmap.eraseColor(Color.TRANSPARENT)
            view.draw(Canvas(bitmap))
            return bitmap
        }

        private fun addMarker(latitude: Double, longitude: Double) {
            // GeoJSON points take longitude first; swapping the arguments would put the marker at
            // the wrong place.
            val point = Point.fromLngLat(longitude, latitude)
            source.geometry(point)
        }

        private fun centerCamera(
            mapboxMap: MapboxMap,
            latitude: Double,
            longitude: Double,
        ) {
            val point = Point.fromLngLat(longitude, latitude)
            val padding = EdgeInsets(PADDING, PADDING, PADDING, PADDING)

            // cameraForGeometry fits the point with the padding and keeps the current bearing and
            // pitch. The zoom it computes is then overridden to a fixed 15.0, so in effect the
            // camera is just centered on the point.
            val cameraOptions = mapboxMap.cameraForGeometry(
                geometry = point,
                padding = padding,
                bearing = mapboxMap.cameraState.bearing,
                pitch = mapboxMap.cameraState.pitch,
            ).toBuilder()
                .zoom(15.0)
                .build()

            mapboxMap.setCamera(cameraOptions)
        }

        private fun registerClickListener(
            mapboxMap: MapboxMap,
            onMapClick: () -> Unit,
        ) {
            // Returning false leaves the click unconsumed, so any other map click listeners still
            // receive it.
            mapboxMap.addOnMapClickListener {
                onMapClick()
                false
            }
        }
    }
}
