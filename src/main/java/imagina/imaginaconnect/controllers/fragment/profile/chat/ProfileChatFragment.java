/*
 * Shows one chat conversation with a single receiver in ChatKit's MessagesList. The conversation
 * comes either from the arguments or from the server, fetched by receiver id. Every fetch
 * (pull-to-refresh, a page refresh from MainActivity, or periodic polling) goes through getData.
 * Its response replaces the conversation and is drawn by setupData, which also starts polling the
 * first time. Sending a message shows it at once and posts it to the server. On a confirmed send
 * it notifies the RefreshListener and the OnPageRefreshListeners given at construction. A static
 * flag, shared by all instances, is set on resume and cleared on pause.
 */
package imagina.imaginaconnect.controllers.fragment.profile.chat;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.profile_chat.ChatConversation;
import imagina.imaginaconnect.models.entities.profile_chat.ChatMessage;
import imagina.imaginaconnect.models.entities.profile_chat.ChatUser;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.ui.MessageInput;
import imagina.imaginaconnect.services.MessageReceiver;
import imagina.imaginaconnect.ui.common.view_extension.FragmentKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileChatFragment extends Fragment
        implements MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener,
        MessageReceiver.OnPageRefreshListener {
    //bundle
    public static String ENABLE_HEADER_ARG = "enable_header";
    /**
     * Argument keys read in onCreate. create() fills both of them.
     */
    public static String CHAT_CONVERSATION_ARG = "chat_conversation";

    //views
    private MessagesList messagesList;
    private MessageInput messageInput;
    private ImageView backButton;
    private TextView receiverProfileName;
    private CircleSmartImageView receiverProfilePhoto;
    private RelativeLayout loader;
    private SwipeRefreshLayout refreshLayout;

    //Const
    private static final int NO_ID = 0;

    //data
    private ChatConversation conversation;
    private int conversationId;
    /**
     * NO_ID means no receiver is known yet. setupData then takes the id from the conversation, and
     * getData sends whatever value is held.
     */
    private int receiverUserId = NO_ID;

    //boolean
    private boolean schedulerIsStarted = false;
    /**
     * Read from the arguments in onCreate, before onCreateView uses it to show or hide the header.
     */
    private boolean isHeaderEnabled = true;

    //visibility boolean
    private static boolean isVisibleToUser;

    /**
     * One single-thread scheduler per instance. It runs only the polling task and is shut down in
     * onDestroy.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    //adapter
    private MessagesListAdapter<ChatMessage> adapter;

    //interface
    private RefreshListener listener;

    private ChatUser receiverUser;
    /**
     * Called through dispatchRefresh after each fetch response handled while attached, and after
     * each confirmed send. It is an empty list when the no-argument constructor or create() is
     * used, because Arrays.asList with no varargs is empty.
     */
    private List<MessageReceiver.OnPageRefreshListener> onPageRefreshListeners =
            new ArrayList<>();

    public ProfileChatFragment() {}

    /**
     * Without arguments no conversation is supplied, so onCreateView fetches one for this receiver
     * id.
     */
    public ProfileChatFragment(int receiverUserId, MessageReceiver.OnPageRefreshListener... listeners) {
        this.receiverUserId = receiverUserId;
        this.onPageRefreshListeners = Arrays.asList(listeners);
    }

    /**
     * Used by the contact list. parseInt throws NumberFormatException when the user id is not a
     * decimal integer. Keeping receiverUser stops setupData from building one out of the
     * conversation title and image.
     */
    ProfileChatFragment(ChatUser receiverUser, MessageReceiver.OnPageRefreshListener... listeners) {
        this.receiverUser = receiverUser;
        this.receiverUserId = Integer.parseInt(receiverUser.getId());
        this.onPageRefreshListeners = Arrays.asList(listeners);
    }

    /**
     * The arguments survive re-creation, so the fragment draws this conversation without a first
     * fetch. receiverUserId stays NO_ID until setupData reads it from the conversation.
     */
    public static ProfileChatFragment create(ChatConversation chatConversation,
                                             boolean isHeaderEnabled) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ProfileChatFragment.ENABLE_HEADER_ARG, isHeaderEnabled);
        arguments.putParcelable(ProfileChatFragment.CHAT_CONVERSATION_ARG, chatConversation);
        ProfileChatFragment fragment = new ProfileChatFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public static boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    private void startScheduler(int frequency) {
        // The frequency is in seconds. Zero or a negative value leaves polling off and the flag
        // false, so a later setupData with a positive value can still start it.
        if (frequency <= 0) {
            return;
        }

        schedulerIsStarted = true;
        // Runs on the scheduler thread. It skips the fetch while the fragment is detached or not
        // visible, but the schedule keeps running.
        Runnable task = () -> {
            if(isAdded() && isVisible()) {
                getData();
            }
        };
        // Example: a frequency of 10 gives a first fetch 10 s after the start, then one 10 s after
        // each previous run finishes.
        scheduler.scheduleWithFixedDelay(task, frequency, frequency, TimeUnit.SECONDS);
    }

    //region lifecycle
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if(context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;

            // Registered so that MainActivity can call onPageRefresh; onDetach removes it again.
            mainActivity.registerOnPageRefreshListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();

            mainActivity.unregisterOnPageRefreshListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so any instance resuming sets it and any instance pausing clears it;
        // isCurrentVisibleConversation reads it.
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Constructor arguments are lost when the framework re-creates the fragment through the
        // no-argument constructor. The receiver is therefore saved here and restored in onCreate.
        // The refresh listeners are not saved.
        outState.putInt("receiverUserId", receiverUserId);
        outState.putParcelable("receiverUser", receiverUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read first. The arguments set only the header flag and the conversation,
        // so they never override the restored receiver.
        if(savedInstanceState != null) {
            receiverUserId = savedInstanceState.getInt("receiverUserId");
            receiverUser = savedInstanceState.getParcelable("receiverUser");
        }

        if (getArguments() != null) {
            if (getArguments().containsKey(ENABLE_HEADER_ARG)) {
                isHeaderEnabled = getArguments().getBoolean(ENABLE_HEADER_ARG);
            }

            if (getArguments().containsKey(CHAT_CONVERSATION_ARG)) {
                conversation = getArguments().getParcelable(CHAT_CONVERSATION_ARG);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_chat, container, false);

        if (getActivity() != null) {
            // ADJUST_PAN pans the window so the focused input stays visible when the keyboard
            // opens, instead of resizing the layout.
            getActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        //views
        initializeView(view);

        //listeners
        initializeListeners();

        // A conversation from the arguments is drawn right away and the loaders are hidden.
        // Otherwise the fetch callback hides them.
        if(conversation != null) {
            setupData();
            loader.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        } else {
            getData();
        }

        return view;
    }

    private void initializeView(View view) {
        messagesList = view.findViewById(R.id.messagesList);
        backButton = view.findViewById(R.id.backButton);
        receiverProfileName = view.findViewById(R.id.receiverProfileName);
        receiverProfilePhoto = view.findViewById(R.id.receiverProfilePhoto);
        messageInput = view.findViewById(R.id.chatInput);
        loader = view.findViewById(R.id.loader);
        refreshLayout = view.findViewById(R.id.refreshChatMessage);

        view.findViewById(R.id.fragment_chat_header).setVisibility(
                isHeaderEnabled ? View.VISIBLE : View.GONE);
    }

    private void initializeListeners() {

        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            getData();
        });

        messageInput.setInputListener(input -> {
            addMessage(input);
            return true;
        });

        backButton.setOnClickListener(view -> FragmentKt.removeFragment(this));
    }

    private void setupData() {

        if(conversation != null) {
            // addMessage sends with this id. Until a conversation has been set up, it holds the
            // int default 0.
            conversationId = conversation.getConfigurations().getConversationId();

            // An id given by a constructor or restored from saved state takes precedence over the
            // conversation's.
            if(receiverUserId == NO_ID) {
                receiverUserId = conversation.getReceiverUserId();
            }

            receiverProfileName.setText(conversation.getConfigurations().getTitle());
            receiverProfilePhoto.setImageUrl(conversation.getConfigurations().getImage());

            if(receiverUser == null) {
                receiverUser = new ChatUser(String.valueOf(receiverUserId),
                        conversation.getConfigurations().getTitle(),
                        conversation.getConfigurations().getImage());
            }

            // Given to the adapter as the sender id. ChatKit binds messages whose user id matches
            // it with the outcoming holder and all others with the incoming one. It falls back to
            // "0" when there is no context or no stored value.
            String userId = "0";

            if (getContext() != null) {

                userId = getContext()
                        .getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                        .getString("userId", "0");

            }

            MessageHolders messagesHolder = new MessageHolders();
            messagesHolder.setOutcomingTextConfig(OutcomingTextMessageHolder.class,
                    R.layout.outcoming_chat_message_layout);

            messagesHolder.setIncomingTextConfig(IncomingTextMessageHolder.class,
                    R.layout.incoming_chat_message_layout);

            // A fresh adapter is built on every setupData, so each fetch replaces the displayed
            // messages rather than merging them. Glide loads any image URLs.
            adapter = new MessagesListAdapter<>(userId, messagesHolder,
                    (imageView, url, payload) -> Glide.with(imageView).load(url).into(imageView));

            adapter.addToEnd(conversation.getMessages(), false);

            messagesList.setAdapter(adapter);

            // setupData runs after every fetch; the flag stops it from adding another periodic
            // task each time.
            if(!schedulerIsStarted) {
                startScheduler(conversation.getConfigurations().getTimeReactualize());
            }
        }
    }

    private void getData() {
        SynchronizationWebServices.getUserConversation(
                getContext(),
                receiverUserId,
                new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        // When the fragment is no longer attached, the views are left alone and
                        // the body is only closed to release the response.
                        if (response.body() != null && isAdded() && !isDetached()) {

                            try {

                                JSONObject body = new JSONObject(response.body().string());

                                // optInt returns 0 when "success" is missing or not a number, so
                                // such responses leave the shown conversation unchanged.
                                if (body.optInt("success") == 1) {
                                    if (!body.isNull("result")) {

                                        conversation =
                                                ChatConversation.createFromJson(body.getJSONObject("result"));

                                        setupData();
                                    }
                                }

                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even when parsing failed: the loaders are cleared and the
                                // listeners are notified either way.
                                loader.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                                dispatchRefresh();
                            }
                        } else if (response.body() != null) {
                            response.body().close();
                        }
                    }


                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // Failures only clear the loaders; the listeners are not notified.
                        loader.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    @Override
    public void enableCustomToolbar(MainActivity activity) {
        if(activity != null && activity.getSupportActionBar() != null) {
            // The action bar is hidden because this fragment draws its own header when that is
            // enabled.
            activity.getSupportActionBar().hide();
        }
    }
    //endregion

    private void addMessage(final CharSequence messageText) {
        if (getContext() != null) {

            // Built locally with the local user and the current time, then added at the newest end
            // with scrolling before the server answers. If the send fails, it stays shown.
            final ChatMessage newMessage = new ChatMessage(
                    "",
                    messageText.toString(),
                    ChatUser.createLocalUser(getContext()),
                    new Date());

            if (adapter != null) {
                adapter.addToStart(newMessage, true);
            }

            SynchronizationWebServices.sendUserConversationMessage(getContext(),
                    messageText.toString(),
                    conversationId,
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            try {

                                if(response.body() != null) {
                                    JSONObject body = new JSONObject(response.body().string());

                                    // Listeners are notified only when "success" is 1 and "result"
                                    // is exactly "message_is_send".
                                    if(!body.isNull("success") && body.getInt("success") == 1) {
                                        if(!body.isNull("result") &&
                                                body.getString("result").equals("message_is_send")) {
                                            if(listener != null) {
                                                listener.onRefresh(newMessage);
                                            }

                                            ProfileChatFragment.this.dispatchRefresh();
                                        }
                                    }
                                }

                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull
                                Throwable t) {
                            // nothing to do
                        }
                    }
            );
        }
    }

    @Override
     public void onDestroy() {
        super.onDestroy();
        // Cancels the polling task. The executor cannot take new tasks after this.
        scheduler.shutdownNow();
    }

    void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean scrollIsOnTop() {
        // Checks direction 1, where the contact list checks -1. Position 0 in scrollToTop is the
        // adapter's first item.
        return !this.messagesList.canScrollVertically(1);
    }

    @Override
    public void scrollToTop() {
        this.messagesList.smoothScrollToPosition(0);
    }

    @Override
    public int getPageId() {
        // The page is identified by its receiver id.
        return receiverUserId;
    }

    @Override
    public int getMinimumTimeReactualize() {
        // -1 stands for "no conversation loaded yet".
        return conversation != null ? conversation.getConfigurations()
                .getMinimumTimeReactualize() : -1;
    }

    @Override
    public void onPageRefresh() {
        Log.w("MessageReceiver", "ProfileChatFragment isRefreshing");
        this.getData();
    }

    public boolean isCurrentVisibleConversation(int receiverUserId) {
        // Example: while a chat fragment is resumed and this receiver is 42, the call with 42
        // returns true and the call with 7 returns false.
        return ProfileChatFragment.isVisibleToUser() &&
                receiverUserId == this.receiverUserId;
    }

    private void dispatchRefresh() {
        // Each listener is called in the order it was passed to the constructor.
        for (MessageReceiver.OnPageRefreshListener listener : this.onPageRefreshListeners) {
            listener.onPageRefresh();
        }
    }

    /**
     * Set through setRefreshListener. After a confirmed send it receives the locally built
     * message, not a server copy.
     */
    public interface RefreshListener {
        void onRefresh(ChatMessage message);
    }
}
