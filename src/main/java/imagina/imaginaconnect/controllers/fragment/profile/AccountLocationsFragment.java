/*
 * Lists the locations returned by the getAccountLocations web service for a user id, the current
 * user's id and a type, with a search bar and a message panel for an empty result. It reuses the
 * fragment_account_friends layout and keeps its identifiers across recreation through the saved
 * instance state. The response fills initialList with the full result and listLocations, which
 * backs the adapter and is refilled on each search. When nothing is found and the type is not
 * "propositions", ifNoInfo shows a message and a button. The button opens a new instance of this
 * fragment listing propositions for the signed-in user.
 */
package imagina.imaginaconnect.controllers.fragment.profile;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.LocationListAdapter;
import imagina.imaginaconnect.models.entities.LocationItem;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.search.SearchBarView;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.ui.EmptyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountLocationsFragment extends Fragment implements SearchBarView.OnSearchChangedListener {

    /*
     *   Variables
     */

    private EmptyListView lvLocations;
    private RelativeLayout rlLoader;
    private LocationListAdapter locationListAdapter;
    /**
     * Backing list of locationListAdapter; holds what is displayed and is the list the empty check
     * in both callbacks reads.
     */
    private ArrayList<LocationItem> listLocations;
    @SuppressWarnings("FieldCanBeLocal")
    private View view;
    private SearchBarView mSearchView;
    /**
     * Full downloaded result, kept unfiltered for the search engine.
     */
    private ArrayList<LocationItem> initialList;
    private final SearchEngine searchEngine = new SearchEngine();
    private String type;
    /**
     * No-result panel; hidden in initialize and made visible only by ifNoInfo.
     */
    private RelativeLayout rlNoList;
    private String userId;
    private String currentUserId;


    //Empty constructor
    public AccountLocationsFragment() {
    }

    //Constructor
    public AccountLocationsFragment(String userId, String currentUserId, String type) {
        this.userId = userId;
        this.currentUserId = currentUserId;
        this.type = type;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putString("currentUserId", currentUserId);
        outState.putString("type", type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Replaces the constructor values with those saved by onSaveInstanceState; the bundle
            // is null on first creation.
            userId = savedInstanceState.getString("userId");
            currentUserId = savedInstanceState.getString("currentUserId");
            type = savedInstanceState.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account_friends, container, false);
        this.initialize(view);
        // Called after initialize, since the callback fills the lists and adapter created there
        // and reads rlLoader.
        this.getLocations(userId, currentUserId, type);
        return view;
    }

    private void initialize(@NonNull View view) {
        listLocations = new ArrayList<>();
        initialList = new ArrayList<>();
        rlLoader = view.findViewById(R.id.rlLoader);
        rlNoList = view.findViewById(R.id.rlCustom_no_list);
        // INVISIBLE rather than GONE, so the panel keeps its place in the layout until ifNoInfo
        // shows it.
        rlNoList.setVisibility(View.INVISIBLE);

        lvLocations = view.findViewById(R.id.listFollow);

        locationListAdapter = new LocationListAdapter(getContext(), listLocations);
        lvLocations.setEmptyView(view.findViewById(R.id.fragment_account_friends_no_result));
        lvLocations.setAdapter(locationListAdapter);

        mSearchView = view.findViewById(R.id.fragment_account_friends_search_view);
        // The fragment itself receives search input through onSearchInputChanged.
        mSearchView.setSearchListener(this);
    }

    private void getLocations(String userId, String currentUserId, String type) {
        SynchronizationWebServices.getAccountLocations(userId, currentUserId, type, new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // A missing body is turned into an IOException so it follows the same path as
                    // a parse error, and the loader is still removed.
                    if (response.body() == null)
                        throw new IOException("Empty response body");

                    JSONObject json = new JSONObject(response.body().string());
                    Log.i("TAG", "" + json);
                    int success = json.getInt("success");
                    // Only success == 1 with a non-null result fills the lists; any other reply
                    // leaves them empty, which then brings up the empty message.
                    if (success == 1 && !json.isNull("result")) {
                        JSONArray list = json.getJSONArray("result");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            initialList.add(new LocationItem(object));
                        }
                        listLocations.addAll(initialList);
                        locationListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                // The message is skipped for the propositions type, the same type the message's
                // button opens. For every other type, an empty list calls ifNoInfo, whether it
                // comes from no results or from a failed parse.
                if (!Objects.equals(type, "propositions")) {
                    if (listLocations.isEmpty()) {
                        ifNoInfo(view, type);
                    }
                }
                // Runs on every response; the parent check stops a second removal.
                if (rlLoader.getParent() != null) {
                    ((ViewGroup) rlLoader.getParent()).removeView(rlLoader);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A failed request is not re-sent; the loader is removed and the empty-list check
                // runs as after a response.
                Log.e("TAG", "getAccountLocations failed", t);
                if (!Objects.equals(type, "propositions") && listLocations.isEmpty()) {
                    ifNoInfo(view, type);
                }
                if (rlLoader.getParent() != null) {
                    ((ViewGroup) rlLoader.getParent()).removeView(rlLoader);
                }
            }
        });
    }

    public void ifNoInfo(View fragmentView, String type) {

        // Hides the list and shows the no-result panel. The message text is set only for the
        // create and follow types; any other type keeps the layout's default text.
        lvLocations.setVisibility(View.INVISIBLE);
        TextView textNoInfo = fragmentView.findViewById(R.id.noInfo_text);
        RelativeLayout toDoIfNoInfo = fragmentView.findViewById(R.id.to_do_if_noInfo);
        TextView buttonNoInfo = fragmentView.findViewById(R.id.noInfo_button);
        rlNoList.setVisibility(View.VISIBLE);
        buttonNoInfo.setText(R.string.no_info_button);

        if (type.equals("create")) {
            textNoInfo.setText(R.string.no_info_created_places);

        } else if (type.equals("follow")) {
            textNoInfo.setText(R.string.no_info_followed_places);
        }

        toDoIfNoInfo.setOnClickListener(v -> {
            // Reads the signed-in user's id from the Preferences shared preferences, defaulting to
            // an empty string, and also stores it in this fragment's currentUserId. It then opens
            // the propositions list with that id as both the user and the current user.
            currentUserId = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("userId", "");
            ((MainActivity) getActivity()).pushFragment(new AccountLocationsFragment(currentUserId, currentUserId, "propositions"));
        });
    }

    @Override
    public void onSearchInputChanged(String searchInput) {
        // Searches against both the displayed list and the full initialList, then clears the
        // adapter and adds the result back.
        List<LocationItem> filteredList = searchEngine.search(listLocations, searchInput, initialList);
        locationListAdapter.clear();
        locationListAdapter.addAll(filteredList);
        locationListAdapter.notifyDataSetChanged();
    }
}
