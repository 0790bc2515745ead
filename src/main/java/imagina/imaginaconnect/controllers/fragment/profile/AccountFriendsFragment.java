/*
 * Lists the friends returned by the getAccountFriends web service for a user id, the current
 * user's id and a type, and filters them from a search bar. The three identifiers come from the
 * constructor and are written to the saved instance state. A fragment recreated through the empty
 * constructor gets them back in onCreate, before onCreateView starts the request. Downloaded
 * friends are held twice: initialList keeps the full result for searching, while adapterList backs
 * the adapter and holds what is displayed. The pending call is kept so it can be cancelled when
 * the view is destroyed.
 */
package imagina.imaginaconnect.controllers.fragment.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.adapter.FriendListAdapter;
import imagina.imaginaconnect.models.entities.Friend;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.models.webservices.WebServices;
import imagina.imaginaconnect.ressources.search.SearchBarView;
import imagina.imaginaconnect.ressources.search.SearchEngine;
import imagina.imaginaconnect.ressources.ui.EmptyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountFriendsFragment extends Fragment {

    /*
     *   Variables
     */

    private EmptyListView lvFriends;
    private RelativeLayout rlLoader;
    private FriendListAdapter friendListAdapter;
    /**
     * Backing list of friendListAdapter; its shown contents are replaced by each search result.
     */
    private ArrayList<Friend> adapterList;
    @SuppressWarnings("FieldCanBeLocal")
    private View view;
    private SearchBarView mSearchView;
    /**
     * Full result of the request; passed to the search engine alongside the displayed list and
     * never filtered itself.
     */
    private ArrayList<Friend> initialList;
    private final SearchEngine searchEngine = new SearchEngine();
    private String type;
    private String userId;
    private String currentUserId;
    /**
     * Set when the request is queued so onDestroyView can cancel it.
     */
    private Call<ResponseBody> friendsCall;

    //Empty constructor
    public AccountFriendsFragment() {
    }

    //Constructor
    public AccountFriendsFragment(String userId, String currentUserId, String type) {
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
            // Restores the values written by onSaveInstanceState; on first creation the bundle is
            // null and the constructor's values are kept.
            userId = savedInstanceState.getString("userId");
            currentUserId = savedInstanceState.getString("currentUserId");
            type = savedInstanceState.getString("type");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_account_friends, container, false);
        this.initialize(view);
        // The request starts only after initialize, because its callback writes into the lists and
        // adapter created there.
        this.getFriends(userId, currentUserId, type);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (friendsCall != null) {
            // Cancelling makes onFailure run with isCanceled true, which returns before touching
            // the loader of the discarded view.
            friendsCall.cancel();
        }
        super.onDestroyView();
    }

    private void initialize(View view) {
        initialList = new ArrayList<>();
        adapterList = new ArrayList<>();

        rlLoader = view.findViewById(R.id.rlLoader);

        lvFriends = view.findViewById(R.id.listFollow);

        friendListAdapter = new FriendListAdapter(this, adapterList);
        lvFriends.setEmptyView(view.findViewById(R.id.fragment_account_friends_no_result));
        lvFriends.setAdapter(friendListAdapter);

        mSearchView = view.findViewById(R.id.fragment_account_friends_search_view);
        // Each search input clears the adapter and refills it with the list that
        // searchEngine.search returns for the displayed list, the filter and the full list.
        mSearchView.setSearchListener(filter -> {
            List<Friend> filteredList = searchEngine.search(adapterList, filter, initialList);
            friendListAdapter.clear();
            friendListAdapter.addAll(filteredList);
            friendListAdapter.notifyDataSetChanged();
        });
    }

    private void getFriends(String userId, String currentUserId, String type) {
        WebServices ws = SynchronizationWebServices.getRetrofit().create(WebServices.class);
        Call<ResponseBody> call = ws.getAccountFriends(userId, currentUserId, type);
        friendsCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // A missing body is handled like a parse error, so the loader is still
                    // removed below.
                    if (response.body() == null)
                        throw new IOException("Empty response body");

                    JSONObject json = new JSONObject(response.body().string());
                    Log.i("TAG", "" + json);
                    int success = json.getInt("success");
                    // Friends are added only when success is 1 and result is not JSON null;
                    // otherwise the list stays empty and the empty view is shown.
                    if (success == 1 && !json.isNull("result")) {
                        JSONArray list = json.getJSONArray("result");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            initialList.add(new Friend(object));
                        }
                        // All parsed friends go into initialList first and are then copied to the
                        // displayed list at once, so the adapter is notified a single time.
                        adapterList.addAll(initialList);
                        friendListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                // Runs after the try block on every response, parsed or not, so the loader always
                // goes; the parent check keeps a second removal from failing.
                if (rlLoader.getParent() != null) {
                    ((ViewGroup) rlLoader.getParent()).removeView(rlLoader);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (call.isCanceled())
                    return;
                Log.e("TAG", "getAccountFriends failed", t);
                if (rlLoader.getParent() != null) {
                    ((ViewGroup) rlLoader.getParent()).removeView(rlLoader);
                }
            }
        });
    }

}
