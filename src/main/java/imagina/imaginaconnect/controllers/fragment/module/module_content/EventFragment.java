/*
 * Shows the detail screen for one event. It builds an Event from the JSON held by a ModuleContent,
 * fills text and icon views, optionally draws a non-interactive Mapbox map with one marker, and
 * lists related modules. The constructor stores the content, an EventCallback, and optional
 * varargs extras. onCreate restores the content from saved state, and onCreateView inflates the
 * layout, binds views, parses the event and applies customization colors, in that order. Fragment
 * lifecycle callbacks are forwarded to the MapView. Toggling the favorite star updates the UI
 * first and is reverted if the follow request fails.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.content_type.RecyclerContentAdapter;
import imagina.imaginaconnect.controllers.fragment.MapPointFragment;
import imagina.imaginaconnect.controllers.fragment.ModuleFragment;
import imagina.imaginaconnect.controllers.fragment.module.module_program.ProgramFragment;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent;
import imagina.imaginaconnect.models.entities.content_type.Event;
import imagina.imaginaconnect.ressources.ClickFunctions;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.URLImageView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FragmentScrollListener so MainActivity can ask whether the scroll view is at the top
 * and scroll it back up.
 */
public class EventFragment extends Fragment implements MainActivity.FragmentScrollListener {

	/**
	 * Called at the end of every getEvent run that parses without a JSONException.
	 */
	public interface EventCallback {
		void reloadEvent();
	}
	
	//Views
	private ImageButton			                ivFavorite;
	private RelativeLayout		                mainContainer;
	private NestedScrollView	                scrollView;
	private TextView			                tvLocation;
	private TextView 			                tvCategory;
	private TextView			                tvDescription;
	private TextView 			                tvDateEnd;
	private TextView 			                tvDateStart;
	private TextView 			                tvTitle;
	private URLImageView 		                ivDateEndEvent;
	private URLImageView                        ivDateStartEvent;
	private URLImageView 		                ivCategoryEvent;
	private URLImageView 		                ivLocationEvent;
	private CircleSmartImageView 	            ivImage;
	private LinearLayout 		                llInRelated;
	private LinearLayout		                llDescription;
	private LinearLayout 		                llEventMap;
	private RecyclerView		                rvInRelated;

	/**
	 * Receives every lifecycle forward from this fragment (create, start, resume, pause, stop,
	 * destroy, save state).
	 */
	private MapView					            mapView;
	
	//Model
	private Event 					            event;
	/**
	 * Backing list given to the related-modules adapter; getEvent clears and refills it rather
	 * than replacing it, so the field can stay final.
	 */
	private final ArrayList<imagina.imaginaconnect.models.entities.Module> listModules = new ArrayList<>();
	private final Boolean                       fromNotif = false;
	/**
	 * Stays -1 unless an Integer is passed in the constructor varargs; it is handed to the Event
	 * constructor when parsing.
	 */
	private int                                 programPartId = -1;
	/**
	 * These three lists are filled by initializeViews and read by personalizeDesign, so design
	 * must be applied after views are bound.
	 */
	private final List<TextView>                titlesToCustomize = new ArrayList<>();
	private final List<View>		            partToCustomize = new ArrayList<>();
	private final List<View>		            separators = new ArrayList<>();
	
	//Var
	private boolean                             sendFollowRequest = true;
	
	//Save State
	private ModuleContent                       moduleContent;
	/**
	 * Set only by the three-argument constructor, so after the no-argument constructor it stays
	 * null and personalizeDesign changes nothing.
	 */
	private Customization 			            customization;


	private EventCallback                       callback;

	/**
	 * The no-argument constructor leaves every field at its default; moduleContent then depends on
	 * what ModuleContent.restoreState returns in onCreate.
	 */
	@SuppressWarnings("ConstantConditions")
	public EventFragment() {}
	
	/**
	 * Each varargs element is matched by type: a ProgramCheckedListener becomes listener, an
	 * Integer becomes programPartId, and anything else is ignored. A later match overwrites an
	 * earlier one, so passing (content, cb, 12) sets programPartId to 12.
	 */
	public EventFragment(ModuleContent moduleContent, EventCallback caller, Object... data) {
		this.moduleContent = moduleContent;
		this.customization = moduleContent.customization;
		this.callback = caller;
		// The varargs array itself is null when a caller passes an explicit null.
		if(data != null){
			for(Object obj : data){
				if(obj instanceof ProgramFragment.ProgramCheckedListener){
					listener = (ProgramFragment.ProgramCheckedListener) obj;
				} else if(obj instanceof Integer){
					programPartId = (int) obj;
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes both the saved bundle and the current value, so restoreState decides whether the
		// saved copy or the constructor's copy is kept.
		this.moduleContent = ModuleContent.restoreState(savedInstanceState, moduleContent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_event, container, false);
		// getEvent writes to the bound views and personalizeDesign iterates the lists built here,
		// so this call must come first.
		initializeViews(convertView);
		getEvent();
		personalizeDesign();
		return convertView;
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mapView.onCreate(savedInstanceState);
	}
	
	private void initializeViews(View convertview){
		this.ivImage = convertview.findViewById(R.id.ivImageEvent);
		this.tvTitle = convertview.findViewById(R.id.tvTitleEvent);
		this.ivFavorite = convertview.findViewById(R.id.fragment_event_iv_follow);
		this.tvDateStart = convertview.findViewById(R.id.tvDateStartEvent);
		this.tvDateEnd = convertview.findViewById(R.id.tvDateEndEvent);
		this.tvCategory = convertview.findViewById(R.id.tvCategoryEvent);
		this.tvLocation = convertview.findViewById(R.id.tvLocationEvent);
		this.llDescription = convertview.findViewById(R.id.llEventDescription);
		this.tvDescription = convertview.findViewById(R.id.tvEventDescription);
		this.llInRelated = convertview.findViewById(R.id.llEventInRelated);
		this.ivCategoryEvent = convertview.findViewById(R.id.ivCategoryEvent);
		this.ivDateEndEvent = convertview.findViewById(R.id.ivDateEndEvent);
		this.ivDateStartEvent = convertview.findViewById(R.id.ivDateStartEvent);
		this.ivLocationEvent = convertview.findViewById(R.id.ivLocationEvent);
		this.mapView = convertview.findViewById(R.id.eventMap);
		this.llEventMap = convertview.findViewById(R.id.llEventMap);
		this.mainContainer = convertview.findViewById(R.id.mainContainer);
		this.titlesToCustomize.add(convertview.findViewById(R.id.tvTitleEventInformations));
		this.titlesToCustomize.add(convertview.findViewById(R.id.tvTitleEventLocation));
		this.titlesToCustomize.add(convertview.findViewById(R.id.tvTitleEventDescription));
		this.titlesToCustomize.add(convertview.findViewById(R.id.tvTitleEventInRelated));
		this.partToCustomize.add(llEventMap);
		this.partToCustomize.add(llDescription);
		this.partToCustomize.add(convertview.findViewById(R.id.llEventInfos));
		this.partToCustomize.add(llInRelated);
		this.separators.add(convertview.findViewById(R.id.eventSeparator));
		this.separators.add(convertview.findViewById(R.id.locationSeparator));
		this.scrollView = convertview.findViewById(R.id.event_scroll_view);
		this.rvInRelated = convertview.findViewById(R.id.relatedModuleList);
	}

	/**
	 * Reveals the map section and hides the plain-text location row and its icon, which the map
	 * replaces. All gestures are disabled, so the map is static and only a tap reacts.
	 */
	private void initMap(){
		llEventMap.setVisibility(View.VISIBLE);
		tvLocation.setVisibility(View.GONE);
		ivLocationEvent.setVisibility(View.GONE);
		mapView.getMapAsync(mapboxMap -> {

			mapboxMap.getUiSettings().setAllGesturesEnabled(false);

			// The style loads asynchronously; the source, marker image, layer and camera are only
			// set up once this callback runs.
			mapboxMap.setStyle(new Style.Builder().fromUrl(getString(R.string.map_style_url_no_label)), style -> {

				// GeoJSON points take longitude first, while the LatLng used for the camera below
				// takes latitude first.
				Feature feature = Feature.fromGeometry(
						Point.fromLngLat(event.localization.longitude, event.localization.latitude)
				);
				List<Feature> listFeatures = new ArrayList<>();
				listFeatures.add(feature);

				// The bubble layout is inflated without a parent and drawn to a bitmap by
				// SymbolGenerator, which then serves as the marker icon.
				View markerLayout = LayoutInflater.from(getContext()).inflate(R.layout.bubble_layout, null, false);
				TextView titleScheduleMap = markerLayout.findViewById(R.id.tv_title_bubble_layout);
				Tools.roundBackgroundCorner(titleScheduleMap, Color.WHITE, 10f);
				// Caps the bubble title at 80% of the map width; a 500 px wide map gives a 400 px
				// limit.
				titleScheduleMap.setMaxWidth((int) (mapView.getMeasuredWidth() * 0.8));
				titleScheduleMap.setText(event.localization.title);
				ImageView iconMarker = markerLayout.findViewById(R.id.iv_marker_icon);
				iconMarker.setImageResource(R.drawable.mapbox_marker_icon_default);
				Bitmap markerTitle = SymbolGenerator.generate(markerLayout);
				// The layer finds its data through the "source_marker" id and its icon through the
				// "marker" image id. It reuses "marker" as its own layer id.
				style.addSource(new GeoJsonSource("source_marker", FeatureCollection.fromFeatures(listFeatures)));
				style.addImage("marker", markerTitle);
				style.addLayer(new SymbolLayer("marker", "source_marker")
						.withProperties(PropertyFactory.iconImage("marker"),
						PropertyFactory.iconSize((float) 1f)));
				// Centers the camera on the event point at zoom 15.
				mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(event.localization.latitude, event.localization.longitude), 15d));
				// Returning false leaves the map click unconsumed.
				mapboxMap.addOnMapClickListener(point -> {
					MainActivity mainActivity = (MainActivity) getActivity();
					if (mainActivity != null) {
						// If both ids are set, the tap opens the owning module with the point id
						// passed as an argument; otherwise it opens a standalone MapPointFragment
						// for this event's coordinates.
						if (shouldLaunchMapModule()) {
							Bundle bundle = new Bundle();
							bundle.putInt("selected_point_id", event.localization.pointSelectedId);
							ModuleFragment moduleFragment = new ModuleFragment(event.localization.moduleId, moduleContent.locationId);
							moduleFragment.setArguments(bundle);

							mainActivity.pushFragment(Tools.getCurrentContainer(mainActivity), moduleFragment);

						} else {
							mainActivity.pushFragment(Tools.getCurrentContainer(mainActivity), MapPointFragment.create(new MapPointFragment.MapPoint(event.title, event.localization.latitude, event.localization.longitude), customization));
						}
					}

					return false;
				});
			});
		});
	}

	private boolean shouldLaunchMapModule(){
		// Zero in either id is treated as not set.
		return (event.localization.pointSelectedId != 0 && event.localization.moduleId != 0);
	}

	/**
	 * Unwraps the payload by checking keys in order: result.contents, then result, then contents,
	 * then the whole object. For example, {"result":{"contents":{…}}} yields the inner object, and
	 * {"result":{…}} without contents yields result.
	 */
	public void getEvent(){
		System.out.println("Event object: " + moduleContent.object);
		try {
			JSONObject json;

			if (!moduleContent.object.isNull("result")) {
				json = moduleContent.object.getJSONObject("result");
				if (!json.isNull("contents"))
					json = json.getJSONObject("contents");
			} else if (!moduleContent.object.isNull("contents")) {
				json = moduleContent.object.getJSONObject("contents");
			} else {
				json = moduleContent.object;
			}

			event = new Event(json, programPartId);

			// The map is shown only when displayMap is true and both coordinates are non-zero, so
			// a point lying exactly on latitude 0 or longitude 0 gets no map.
			if(event.displayMap && event.localization != null && event.localization.latitude != 0 && event.localization.longitude != 0){
				initMap();
			}

			ivImage.setImageUrl(event.image);
			tvTitle.setText(event.title);
			ivFavorite.setImageResource(getDrawableFromState(event.getFavorite().isFavorite()));
			tvDateStart.setText(event.getDateBeginFormatted());
			// Without an end date, both the end date text and its icon are hidden instead of left
			// empty.
			if(event.dateEndIsDefined) {
				tvDateEnd.setText(event.getDateEndFormatted());
				ivDateEndEvent.setImageUrl(event.dateEndIcon);
			} else {
				tvDateEnd.setVisibility(View.GONE);
				ivDateEndEvent.setVisibility(View.GONE);
			}
			tvCategory.setText(event.categoryValue);
			tvLocation.setText(event.locationValue);
			ivDateStartEvent.setImageUrl(event.dateBeginIcon);
			ivLocationEvent.setImageUrl(event.locationIcon);
			ivCategoryEvent.setImageUrl(event.categoryIcon);
			// An empty description hides the whole description section.
			if (event.description != null && event.description.equals("")) {
				llDescription.setVisibility(View.GONE);
			} else {
				llDescription.setVisibility(View.VISIBLE);
				tvDescription.setText(event.description);
			}

			// The star is updated optimistically, before the request finishes. sendFollowRequest
			// blocks any further request until the result arrives. On failure the model is set
			// back and the icon redrawn from it, and the listener is told in both cases.
			ivFavorite.setOnClickListener(view -> {
				// The target state comes from the model rather than the icon, so a reverted
				// failure leaves the next tap consistent.
				boolean follow = !event.getFavorite().isFavorite();
				if (sendFollowRequest) {
					sendFollowRequest = false;
					ArrayList<Event> eventList = new ArrayList<>();
					eventList.add(event);
					ivFavorite.setImageResource(getDrawableFromState(follow));
					ProgramFragment.followEvent(getContext(), eventList, follow, success -> {
						sendFollowRequest = true;
						if (success) {
							event.getFavorite().setFavorite(follow);
						} else {
							event.getFavorite().setFavorite(!follow);
							ivFavorite.setImageResource(getDrawableFromState(event.getFavorite().isFavorite()));
						}
						if(listener != null) listener.onCheck(event);
						return Unit.INSTANCE;
					});
				}
			});

			listModules.clear();
			listModules.addAll(event.listInRelated);
			// Before dispatching a click, the adapter stamps each clicked module with this
			// content's locationId.
			RecyclerContentAdapter adapter = new RecyclerContentAdapter(listModules, module -> {
						module.locationId = moduleContent.locationId;
						ClickFunctions.clickContent(module, getActivity(), getParentFragment());
				});
			rvInRelated.setAdapter(adapter);
			if (!listModules.isEmpty()) {
				llInRelated.setVisibility(View.VISIBLE);
			} else {
				llInRelated.setVisibility(View.GONE);
			}

			// Favorite visibility is applied last and is driven by the event data, not by
			// customization.
			ivFavorite.setVisibility((event.getFavorite().getDisplayFavorite()) ? View.VISIBLE : View.GONE);

			if(callback != null) callback.reloadEvent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static class SymbolGenerator {

		/**
		 * Measuring with UNSPECIFIED gives the view its natural size. The explicit layout is
		 * needed because the view has no parent to lay it out before drawing.
		 */
		static Bitmap generate(@NonNull View view) {
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(measureSpec, measureSpec);

			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();

			view.layout(0, 0, measuredWidth, measuredHeight);
			// Bitmap.createBitmap throws if the measured width or height is zero.
			Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
			// A transparent background keeps the area around the bubble from hiding the map.
			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			return bitmap;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Hidden while paused and shown again in onResume only when the event wants a map.
		mapView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		if(event != null && event.displayMap){
			mapView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mapView.onDestroy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The content and the map both save into the same bundle that onCreate and onViewCreated
		// later receive.
		moduleContent.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Each customization color is applied only when it is non-null. The separators take the same
	 * color as the main background.
	 */
	public void personalizeDesign(){
		if (customization != null) {
			if (customization.colorBackground != null) {
				mainContainer.setBackgroundColor(Customization.parseColor(customization.colorBackground));
				for (View v : separators) {
					v.setBackgroundColor(Customization.parseColor(customization.colorBackground));
				}
			}
			if (customization.colorPart != null) {
				for (View v : partToCustomize) {
					v.setBackgroundColor(Customization.parseColor(customization.colorPart));
				}
			}
			if (customization.colorPartTitle != null) {
				for (TextView v : titlesToCustomize) {
					v.setTextColor(Customization.parseColor(customization.colorPartTitle));
				}
			}
			if (customization.colorTitle != null) {
				this.tvTitle.setTextColor(Customization.parseColor(customization.colorTitle));
			}
		}
	}
	
	@Override
	public boolean scrollIsOnTop() {
		// Null-checked because the activity may ask before the view exists.
		return scrollView != null && scrollView.getScrollY() == 0;
	}
	
	@Override
	public void scrollToTop() {
		if(scrollView != null) scrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * Maps the favorite state to the filled or empty star drawable.
	 */
	private int getDrawableFromState(boolean isSelected){
      return isSelected ? R.drawable.ic_star_selected : R.drawable.ic_star;
    }

	/**
	 * Set only through the constructor varargs; notified after every follow request completes,
	 * whether it succeeded or failed.
	 */
	private ProgramFragment.ProgramCheckedListener listener;
}
