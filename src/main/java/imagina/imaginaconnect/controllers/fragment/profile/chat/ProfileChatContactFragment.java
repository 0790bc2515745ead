/*
 * Fetches the user's chat contacts from the server, turns each JSON entry into a ChatUser and
 * lists them in a RecyclerView with a divider. setupData runs once when the view is created and
 * again on each pull-to-refresh. Its callback rebuilds the adapter over the shared contacts list
 * and clears both loading indicators. Tapping a contact pushes a ProfileChatFragment for that user
 * onto MainActivity, passing on any refresh listeners this fragment was built with. The toolbar
 * and scroll interfaces let MainActivity set the action bar and scroll the list.
 */
package imagina.imaginaconnect.controllers.fragment.profile.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.profile_chat.ChatUser;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.services.MessageReceiver;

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

public class ProfileChatContactFragment extends Fragment
        implements MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener {
    //views
    private RecyclerView recyclerView;
    private RelativeLayout loader;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stays null when the no-argument constructor is used; the click handler then opens the chat
     * without listeners.
     */
    private MessageReceiver.OnPageRefreshListener[] listeners;

    /**
     * The same list is reused across refreshes and handed to each new adapter, so it is cleared
     * before it is refilled to avoid duplicate entries.
     */
    private List<ChatUser> contacts = new ArrayList<>();

    public ProfileChatContactFragment() {}

    public ProfileChatContactFragment(MessageReceiver.OnPageRefreshListener... listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Views are looked up before the listeners are set and the fetch starts, because both use
        // the fields that initializeView sets.
        View view = inflater.inflate(R.layout.fragment_profile_chat_list_contact, container, false);

        //views
        initializeView(view);

        //listeners
        initializeListeners();

        //getData
        setupData();

        // getActivity may be null here; enableCustomToolbar checks for that before touching the
        // action bar.
        enableCustomToolbar((MainActivity) getActivity());

        return view;
    }

    private void initializeView(View view) {
        recyclerView = view.findViewById(R.id.fragment_chat_list_contact_recycler_view);
        loader = view.findViewById(R.id.loader);
        refreshLayout = view.findViewById(R.id.refreshChatContact);
    }

    private void initializeListeners() {
        refreshLayout.setOnRefreshListener(() -> {
            // The indicator is shown at once and cleared in the fetch callback, whichever way it
            // ends.
            refreshLayout.setRefreshing(true);
            setupData();
        });
    }

    private void setupData() {

        SynchronizationWebServices.getUserConversationContact(
                getContext(),
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // The body is parsed only while the fragment is attached. Without a body,
                        // only the loading indicators are cleared.
                        if (response.body() != null && isAdded() && !isDetached()) {
                            try {

                                JSONObject json = new JSONObject(response.body().string());

                                // isNull is true for a missing key, so a response without
                                // "success", or with any other value such as {"success":0}, leaves
                                // the current list on screen.
                                if (!json.isNull("success") && json.getInt("success") == 1) {

                                    // getJSONObject throws if "result" is missing. The catch below
                                    // logs the error and the finally block still hides the
                                    // loaders.
                                    JSONObject result = json.getJSONObject("result");

                                    if (!result.isNull("contacts")) {

                                        JSONArray contactsJSON = result.getJSONArray("contacts");

                                        contacts.clear();

                                        // An empty "contacts" array gives an empty list and an
                                        // adapter with no rows.
                                        for (int i = 0; i < contactsJSON.length(); i++) {
                                            contacts.add(new ChatUser(contactsJSON.getJSONObject(i)));
                                        }

                                        ChatContactAdapter adapter = new ChatContactAdapter(contacts, user -> {
                                            // The context is checked again on each click, because
                                            // the fragment may have been detached since the list
                                            // was built.
                                            if (getContext() instanceof MainActivity) {

                                                MainActivity activity = (MainActivity) getContext();

                                                // The user's id is parsed as an int by the
                                                // ProfileChatFragment constructor, so a contact with
                                                // a non-numeric id throws at click time.
                                                if(listeners != null) {
                                                    activity.pushFragment(new ProfileChatFragment(user, listeners));
                                                }
                                                else {
                                                    activity.pushFragment(new ProfileChatFragment(user));
                                                }

                                            }
                                        });

                                        // the list is rebuilt on every refresh, the divider is added only once
                                        if(getContext() != null && recyclerView.getItemDecorationCount() == 0) {
                                            DividerItemDecoration itemDecorator =
                                                    new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

                                            itemDecorator.setDrawable(getResources().getDrawable(R.drawable.recycler_view_divider));

                                            recyclerView.addItemDecoration(itemDecorator);
                                        }

                                        // A new adapter replaces the old one on every successful
                                        // refresh instead of notifying the old one of changes.
                                        recyclerView.setAdapter(adapter);

                                    }
                                }

                            } catch (JSONException | IOException e) {
                                // Parse and read errors are only logged, so the list shown before
                                // stays as it was.
                                e.printStackTrace();
                            } finally {
                                loader.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                            }
                        } else if (isAdded()) {
                            loader.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // On a network failure the loaders are hidden and the previous list is
                        // kept.
                        loader.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    @Override
    public void enableCustomToolbar(MainActivity activity) {
        // isAdded is required because getString needs the fragment to be attached to a context.
        if(activity != null && isAdded() && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setTitle(getString(R.string.contacts_list));
            activity.getSupportActionBar().show();
        }
    }

    @Override
    public boolean scrollIsOnTop() {
        // Direction -1 asks whether the list can scroll up. False means the first row is fully
        // shown, so the list is at the top.
        return !this.recyclerView.canScrollVertically(-1);
    }

    @Override
    public void scrollToTop() {
        this.recyclerView.smoothScrollToPosition(0);
    }
}
