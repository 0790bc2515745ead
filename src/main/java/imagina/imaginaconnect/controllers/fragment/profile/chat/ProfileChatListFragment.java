/*
 * Shows the signed-in user's conversations from the server in a chatkit DialogsList and keeps them
 * current. Every load goes through setupData, which parses the response into a ConversationList,
 * attaches the local user and a last message to each ChatDialog, and swaps in a new adapter.
 * Reloads come from view creation, pull-to-refresh, a periodic scheduler whose delay comes from
 * the server's configuration, and onPageRefresh, which the activity calls because onAttach
 * registers this fragment. Tapping a conversation clears its unread count and pushes a
 * ProfileChatFragment whose messages update that row. onDestroy shuts the scheduler down.
 */
package imagina.imaginaconnect.controllers.fragment.profile.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.profile_chat.ChatDialog;
import imagina.imaginaconnect.models.entities.profile_chat.ChatMessage;
import imagina.imaginaconnect.models.entities.profile_chat.ChatUser;
import imagina.imaginaconnect.models.entities.profile_chat.ConversationList;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.localization.LocalizationResourcesKt;
import imagina.imaginaconnect.services.MessageReceiver;

import java.io.IOException;
import java.text.ParseException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link Fragment} subclass.
 *
 * User list of conversations.
 */
public class ProfileChatListFragment extends Fragment implements MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener, MessageReceiver.OnPageRefreshListener {

    //region Properties

    private RelativeLayout loader;
    /**
     * Pull-to-refresh reloads the list; both callback paths of setupData turn its spinner off
     * again.
     */
    private SwipeRefreshLayout refreshLayout;

    private DialogsList conversationsList;

    /**
     * Set only once a positive delay has been scheduled, so later responses do not stack extra
     * periodic tasks on the scheduler.
     */
    private boolean schedulerIsStarted = false;
    /**
     * Single thread that runs the periodic refresh task; onDestroy shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Last successfully parsed server result; null until the first successful response, which
     * makes getMinimumTimeReactualize fall back to its default.
     */
    private ConversationList conversationListEntity;

    /**
     * Stays null with the no-argument constructor, so refreshes then notify nobody.
     */
    private MessageReceiver.OnPageRefreshListener profilePageListener = null;

    public ProfileChatListFragment() {
        super();
        // Required empty public constructor
    }

    /**
     * Redirect response of refresh list to the given listener.
     * @param profilePageListener notified after each refresh of the list.
     */
    public ProfileChatListFragment(MessageReceiver.OnPageRefreshListener profilePageListener) {
        super();
        this.profilePageListener = profilePageListener;
    }

    //endregion

    //region Initialization

    /**
     * Populate data from server.
     */
    private void setupData() {
        // Each call rebuilds the adapter from the server data, so unread counts cleared locally
        // are replaced by whatever the next response reports.
        SynchronizationWebServices.getUserConversations(getContext(), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response that arrives after the fragment left its activity is ignored and its
                // body is closed. A response with no body still runs the finally block below.
                if (isAdded() && !isDetached()) {
                    try {
                        // Returning inside the try still runs the finally block, so the loader and
                        // spinner are hidden and the listener is notified even with an empty body.
                        if (response.body() == null) {
                            return;
                        }
                        JSONObject bodyJSON = new JSONObject(response.body().string());
                        // The list changes only when "success" is 1 and "result" is present; any
                        // other reply leaves the current adapter in place.
                        if (!bodyJSON.isNull("success") && bodyJSON.getInt("success") == 1 && !bodyJSON.isNull("result")) {
                            conversationListEntity = ConversationList.createFromJson(bodyJSON.getJSONObject("result"));

                            // Each dialog gets a synthetic last message built from its content and
                            // date, with an id from its index (the third dialog gets "id-2") and
                            // the local user as author; a date that fails to parse leaves that
                            // dialog without a last message and the loop goes on.
                            for (int i = 0; i < conversationListEntity.getConversations().size(); i++) {
                                ChatDialog dialog = conversationListEntity.getConversations().get(i);

                                if (getContext() != null) {
                                    ChatUser user = ChatUser.createLocalUser(getContext());
                                    dialog.addUser(user);

                                    try {
                                        dialog.setLastMessage(new ChatMessage("id-" + i, dialog.content, user, ChatMessage.stringToDate(dialog.date)));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Avatar URLs are loaded by Glide straight into the view chatkit
                            // passes in.
                            final MyDialogListAdapter adapter = new MyDialogListAdapter<>(R.layout.dialog_view_holder, (view, url, payload) -> Glide.with(view).load(url).into(view));
                            adapter.addItems(conversationListEntity.getConversations());

                            // Today shows the time only, yesterday shows the time joined with the
                            // yesterday_at string, and older dates show day and month.
                            adapter.setDatesFormatter(date -> {
                                if (DateFormatter.isToday(date))
                                    return DateFormatter.format(date, DateFormatter.Template.TIME);
                                else if (DateFormatter.isYesterday(date))
                                    return LocalizationResourcesKt.concat(getResources(), DateFormatter.format(date, DateFormatter.Template.TIME), R.string.yesterday_at);
                                return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH);
                            });

                            adapter.setOnDialogClickListener((DialogsListAdapter.OnDialogClickListener<ChatDialog>) dialog -> {
                                // Resetting the count and redrawing just this row updates it
                                // without rebuilding the whole list.
                                if (dialog.getUnreadCount() > 0) {
                                    dialog.setUnreadCount(0);
                                    adapter.notifyItemChanged(adapter.getDialogPosition(dialog));
                                }

                                if (getActivity() instanceof MainActivity) {
                                    MainActivity mainActivity = ((MainActivity) getActivity());
                                    // This fragment is passed as a refresh listener so the chat
                                    // screen can trigger a reload of this list.
                                    final ProfileChatFragment profileChatFragment = new ProfileChatFragment(dialog.receiverUserId, new MessageReceiver.OnPageRefreshListener[]{ProfileChatListFragment.this});
                                    // When the chat screen reports a message, it becomes this
                                    // dialog's last message and the whole list is redrawn.
                                    profileChatFragment.setRefreshListener(message -> {
                                        dialog.setLastMessage(message);
                                        adapter.notifyDataSetChanged();
                                    });
                                    mainActivity.pushFragment(profileChatFragment);
                                }
                            });
                            conversationsList.setAdapter(adapter);

                            //Schedule refresh of list.
                            if (!schedulerIsStarted) {
                                // The period in seconds comes from the server's configuration; see
                                // startScheduler for what a non-positive value does.
                                startScheduler(conversationListEntity.getConfigurations().getTimeReactualize());
                            }
                        }
                    }
                    catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every response handled while the fragment is added, whatever the
                        // parse outcome.
                        loader.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        if (profilePageListener != null) {
                            profilePageListener.onPageRefresh();
                        }
                    }
                } else if (response.body() != null) {
                    // The unread body is closed so its connection is released when the fragment is
                    // gone.
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request only hides the progress indicators; the current list and
                // profilePageListener are left untouched.
                loader.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Start scheduler for refreshing the conversation list.
     * @param delay in second.
     */
    private void startScheduler(int delay) {
        // A zero or negative delay schedules nothing and leaves schedulerIsStarted false, so the
        // next successful response tries again.
        if (0 >= delay)
            return;

        schedulerIsStarted = true;
        // The task is skipped while the fragment is hidden or detached but stays scheduled, so
        // refreshing resumes once it is visible.
        Runnable run = () -> {
            // Refresh list if fragment is visible
            if (isAdded() && isVisible() && !scheduler.isShutdown()) {
                setupData();
            }
        };

        // First run after delay seconds, then delay seconds after each run ends; with 30 the first
        // reload happens at 30 s.
        scheduler.scheduleWithFixedDelay(run, delay, delay, TimeUnit.SECONDS);
    }

    //endregion

    //region Fragment lifecycle

    @Override
    public void onAttach(Context context) {
        // Registration here is paired with the unregistration in onDetach, so the activity only
        // forwards message refreshes while this fragment is attached.
        super.onAttach(context);

        //Listen IM to refresh data.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).registerOnPageRefreshListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        //Stop listening IM.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).unregisterOnPageRefreshListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the add-conversation item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_chat_list, container, false);

        // The views must be looked up before setupData, because its callbacks use loader,
        // refreshLayout and conversationsList.
        initializeView(view);
        setupData();

        enableCustomToolbar((MainActivity) getActivity());

        return view;
    }

    /**
     * Initialize UI elements in view.
     * @param view to initialize.
     */
    private void initializeView(View view) {
        conversationsList = view.findViewById(R.id.conversationsList);
        loader = view.findViewById(R.id.loader);
        refreshLayout = view.findViewById(R.id.refreshChat);

        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is turned off again by the response or failure callback of setupData.
            refreshLayout.setRefreshing(true);
            setupData();
        });
    }

    /**
     * Open chat contact selection fragment.
     */
    private void addConversation() {
        // The contact picker is pushed only while this fragment is attached to a MainActivity.
        if (getActivity() instanceof MainActivity && isAdded() && !isDetached()) {
            final MainActivity mainActivity = ((MainActivity) getActivity());
            mainActivity.pushFragment(new ProfileChatContactFragment());
        }
    }

    @Override
    public void enableCustomToolbar(@Nullable MainActivity mainActivity) {
        // Shows the action bar with a back arrow and the messages title, only when the activity
        // has a support action bar and the fragment is added.
        if (mainActivity != null && isAdded() && mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mainActivity.getSupportActionBar().show();
            mainActivity.getSupportActionBar().setTitle(getString(R.string.messages));
        }
    }
    //endregion

    //region Action listeners

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btAddConversation) {
            addConversation();
        }

        // The superclass result is returned even after handling the add item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the periodic refresh; the task also checks isShutdown before reloading.
        scheduler.shutdownNow();
    }
    //endregion

    //region Fragment scroll listener

    @Override
    public boolean scrollIsOnTop() {
        // canScrollVertically(-1) is false when the list cannot move further up, meaning it is at
        // the top.
        return !conversationsList.canScrollVertically(-1);
    }

    @Override
    public void scrollToTop() {
        conversationsList.smoothScrollToPosition(0);
    }
    //endregion

    //region Page Refresh Listener

    @Override
    public void onPageRefresh() {
        setupData();
    }

    @Override
    public int getPageId() {
        // Reads the user id stored as a string under "userId" in the "Preferences" file; a missing
        // entry or no activity gives -1.
        return ((getActivity() != null) ? Integer.parseInt(getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("userId", "-1")) : -1);
    }

    @Override
    public int getMinimumTimeReactualize() {
        // Server-provided minimum in seconds, or 5 before the first successful load.
        return conversationListEntity != null ? conversationListEntity.getConfigurations().getMinimumTimeReactualize() : 5; //in seconds
    }

    //endregion

    static class MyDialogListAdapter<DIALOG extends IDialog> extends DialogsListAdapter<DIALOG> {

        MyDialogListAdapter(int itemLayoutId, ImageLoader p_imageLoader) {
            super(itemLayoutId, p_imageLoader);
        }

        /**
         * After chatkit's normal binding, a dialog with unread messages gets a bold last message
         * and a visible unread bubble with its text cleared.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            if (items.get(position).getUnreadCount() > 0) {
                TextView lastMessage = holder.itemView.findViewById(R.id.dialogLastMessage);
                lastMessage.setTypeface(Typeface.DEFAULT_BOLD);

                TextView newMessages = holder.itemView.findViewById(R.id.dialogUnreadBubble);
                newMessages.setText(null);
                newMessages.setVisibility(View.VISIBLE);
            }
        }
    }
}
