package imagina.imaginaconnect.controllers.fragment.module.module_map;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonArray;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.fragment.MapPointFragment;
import imagina.imaginaconnect.controllers.fragment.ModuleFragment;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.ImaginaBeacon;
import imagina.imaginaconnect.models.entities.module.module.Module;
import imagina.imaginaconnect.models.entities.content_type.module_map.AbstractMapElementEntity;
import imagina.imaginaconnect.models.entities.content_type.module_map.LevelEntity;
import imagina.imaginaconnect.models.entities.content_type.module_map.LineEntity;
import imagina.imaginaconnect.models.entities.content_type.module_map.MapEntity;
import imagina.imaginaconnect.models.entities.content_type.module_map.MarkerEntity;
import imagina.imaginaconnect.models.entities.content_type.module_map.PolygonEntity;
import imagina.imaginaconnect.ressources.Config;
import imagina.imaginaconnect.ressources.ExtensionsKt;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.favorite.Favorite;
import imagina.imaginaconnect.ressources.favorite.FavoriteType;
import imagina.imaginaconnect.ressources.favorite.FavoritesToolsKt;
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment;
import imagina.imaginaconnect.ressources.search.Filter;
import imagina.imaginaconnect.ressources.search.FilterCriteria;
import imagina.imaginaconnect.ressources.search.SearchBarView;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment;
import imagina.imaginaconnect.ressources.utils.beacon.BeaconTools;
import imagina.imaginaconnect.services.MessageReceiver;

import java.io.FileNotFoundException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.altbeacon.beacon.Beacon;
import org.jetbrains.annotations.NotNull;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillPattern;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineMiterLimit;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;

public class MapFragment extends AbsModuleFragment implements MainActivity.CustomToolbarListener, MainActivity.PersonalizeDesignListener, MessageReceiver.OnPageRefreshListener, SearchBarView.OnSearchChangedListener, SearchBarView.OnFilterSelectedListener, AdvancedSearchFragment.OnAdvancedSearchResultListener, OnMapReadyCallback, Style.OnStyleLoaded, MapboxMap.OnMapClickListener, MapAdapter.OnLevelSelectedListener {

    private static final String TAG            = "MapFragment";
    /**
     * Zoom levels added or removed by one tap on the zoom buttons; zoom() then clamps the result
     * to the range 0 to 25.5.
     */
    private static final double ZOOM_STEP      = 2;
    /**
     * Lowest zoom used when centering on a single point: centerCamera raises a current zoom below
     * this to 15 and keeps a higher one unchanged.
     */
    private static final float DEFAULT_ZOOM_LEVEL    = 15;

    /**
     * The two colors the detection animation swaps in the line-color property of each detected
     * feature on every repeat of the animator.
     */
    private static final int START_COLOR        = Color.WHITE;
    private static final int END_COLOR          = Color.YELLOW;

    //Map sources and layers
    private static final String SELECTION_MARKER_SOURCE_ID          = "selection_marker_source_id";
    /**
     * Layer and source ids come in pairs: each layer is built on the GeoJsonSource with the
     * matching id, and refreshSource, drawMarker, drawPolygon, drawLine and removeElement find
     * them again by these strings.
     */
    private static final String SELECTION_MARKER_LAYER_ID           = "selection_marker_layer_id";

    private static final String POLYGON_SOURCE_ID                   = "polygon_source_id";
    private static final String POLYGON_LAYER_ID                    = "polygon_layer_id";

    private static final String MARKER_SOURCE_ID                    = "marker_source_id";
    private static final String MARKER_LAYER_ID                     = "marker_layer_id";

    private static final String LINE_SOURCE_ID                      = "line_source_id";
    private static final String LINE_LAYER_ID                       = "line_layer_id";

    private static final String LABEL_SOURCE_ID                     = "label_source_id";
    private static final String LABEL_LAYER_ID                      = "label_layer_id";

    private static final String DISABLED_POLYGON_SOURCE_ID          = "disabled_polygon_source_id";
    private static final String DISABLED_POLYGON_LAYER_ID           = "disabled_polygon_layer_id";

    private static final String DISABLED_MARKER_SOURCE_ID           = "disabled_marker_source_id";
    private static final String DISABLED_MARKER_LAYER_ID            = "disabled_marker_layer_id";

    private static final String DISABLED_LINE_SOURCE_ID             = "disabled_line_source_id";
    private static final String DISABLED_LINE_LAYER_ID              = "disabled_line_layer_id";

    /**
     * The detection line layer and, in createDetectedLayer, the detection fill layer both read
     * this one source, which refreshDetectedSource fills from detectedFeatures.
     */
    private static final String DETECTED_SOURCE_ID                  = "detected_source_id";
    private static final String DETECTED_LAYER_ID                   = "detected_layer_id";

    private static final String DETECTED_POLYGON_LAYER_ID           = "polygon_detected_layer_id";
    private static final String DETECTED_POLYGON_SOURCE_ID          = "polygon_detected_source_id";

    // Colors
    private static final int DISABLED_COLOR_ID = R.color.colorWhiteTransparency;

    private static final String AUTHORIZATION_HEADER = "Authorization";

    //Maximum text area per line
    private static final int MAX_CHAR_PER_LINE = 20;
    private static final float TEXT_SIZE = 13f;

    //Maps elements
    private final List<Feature> disabledPolygonFeatures = new ArrayList<>();
    /**
     * Feature lists mirror what each GeoJsonSource holds: the add*Feature methods fill them,
     * drawElements and drawDisabledElements push them to the map, and the remove* methods clear
     * the enabled lists before each redraw. removeElements leaves the three disabled lists
     * untouched.
     */
    private final List<Feature> disabledMarkerFeatures = new ArrayList<>();
    private final List<Feature> disabledLineFeatures = new ArrayList<>();
    private final List<Feature> markerFeatures = new ArrayList<>();
    private final List<Feature> polygonFeatures = new ArrayList<>();
    private final List<Feature> lineFeatures = new ArrayList<>();
    /**
     * Holds features that are also in markerFeatures or polygonFeatures and should show their
     * title; the label layer reads the title and offset properties from them.
     */
    private final List<Feature> labelFeatures = new ArrayList<>();

    //Main elements
    private MapView mapView;
    private SearchBarView searchView;
    private ConstraintLayout pointLayout;
    private Button backButton;
    private TextView tvLabel;
    private ImageButton ivFavorite, btInfo;
    private LinearLayout pointDistanceContainer;
    private ImageView btItinerary;
    private Button btZoomIn, btZoomOut;
    private RecyclerView rvLegend;
    /**
     * Whether the legend list is visible; showOrHideInformation flips it and swaps the info button
     * icon to match.
     */
    private boolean isInformationShown;

    //Meta data
    private MapboxMap mapboxMap;
    /**
     * Level whose elements are drawn; onStyleLoaded, onLevelSelected and initSingleLevel set it,
     * and initSingleLevel uses a default entity when the map has no levels.
     */
    private LevelEntity selectedLevel;

    //Constant
    private static final int LOCATION_REQUEST_CODE = 1;

    /**
     * Set by initSingleLevel for maps without levels; together with centerToPoints it makes the
     * position button alternate between fitting all points and tracking the user.
     */
    private boolean isOnlyCenterButton = false;
    /**
     * True after the position button turned on user tracking, so the next press on a map without
     * levels fits the points instead.
     */
    private boolean centerToPoints = false;
    private MapEntity map;
    private AbstractMapElementEntity selectedElement;
    /**
     * Rendered feature of the selected element; onMapClick and onLevelSelected match its elementId
     * to put the element's unselected look back.
     */
    private Feature selectedFeature;
    /**
     * These three hold the level, filter index and search text seen at the last beacon update;
     * onElementsDetected compares them with the current state and drops all detection highlights
     * when any of them changed.
     */
    private String previousUserInput;
    private int previousFilterIndex;
    private LevelEntity previousLevel;
    /**
     * Y of the point card when it last slid down; slideUp places the card pointHeight below this
     * value and animates it back up to it.
     */
    private float layoutAnimationOffset = -1;
    /**
     * Set while a slide animation runs so dismissPoint does not start a second slide down in the
     * middle of one.
     */
    private boolean animationIsRunning = false;
    /**
     * The first empty input after onFilterSelected only sets this flag instead of redrawing, so
     * the filter result stays on screen; later inputs, empty or not, redraw with the search
     * result.
     */
    private boolean previousModeIsSearching = false;
    /**
     * Assigned only in showUserLocation; level selection uses it to turn camera tracking of the
     * user off or on.
     */
    private LocationComponent locationComponent;

    //Map and recycler views
    private RecyclerView levelRecyclerView;
    /**
     * Adapter of the level buttons; its views carry Integer tags with the level id, and the
     * position button is the one without such a tag.
     */
    private MapAdapter mapAdapter;

    // Selection marker
    private SelectionMarker selectionMarker;

    /**
     * Style set in onStyleLoaded; every source, layer and image call goes through it, so drawing
     * methods have to run after that callback.
     */
    private Style style;

    /**
     * Used by onAdvancedSearchResult to filter all elements by the chosen criteria and text.
     */
    private final SearchEngine searchEngine = new SearchEngine();

    //Beacon
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Beacon state shared between the scheduler thread, which polls it each second, and
     * MainActivity, which receives it as location delegate while the fragment is resumed.
     */
    private BeaconTools beaconTools;

    //Detected elements
    private final List<Feature> detectedFeatures = new ArrayList<>();
    /**
     * Created once by prepareDetectedAnimation and cancelled and cleared in
     * finalizeDetectedAnimation when the fragment is destroyed.
     */
    private ValueAnimator detectedAnimator;
    /**
     * Button of the level a beacon reported when that level differs from the selected one; the
     * animator tints it on each frame so it blinks.
     */
    private View detectedButtonLevel;
    /**
     * Elements reported by the previous beacon update, compared with the next report to decide
     * which outlines to add or remove.
     */
    private List<AbstractMapElementEntity> previousDetectedElements = new ArrayList<>();
    /**
     * Look the detected level button had before blinking, restored by resetButtonToPreviousState;
     * kept only when that view is a Button.
     */
    private ButtonState previousDetectedButtonState;

    /**
     * Constructor with only the layout, needed when the framework recreates the fragment itself.
     */
    public MapFragment() {
        super(R.layout.activity_fullscreen_map);
    }

    /**
     * MapFragment constructor
     * @param model the module of the map
     * @param callback callback for the fragment
     */
    public MapFragment(Module model, AbsFragment.AbsFragmentCallback callback) {
        super(R.layout.activity_fullscreen_map, model, callback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initializeViews(View view) {
        mapView = view.findViewById(R.id.mapView);
        searchView = view.findViewById(R.id.searchView);
        pointLayout = view.findViewById(R.id.fragment_map_point_container);
        backButton = view.findViewById(R.id.btCloseFullScreen);
        btItinerary = view.findViewById(R.id.fragment_map_icon_itinerary);
        pointDistanceContainer = view.findViewById(R.id.fragment_map_point_container_distance);
        tvLabel = view.findViewById(R.id.fragment_map_point_label);
        ivFavorite = view.findViewById(R.id.fragment_map_point_ib_favorites);
        btZoomIn = view.findViewById(R.id.fragment_map_bt_zoom_in);
        btZoomOut = view.findViewById(R.id.fragment_map_bt_zoom_out);
        btInfo = view.findViewById(R.id.fragment_map_info);
        rvLegend = view.findViewById(R.id.fragment_map_legend_list);
        levelRecyclerView = view.findViewById(R.id.activity_fullscreen_map_level_recycler_view);

        // Reverse layout stacks the level buttons from the bottom, so the first adapter item sits
        // lowest in the list.
        levelRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));

        // Round point view
        Tools.roundBackgroundCorner(pointLayout, Color.WHITE, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        // The card corner is 10 dp converted to pixels, while the zoom buttons and legend take
        // their radius from dimension resources already in pixels.
        Tools.roundBackgroundCorner(btZoomIn, Color.WHITE, getResources().getDimension(R.dimen.default_button_radius));
        Tools.roundBackgroundCorner(btZoomOut, Color.WHITE, getResources().getDimension(R.dimen.default_button_radius));
        Tools.roundBackgroundCorner(rvLegend, Color.WHITE, getResources().getDimension(R.dimen.default_radius), getResources().getColor(R.color.colorBorder), 1);
    }

    @Override
    protected void initializeListeners() {
        // Opens a MapPointFragment for the selected element when its itinerary is visible: a
        // marker passes its own coordinates, a polygon the vertex average from
        // calculatePolygonCenterLatLng. Lines and other element types do nothing here.
        pointDistanceContainer.setOnClickListener(v -> {
            if (selectedElement != null && selectedElement.isItineraryVisible()) {
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (selectedElement instanceof MarkerEntity) {
                        MarkerEntity marker = ((MarkerEntity) selectedElement);
                        mainActivity.pushFragment(Tools.getCurrentContainer(mainActivity), MapPointFragment.create(new MapPointFragment.MapPoint(marker.getTitle(), marker.getMLatitude(), marker.getMLongitude()), customization));
                    } else if (selectedElement instanceof PolygonEntity) {
                        PolygonEntity polygonEntity = (PolygonEntity) selectedElement;
                        LatLng latLng = calculatePolygonCenterLatLng(polygonEntity.getCoordinates());
                        mainActivity.pushFragment(Tools.getCurrentContainer(mainActivity), MapPointFragment.create(new MapPointFragment.MapPoint(polygonEntity.getTitle(), latLng.getLatitude(), latLng.getLongitude()), customization));
                    }
                }
            }
        });
        // The close button hands control back to the activity's back handling rather than popping
        // the fragment itself.
        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        searchView.setSearchListener(this);
        searchView.setFilterListener(this);

        // Tapping the card opens the linked module of the selected element through goToPoint.
        pointLayout.setOnClickListener(v -> goToPoint());
        // The favorite flag is flipped locally and the star and filter bar updated before the
        // request is sent; a callback code of 1 flips the flag back and repaints, undoing the
        // local change.
        ivFavorite.setOnClickListener(v -> {
            if (selectedElement != null) {
                Favorite elementFavorite = selectedElement.getFavorite();
                boolean isFavorite = !elementFavorite.isFavorite();
                elementFavorite.setFavorite(isFavorite);

                changeFavoriteState(elementFavorite.isFavorite());

                if (getContext() != null) {
                    // The result arrives through a Kotlin callback, hence the explicit Unit return
                    // value below.
                    FavoritesToolsKt.sendFavorite(getContext(), FavoriteType.MODULE, selectedElement, elementFavorite.isFavorite(), code -> {
                        if (code == 1) {
                            elementFavorite.setFavorite(!elementFavorite.isFavorite());
                            changeFavoriteState(elementFavorite.isFavorite());
                        }
                        return Unit.INSTANCE;
                    });
                }
            }
        });

        btZoomIn.setOnClickListener(v -> zoomIn());
        btZoomOut.setOnClickListener(v -> zoomOut());
        btInfo.setOnClickListener(v -> showOrHideInformation());
    }

    /**
     * Toggles the legend list and swaps the info button icon, showing a close icon while the
     * legend is open.
     */
    private void showOrHideInformation() {
        isInformationShown = !isInformationShown;
        ExtensionsKt.setVisibility(rvLegend, isInformationShown);
        if (isInformationShown) {
            btInfo.setImageResource(R.drawable.ic_close);
        } else {
            btInfo.setImageResource(R.drawable.ic_course_info);
        }
    }

    private void zoomIn() {
        zoom(ZOOM_STEP);
    }

    private void zoomOut() {
        zoom(-ZOOM_STEP);
    }

    /**
     * Shifts the current zoom and clamps it: at 24.5 a zoom-in gives 26.5, cut to 25.5; at 1 a
     * zoom-out gives -1, raised to 0. Does nothing before the map is ready.
     */
    private void zoom(double zoomStep) {
        if (mapboxMap != null) {
            double zoom = mapboxMap.getCameraPosition().zoom;
            zoom += zoomStep;

            if (zoom < 0) {
                zoom = 0;
            } else if (zoom > 25.5) {
                zoom = 25.5;
            }

            // Builds on the current camera so target, bearing and tilt stay and only zoom changes,
            // then eases to it.
            CameraPosition position = new CameraPosition.Builder(mapboxMap.getCameraPosition()).zoom(zoom).build();

            mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Keeps the star icon and the favorites filter in step: the filter is added when an element
     * becomes a favorite, and removeFilter(-1) is called once no element of the map is followed
     * any more.
     */
    private void changeFavoriteState(boolean isFavorite) {
        if (!isFavorite) {
            ivFavorite.setImageResource(R.drawable.ic_star);
            if (searchView.hasFilter(Filter.MY_FAVORITES_ID)) {
                if (!FavoritesToolsKt.hasFollowedItems(map.getAllElements())) {
                    searchView.removeFilter(-1);
                }
            }
        } else {
            ivFavorite.setImageResource(R.drawable.ic_star_selected);
            if (!searchView.hasFilter(Filter.MY_FAVORITES_ID)) {
                addFavoriteFilter();
            }
        }
    }

    /**
     * Chooses where the favorites filter goes: appended when the map has no filters, at the
     * configured index when it is inside the list, else at position 1. With three filters, index 2
     * inserts at 2 while index 5 falls back to 1.
     */
    private void addFavoriteFilter() {
        if (map.getSearchEntity().getFilters().isEmpty()) {
            searchView.addFilter(Filter.createMyFavoritesFilter(getResources()));
        } else if (map.getSearchEntity().getMyFavoritesIndex() < map.getSearchEntity().getFilters().size()) {
            searchView.addFilter(Filter.createMyFavoritesFilter(getResources()), map.getSearchEntity().getMyFavoritesIndex());
        } else {
            searchView.addFilter(Filter.createMyFavoritesFilter(getResources()), 1);
        }
    }

    /**
     * Keeps only the elements on the given level, in the input order; the result is empty when
     * none match.
     */
    private List<AbstractMapElementEntity> getElementsByLevelId(List<AbstractMapElementEntity> elements, int levelId) {
        List<AbstractMapElementEntity> elementsSelected = new ArrayList<>();
        for (AbstractMapElementEntity element : elements) {
            if (element.getLevelId() == levelId) {
                elementsSelected.add(element);
            }
        }

        return elementsSelected;
    }

    /**
     * Marks the given elements as enabled and every other element of the selected level as disabled by the search.
     * @param markers elements kept by the search on the selected level
     * @return the elements of the selected level that are disabled
     */
    private List<AbstractMapElementEntity> getSearchDisabledMarkers(List<AbstractMapElementEntity> markers) {
        for (AbstractMapElementEntity marker : markers) {
            marker.setSearchDisabled(false);
        }

        // removeAll uses the element class's equals, so the subtraction depends on how
        // AbstractMapElementEntity defines equality.
        List<AbstractMapElementEntity> disabledMarkers = new ArrayList<>(getElementsByLevelId(selectedLevel.getId()));
        disabledMarkers.removeAll(markers);
        for (AbstractMapElementEntity marker : disabledMarkers) {
            marker.setSearchDisabled(true);
        }

        return disabledMarkers;
    }

    // SearchBar
    @Override
    public void onSearchInputChanged(String input) {
        // Ignores input until the style is fully loaded and the map exists, since updateUI removes
        // and re-adds style layers and sources.
        if (styleIsLoaded() && mapboxMap != null) {
            // With an empty input right after a filter pick, only the flag is set, so the filter
            // result is kept; otherwise the card and pin are cleared and the search runs over all
            // levels.
            if (previousModeIsSearching || input.length() > 0) {
                dismissPoint();
                removeSelectionMarker();
                // Searches every element across levels; autoSelectLevel inside updateUI then picks
                // the level that shows the results.
                updateUI(search(map.getAllElements(), input), true);
            } else {
                previousModeIsSearching = true;
            }
        }
    }

    /**
     * Opens the module linked to the selected element by pushing a ModuleFragment on the current
     * container, only when the element is clickable and the host is MainActivity.
     */
    private void goToPoint() {
        if (selectedElement != null) {
            if (selectedElement.isClickable()) {
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.pushFragment(Tools.getCurrentContainer(mainActivity), new ModuleFragment(selectedElement.getModuleId(), module.locationId));
                }
            }
        }
    }

    // Map General
    private void initializeLayers() {
        // Each addLayerBelow puts the new layer under the one named, giving from top to bottom:
        // selection marker, detected polygon, markers, labels, lines, polygons, then disabled
        // markers, disabled lines and disabled polygons.
        style.addLayer(new SymbolLayer(SELECTION_MARKER_LAYER_ID, SELECTION_MARKER_SOURCE_ID));

        style.addLayerBelow(new FillLayer(DETECTED_POLYGON_LAYER_ID, DETECTED_POLYGON_SOURCE_ID), SELECTION_MARKER_LAYER_ID);
        style.addLayerBelow(new SymbolLayer(MARKER_LAYER_ID, MARKER_SOURCE_ID), DETECTED_POLYGON_LAYER_ID);
        style.addLayerBelow(new SymbolLayer(LABEL_LAYER_ID, LABEL_SOURCE_ID), MARKER_LAYER_ID);
        style.addLayerBelow(new LineLayer(LINE_LAYER_ID, LINE_SOURCE_ID), LABEL_LAYER_ID);
        style.addLayerBelow(new FillLayer(POLYGON_LAYER_ID, POLYGON_SOURCE_ID), LINE_LAYER_ID);

        style.addLayerBelow(new SymbolLayer(DISABLED_MARKER_LAYER_ID, DISABLED_MARKER_SOURCE_ID), POLYGON_LAYER_ID);
        style.addLayerBelow(new LineLayer(DISABLED_LINE_LAYER_ID, DISABLED_LINE_SOURCE_ID), DISABLED_MARKER_LAYER_ID);
        style.addLayerBelow(new FillLayer(DISABLED_POLYGON_LAYER_ID, DISABLED_POLYGON_SOURCE_ID), DISABLED_LINE_LAYER_ID);
    }

    /**
     * Runs once the MapView's map exists: compass, rotation and tilt are turned off, the camera
     * fits the preselected level's points, or level 0 points when the map has no levels, and the
     * style is loaded with this fragment as callback.
     */
    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;

        //disable map feature
        UiSettings settings = mapboxMap.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);

        //center map
        // zoom to level already taken or center to first marker
        if (map.getLevels().size() > 0) {
            // Each level marked selected centers the camera in turn; when none is marked, no
            // centering happens here and onStyleLoaded picks the first level.
            for (LevelEntity level : map.getLevels()) {
                if (level.isSelected()) {
                    centerCamera(calculateMapZoom(level.getId()));
                }
            }
        } else {
            // Elements of a map without levels are read with level id 0, here and in
            // initSingleLevel.
            centerCamera(calculateMapZoom(0));
        }

        // mapbox style
        mapboxMap.setStyle(getString(R.string.map_style_url_no_label), this);
    }

    @Override
    public void onStyleLoaded(@NonNull Style style) {
        // Steps run in a set order: detection layers first, because marker layers are inserted
        // below DETECTED_LAYER_ID; then the selection pin and user position; then the marker
        // source and layer, which polygon and line layers are later inserted below.
        this.style = style;

        // Drops the base style's label layers before any of the map's own layers are added.
        removeMapBoxLabel();

        // Detection
        createDetectedLayer();

        // Selection marker
        initializeSelectionMarker();

        // Display current position
        if (map.getConfigurations() != null && map.getConfigurations().isDisplayCurrentPosition()) {
            showUserLocation();
        }

        // The marker source starts empty; drawMarker later finds it and only sets its GeoJSON
        // instead of creating a second one.
        style.addSource(new GeoJsonSource(MARKER_SOURCE_ID));

        // Icon, opacity and tint are read per feature from the currentImage, opacity and color
        // properties; placement and overlap checks are off so markers draw even when they collide.
        SymbolLayer markerSymbolLayer = new SymbolLayer(MARKER_LAYER_ID, MARKER_SOURCE_ID).withProperties(
                iconImage(get("currentImage")),
                iconOpacity(get("opacity")),
                iconColor(get("color")),
                iconIgnorePlacement(true),
                iconAllowOverlap(true),
                iconSize(1f));

        // Placed under the detection line layer so detection outlines draw over the markers.
        style.addLayerBelow(markerSymbolLayer, DETECTED_LAYER_ID);

        // Starts the asynchronous image loads; markers are added to the map as their normal image
        // arrives.
        prepareMarkers();

        // Registered after the layers exist so onMapClick can query them.
        mapboxMap.addOnMapClickListener(this);

        //If we need levels...
        if (map.getLevels().size() > 0) {
            // Fills the level buttons, with the position button first when the user position is
            // shown.
            initializeLevels();
            // Looks for a level already marked selected, so a prior choice survives a style
            // reload.
            boolean levelSelected = false;
            for (LevelEntity level : map.getLevels()) { // Check if a level is already selected
                if (level.isSelected()) {
                    levelSelected = true;
                    break;
                }
            }

            // With no preselected level, the first level in map order becomes current; its
            // elements are drawn and the camera fits them.
            if (!levelSelected) { // If none is selected
                selectedLevel = map.getLevels().get(0); // Set the first to selected level
                mapAdapter.setCurrentSelectedLevel(selectedLevel);
                updateUI(getElementsByLevelId(selectedLevel.getId()));
                centerCamera(calculateMapZoom(selectedLevel.getId()));
            }

            // Clicks the level button of the element passed in the arguments, if one exists,
            // moving to that element's level.
            selectLevel();
        } else {
            // Maps without levels draw all their elements at once.
            initSingleLevel();
        }

        //Draw disabled elements
        addElements(map.getDisabledElements());
        // Disabled elements go to their own sources, which removeElements never removes, so they
        // stay drawn through searches and level changes.
        drawDisabledElements();

        // Selects the element passed in the arguments, if any, once everything is drawn.
        selectMarker();
    }

    /**
     * Starts loading the three images of each marker of the map.
     */
    private void prepareMarkers() {
        for  (MarkerEntity marker : map.getMarkers()) {
            fetchMarkerImage(marker);
        }
    }

    /**
     * Registers three style images per marker under ids from generateImageId: normal,
     * search-dimmed and selected. Only the normal image's callback adds the marker's feature,
     * because addMarkerFeature skips markers until isReady is set here.
     */
    private void fetchMarkerImage(final MarkerEntity marker) {
        // Normal image
        final String id = generateImageId(marker.getImageUrl(), marker.getId());
        marker.setImageId(id);
        Glide
                .with(this)
                .asBitmap()
                .load(marker.getImageUrl())
                .error(R.drawable.mapbox_marker_icon_default)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NotNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (isAdded()) {

                            marker.setReady(true);
                            // The feature is added when a level is selected and the marker is
                            // disabled or on that level; with level 2 selected and a marker on
                            // level 3 that isn't disabled this is false, so the image is
                            // registered but nothing redraws.
                            boolean refreshNeeded = selectedLevel != null && (marker.isDisabled() || selectedLevel.getId() == marker.getLevelId());

                            if (refreshNeeded) {
                                addMarkerFeature(marker);
                            }

                            // With refreshNeeded true, internalAddImage also pushes the marker,
                            // label and disabled marker lists to their sources.
                            internalAddImage(id, resource, refreshNeeded);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (isAdded() && getContext() != null) {
                            try {
                                Bitmap bitmap = Tools.getBitmapOffline(getContext(), marker.getImageUrl());

                                marker.setReady(true);
                                boolean refreshNeeded = selectedLevel != null && (marker.isDisabled() || selectedLevel.getId() == marker.getLevelId());

                                if (refreshNeeded) {
                                    addMarkerFeature(marker);
                                }

                                internalAddImage(id, bitmap, refreshNeeded);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) { }
                });

        // Search image
        final String idSearch = generateImageId(marker.getImageSearchUrl(), marker.getId());
        // The search and selected variants are only registered as images; features switch to them
        // later by changing their currentImage property.
        marker.setImageSearchId(idSearch);
        loadResource(idSearch, marker.getImageSearchUrl(), false);

        // Selected image
        final String idSelected = generateImageId(marker.getImageSelectedUrl(), marker.getId());
        marker.setImageSelectedId(idSelected);
        loadResource(idSelected, marker.getImageSelectedUrl(), false);
    }

    /**
     * Handles taps: returns false before the style is complete so the click goes on to other
     * listeners, and true once an element was selected.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        if (!style.isFullyLoaded()) {
            return false;
        }

        Log.w(TAG, "Selection marker is added: " + selectionMarker.isAdded());
        // Any pin from a previous polygon selection is cleared first.
        if (selectionMarker.isAdded()) {
            removeSelectionMarker();
        }

        // Converts the tap to screen pixels and queries a zero-size rectangle there, so only
        // features under the exact tap point are returned.
        PointF touchPoint = mapboxMap.getProjection().toScreenLocation(point);
        RectF rectF = new RectF(touchPoint.x, touchPoint.y, touchPoint.x, touchPoint.y);

        // Only the marker and polygon layers are queried, so lines, labels and disabled elements
        // cannot be selected by tapping.
        List<Feature> features = mapboxMap.queryRenderedFeatures(rectF, MARKER_LAYER_ID, POLYGON_LAYER_ID);

        // If a point was already clicked.
        if (selectedFeature != null && selectedElement != null) {
            // The previous selection gets its unselected image or color back before a new one is
            // searched, even when the same element is tapped again.
            if (selectedElement instanceof MarkerEntity) {
                onMarkerClicked(selectedFeature, (MarkerEntity) selectedElement, false);
            } else if (selectedElement instanceof PolygonEntity) {
                onPolygonClicked(selectedFeature, (PolygonEntity) selectedElement, false);
            }

            // Cleared so a tap on empty map leaves nothing selected.
            selectedElement = null;
            selectedFeature = null;
        }

        Log.w(TAG, "Features clicked: " + features.size());

        // Else we need to find the clicked point
        for (Feature feature : features) {
            // Skips null entries in the query result.
            if (feature == null) {
                continue;
            }

            Log.w(TAG, "Feature: " + feature);
            // Resolves the feature's elementId back to the map element.
            AbstractMapElementEntity clickedItem = getElementByFeature(feature);
            Log.w(TAG, "Element clicked: " + (clickedItem == null));

            // Accepts an element that exists, is not disabled, and is either always displayed or
            // kept by the current search; a search-dimmed element without the always-displayed
            // flag is passed over and the next feature under the tap is tried.
            if (clickedItem != null && !clickedItem.isDisabled() && (clickedItem.isAlwaysDisplayed() || !clickedItem.isSearchDisabled())) {
                Log.w(TAG, "Element clicked: " + clickedItem.getTitle());
                selectedFeature = feature;
                selectedElement = clickedItem;

                displayPoint(clickedItem);

                // Set click and unclick clickedItem
                if (clickedItem instanceof MarkerEntity) {
                    onMarkerClicked(feature, (MarkerEntity) clickedItem, true);
                } else if (clickedItem instanceof PolygonEntity) {
                    onPolygonClicked(feature, (PolygonEntity) clickedItem, true);
                } else if (clickedItem instanceof LineEntity) {
                    Log.w(TAG, "Line clicked " + clickedItem.getId());
                }

                // True tells the map the click was consumed.
                return true;
            }
        }

        // No selectable element under the tap closes the card.
        dismissPoint();

        return false;
    }

    /**
     * True when a style exists and has finished loading; most handlers check this before touching
     * layers.
     */
    private boolean styleIsLoaded() {
        return style != null && style.isFullyLoaded();
    }

    /**
     * The favorites filter shows followed elements via searchFavorites with onlyShowFavorites set;
     * any other filter goes through filter(), where the all filter keeps the selected level and
     * others match exactly across levels.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        if (styleIsLoaded() && mapboxMap != null) {
            previousModeIsSearching = false;
            dismissPoint();
            removeSelectionMarker();
            updateUI(filter.getId() == Filter.MY_FAVORITES_ID ? FavoritesToolsKt.searchFavorites(map.getAllElements()) : filter(filter), true, filter.getId() == Filter.MY_FAVORITES_ID);
        }
    }

    // Map setup
    @Override
    protected void setupData() {
        // Hides the loader and builds the map model from the module's raw object; every later
        // method reads map, so this has to run before getMapAsync at the end.
        dismissLoader();
        map = new MapEntity(module.object);

        //Enable filters & search
        searchView.addFilters(map.getSearchEntity().getFilters());

        //Configure advanced search
        searchView.setCriteriaList(map.getSearchEntity().getCriteriaList());
        searchView.setOnAdvancedSearchListener(this);
        searchView.setEnableAdvancedSearch(map.getSearchEntity().hasAdvancedCriteria());

        // The favorites filter is added up front when at least one element is already followed.
        if (FavoritesToolsKt.hasFollowedItems(map.getAllElements())) {
            addFavoriteFilter();
        }

        // Stores the configured regions in the static Config.listRegions.
        Config.listRegions = (ArrayList) map.getConfigurations().getRegions();

        List<ImaginaBeacon> beacons = getAllBeacons();
        // BeaconTools gets the detection switch, the counts of beacons to save and the minimum
        // count from the configuration, plus the deduplicated beacon list.
        beaconTools = new BeaconTools(map.getConfigurations().isBeaconDetection(),map.getConfigurations().getCountBeaconsSaved(),map.getConfigurations().getCountBeaconsMinimum(), beacons);

        // MainActivity receives the beacon tools as location delegate; onResume sets it again and
        // onPause and onDestroy clear it.
        if (getActivity() instanceof MainActivity){
            MainActivity activity = (MainActivity) getActivity();
            activity.setLocationDelegate(beaconTools);
        }

        // Polls once a second, measured from the end of the previous run and starting at once,
        // when detection is on and at least one beacon exists. The result is posted through
        // mapView so onBeaconDetected runs on the UI thread, and isAdded skips it once the
        // fragment is detached.
        if(map.getConfigurations().isBeaconDetection() && !beacons.isEmpty()) {
            scheduler.scheduleWithFixedDelay(() -> {
                beaconTools.getBluetoothState();

                Beacon nearBeacon = beaconTools.getNearBeacon();
                if (nearBeacon != null) {
                    Log.w("BeaconDetection", "Beacon -> " + nearBeacon.toString());
                }

                ImaginaBeacon imaginaBeacon = beaconTools.getImaginaBeacon(nearBeacon);

                mapView.post(() -> {
                    if (isAdded()) {
                        onBeaconDetected(imaginaBeacon);
                    }
                });
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }

        // Offers to turn Bluetooth on when detection needs it and it is off.
        if (shouldAskForBluetooth()) {
            displayBluetoothDialog();
        }

        //Build map
        mapAdapter = new MapAdapter(getContext(), new ArrayList<>(), this);
        // The adapter starts empty; initializeLevels or createCenterPositionButton fill it after
        // the style loads.
        levelRecyclerView.setAdapter(mapAdapter);

        // Legend
        if (map.getConfigurations().hasLegend()) {
            // The legend lists only lines with a non-empty legend label, and the info button
            // appears only when the configuration has a legend.
            MapLegendAdapter adapter = new MapLegendAdapter();
            List<LineEntity> lines = new ArrayList<>();
            for (LineEntity line : map.getLines()) {
                if (line.getLabelLegend() != null && !line.getLabelLegend().isEmpty()) {
                    lines.add(line);
                }
            }
            adapter.submitList(lines);
            rvLegend.setAdapter(adapter);
            btInfo.setVisibility(View.VISIBLE);
        }

        // Map
        mapView.getMapAsync(this);
    }

    /**
     * Search for all beacons of all elements (markers, polygon)
     * @return The list without any duplicate
     */
    private List<ImaginaBeacon> getAllBeacons() {
        // Deduplicates with contains, so ImaginaBeacon's equals decides which beacons count as the
        // same; the first occurrence order is kept.
        List<ImaginaBeacon> beaconList = new ArrayList<>();
        for (AbstractMapElementEntity element : map.getAllElements()) {
            for (ImaginaBeacon beacon : element.getImaginaBeacons()) {
                if (!beaconList.contains(beacon)) {
                    beaconList.add(beacon);
                }
            }
        }

        return beaconList;
    }

    // -----------------------------------------------
    // Markers management
    // -----------------------------------------------

    private void selectMarker() {
        // getInt gives 0 when the key is missing; when no element has the id, nothing is selected.
        if (getArguments() != null) {
            int selectedId = getArguments().getInt("selected_point_id");
            AbstractMapElementEntity clickedElement = getPointById(selectedId);

            if (clickedElement == null) {
                return;
            }

            selectedElement = clickedElement;

            displayPoint(clickedElement);

            // A tap may already have set selectedFeature; otherwise it is searched among drawn
            // marker, polygon and line features by elementId and stays null when the element isn't
            // drawn.
            if (selectedFeature == null) {
                List<Feature> allFeatures = new ArrayList<>(markerFeatures);
                allFeatures.addAll(polygonFeatures);
                allFeatures.addAll(lineFeatures);
                for (Feature feature : allFeatures) {
                    if (feature.getNumberProperty("elementId").intValue() == clickedElement.getId()) {
                        selectedFeature = feature;
                        break;
                    }
                }
            }

            // Set click and unclick clickedItem
            if (clickedElement instanceof MarkerEntity) {
                onMarkerClicked(selectedFeature, (MarkerEntity) clickedElement, true);
            } else if (clickedElement instanceof PolygonEntity) {
                onPolygonClicked(selectedFeature, (PolygonEntity) clickedElement, true);
            }
        }
    }

    /**
     * Clicks each level button whose Integer tag equals the preselected element's level, which
     * runs the listener MapAdapter set on that button.
     */
    private void selectLevel() {
        if (getArguments() != null) {
            int selectedId = getArguments().getInt("selected_point_id");
            AbstractMapElementEntity clickedElement = getPointById(selectedId);

            if (clickedElement != null && map.getLevels().size() > 0) {
                for (View button : mapAdapter.getViews()) {
                    if (button.getTag() != null && button.getTag() instanceof Integer && (Integer) button.getTag() == clickedElement.getLevelId()) {
                        button.performClick();
                    }
                }
            }
        }
    }

    /**
     * Linear search over all elements by id; null when no element has it.
     */
    private AbstractMapElementEntity getPointById(int id) {
        AbstractMapElementEntity element = null;
        for (AbstractMapElementEntity e : map.getAllElements()) {
            if (e.getId() == id) {
                element = e;
                break;
            }
        }

        return element;
    }

    // Level management
    @Override
    public void onLevelSelected(LevelEntity level, View view) {
        // Does nothing until the style is fully loaded and the map exists, since the handler
        // redraws layers; the card and pin are closed first in every branch.
        if (styleIsLoaded() && mapboxMap != null) {
            dismissPoint();
            removeSelectionMarker();

            // If it's not the user position
            if (level.getId() != Integer.MAX_VALUE) {
                // Change color text of the user position icon
                for (View v : mapAdapter.getViews()) {
                    // A real level was picked, so the first ImageButton among the level views, the
                    // position button, is shown unselected: white background, black icon.
                    if (v instanceof ImageButton) {
                        Tools.setTint(v.getBackground(), Color.WHITE);
                        Tools.setTint(((ImageButton) v).getDrawable(), Color.BLACK);
                        break;
                    }
                }

                // Tapping the level already shown clears the selection: a selected polygon gets
                // its configured color back, a selected marker its normal image, and the camera
                // refits the level's points.
                if (selectedLevel != null && selectedLevel.getId() == level.getId()) {
                    if (selectedElement instanceof PolygonEntity && selectedFeature != null) {
                        Feature featureToReset = null;
                        for (Feature feature : polygonFeatures) {
                            if (feature.getNumberProperty("elementId").intValue() == selectedFeature.getNumberProperty("elementId").intValue()){
                                featureToReset = feature;
                                break;
                            }
                        }

                        if (featureToReset != null) {
                            featureToReset.addStringProperty("color", ((PolygonEntity) selectedElement).getPolygonColor());
                            refreshSource(polygonFeatures, POLYGON_SOURCE_ID);
                        }
                    } else if (selectedElement instanceof MarkerEntity && selectedFeature != null) {
                        Feature featureToReset = null;
                        for (Feature feature : markerFeatures) {
                            if (feature.getNumberProperty("elementId").intValue() == selectedFeature.getNumberProperty("elementId").intValue()) {
                                featureToReset = feature;
                                break;
                            }
                        }

                        if (featureToReset != null) {
                            featureToReset.addStringProperty("currentImage", ((MarkerEntity) selectedElement).getImageId());
                            refreshSource(markerFeatures, MARKER_SOURCE_ID);
                        }
                    }

                    selectedElement = null;
                    selectedFeature = null;

                    // If the current selected level button is clicked, we don't change level
                    List<LatLng> points = calculateMapZoom(level.getId());
                    centerCamera(points);
                } else {
                    // A different level becomes current, and the content is recomputed with the
                    // active search text or the selected filter, so the result follows the user to
                    // the new level.
                    selectedLevel = level;
                    mapAdapter.setCurrentSelectedLevel(level);

                    // Set the location button to normal mode
                    if (locationComponent != null) {
                        // Stops tracking the user so the level fit isn't overridden by location
                        // updates.
                        locationComponent.setCameraMode(CameraMode.NONE);
                    }

                    // In searching mode the text search runs again over all elements; otherwise
                    // the selected filter is applied again, with favorites handled as in
                    // onFilterSelected.
                    if (searchView.isInSearchingMode()) {
                        updateUI(search(map.getAllElements(), searchView.getCurrentInput()));
                    } else {
                        Filter selectedFilter = searchView.getSelectedFilter();
                        updateUI(selectedFilter.getId() == Filter.MY_FAVORITES_ID ? FavoritesToolsKt.searchFavorites(map.getAllElements()) : filter(selectedFilter), false, selectedFilter.getId() == Filter.MY_FAVORITES_ID);
                    }
                }
            } else {
                // The position button was tapped: the current level's button is drawn unselected.
                LevelEntity currentSelectedLevelEntity = selectedLevel;
                if (currentSelectedLevelEntity != null) {
                    View buttonByLevel = getButtonByLevelId(currentSelectedLevelEntity);
                    if (buttonByLevel != null) {
                        Tools.setTint(buttonByLevel.getBackground(), Color.WHITE);
                        if (buttonByLevel instanceof Button) {
                            ((Button) buttonByLevel).setTextColor(Color.BLACK);
                        }
                    }
                }

                // Max and min zoom
                if (isOnlyCenterButton && centerToPoints) {
                    // On a map without levels, after tracking was turned on, a press fits all
                    // level-0 points and clears centerToPoints. Otherwise, with a location
                    // component, bounds and min zoom are released and tracking turns on, setting
                    // centerToPoints for the next press.
                    List<LatLng> points = calculateMapZoom(0);
                    centerCamera(points);

                    Tools.setTint(view.getBackground(), Color.WHITE);
                    centerToPoints = false;
                } else if (locationComponent != null) {
                    // remove max and min zoom
                    mapboxMap.setMinZoomPreference(0);
                    restrictMapBounds(null);

                    locationComponent.setCameraMode(CameraMode.TRACKING);
                    centerToPoints = true;
                }
            }

            // The tapped view gets the selected look: blue background, white text or icon.
            selectButton(view);

            // When the tapped view is the one blinking for a beacon, the saved look is updated to
            // the selected colors, so resetButtonToPreviousState puts blue back instead of the old
            // look.
            if (view == detectedButtonLevel && previousDetectedButtonState != null) {
                previousDetectedButtonState.setEnabled(view.isEnabled());
                previousDetectedButtonState.setTextColor(Color.WHITE);
                previousDetectedButtonState.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBlueMedium));
            }
        }
    }

    /**
     * Finds the level button through the entity's id.
     */
    private View getButtonByLevelId(LevelEntity levelEntity) {
        return getButtonByLevelId(levelEntity.getId());
    }

    /**
     * Returns the first view whose Integer tag equals the id, or null when no button carries it.
     */
    private View getButtonByLevelId(int id) {
        View buttonByLevel = null;
        for (View button : mapAdapter.getViews()) {
            if (button.getTag() instanceof Integer && ((Integer) button.getTag()).intValue() == id) {
                buttonByLevel = button;
                break;
            }
        }
        return buttonByLevel;
    }

    /**
     * Picks the level that shows a result set: the current level when it has results, else the
     * first level in map order that does. With results on levels 3 and 1 and level 2 current, the
     * result is whichever of 1 and 3 comes first in the map's level list.
     */
    private LevelEntity autoSelectLevel(List<AbstractMapElementEntity> markers, LevelEntity currentLevel) {
        // With the all filter and no search text, the current level is kept as is.
        if (searchView.isAllFilter(searchView.getSelectedFilter()) && !searchView.isInSearchingMode()) {
            return currentLevel; // Currently not in the filtered user search mode, return current selected level
        }

        LevelEntity entity = null;
        List<Integer> levels = new ArrayList<>();
        for (AbstractMapElementEntity element : markers) {
            if (levels.contains(element.getLevelId())) {
                continue;
            }

            levels.add(element.getLevelId());
            // Stops early once every level of the map has been seen.
            if (levels.size() == map.getLevels().size()) {
                break;
            }
        }

        if (currentLevel != null && levels.contains(currentLevel.getId())) {
            entity = currentLevel;
        } else {
            entity = getFirstLevel(levels);
        }

        return entity;
    }

    /**
     * Walks the map's levels in order and returns the first whose id is in the list, so the choice
     * follows map order rather than result order; null when none match.
     */
    private LevelEntity getFirstLevel(List<Integer> levels) {
        LevelEntity levelEntity = null;
        for (LevelEntity entity : map.getLevels()) {
            if (levels.contains(entity.getId())) {
                levelEntity = entity;
                break;
            }
        }

        return levelEntity;
    }

    /**
     * Enables level buttons that have results and greys out the others; when the current level
     * loses its results, an enabled button is clicked to move there. Skipped for the all filter
     * without search text.
     */
    private void enableLevelButtons(List<AbstractMapElementEntity> markers) {
        if (searchView.isAllFilter(searchView.getSelectedFilter()) && !searchView.isInSearchingMode()) {
            return;
        }

        List<LevelEntity> levels = new ArrayList<>();
        for (AbstractMapElementEntity element : markers) {
            // Lines don't count when deciding which levels have results.
            if (element instanceof LineEntity) {
                continue;
            }

            LevelEntity level = getLevelById(element.getLevelId());

            if (level == null) {
                continue;
            }

            if (levels.contains(level)) {
                continue;
            }

            levels.add(level);
            if (levels.size() == map.getLevels().size()) {
                break;
            }
        }

        // Levels without any marker or polygon in the results.
        List<LevelEntity> disabledLevels = new ArrayList<>(map.getLevels());
        disabledLevels.removeAll(levels);

        List<View> enabledButtons = new ArrayList<>();
        // True while the current level has no results and no replacement level has been clicked
        // yet.
        boolean disabledCurrentLevel = disabledLevels.contains(selectedLevel);
        for (View button : mapAdapter.getViews()) {
            if (button.getTag() instanceof Integer) {
                int level = (int) button.getTag();
                // Without a selected level, id 0 stands for the current level in the comparison
                // below.
                int selectedLevelId = selectedLevel == null ? 0 : selectedLevel.getId();

                // Levels without results are disabled with a translucent white background and
                // black text.
                if (disabledLevels.contains(getLevelById(level))) {
                    button.setEnabled(false);
                    Tools.setTint(button.getBackground(), getResources().getColor(R.color.colorWhiteTransparency));
                    if (button instanceof Button) {
                        ((Button) button).setTextColor(Color.BLACK);
                    }

                    // The current level lost its results and an enabled button was already met
                    // earlier in the views: that button is tinted and clicked, moving the map
                    // there.
                    if (disabledCurrentLevel && enabledButtons.size() > 0) { // If a new custom level is selected automatically
                        View levelButton = enabledButtons.get(0);
                        Tools.setTint(levelButton.getBackground(), getResources().getColor(R.color.colorBlueMedium));
                        levelButton.performClick();
                        disabledCurrentLevel = false;
                    }
                } else {
                    enabledButtons.add(button);
                    button.setEnabled(true);
                    if (button.getBackground() != null) {
                        if (selectedLevelId == level) {
                            Tools.setTint(button.getBackground(), getResources().getColor(R.color.colorBlueMedium));
                            if (button instanceof Button) {
                                ((Button) button).setTextColor(Color.WHITE);
                            }
                        } else if (!disabledCurrentLevel) {
                            Tools.setTint(button.getBackground(), Color.WHITE);
                            if (button instanceof Button) {
                                ((Button) button).setTextColor(Color.BLACK);
                            }
                        } else {
                            // The current level lost its results and this is the first enabled
                            // button met: it is tinted and clicked.
                            Tools.setTint(button.getBackground(), getResources().getColor(R.color.colorBlueMedium));
                            button.performClick();
                            disabledCurrentLevel = false;
                        }
                    }
                }

                // Checked after each tagged button: while no replacement was found, the selection
                // is dropped and the current level's button is disabled and shown in translucent
                // blue.
                if (disabledCurrentLevel) { // If a deleted level and no other is available
                    selectedElement = null;
                    if (selectedLevel != null) {
                        View buttonByLevel = getButtonByLevelId(selectedLevel);
                        if (buttonByLevel != null && buttonByLevel.getBackground() != null) {
                            buttonByLevel.setEnabled(false);
                            Tools.setTint(buttonByLevel.getBackground(), getResources().getColor(R.color.colorBlueMediumTransparent));
                            if (buttonByLevel instanceof Button) {
                                ((Button) buttonByLevel).setTextColor(Color.WHITE);
                            }
                        }
                    }
                }
            } else {
                // Untagged views, such as the position button, are reset to a white background
                // with a black icon.
                if (button.getBackground() != null) {
                    Tools.setTint(button.getBackground(), Color.WHITE);
                    if (button instanceof ImageButton) {
                        Tools.setTint(((ImageButton) button).getDrawable(), Color.BLACK);
                    }
                }
            }
        }
    }

    /**
     * Colors a level button: toSelect true gives white text or icon on a white tint, false black
     * text or icon on a blue tint.
     */
    private void changeButtonState(View button, boolean toSelect) {
        int buttonTextColor = toSelect ? Color.WHITE : Color.BLACK;
        int backgroundTintColor = toSelect ? Color.WHITE : getResources().getColor(R.color.colorBlueMedium);

        if (button instanceof Button) {
            ((Button) button).setTextColor(buttonTextColor);
        } else if (button instanceof ImageButton) {
            Tools.setTint(((ImageButton) button).getDrawable(), buttonTextColor);
        }

        Tools.setTint(button.getBackground(), backgroundTintColor);
    }

    /**
     * Linear search over the map's levels by id; null when none matches.
     */
    private LevelEntity getLevelById(int levelId) {
        LevelEntity levelEntity = null;
        for (LevelEntity level : map.getLevels()) {
            if (level.getId() == levelId) {
                levelEntity = level;
                break;
            }
        }

        return levelEntity;
    }

    /**
     * The all filter returns every element of the selected level, since an empty search text
     * matches all in compareTags, and re-enables all level buttons with the selected one
     * highlighted. Any other filter needs its value to equal a tag or title, over all levels.
     */
    private List<AbstractMapElementEntity> filter(Filter filter) {
        List<AbstractMapElementEntity> filteredList;
        if (searchView.isAllFilter(filter)) {
            filteredList = search(getElementsByLevelId(selectedLevel.getId()), "");
            resetButtonsBackground();
            for (View view : mapAdapter.getViews()) {
                view.setEnabled(true);
                if (view.getTag() instanceof Integer && (Integer) view.getTag() == selectedLevel.getId()) {
                    selectButton(view);
                }
            }
        } else {
            filteredList = search(map.getAllElements(), filter.getValue(), true);
        }

        return filteredList;
    }

    /**
     * Substring search, as used for typed text.
     */
    private List<AbstractMapElementEntity> search(List<AbstractMapElementEntity> elements, String input) {
        return search(elements, input, false);
    }

    /**
     * Keeps elements whose tags or title match the input, in input order; with showOnlyEquality
     * the normalized strings must be equal, otherwise a tag or the title must contain the input.
     */
    private List<AbstractMapElementEntity> search(List<AbstractMapElementEntity> elements, String input, boolean showOnlyEquality) {
        List<AbstractMapElementEntity> filteredElements = new ArrayList<>();
        for (AbstractMapElementEntity element : elements) {
            if (compareTags(element.getTags(), input, showOnlyEquality) || compareString(element.getTitle(), input, showOnlyEquality)) {
                filteredElements.add(element);
            }
        }

        return filteredElements;
    }

    // Normalization of the strings to not have problems with accents and cases
    private boolean compareString(String stringToCompare, String comparator, boolean showOnlyEquality) {
        // Lowercases, splits accented letters with NFKD and drops non-ASCII characters: "Café"
        // becomes "cafe" plus a combining accent, then "cafe", so "CAFÉ" and "cafe" compare equal.
        stringToCompare = Normalizer.normalize(stringToCompare.toLowerCase(), Normalizer.Form.NFKD);
        stringToCompare = stringToCompare.replaceAll("[^\\p{ASCII}]", "");
        stringToCompare = stringToCompare.toLowerCase();

        comparator = Normalizer.normalize(comparator.toLowerCase(), Normalizer.Form.NFKD);
        comparator = comparator.replaceAll("[^\\p{ASCII}]", "");
        comparator = comparator.toLowerCase();

        // For containment, "caf" matches "cafe" and an empty input matches any title; for equality
        // only "cafe" matches.
        return (comparator != null && showOnlyEquality && stringToCompare.equals(comparator)) || (comparator != null && !showOnlyEquality && stringToCompare.contains(comparator));
    }

    // Normalization of the strings to not have problems with accents and cases
    private boolean compareTags(List<String> tagsToCompare, String comparator, boolean showOnlyEquality) {
        // An empty input matches every element before any tag is read, which makes
        // search(elements, "") return all elements, including those without tags.
        if (comparator != null && comparator.equals("")) {
            return true;
        }

        comparator = Normalizer.normalize(comparator.toLowerCase(), Normalizer.Form.NFKD).replaceAll("[^\\p{ASCII}]", "");
        for (String tagToCompare : tagsToCompare) {
            tagToCompare = Normalizer.normalize(tagToCompare.toLowerCase(), Normalizer.Form.NFKD).replaceAll("[^\\p{ASCII}]", "");

            if (comparator != null) {
                if (showOnlyEquality && tagToCompare.equals(comparator)) {
                    return true;
                } else if (!showOnlyEquality && tagToCompare.contains(comparator)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets every level view to a white background with black text or icon.
     */
    private void resetButtonsBackground() {
        for (View view : mapAdapter.getViews()) {
            if (view.getBackground() != null) {
                Tools.setTint(view.getBackground(), Color.WHITE);
            }

            if (view instanceof ImageButton) {
                Tools.setTint(((ImageButton) view).getDrawable(), Color.BLACK);
            } else if (view instanceof Button) {
                ((Button) view).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Gives a level view the selected look: blue background, white icon or text.
     */
    private void selectButton(View button) {
        Tools.setTint(button.getBackground(), getResources().getColor(R.color.colorBlueMedium));
        if (button instanceof ImageButton) {
            Tools.setTint(((ImageButton) button).getDrawable(), Color.WHITE);
        } else if (button instanceof Button) {
            ((Button) button).setTextColor(Color.WHITE);
        }
    }

    // Markers management
    private List<AbstractMapElementEntity> getElementsByLevelId(int levelId) {
        // Collects the level's markers, then polygons, then lines from the whole map, so the
        // result is grouped by element type.
        List<AbstractMapElementEntity> elements = new ArrayList<>();
        for (MarkerEntity marker : map.getMarkers()) {
            if (marker.getLevelId() == levelId) {
                elements.add(marker);
            }
        }

        for (PolygonEntity polygon : map.getPolygons()) {
            if (polygon.getLevelId() == levelId) {
                elements.add(polygon);
            }
        }

        for (LineEntity line : map.getLines()) {
            if (line.getLevelId() == levelId) {
                elements.add(line);
            }
        }

        return elements;
    }

    // Markers and Layers management
    private void initSingleLevel() {
        // Draws all elements at once since there are no levels, then sets a default selected level
        // for the code that reads selectedLevel; the camera fits level-0 points when there are
        // any.
        isOnlyCenterButton = true;
        if (map.getConfigurations() != null && map.getConfigurations().isDisplayCurrentPosition()) {
            createCenterPositionButton();
        }
        addElements(map.getAllElements());
        drawElements();

        selectedLevel = LevelEntity.createDefaultEntity();

        // zoom to level already taken or center to first marker
        List<LatLng> points = calculateMapZoom(0);
        if (points.size() > 0) {
            centerCamera(points);
        }
    }

    /**
     * The position button, when shown, is added before the levels, so it takes the first adapter
     * position, which the reversed layout places lowest.
     */
    private void initializeLevels() {
        if (map.getConfigurations() != null && map.getConfigurations().isDisplayCurrentPosition()) {
            createCenterPositionButton();
        }

        mapAdapter.addAll(map.getLevels());
        mapAdapter.notifyDataSetChanged();
        levelRecyclerView.scrollToPosition(0);
    }

    /**
     * Integer.MAX_VALUE is the id onLevelSelected checks to tell this button from real levels.
     */
    private void createCenterPositionButton() {
        mapAdapter.add(LevelEntity.createCenterPositionEntity(Integer.MAX_VALUE));
        mapAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the drawn feature with the same elementId and sets currentImage: the selected image
     * when clicked, otherwise the search image for a dimmed non-favorite marker or the normal
     * image. The whole list goes back to the source, and the camera centers on the marker in both
     * cases.
     */
    private void onMarkerClicked(Feature feature, MarkerEntity marker, boolean isClicked) {
        GeoJsonSource source = (GeoJsonSource) style.getSourceAs(MARKER_SOURCE_ID);
        if (source == null) {
            return;
        }

        for (Feature f : markerFeatures) {
            if (f.getNumberProperty("elementId").intValue() == feature.getNumberProperty("elementId").intValue()) {
                f.removeProperty("currentImage");

                f.addStringProperty("currentImage", isClicked ? marker.getImageSelectedId() : (marker.isSearchDisabled() && !marker.getFavorite().isFavorite() ? marker.getImageSearchId() : marker.getImageId()));

                source.setGeoJson(FeatureCollection.fromFeatures(markerFeatures));

                List<LatLng> points = new ArrayList<>();
                points.add(new LatLng(marker.getMLatitude(), marker.getMLongitude()));
                centerCamera(points);
                break;
            }
        }
    }

    /**
     * Selecting darkens the polygon's color, fits the camera to its vertices and drops a pin at
     * their average; unselecting puts back the disabled-search color for a dimmed non-favorite
     * polygon, else its configured color.
     */
    private void onPolygonClicked(Feature feature, PolygonEntity polygon, boolean isClicked) {
        GeoJsonSource source = (GeoJsonSource) style.getSourceAs(POLYGON_SOURCE_ID);
        if (source == null) {
            return;
        }

        for (Feature f : polygonFeatures) {
            if (f.getNumberProperty("elementId").intValue() == feature.getNumberProperty("elementId").intValue()) {
                String newColor;
                if (isClicked) { // Select polygon
                    float[] hsl = new float[3];
                    Color.colorToHSV(Color.parseColor(polygon.getPolygonColor()), hsl);
                    // The array holds hue, saturation and value; scaling the value to 70 percent
                    // darkens the color while keeping its hue.
                    hsl[2] *= 0.7f;
                    int hslColor = Color.HSVToColor(hsl);

                    // The ARGB int as hex has eight digits for an opaque color; substring(2, 8)
                    // drops the alpha byte, so 0xFFB30000 gives "ffb30000", then "b30000", then
                    // "#b30000".
                    newColor = "#" + Integer.toHexString(hslColor).substring(2, 8);
                    centerCamera(map(polygon.getCoordinates()));

                    drawSelectionMarker(calculatePolygonCenterLatLng(polygon.getCoordinates()));
                } else { // Unselect polygon
                    newColor = (polygon.isSearchDisabled() && !polygon.getFavorite().isFavorite()) ? map.getConfigurations().getDisabledSearchColor() : polygon.getPolygonColor();
                }

                f.removeProperty("color");
                f.addStringProperty("color", newColor);

                source.setGeoJson(FeatureCollection.fromFeatures(polygonFeatures));
                break;
            }
        }
    }

    /**
     * Converts GeoJSON points to LatLng in the same order, through an anonymous list whose
     * initializer adds each point.
     */
    private List<LatLng> map(final List<Point> points) {
        return new ArrayList<LatLng>() {{
            for (Point point : points) {
                add(map(point));
            }
        }};
    }

    /**
     * Point stores longitude first, LatLng latitude first; this swaps them into the right slots.
     */
    private LatLng map(Point point) {
        return new LatLng(point.latitude(), point.longitude());
    }

    /**
     * Features without an elementId map to null; otherwise the element is found by linear search
     * over all elements.
     */
    private AbstractMapElementEntity getElementByFeature(Feature feature) {
        if (!feature.hasProperty("elementId")) {
            return null;
        }

        int elementId = feature.getNumberProperty("elementId").intValue();
        for (AbstractMapElementEntity element : map.getAllElements()) {
            if (element.getId() == elementId) {
                return element;
            }
        }

        return null;
    }

    /**
     * Only fills the feature lists; nothing reaches the map until drawElements or
     * drawDisabledElements pushes them.
     */
    private void addElements(List<AbstractMapElementEntity> list) {
        Log.w(TAG, "drawElements called!");
        for (AbstractMapElementEntity element : list) {
            addElement(element);
        }
    }

    /**
     * Sends each element to the feature builder of its type; other types are ignored.
     */
    private void addElement(AbstractMapElementEntity element) {
        if (element instanceof MarkerEntity) {
            addMarkerFeature((MarkerEntity) element);
        } else if (element instanceof PolygonEntity) {
            addPolygonFeature((PolygonEntity) element);
        } else if (element instanceof LineEntity) {
            addLineFeature((LineEntity) element);
        }
    }

    /**
     * Copies the tags into a Gson array so they can be stored as a feature property.
     */
    private JsonArray tagsToJsonArray(List<String> tags) {
        JsonArray jsonArray = new JsonArray();
        for (String tag : tags) {
            jsonArray.add(tag);
        }

        return jsonArray;
    }

    // Markers and Layers management
    private void addMarkerFeature(MarkerEntity marker) {
        // Skips markers whose normal image isn't registered yet; fetchMarkerImage adds them once
        // it is.
        if (marker.isReady()) {

            // GeoJSON points take longitude first.
            Feature feature = Feature.fromGeometry(Point.fromLngLat(marker.getMLongitude(), marker.getMLatitude()));

            feature.addNumberProperty("elementId", marker.getId());
            feature.addStringProperty("title", marker.getTitle());
            // A search-dimmed marker that isn't a favorite shows its search image, others their
            // normal one.
            feature.addStringProperty("currentImage", (marker.isSearchDisabled() && !marker.getFavorite().isFavorite()) ? marker.getImageSearchId() : marker.getImageId());
            feature.addProperty("offset", getLabelOffset(marker));
            feature.addProperty("tags", tagsToJsonArray(marker.getTags()));

            // Disabled markers go to their own list without label; dimmed non-favorites get the
            // disabled-search color and a label only when labels are configured to show always;
            // the rest are drawn with a label.
            if (marker.isDisabled()) { // The marker is disabled. The marker is not available.
                disabledMarkerFeatures.add(feature);
            } else if (marker.isSearchDisabled() && !marker.getFavorite().isFavorite()) {
                feature.addStringProperty("color", map.getConfigurations().getDisabledSearchColor());
                markerFeatures.add(feature);
                if (map.getConfigurations().isAlwaysDisplayLabel()) {
                    addLabel(feature);
                }
            } else { // The point is not disabled and visible on display
                markerFeatures.add(feature);
                addLabel(feature);
            }
        }
    }

    private void addPolygonFeature(PolygonEntity polygon) {
        // Marker
        List<List<Point>> outerPoint = new ArrayList<>();
        // A single outer ring without holes, built from the polygon's coordinates.
        outerPoint.add(polygon.getCoordinates());

        Feature feature = Feature.fromGeometry(Polygon.fromLngLats(outerPoint));

        feature.addNumberProperty("elementId", polygon.getId());
        feature.addStringProperty("color", polygon.getPolygonColor());
        feature.addStringProperty("title", polygon.getTitle());
        feature.addProperty("offset", getLabelOffset(polygon));
        feature.addProperty("tags", tagsToJsonArray(polygon.getTags()));
        // Sorted like markers: disabled polygons go to their own list, dimmed non-favorites swap
        // their color for the disabled-search color, and only the others get a label
        // unconditionally.
        if (polygon.isDisabled()) { // The marker is disabled. The marker is not available.
            disabledPolygonFeatures.add(feature);
        } else if (polygon.isSearchDisabled() && !polygon.getFavorite().isFavorite()) {
            feature.removeProperty("color");
            feature.addStringProperty("color", map.getConfigurations().getDisabledSearchColor());
            polygonFeatures.add(feature);
            if (map.getConfigurations().isAlwaysDisplayLabel()) {
                addLabel(feature);
            }
        } else { // The point is not disabled and a visible on display
            polygonFeatures.add(feature);
            addLabel(feature);
        }
    }

    /**
     * Stamps the line's id, color, size and opacity on each of its features, the values the line
     * layer reads, then files them as enabled or disabled; lines get no label and no search
     * dimming.
     */
    private void addLineFeature(LineEntity line) {
        Log.w(TAG, "Add line called!");
        for (Feature feature : line.getLineFeatures()) {
            feature.addNumberProperty("elementId", line.getId());
            feature.addStringProperty("color", line.getColor());
            feature.addNumberProperty("size", line.getSize());
            feature.addNumberProperty("opacity", line.getOpacity());
            if (!line.isDisabled()) {
                lineFeatures.add(feature);
            } else {
                disabledLineFeatures.add(feature);
            }
        }
    }

    /**
     * Labels reuse the element's own feature, which already carries title and offset.
     */
    private void addLabel(Feature feature) {
        labelFeatures.add(feature);
    }

    /**
     * Replaces the named source's features; nothing happens before the style is loaded or when the
     * source doesn't exist.
     */
    private void refreshSource(List<Feature> features, String idSource) {
        if (styleIsLoaded()) {
            GeoJsonSource source = (GeoJsonSource) style.getSourceAs(idSource);

            if (source != null) {
                source.setGeoJson(FeatureCollection.fromFeatures(features));
            }
        }
    }

    /**
     * Draws the disabled markers, polygons and lines in their own sources and layers.
     */
    private void drawDisabledElements() {
        drawMarker(disabledMarkerFeatures, DISABLED_MARKER_SOURCE_ID, DISABLED_MARKER_LAYER_ID);
        drawPolygon(disabledPolygonFeatures, DISABLED_POLYGON_SOURCE_ID, DISABLED_POLYGON_LAYER_ID);
        drawLine(disabledLineFeatures, DISABLED_LINE_SOURCE_ID, DISABLED_LINE_LAYER_ID);
    }

    /**
     * Markers come first because drawMarker re-adds the marker layer, which drawPolygon and
     * drawLine then insert their layers below; the label layer goes on top.
     */
    private void drawElements() {
        // MARKERS
        drawMarker(markerFeatures, MARKER_SOURCE_ID, MARKER_LAYER_ID);

        // POLYGONS
        drawPolygon(polygonFeatures, POLYGON_SOURCE_ID, POLYGON_LAYER_ID);

        // LINES
        drawLine(lineFeatures, LINE_SOURCE_ID, LINE_LAYER_ID);

        // LABEL TEXT
        drawLabel();
    }

    /**
     * Reuses an existing source by setting its GeoJSON; otherwise creates the source and a symbol
     * layer under the detection layer, with the same per-feature icon properties as in
     * onStyleLoaded.
     */
    private void drawMarker(List<Feature> features, String sourceId, String layerId) {
        GeoJsonSource source = (GeoJsonSource) style.getSourceAs(sourceId);
        if (source != null) {
            source.setGeoJson(FeatureCollection.fromFeatures(features));
        } else {
            source = new GeoJsonSource(sourceId, FeatureCollection.fromFeatures(features));
            style.addSource(source);
            style.addLayerBelow(new SymbolLayer(layerId, sourceId).withProperties(iconImage(get("currentImage")),
                    iconOpacity(get("opacity")),
                    iconColor(get("color")),
                    iconIgnorePlacement(true),
                    iconAllowOverlap(true),
                    iconSize(1f)
            ), DETECTED_LAYER_ID);
        }

        Log.w(TAG, "Marker drawn");
    }

    /**
     * Pushes markerFeatures to the marker source, if it exists.
     */
    private void refreshMarkerSource() {
        GeoJsonSource markerSource = (GeoJsonSource) style.getSourceAs(MARKER_SOURCE_ID);
        if (markerSource != null) {
            markerSource.setGeoJson(FeatureCollection.fromFeatures(markerFeatures));
        }
    }

    /**
     * Creates a new source on every call, so a source with the same id has to be gone first, as
     * removeElements ensures in updateUI; a tolerance of 0 keeps every vertex unsimplified. The
     * fill layer goes under the marker layer.
     */
    private void drawPolygon(List<Feature> features, String sourceId, String layerId) {
        GeoJsonOptions options = new GeoJsonOptions().withTolerance(0f);
        GeoJsonSource source = new GeoJsonSource(sourceId, FeatureCollection.fromFeatures(features), options);
        style.addSource(source);
        style.addLayerBelow(new FillLayer(layerId, sourceId).withProperties(
                // Select the color from properties
                fillColor(get("color")),
                fillOpacity(get("opacity"))
        ), MARKER_LAYER_ID);
    }

    /**
     * Line width, color and opacity come from each feature's size, color and opacity properties
     * set in addLineFeature; like drawPolygon it adds a new source each call.
     */
    private void drawLine(List<Feature> features, String sourceId, String layerId) {
        Log.w(TAG, "Draw line called! " + map.getLines().size());
        GeoJsonSource source = new GeoJsonSource(sourceId, FeatureCollection.fromFeatures(features));
        style.addSource(source);
        style.addLayerBelow(new LineLayer(layerId, sourceId).withProperties(
                lineCap(Property.LINE_CAP_SQUARE),
                lineJoin(Property.LINE_JOIN_MITER),
                lineWidth(Expression.get("size")),
                lineColor(Expression.get("color")),
                lineOpacity(Expression.get("opacity"))
        ), MARKER_LAYER_ID);
    }

    /**
     * The label layer is added on top of all layers; text offset is in ems, so [0, 2] puts the
     * title two text heights under its point.
     */
    private void drawLabel() {
        style.addSource(new GeoJsonSource(LABEL_SOURCE_ID, FeatureCollection.fromFeatures(labelFeatures)));
        style.addLayer(new SymbolLayer(LABEL_LAYER_ID, LABEL_SOURCE_ID).withProperties(
                textOffset(Expression.get("offset")),
                textField(Expression.get("title")),
                textSize(13f),
                textColor(Color.parseColor("#573e14")),
                textHaloColor(Color.WHITE),
                textHaloWidth(1f)
        ));
    }

    /**
     * Moves marker titles down by one line per 20 characters, at least one: a 45-character title
     * gives 45 / 20 = 2, so [0, 2]; a 10-character title gives 0, raised to 1. Polygons get [0,
     * 0], centered on their shape.
     */
    private JsonArray getLabelOffset(AbstractMapElementEntity element) {
        int lineCount = element instanceof MarkerEntity ? element.getTitle().length() / MAX_CHAR_PER_LINE : 0;
        if (element instanceof MarkerEntity && lineCount < 1) {
            lineCount = 1;
        }

        JsonArray offset = new JsonArray();
        offset.add(0f);
        offset.add(lineCount);
        return offset;
    }

    /**
     * Removes the enabled layers and sources and clears their lists; disabled ones stay.
     */
    private void removeElements() {
        removeMarkers();
        removePolygons();
        removeLines();
        removeLabels();
    }

    private void removeMarkers() {
        removeElement(MARKER_LAYER_ID, MARKER_SOURCE_ID);
        markerFeatures.clear();
    }

    private void removePolygons() {
        removeElement(POLYGON_LAYER_ID, POLYGON_SOURCE_ID);
        polygonFeatures.clear();
    }

    private void removeLines() {
        removeElement(LINE_LAYER_ID, LINE_SOURCE_ID);
        lineFeatures.clear();
    }

    private void removeLabels() {
        removeElement(LABEL_LAYER_ID, LABEL_SOURCE_ID);
        labelFeatures.clear();
    }

    /**
     * The layer goes before its source, because a source still used by a layer cannot be removed.
     */
    private void removeElement(String layerId, String sourceId) {
        style.removeLayer(layerId);
        style.removeSource(sourceId);
    }

    /**
     * Assigns the three image ids of each marker and loads them; only the normal image refreshes
     * the marker sources when it arrives.
     */
    private void loadResources() {
        for (MarkerEntity marker : map.getMarkers()) {
            // Normal image
            marker.setImageId(generateImageId(marker.getImageUrl(), marker.getId()));
            marker.setImageSelectedId(generateImageId(marker.getImageSelectedUrl(), marker.getId()));
            marker.setImageSearchId(generateImageId(marker.getImageSearchUrl(), marker.getId()));

            loadResource(marker.getImageId(), marker.getImageUrl(), true);
            loadResource(marker.getImageSelectedId(), marker.getImageSelectedUrl(), false);
            loadResource(marker.getImageSearchId(), marker.getImageSearchUrl(), false);
        }
    }

    /**
     * Joins the image URL and the element id with an underscore, so two markers sharing a URL
     * still get separate image ids: "pin.png" and id 12 give "pin.png_12".
     */
    private String generateImageId(String idImage, int position) {
        return idImage + "_" + position;
    }

    /**
     * Loads a bitmap from the URL into the style under the given id, with the same local-file
     * fallback as fetchMarkerImage when the download fails.
     */
    private void loadResource(String id, String url, boolean needToRefresh) {
        Glide
                .with(this)
                .asBitmap()
                .load(url)
                .error(R.drawable.mapbox_marker_icon_default)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NotNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (isAdded()) {
                            Log.w(TAG, "Loading image ok for " + id);
                            internalAddImage(id, resource, needToRefresh);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Log.w(TAG, "Resource loading failed! url=" + url);
                        if (isAdded() && getContext() != null) {
                            try {
                                Bitmap bitmap = Tools.getBitmapOffline(getContext(), url);
                                internalAddImage(id, bitmap, needToRefresh);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) { }
                });
    }

    /**
     * Scales images to a square of one sixth of the screen width, so on a 1080-pixel-wide screen a
     * marker image becomes 180 by 180; without an activity the bitmap is added as is.
     */
    private void internalAddImage(String id, Bitmap bitmap, boolean needToRefresh) {
        if (getActivity() != null) {
            android.graphics.Point screenSize = new android.graphics.Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
            int width = screenSize.x / 6;
            int height = screenSize.x / 6;

            Bitmap resizedBitmap = Tools.resizeBitmap(bitmap, width, height);
            style.addImage(id, resizedBitmap);
        } else {
            style.addImage(id, bitmap);
        }

        // A refresh makes features that already reference this image draw it.
        if (needToRefresh) {
            refreshMarkerSource();
            refreshSource(labelFeatures, LABEL_SOURCE_ID);
            refreshSource(disabledMarkerFeatures, DISABLED_MARKER_SOURCE_ID);
        }
    }

    /**
     * Loads an image registered under its own URL as id, resized like internalAddImage, with the
     * same local-file fallback.
     */
    private void loadResource(final String url, boolean needToRefresh) {
        Glide
                .with(this)
                .asBitmap()
                .load(url)
                .error(R.drawable.mapbox_marker_icon_default)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NotNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (isAdded()) {
                            if (getActivity() != null) {
                                android.graphics.Point screenSize = new android.graphics.Point();
                                getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
                                int width = screenSize.x / 6;
                                int height = screenSize.x / 6;

                                Bitmap resizedBitmap = Tools.resizeBitmap(resource, width, height);

                                style.addImage(url, resizedBitmap);
                            } else {
                                style.addImage(url, resource);
                            }

                            if (needToRefresh) {
                                refreshMarkerSource();
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Log.w(TAG, "Resource loading failed! url=" + url);
                        if (isAdded()) {
                            try {
                                Bitmap bitmap = Tools.getBitmapOffline(getContext(), url);

                                if (getActivity() != null) {
                                    android.graphics.Point screenSize = new android.graphics.Point();
                                    getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
                                    int width = screenSize.x / 6;
                                    int height = screenSize.x / 6;

                                    Bitmap resizedBitmap = Tools.resizeBitmap(bitmap, width, height);

                                    style.addImage(url, resizedBitmap);
                                } else {
                                    style.addImage(url, bitmap);
                                }

                                if (needToRefresh) {
                                    refreshMarkerSource();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        Log.w(TAG, "Resource loading failed!");
                    }
                });
    }

    /**
     * Fills the bottom card with the element's favorite state, level badge, title, image, distance
     * and label, then slides the card in or adjusts the level list to its new height.
     */
    private void displayPoint(AbstractMapElementEntity entity) {
        TextView title = pointLayout.findViewById(R.id.fragment_map_point_title);
        CircleSmartImageView image = pointLayout.findViewById(R.id.fragment_map_point_image);
        TextView level = pointLayout.findViewById(R.id.fragment_map_point_level);
        TextView distance = pointLayout.findViewById(R.id.fragment_map_point_distance);

        // Favorite
        if (entity.getFavorite().getDisplayFavorite()) {
            // The star appears only when the element allows favorites, and its icon shows the
            // current state.
            ivFavorite.setVisibility(View.VISIBLE);
        } else {
            ivFavorite.setVisibility(View.GONE);
        }

        if (entity.getFavorite().isFavorite()) {
            ivFavorite.setImageResource(R.drawable.ic_star_selected);
        } else {
            ivFavorite.setImageResource(R.drawable.ic_star);
        }

        // The badge text shrinks for longer values: "12" has two characters and gets size 12, "3"
        // gets 14. Maps without levels hide the badge.
        if (map.getLevels().size() > 0) {
            for (LevelEntity entityLevel : map.getLevels()) {
                if (entityLevel.getId() == entity.getLevelId()) {
                    level.setTextSize(entityLevel.getValue().length() > 1 ? 12 : 14);
                    level.setText(entityLevel.getValue());
                    break;
                }
            }
        } else {
            level.setVisibility(View.GONE);
        }

        title.setText(entity.getTitle());
        image.setImageUrl(entity.getImage());

        // With the itinerary available the distance chip is blue with white text and shown only
        // for a positive distance; otherwise the chip is hidden and styled as an outlined white
        // chip.
        if (entity.isItineraryVisible()) {
            btItinerary.setVisibility(View.VISIBLE);
            Tools.roundBackgroundCorner(pointDistanceContainer, getResources().getColor(R.color.colorBlueMedium), 40);
            distance.setTextColor(Color.WHITE);

            float distanceBetweenPoints = getDistance(entity);
            String strDistance = Tools.convertDistanceToString(getContext(), distanceBetweenPoints);
            distance.setText(strDistance);

            if (distanceBetweenPoints > 0) {
                pointDistanceContainer.setVisibility(View.VISIBLE);
            } else {
                pointDistanceContainer.setVisibility(View.GONE);
            }
        } else {
            btItinerary.setVisibility(View.GONE);
            pointDistanceContainer.setVisibility(View.GONE);
            Tools.roundBackgroundCorner(pointDistanceContainer, Color.WHITE, 40, getResources().getColor(R.color.colorBlueMedium), 1);
            distance.setTextColor(getResources().getColor(R.color.colorBlueMedium));
        }

        // The favorite button is constrained to the label row when the element has a label, or to
        // the bottom barrier and parent bottom when it does not.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ivFavorite.getLayoutParams();
        if (entity.getLabel() != null && !entity.getLabel().isEmpty()) {
            tvLabel.setText(entity.getLabel().value);
            tvLabel.setTextColor(Color.parseColor(entity.getLabel().textColor));
            Tools.roundBackgroundCorner(tvLabel, Color.parseColor(entity.getLabel().backgroundColor), 5, Color.parseColor(entity.getLabel().borderColor), 1);

            tvLabel.setVisibility(View.VISIBLE);

            params.topToTop = tvLabel.getId();
            params.bottomToBottom = tvLabel.getId();
        } else {
            tvLabel.setVisibility(View.GONE);
            params.topToTop = R.id.map_bottom_barrier;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        ivFavorite.setLayoutParams(params);

        // Animate if not visible
        if (pointLayout.getVisibility() != View.VISIBLE) {
            // A hidden card slides in from below.
            slideUp();
        } else if (pointLayout.getVisibility() == View.VISIBLE) {
            // A card already shown may change height with new content; a one-shot layout listener
            // moves the level list by the change in top, so a top moving from 900 to 860 shifts
            // the list up by 40 pixels, then removes itself.
            pointLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int deltaY = oldTop - top;
                    if (deltaY != 0) {
                        levelRecyclerView.animate().translationYBy(-deltaY).setDuration(200).start();
                    }

                    pointLayout.removeOnLayoutChangeListener(this);
                }
            });
        }

        // Hides the keyboard that a search may have left open.
        Tools.closeKeyboard(mapView);
    }

    /**
     * Distance in meters from the activity's last location to the element; outside MainActivity it
     * is measured from a fixed reference point.
     */
    private float getDistance(AbstractMapElementEntity entity) {
        Location location = getElementLocation(entity);

        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getLocation().distanceTo(location);
        } else {
            Location locationZero = new Location("default");
            // Paris lat and lng
            locationZero.setLatitude(48.85341);
            locationZero.setLongitude(2.34880);
            return locationZero.distanceTo(location);
        }
    }

    /**
     * Markers use their own position and polygons the average of their vertices; other element
     * types give null.
     */
    private Location getElementLocation(AbstractMapElementEntity element) {
        Location location = null;

        if (element instanceof MarkerEntity) {
            location = new Location(String.valueOf(element.getId()));
            MarkerEntity markerEntity = (MarkerEntity) element;
            location.setLatitude(markerEntity.getMLatitude());
            location.setLongitude(markerEntity.getMLongitude());
        } else if (element instanceof PolygonEntity) {
            PolygonEntity polygonEntity = (PolygonEntity) element;
            LatLng center = calculatePolygonCenterLatLng(polygonEntity.getCoordinates());

            location = new Location(String.valueOf(element.getId()));
            location.setLatitude(center.getLatitude());
            location.setLongitude(center.getLongitude());
        }

        return location;
    }

    /**
     * Slides the card away when it is shown and no slide is already running.
     */
    private void dismissPoint() {
        if (pointLayout.getVisibility() != View.GONE && !animationIsRunning) {
            slideDown();
        }
    }

    // Animations
    private void slide(int direction, boolean visibility) {
        // Moves the card, level list and zoom buttons by the card height plus a margin: a measured
        // height of 300 with a margin of 40 gives 340, so slideUp moves everything up by 340 and
        // slideDown down by 340.
        animationIsRunning = true;
        // UNSPECIFIED measuring gives the card's natural height even while it is gone.
        pointLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int pointHeight = pointLayout.getMeasuredHeight() + ((int) getResources().getDimension(R.dimen.map_big_margin));
        pointHeight *= direction;

        levelRecyclerView.animate().translationYBy(pointHeight).setDuration(500).setStartDelay(0);
        if (visibility) {
            // Showing starts the card one travel distance below its last resting Y so it ends
            // exactly there after moving up.
            pointLayout.setY(layoutAnimationOffset + (pointHeight * -1));
            pointLayout.setVisibility(View.VISIBLE);
        } else {
            layoutAnimationOffset = pointLayout.getY();
        }

        btZoomIn.animate().translationYBy(pointHeight).setDuration(500).setStartDelay(0);
        btZoomOut.animate().translationYBy(pointHeight).setDuration(500).setStartDelay(0);
        // The card is hidden only after the slide down ends, and the running flag is cleared on
        // both directions.
        pointLayout.animate().translationYBy(pointHeight).setDuration(500).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationIsRunning = false;
                if (!visibility) {
                    pointLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void slideUp() {
        slide(-1, true);
    }

    private void slideDown() {
        slide(1, false);
    }

    // -----------------------------------------------
    // Location
    // -----------------------------------------------

    private void centerCamera(final List<LatLng> points) {
        // remove max and min zoom
        mapboxMap.setMinZoomPreference(0);
        restrictMapBounds(null);

        // Two or more points fit the camera to their bounds with 100 pixels of padding over 500
        // ms. One point keeps the current zoom unless it is below 15: at 12 it becomes 15, at 17
        // it stays 17. An empty list leaves the camera where it is.
        if (points.size() >= 2) {
            mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().includes(points).build(), 100), 500, new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    restrictMapBounds(points);
                    Log.w("MapAnimation", "Animation onCancel!");
                    lockCameraZoom();
                }

                @Override
                public void onFinish() {
                    Log.w("MapAnimation", "Animation onFinish!");
                    restrictMapBounds(points);

                    lockCameraZoom();
                }
            });
        } else if (points.size() == 1) { // If one just center
            double zoom = mapboxMap.getCameraPosition().zoom < DEFAULT_ZOOM_LEVEL ? DEFAULT_ZOOM_LEVEL : mapboxMap.getCameraPosition().zoom;
            mapboxMap.easeCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), zoom));
        }
    }

    private void restrictMapBounds(List<LatLng> points) {
    }

    private void lockCameraZoom() {
    }

    /**
     * Averages latitudes and longitudes into a camera target at their centroid.
     */
    private CameraPosition calculateAverageLatLng(List<LatLng> listPoints) {
        float x = 0, y = 0;

        for (int i = 0; i < listPoints.size(); i++) {
            x += listPoints.get(i).getLatitude();
            y += listPoints.get(i).getLongitude();
        }

        float centroid_x = x / listPoints.size();
        float centroid_y = y / listPoints.size();

        LatLng latLng = new LatLng(centroid_x, centroid_y);

        return new CameraPosition.Builder().target(latLng).build();
    }

    /**
     * Averages the vertex coordinates: a square with corners (0,0), (0,2), (2,2), (2,0) gives
     * (1,1). An empty list returns the LatLng as constructed.
     */
    private LatLng calculatePolygonCenterLatLng(List<Point> points) {
        LatLng latLng = new LatLng();

        double centroidX = 0;
        double centroidY = 0;

        for (Point point : points) {
            centroidX += point.latitude();
            centroidY += point.longitude();
        }

        if (points.size() > 0) {
            centroidX /= points.size();
            centroidY /= points.size();

            latLng.setLatitude(centroidX);
            latLng.setLongitude(centroidY);
        }

        return latLng;
    }

    /**
     * Gathers every point of the level to fit the camera: marker positions, all polygon vertices
     * and all line points; empty when nothing is on that level.
     */
    private List<LatLng> calculateMapZoom(int levelId) {
        List<LatLng> points = new ArrayList<>();

        for (MarkerEntity marker : map.getMarkers()) {
            if (marker.getLevelId() != levelId) {
                continue;
            }

            points.add(new LatLng(marker.getMLatitude(), marker.getMLongitude()));
        }

        for (PolygonEntity polygon : map.getPolygons()) {
            for (Point point : polygon.getCoordinates()) {
                if (polygon.getLevelId() != levelId) {
                    continue;
                }

                points.add(new LatLng(point.latitude(), point.longitude()));
            }
        }

        for (LineEntity line : map.getLines()) {
            if (line.getLevelId() != levelId) {
                continue;
            }

            for (Point point : line.getLinePoints()) {
                points.add(new LatLng(point.latitude(), point.longitude()));
            }
        }

        return points;
    }

    // MessageReceiver
    @Override
    public int getPageId() {
        // Identifies the page to the refresh service by the module id.
        return module.id;
    }

    /**
     * -1 is returned when no module is set.
     */
    @Override
    public int getMinimumTimeReactualize() {
        return module != null ? module.getTimeReactualize() : -1;
    }

    /**
     * A refresh from the message receiver reloads the page through the base class.
     */
    @Override
    public void onPageRefresh() {
        Log.w("ModuleFragment", "Map fragment is refreshing");
        refresh();
    }

    // Override methods
    @Override
    public void onAttach(Context context) {
        // Registers for page refresh while attached to MainActivity; onDetach removes the
        // registration.
        super.onAttach(context);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).registerOnPageRefreshListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).unregisterOnPageRefreshListener(this);
        }
    }

    // SETUP SELECTION MARKER
    private void removeSelectionMarker() {
        // Empties the pin source and clears the flag; before the style loads only the flag
        // changes.
        selectionMarker.setIsAdded(false);
        refreshSource(new ArrayList<>(), SELECTION_MARKER_SOURCE_ID);
    }

    /**
     * Holds the pin's layer, source and image ids and its last coordinate, with a flag telling
     * whether a pin is currently shown.
     */
    static class SelectionMarker {
        private final String layerId;
        private final String sourceId;
        private final String imageId;
        /**
         * Read directly by drawSelectionMarker after setCoordinate.
         */
        private LatLng coordinate;
        private boolean isAdded = false;

        SelectionMarker(String layerId, String sourceId, String markerId) {
            this.layerId = layerId;
            this.sourceId = sourceId;
            this.imageId = markerId;
        }

        String getLayerId() {
            return layerId;
        }

        String getSourceId() {
            return sourceId;
        }

        void setCoordinate(LatLng coordinate) {
            this.coordinate = coordinate;
        }

        String getImageId() {
            return imageId;
        }

        public boolean isAdded() {
            return isAdded;
        }

        public void setIsAdded(boolean added) {
            isAdded = added;
        }
    }

    /**
     * Registers the default marker drawable as the pin image, an empty source and a symbol layer
     * showing it, with placement and overlap checks off.
     */
    private void initializeSelectionMarker() {
        selectionMarker = new SelectionMarker(SELECTION_MARKER_LAYER_ID, SELECTION_MARKER_SOURCE_ID, "selection-marker-image");
        style.addImage(selectionMarker.getImageId(), getResources().getDrawable(R.drawable.mapbox_marker_icon_default));

        style.addSource(new GeoJsonSource(SELECTION_MARKER_SOURCE_ID));

        style.addLayer(new SymbolLayer(SELECTION_MARKER_LAYER_ID, SELECTION_MARKER_SOURCE_ID).withProperties(
                iconImage(selectionMarker.getImageId()),
                iconIgnorePlacement(true),
                iconAllowOverlap(true),
                iconSize(1f)
        ));
    }

    /**
     * Replaces the pin source with a single point at the coordinate, longitude first as GeoJSON
     * needs.
     */
    private void drawSelectionMarker(LatLng coordinateSelected) {
        selectionMarker.setCoordinate(coordinateSelected);
        selectionMarker.setIsAdded(true);

        List<Feature> features = new ArrayList<>();
        features.add(Feature.fromGeometry(Point.fromLngLat(selectionMarker.coordinate.getLongitude(), selectionMarker.coordinate.getLatitude())));

        refreshSource(features, SELECTION_MARKER_SOURCE_ID);
    }

    /* REMOVE MAP BOX LABELS */
    private void removeMapBoxLabel() {
        // Drops base-style layers whose id contains "-label", so only the map's own labels remain.
        for (Layer layer : style.getLayers()) {
            String layerId = layer.getId();
            if (layerId.contains("-label")) {
                style.removeLayer(layer);
            }
        }
    }

    /**
     * With both location permissions, the location component is activated with the default
     * location engine and compass rendering; otherwise the permissions are requested and
     * onRequestPermissionsResult calls this again.
     */
    private void showUserLocation() {
        if (getContext() == null) {
            return;
        }

        if (checkLocationPermission()) {
            // Get an instance of the component
            LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(getContext()).build();

            LocationComponentActivationOptions locationComponentActivationOptions = LocationComponentActivationOptions.builder(getContext(), style).locationComponentOptions(customLocationComponentOptions).useDefaultLocationEngine(true).build();

            locationComponent = mapboxMap.getLocationComponent();
            // Activate with a built LocationComponentActivationOptions object
            locationComponent.activateLocationComponent(locationComponentActivationOptions);
            // Enable to make component visible
            locationComponent.setLocationComponentEnabled(true);
            locationComponent.setRenderMode(RenderMode.COMPASS);
        } else {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissions(permissions, LOCATION_REQUEST_CODE);
        }
    }

    private boolean checkLocationPermission() {
        // Both fine and coarse location have to be granted, and an activity must be attached.
        return getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showUserLocation();
            }
        }
    }

    // Override methods
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The MapView needs each fragment lifecycle call forwarded to it, starting with onCreate
        // here and ending with onDestroy.
        super.onViewCreated(view, savedInstanceState);
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    /**
     * The beacon tools become the activity's location delegate again whenever the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        if (getActivity() instanceof MainActivity){
            MainActivity activity = (MainActivity) getActivity();
            activity.setLocationDelegate(beaconTools);
        }
    }

    /**
     * The delegate is cleared while paused so the activity stops feeding the beacon tools.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (getActivity() instanceof MainActivity){
            MainActivity activity = (MainActivity) getActivity();
            activity.setLocationDelegate(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Stops the blink animator, destroys the map view and interrupts the beacon polling before
     * releasing the delegate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        finalizeDetectedAnimation();
        mapView.onDestroy();
        scheduler.shutdownNow();

        if (getActivity() instanceof MainActivity){
            MainActivity activity = (MainActivity) getActivity();
            activity.setLocationDelegate(null);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Hides the activity's action bar while the full-screen map is shown.
     */
    @Override
    public void enableCustomToolbar(MainActivity activity) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
    }

    /**
     * Applies the customization's tab bar colors to MainActivity when they are set.
     */
    @Override
    public void personalizeDesign() {
        if (customization != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (customization.colorTabbar != null) {
                activity.modifyTabBackground(Customization.parseColor(customization.colorTabbar));
            }

            if (customization.colorItemTabbar != null) {
                activity.modifyTabIconColor(Customization.parseColor(customization.colorItemTabbar), Customization.parseColor(customization.colorItemTabbarSelected));
            }
        }
    }

    /**
     * Advanced results are drawn as a non-user search, so their search-dimmed flags are reset by
     * updateUI.
     */
    @Override
    public void onAdvancedSearchResult(List<FilterCriteria> filters, String textSearch) {
        List<AbstractMapElementEntity> filteredElements = searchEngine.advancedSearch(filters, map.getAllElements(), textSearch);

        dismissPoint();
        removeSelectionMarker();
        updateUI(filteredElements);
    }

    /**
     * The positive button turns Bluetooth on through the default adapter; devices without
     * Bluetooth get a null adapter and nothing happens.
     */
    private void displayBluetoothDialog() {
        if (getContext() == null) {
            return;
        }

        new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog)
            .setTitle(R.string.bluetooth_activation)
            .setMessage(R.string.must_activate_bluetooth)
            .setPositiveButton(R.string.enable, (dialogInterface, i) -> {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                if (adapter != null) {
                    adapter.enable();
                }
            }).setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * Draws a result that isn't a typed search, without the favorites restriction.
     */
    private void updateUI(List<AbstractMapElementEntity> markers) {
        updateUI(markers, false);
    }

    /**
     * Draws a result without the favorites restriction.
     */
    private void updateUI(List<AbstractMapElementEntity> markers, boolean isUserSearch) {
        updateUI(markers, isUserSearch, false);
    }

    /**
     * Rebuilds the map from a result list: old layers are removed, the level is chosen, shown and
     * dimmed elements are added, everything is redrawn, the camera fits the results and the level
     * buttons are updated.
     */
    private void updateUI(List<AbstractMapElementEntity> markers, boolean isUserSearch, boolean onlyShowFavorites) {
        removeElements();

        boolean needToCenterCamera = false;

        // Results that aren't from a typed search are marked as not dimmed; typed searches leave
        // the flags to getSearchDisabledMarkers.
        if (!isUserSearch) {
            for (AbstractMapElementEntity element : markers) {
                element.setSearchDisabled(false);
            }
        }

        // With no results every element of the selected level, or of the whole map without a
        // level, is dimmed, and only those marked always displayed are drawn.
        if (markers.isEmpty()) { // No results were returned
            if (selectedLevel != null) { // Draw all disabled elements from the selected level
                List<AbstractMapElementEntity> elementsByLevelId = getElementsByLevelId(selectedLevel.getId());

                for (AbstractMapElementEntity element : elementsByLevelId) {
                    element.setSearchDisabled(true);
                }

                addElements(getSearchDisabledElementsToDisplay(elementsByLevelId));
            } else { // If no level was selected display all
                // No results, display all to zoom to all levels
                for (AbstractMapElementEntity element : map.getAllElements()) {
                    element.setSearchDisabled(true);
                }

                addElements(getSearchDisabledElementsToDisplay(map.getAllElements()));
            }
            needToCenterCamera = true;
        } else {
            // Results pick the level to show; its matching elements are drawn normally and the
            // level's other elements are dimmed, drawn only when always displayed.
            LevelEntity bestLevel = autoSelectLevel(markers, selectedLevel);
            if (bestLevel != null) { // We search and found some results
                List<AbstractMapElementEntity> elementsByLevelId = getElementsByLevelId(markers, bestLevel.getId());
                List<AbstractMapElementEntity> searchDisabledElements = getSearchDisabledMarkers(elementsByLevelId);

                List<AbstractMapElementEntity> elements = new ArrayList<>(elementsByLevelId);
                //Remove favorites if needed
                if (onlyShowFavorites) {
                    // The favorites filter keeps only followed elements on the selected level.
                    elements.clear();
                    for (AbstractMapElementEntity element : elementsByLevelId) {
                        if (element.getFavorite().isFavorite()) {
                            if (selectedLevel.getId() == element.getLevelId()) {
                                elements.add(element);
                            }
                        }
                    }
                }
                addElements(elements);
                addElements(getSearchDisabledElementsToDisplay(searchDisabledElements));
                needToCenterCamera = true;
            }
        }

        // Runs after removeElements, so the polygon, line and label sources can be created again
        // under the same ids.
        drawElements();

        if (needToCenterCamera) {
            //display zoom
            List<LatLng> points = new ArrayList<>();

            // Camera points come from the whole result list, across levels; line points count only
            // while the all filter is selected.
            for (AbstractMapElementEntity element : markers) {
                if (element instanceof MarkerEntity) {
                    MarkerEntity marker = (MarkerEntity) element;
                    points.add(new LatLng(marker.getMLatitude(), marker.getMLongitude()));
                } else if (element instanceof PolygonEntity) {
                    PolygonEntity polygon = (PolygonEntity) element;
                    for (Point point : polygon.getCoordinates()) {
                        points.add(new LatLng(point.latitude(), point.longitude()));
                    }
                } else if (element instanceof LineEntity) {
                    LineEntity line = (LineEntity) element;

                    // If we filter with a real string -> Don't show lines
                    if (searchView.isAllFilter(searchView.getSelectedFilter())) {
                        for (Point point : line.getLinePoints()) {
                            points.add(new LatLng(point.latitude(), point.longitude()));
                        }
                    }
                }
            }
            centerCamera(points);
        }

        // Level buttons follow the result list, moving to another level when the current one has
        // no results.
        enableLevelButtons(markers);
    }

    /**
     * Keeps the elements flagged as always displayed, in input order.
     */
    private List<AbstractMapElementEntity> getSearchDisabledElementsToDisplay(Collection<AbstractMapElementEntity> elements) {
        List<AbstractMapElementEntity> elementsToDisplay = new ArrayList<>();

        for (AbstractMapElementEntity element : elements) {
            if (element.isAlwaysDisplayed()) {
                elementsToDisplay.add(element);
            }
        }

        return elementsToDisplay;
    }

    /**
     * Adds a 100 dp streak pattern image and one detection source, then a white line layer and a
     * pattern fill layer on it; both show a feature only while its visibility property is true,
     * then the blink animation starts.
     */
    private void createDetectedLayer() {
        // Add streak pattern image
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        style.addImage("streak_image", Tools.resizeBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.streak_pattern)).getBitmap(), dimension, dimension));
        style.addSource(new GeoJsonSource(DETECTED_SOURCE_ID, new GeoJsonOptions().withTolerance(0f).withBuffer(512)));

        style.addLayer(new LineLayer(DETECTED_LAYER_ID, DETECTED_SOURCE_ID)
                .withProperties(
                lineWidth(3f),
                lineCap(Property.LINE_CAP_ROUND),
                lineJoin(Property.LINE_JOIN_MITER),
                lineMiterLimit(0f),
                lineColor(Color.WHITE))
                .withFilter(
                        get("visibility")
                )
        );

        style.addLayerBelow(new FillLayer(DETECTED_POLYGON_LAYER_ID, DETECTED_SOURCE_ID)
                .withProperties(
                fillPattern(get("pattern"))
                ).withFilter(
                        get("visibility")
                ),
                SELECTION_MARKER_LAYER_ID);

        prepareDetectedAnimation();
    }

    /**
     * Posted to the main thread by the scheduler, once per second. A null beacon means
     * none is near: the blinking level button gets its saved look back, and the detection state is
     * cleared before the element highlight is updated.
     */
    private void onBeaconDetected(ImaginaBeacon beacon) {
        List<AbstractMapElementEntity> elementsByBeacon = BeaconTools.getElementsByBeacon(map.getAllElements(), beacon);
        Log.w("MapBeacon", "onBeaconDetected !! Current thread = " + Thread.currentThread() + ", main thread = " + Looper.getMainLooper().getThread() + ", current looper = " + Looper.myLooper() + ", isMainLooper=" + (Looper.myLooper() == Looper.getMainLooper()));

        if (beacon != null) { // Level to display
            // The beacon's level value is cast to an int to match level ids.
            onLevelDetected((int) beacon.level);
        } else { // Don't display any level (Empty beacon)
            resetButtonToPreviousState();
            detectedButtonLevel = null;
            previousDetectedButtonState = null;
        }

        // Element highlighting runs for both cases; a null beacon yields the elements BeaconTools
        // maps to it.
        onElementsDetected(elementsByBeacon);
    }

    /**
     * A beacon on a level other than the selected one marks that level's button for blinking and
     * saves its current look; a Button saves state, other views get none, so
     * resetButtonToPreviousState leaves them as they are.
     */
    private void onLevelDetected(int level) {
        if (selectedLevel != null && level != selectedLevel.getId()) { // Change color button (Detection)
            View button = getButtonByLevelId(level);
            if (button != null) {
                if (button instanceof Button) {
                    previousDetectedButtonState = ButtonState.create(getContext(), button.isEnabled());
                }
                detectedButtonLevel = button;
            }
        } else { // Remove color button (Detection), it's the current selected level
            resetButtonToPreviousState();

            detectedButtonLevel = null;
            previousDetectedButtonState = null;
        }
    }

    /**
     * Puts the saved background tint back and full opacity on the blinking button, when both are
     * set.
     */
    private void resetButtonToPreviousState() {
        if (detectedButtonLevel != null && previousDetectedButtonState != null) {
            Tools.setTint(detectedButtonLevel.getBackground(), previousDetectedButtonState.getBackgroundColor());
            detectedButtonLevel.setAlpha(1.0f);
        }
    }

    /**
     * Compares references, so another LevelEntity object with the same id still counts as a
     * change.
     */
    private boolean levelHasChanged() {
        return previousLevel != selectedLevel;
    }

    /**
     * True when the selected filter index differs from the one seen at the last beacon update.
     */
    private boolean filterHasChanged() {
        return previousFilterIndex != searchView.getSelectedFilterIndex();
    }

    /**
     * False on the first update, while nothing has been saved yet.
     */
    private boolean userInputHasChanged() {
        return previousUserInput != null && !previousUserInput.equals(searchView.getCurrentInput());
    }

    /**
     * Keeps detection outlines in step with the beacon: with previous [A, B] and drawn detected
     * [B, C], A's outline is removed, C's added and B's kept. Only elements currently drawn as
     * markers or polygons count.
     */
    private void onElementsDetected(List<AbstractMapElementEntity> detectedElements) {
        if (!styleIsLoaded()) {
            return;
        }

        //markerFeatures contains markers and polygonFeatures contains polygons
        List<Feature> currentElementsDrawn = new ArrayList<>();

        currentElementsDrawn.addAll(polygonFeatures);
        currentElementsDrawn.addAll(markerFeatures);

        // We compare the elements were found with the elements drawn on the map
        List<AbstractMapElementEntity> elementsListDrawn = new ArrayList<>(compareElementsDetectedWithElementsDrawn(currentElementsDrawn, detectedElements));

        List<AbstractMapElementEntity> elementsToRemove = new ArrayList<>();
        List<AbstractMapElementEntity> elementsToDraw = new ArrayList<>(elementsListDrawn);

        // A new level, filter or search text clears all outlines so the next diff starts from
        // nothing.
        if (levelHasChanged() || filterHasChanged() || userInputHasChanged()) {
            detectedFeatures.clear();
            previousDetectedElements.clear(); // New scanning configuration. Remove everything
        }

        // If previous element detected
        if (!previousDetectedElements.isEmpty()) {
            /* We remove the commons elements between previous and new detection. It is no necessary to delete a marker which will displayed
            again */
            for (AbstractMapElementEntity previousElement : previousDetectedElements) {
                boolean toRemove = true;

                for (AbstractMapElementEntity elementShouldBeDrawn : elementsListDrawn) {
                    // If the element should be drawn and we have already draw it, we don't remove it
                    if (previousElement.getId() == elementShouldBeDrawn.getId()) {
                        toRemove = false;
                        elementsToDraw.remove(previousElement);
                        break;
                    }
                }

                if (toRemove) {
                    elementsToRemove.add(previousElement);
                }
            }
        }

        Log.w("MapDetection", "Elements to draw " + printList(elementsToDraw) + ", elements to remove " + printList(elementsToRemove) + ", elements detected " + printList(detectedElements) + ", elements list " + printList(elementsListDrawn));

        // We remove
        for (AbstractMapElementEntity element : elementsToRemove) {
            removeDetectedFeature(element);
        }

        // We draw the new features
        for (AbstractMapElementEntity element : elementsToDraw) {
            onElementDetected(element);
        }

        // We set the previousDetected to the ones found by the beacons
        previousDetectedElements = detectedElements;

        // Save first filter and user input (Text input)
        previousLevel = selectedLevel;
        // The current state is saved for the next comparison.
        previousFilterIndex = searchView.getSelectedFilterIndex();
        previousUserInput = searchView.getCurrentInput();
    }

    /**
     * Removes every detection feature whose id property equals the element's id.
     */
    private void removeDetectedFeature(AbstractMapElementEntity element) {
        Iterator<Feature> iterator = detectedFeatures.iterator();
        while (iterator.hasNext()) {
            Number id = iterator.next().getNumberProperty("id");

            if (id != null && id.intValue() == element.getId()) {
                iterator.remove();
            }
        }
    }

    /**
     * Formats ids for the log, such as "[3, 7,]", since only the trailing space is removed.
     */
    private String printList(List<AbstractMapElementEntity> list) {
        StringBuilder builder = new StringBuilder();

        builder.append("[");
        for (AbstractMapElementEntity element : list) {
            builder.append(element.getId());
            builder.append(", ");
        }

        if (!list.isEmpty()) {
            builder.deleteCharAt(builder.length() - 1);
        }

        builder.append("]");

        return builder.toString();
    }

    /**
     * Handles a newly detected element by adding its outline feature.
     */
    private void onElementDetected(AbstractMapElementEntity elementDetected) {
        addDetectedFeature(elementDetected);
    }

    /**
     * Polygons get an outline built from their coordinates with a start color, their id, the
     * streak pattern and visibility on; markers produce no feature.
     */
    private void addDetectedFeature(AbstractMapElementEntity elementDetected) {
        Feature feature = null;

        // Only polygons get a detection outline
        if (elementDetected instanceof PolygonEntity) {
            PolygonEntity polygonEntity = (PolygonEntity) elementDetected;
            feature = Feature.fromGeometry(LineString.fromLngLats(polygonEntity.getCoordinates()));
            feature.addStringProperty("line-color", ColorUtils.colorToRgbaString(START_COLOR));

            feature.addNumberProperty("id", elementDetected.getId());
            feature.addStringProperty("pattern", "streak_image");
            feature.addBooleanProperty("visibility", true);
        }

        if (feature != null) {
            detectedFeatures.add(feature);
        }
    }

    /**
     * The animator runs 0 to 1 over 1000 ms, back and forth without end, so it repeats each
     * second; a second call cancels and restarts it.
     */
    private void prepareDetectedAnimation() {
        if (detectedAnimator == null) {
            detectedAnimator = new ValueAnimator();
            detectedAnimator.setDuration(1000);
            detectedAnimator.setRepeatCount(ValueAnimator.INFINITE);
            detectedAnimator.setRepeatMode(ValueAnimator.REVERSE);
            detectedAnimator.setInterpolator(new LinearInterpolator());
            detectedAnimator.setFloatValues(0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f);
            detectedAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationEnd(animation);

                    for (Feature detectedFeature : detectedFeatures) {
                        // Set new color
                        int newColor = detectedFeature.getStringProperty("line-color").equals(ColorUtils.colorToRgbaString(START_COLOR)) ? END_COLOR : START_COLOR;
                        detectedFeature.addStringProperty("line-color", ColorUtils.colorToRgbaString(newColor));
                        detectedFeature.addBooleanProperty("visibility", !detectedFeature.getBooleanProperty("visibility"));
                    }

                    // Update low level activation
                    resetButtonToPreviousState();

                    refreshDetectedSource();
                }
            });
            // Each frame writes the animated value as opacity on every detected feature and blends
            // the detected level button from white toward gray by that value, then pushes the
            // features.
            detectedAnimator.addUpdateListener(valueAnimator -> {
                float value = (float) valueAnimator.getAnimatedValue();

                int currentPointColor;
                for (Feature feature : detectedFeatures) {
                    feature.addNumberProperty("opacity", value);
                }

                // Disable button
                if (detectedButtonLevel != null) {
                    currentPointColor = Tools.blendColors(Color.WHITE, ContextCompat.getColor(getContext(), R.color.colorMediumGray), value);
                    Tools.setTint(detectedButtonLevel.getBackground(), currentPointColor);
                }

                refreshDetectedSource();
            });
        } else {
            detectedAnimator.cancel();
        }

        detectedAnimator.start();
    }

    /**
     * Cancels and drops the animator; prepareDetectedAnimation would then build a new one.
     */
    private void finalizeDetectedAnimation() {
        if (detectedAnimator != null) {
            detectedAnimator.cancel();
            detectedAnimator = null;
        }
    }

    /**
     * Pushes detectedFeatures to the detection source once the style and source exist.
     */
    private void refreshDetectedSource() {
        if (style != null) {
            GeoJsonSource source = (GeoJsonSource) style.getSourceAs(DETECTED_SOURCE_ID);
            if (source != null) {
                source.setGeoJson(FeatureCollection.fromFeatures(detectedFeatures));
            }
        }
    }

    /**
     * Returns the detected elements that match a drawn feature by elementId, ordered by the drawn
     * features, polygons first as the caller builds the list.
     */
    private List<AbstractMapElementEntity> compareElementsDetectedWithElementsDrawn(List<Feature> featuresDrawn, List<AbstractMapElementEntity> elementsDetected) {
        List<AbstractMapElementEntity> elementsFound = new ArrayList<>();

        for (Feature feature : featuresDrawn) {
            for (AbstractMapElementEntity element : elementsDetected) {
                if (feature.getNumberProperty("elementId").intValue() == element.getId()) {
                    elementsFound.add(element);
                }
            }
        }

        return elementsFound;
    }

    /**
     * Check if the bluetooth has to be enable to start the detection of the beacons
     * @return Boolean return if the bluetooth should be ask depending if the configuration to detections beacons is activated, if the beacons are available and if the bluetooth is desactivated
     */
    private boolean shouldAskForBluetooth() {
        return map.getConfigurations().isBeaconDetection() && !getAllBeacons().isEmpty() && !isBluetoothEnabled();
    }

    /**
     * Check if the bluetooth is enable on this device or no
     * @return Boolean returns true if the bluetooth is enable otherwise false
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Devices without Bluetooth give a null adapter, counted as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Saved colors and enabled state of a level button before it starts blinking.
     */
    private static class ButtonState {

        private boolean enabled;
        private int backgroundColor;
        private int textColor;

        private ButtonState(boolean enabled, int backgroundColor, int textColor) {
            this.enabled = enabled;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        /**
         * An enabled button is saved with a white background, a disabled one with translucent
         * white; text is black in both cases.
         */
        public static ButtonState create(Context context, boolean enabled) {
            int newTextColor = Color.BLACK;
            int newBackgroundColor = enabled ? Color.WHITE : ContextCompat.getColor(context, R.color.colorWhiteTransparency);

            return new ButtonState(enabled, newBackgroundColor, newTextColor);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }
}
