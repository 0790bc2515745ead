/*
 * Shows a module's interest points as a list that can be searched, filtered and re-sorted by
 * nearby beacons, and shows a banner when Bluetooth is off. setupData parses the module JSON into
 * the full point list, the search setup and a nested Configurations. From those it builds the sort
 * helper and BeaconTools, registers BeaconTools as MainActivity's location delegate and starts
 * beacon scanning. Text search, quick filters, advanced search and each newly detected beacon all
 * pass through updateList, which re-sorts a subset and replaces the adapter's contents.
 * interestPoints keeps the full list, while the adapter holds only what is currently shown.
 */
package imagina.imaginaconnect.controllers.fragment.module;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.content_type.NewInterestPointAdapter;
import imagina.imaginaconnect.ui.module.ModuleFragment;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.ImaginaBeacon;
import imagina.imaginaconnect.models.entities.RegionBeacons;
import imagina.imaginaconnect.models.entities.content_type.InterestPoint;
import imagina.imaginaconnect.ressources.Config;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.favorite.FavoritesToolsKt;
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment;
import imagina.imaginaconnect.ressources.search.Filter;
import imagina.imaginaconnect.ressources.search.FilterCriteria;
import imagina.imaginaconnect.ressources.search.SearchBarView;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.search.SearchEntity;
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView;
import imagina.imaginaconnect.ressources.ui.NoResultView;
import imagina.imaginaconnect.ressources.utils.AbsFragment;
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment;
import imagina.imaginaconnect.ressources.utils.adapter.OnSingleItemSelectedListener;
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconTools;
import imagina.imaginaconnect.ressources.utils.beacon_detection.InterestPointsSortHelper;
import imagina.imaginaconnect.ressources.utils.beacon_detection.SortType;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewInterestPointsFragment extends AbsModuleFragment
        implements MainActivity.FragmentScrollListener,
        AdvancedSearchFragment.OnAdvancedSearchResultListener {

    /**
     * Full list parsed in setupData and sorted once there. Every search, filter and advanced
     * search starts from this list, never from the adapter's current subset.
     */
    private List<InterestPoint> interestPoints = new ArrayList<>();
    private NewInterestPointAdapter adapter;
    private EmptyRecyclerView recyclerView;
    private SearchBarView searchView;
    private NestedScrollView nestedScrollView;
    private NoResultView noResultView;
    private SearchEngine searchEngine = new SearchEngine();
    private SearchEntity searchEntity = SearchEntity.createEmptySearchEntity();
    /**
     * Compared by reference in the detection listener, so the list is re-sorted only when a
     * different object is reported, not on every detection.
     */
    private ImaginaBeacon previousDetectedBeacon = null;
    private InterestPointsSortHelper sortHelper;
    private Configurations configurations;
    private BeaconTools beaconTools;
    /**
     * On tap, opens the tapped point's module in MainActivity's current container, passing this
     * module's location id, then clears the search field's focus. Does nothing under any other
     * activity type. It returns Unit because the listener is built from a Kotlin-style lambda.
     */
    private OnSingleItemSelectedListener<InterestPoint> singleItemSelectedListener =
            OnSingleItemSelectedListener.create((interestPoint, view, position) -> {
                if (getActivity() instanceof MainActivity) {
                    ModuleFragment fragment = ModuleFragment.Companion.newInstance(
                            interestPoint.getModuleId(), "", "", module.locationId, null);
                    MainActivity activity = (MainActivity) getActivity();
                    activity.pushFragment(Tools.getCurrentContainer(activity), fragment);
                    searchView.clearFocus();
                }
                return Unit.INSTANCE;
            });

    /**
     * Reacts only to the transitional TURNING_ON and TURNING_OFF states, so the banner changes as
     * soon as a switch starts. Settled states, and the ERROR default used when the extra is
     * missing, are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    hideBluetoothMessage();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    displayBluetoothMessage();
                    break;
            }
        }

    };

    /**
     * Criteria from the last advanced search. Plain text search reuses them, so typed input is
     * combined with them. The list is replaced as a whole in onAdvancedSearchResult.
     */
    private List<FilterCriteria> selectedFilters = new ArrayList<>();

    public NewInterestPointsFragment() {
        super(R.layout.fragment_new_interest_point);
    }

    public NewInterestPointsFragment(imagina.imaginaconnect.models.entities.module.module.Module module,
            AbsFragment.AbsFragmentCallback callback) {
        super(R.layout.fragment_new_interest_point, module, callback);
    }

    /**
     * Beacon-sorting settings read from the module's "configurations" object. The no-argument form
     * gives detection off, sort type UNKNOWN, zero counts and no regions.
     */
    static class Configurations {

        private boolean beaconDetection = false;
        private SortType sortType = SortType.UNKNOWN;
        private int countBeaconsSaved = 0;
        private int countBeaconsMinimum = 0;
        private List<RegionBeacons> regions;

        Configurations() {
            this.regions = new ArrayList<>();
        }

        /**
         * Every key is required, because getString, getInt and getJSONArray throw JSONException
         * when a key is missing, and setupData then falls back to the default instance.
         * beacon_detection counts as on only when it equals 1.
         */
        Configurations(JSONObject jsonObject) throws JSONException {
            this.regions = new ArrayList<>();
            this.sortType = SortType.createFromString(jsonObject.getString("interest_points_sorting"));
            this.beaconDetection = jsonObject.getInt("beacon_detection") == 1;
            this.countBeaconsSaved = jsonObject.getInt("android_count_beacons_saved");
            this.countBeaconsMinimum = jsonObject.getInt("android_count_beacons_minimum");
            JSONArray jRegions = jsonObject.getJSONArray("uuid");
            for (int i = 0; i < jRegions.length(); i++) {
                regions.add(new RegionBeacons(jRegions.getJSONObject(i)));
            }
        }

        boolean isBeaconDetection() {
            return this.beaconDetection;
        }

        SortType getSortType() {
            return this.sortType;
        }

        int getCountBeaconsSaved() {
            return this.countBeaconsSaved;
        }

        int getCountBeaconsMinimum() {
            return this.countBeaconsMinimum;
        }

        List<RegionBeacons> getRegions() {
            return this.regions;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Registered here and unregistered in onDestroy, so the banner follows Bluetooth
            // changes for the fragment's whole life, even while it is stopped. The show and hide
            // methods skip work when there is no view.
            getActivity().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the delegate that onStop cleared. beaconTools is still null until setupData
        // has run.
        if (getActivity() instanceof MainActivity && beaconTools != null) {
            ((MainActivity) getActivity()).setLocationDelegate(beaconTools);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches so MainActivity stops passing location updates to this fragment while it is not
        // visible.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setLocationDelegate(null);
        }
    }

    @Override
    protected void initializeViews(@NonNull View view) {
        recyclerView = view.findViewById(R.id.fragment_interest_points_recycler_view);
        noResultView = view.findViewById(R.id.fragment_interest_list_points_no_result);
        searchView = view.findViewById(R.id.fragment_interest_points_searchview);
        nestedScrollView = view.findViewById(R.id.fragment_interest_points_scroll_view);
    }

    @Override
    protected void initializeListeners() {
        // Both listeners send their results through updateList, so filtered results are still
        // ordered by the sort helper.
        searchView.setSearchListener(
                input -> updateList(searchEngine.advancedSearch(selectedFilters, interestPoints, input)));

        // Filter id -1 is the "my favorites" filter
        searchView.setFilterListener(
                filter -> updateList(
                        filter.getId() == Filter.MY_FAVORITES_ID ?
                                FavoritesToolsKt.searchFavorites(interestPoints) :
                                searchEngine.filter(interestPoints, filter)));
    }

    @Override
    protected void setupData() {
        if (module.customization != null && module.customization.colorPart != null) {
            searchView.setBackground(Customization.parseColor(customization.colorPart));
        }
        noResultView.setMessage(module.noResultText);
        noResultView.setImage(module.noResultImage);
        recyclerView.setEmptyView(noResultView);

        try {
            // The payload is either wrapped in a "result" object or is itself the parent of
            // "contents".
            JSONObject jRoot = module.object.isNull("result") ?
                    module.object : module.object.getJSONObject("result");
            JSONObject jContents = jRoot.getJSONObject("contents");
            if (!jContents.isNull("interest_points")) {
                JSONArray interestPointsJArray = jContents.getJSONArray("interest_points");
                for (int i = 0; i < interestPointsJArray.length(); i++) {
                    interestPoints.add(new InterestPoint(interestPointsJArray.getJSONObject(i)));
                }
            }
            // Search settings are optional, and without them the search bar gets no filters,
            // criteria or advanced search.
            if (!jContents.isNull("search")) {
                searchEntity = SearchEntity.createFromJson(jContents.getJSONObject("search"));
                searchView.addFilters(searchEntity.getFilters());
                searchView.setCriteriaList(searchEntity.getCriteriaList());
                searchView.setOnAdvancedSearchListener(this);
                searchView.setEnableAdvancedSearch(searchEntity.hasAdvancedCriteria());
            }
            if (!jContents.isNull("configurations")) {
                configurations = new Configurations(jContents.getJSONObject("configurations"));
            } else {
                configurations = new Configurations();
            }

            // The favorites filter is added now only if a point is already followed. Otherwise
            // manageFavoriteFilter adds it when the first favorite is set.
            if (FavoritesToolsKt.hasFollowedItems(interestPoints)) {
                addFavoriteFilter();
            }
        } catch (JSONException e) {
            // Points parsed before the failure are kept. Configurations falls back to defaults
            // only if the exception came before it was assigned.
            e.printStackTrace();
            if (configurations == null) {
                configurations = new Configurations();
            }
        }

        // Distance setting from shared preferences, with 0 when it is unset or there is no
        // context.
        int radius = getContext() != null
                ? getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getInt("radius", 0)
                : 0;

        // Written fully qualified because its simple name clashes with the nested Configurations
        // class.
        imagina.imaginaconnect.ressources.utils.beacon_detection.Configurations helperConfig =
                new imagina.imaginaconnect.ressources.utils.beacon_detection.Configurations.Builder()
                        .setBeaconDetection(configurations.isBeaconDetection())
                        .setCountBeaconsSaved(configurations.getCountBeaconsSaved())
                        .setCountBeaconsMinimum(configurations.getCountBeaconsMinimum())
                        .setSortType(configurations.getSortType())
                        .setRadius(radius)
                        .setImaginaBeacons(getAllBeacons())
                        .build();

        sortHelper = new InterestPointsSortHelper(getActivity(), helperConfig);
        beaconTools = new BeaconTools(getContext(), helperConfig);
        beaconTools.setOnBeaconDetectedListener(beacon -> {
            Log.w("Interest_point", "ImaginaBeacon detected: " + beacon);
            if (beacon != previousDetectedBeacon) {
                previousDetectedBeacon = beacon;
                // Re-sorts the items currently shown rather than the full list, so an active
                // search or filter survives. The copy is needed because updateList clears the
                // adapter before adding.
                updateList(new ArrayList<>(adapter.getDataSet()));
            }
        });
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setLocationDelegate(beaconTools);
        }

        // The initial sort passes no nearest beacon, since nothing has been detected yet. A copy
        // is needed because interestPoints is cleared before the sorted result is added back.
        List<InterestPoint> temp = new ArrayList<>(interestPoints);
        interestPoints.clear();
        interestPoints.addAll(sortHelper.sort(temp, null));
        adapter = new NewInterestPointAdapter(getContext(), customization,
                new ArrayList<>(interestPoints), singleItemSelectedListener,
                interestPoint -> manageFavoriteFilter(interestPoint.getFavorite().isFavorite()));
        adapter.setSortType(configurations.sortType);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The cast holds because both Configurations constructors create an ArrayList.
        Config.listRegions = (ArrayList<RegionBeacons>) configurations.getRegions();

        // Scanning starts only after the delegate and Config.listRegions are set.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).startBeacons();
        }

        dismissLoader();
    }

    /**
     * Unfollowing removes the filter only once no followed point remains. For example, with two
     * followed points, unfollowing one keeps the filter. Following adds the filter only if it is
     * absent, so it is never added twice.
     */
    private void manageFavoriteFilter(boolean isFavorite) {
        if (!isFavorite) {
            if (searchView.hasFilter(Filter.MY_FAVORITES_ID)
                    && !FavoritesToolsKt.hasFollowedItems(interestPoints)) {
                searchView.removeFilter(-1);
            }
        } else if (!searchView.hasFilter(Filter.MY_FAVORITES_ID)) {
            addFavoriteFilter();
        }
    }

    /**
     * Position rule: with no server filters it is appended; if the stored index is within the
     * filter count it is inserted there; otherwise it goes at position 1. For example, with 3
     * filters and index 5 it is inserted at 1.
     */
    private void addFavoriteFilter() {
        if (searchEntity.getFilters().isEmpty()) {
            searchView.addFilter(Filter.createMyFavoritesFilter(getResources()));
        } else if (searchEntity.getMyFavoritesIndex() < searchEntity.getFilters().size()) {
            searchView.addFilter(Filter.createMyFavoritesFilter(getResources()),
                    searchEntity.getMyFavoritesIndex());
        } else {
            searchView.addFilter(Filter.createMyFavoritesFilter(getResources()), 1);
        }
    }

    private void updateList(List<InterestPoint> newList) {
        // Does nothing before setupData has created the adapter or while the fragment is detached.
        if (getActivity() != null && adapter != null) {
            Log.w("InterestPoints", "Updating list...");
            adapter.clear();
            // The nearest beacon is chosen from the detected beacons, matched against the beacons
            // of all interest points given to BeaconTools.
            adapter.addAll(sortHelper.sort(newList, BeaconTools.getNearestBeacon(beaconTools.getBeaconsDetected(), beaconTools.getConfigurations().getImaginaBeacons())));
            // Takes the sort type from the helper after sorting, rather than from the
            // configuration, so the adapter shows the order actually applied.
            adapter.setSortType(sortHelper.getCurrentSortType());
            adapter.notifyDataSetChanged();
        }
    }

    private List<ImaginaBeacon> getAllBeacons() {
        // Collects every point's beacons in list order and keeps duplicates. It must run after
        // parsing, or the list is empty.
        List<ImaginaBeacon> result = new ArrayList<>();
        for (InterestPoint i : interestPoints) {
            result.addAll(i.getImaginaBeacons());
        }
        return result;
    }

    @Override
    public boolean scrollIsOnTop() {
        // Reports false before the views exist, so callers do not treat a missing view as being at
        // the top.
        return nestedScrollView != null && nestedScrollView.getScrollY() == 0;
    }

    @Override
    public void scrollToTop() {
        if (nestedScrollView != null) {
            nestedScrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checked on each view creation. The broadcast receiver only catches later changes, not
        // the state at the moment the view appears.
        shouldDisplayMessage();
    }

    private void displayBluetoothMessage() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.llBluetoothMessage).setVisibility(View.VISIBLE);
            view.findViewById(R.id.separatorBluetoothMessage).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.btBluetoothActivation))
                    .setOnClickListener(v -> {
                        // Enabling is requested only when the device has an adapter. Without one,
                        // the button does nothing.
                        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter != null) bluetoothAdapter.enable();
                    });
            customizeBluetoothMessage(view);
        }
    }

    private void shouldDisplayMessage() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter also gets the banner.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) displayBluetoothMessage();
    }

    private void customizeBluetoothMessage(@NonNull View view) {
        // Falls back to the layout's colours when there is no customization or a colour is
        // missing.
        if (customization != null) {
            if (customization.colorPartTitle != null) {
                ((TextView) view.findViewById(R.id.tvBluetoothMessage))
                        .setTextColor(Customization.parseColor(customization.colorPartTitle));
            }
            if (customization.colorPart != null) {
                view.findViewById(R.id.llBluetoothMessage)
                        .setBackgroundColor(Customization.parseColor(customization.colorPart));
            }
        }
    }

    private void hideBluetoothMessage() {
        View view = getView();
        if (view != null) {
            // Hides both the banner and its separator, mirroring displayBluetoothMessage.
            view.findViewById(R.id.llBluetoothMessage).setVisibility(View.GONE);
            view.findViewById(R.id.separatorBluetoothMessage).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdvancedSearchResult(List<FilterCriteria> criteriaList, String searchInput) {
        // Stored so later plain text searches keep applying these criteria.
        this.selectedFilters = criteriaList;
        updateList(searchEngine.advancedSearch(criteriaList, interestPoints, searchInput));
    }
}
