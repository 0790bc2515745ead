/*
 * Lists the user's notifications page by page, with pull-to-refresh, loading more on scroll, and
 * notifications added locally on the device. getNotifications either resets state and asks for
 * page 1 or asks for the next page, and a request generation counter makes callbacks of superseded
 * requests return early. Each page is split into unseen and seen notifications, unseen ones being
 * placed ahead of seen ones. The scroll listener that asks for the next page is removed while a
 * request runs and put back when it ends. Local notifications go to the top once per refresh
 * cycle, and the static instance serves getInstance and click handling.
 */
package imagina.imaginaconnect.controllers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.controllers.adapter.NotificationAdapter;
import imagina.imaginaconnect.models.entities.Notification;
import imagina.imaginaconnect.models.entities.NotificationItem;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.ressources.ClickFunctions;
import imagina.imaginaconnect.ressources.ui.EmptyListView;
import imagina.imaginaconnect.ressources.ui.NoResultView;
import imagina.imaginaconnect.services.MessageReceiver;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment implements MainActivity.FragmentScrollListener, MessageReceiver.OnPageRefreshListener {

    /**
     * Set in onCreateView, so getInstance returns null until a view has been created.
     */
    private static NotificationsFragment fragment;

    private static boolean isSelected;
    /**
     * Set once a page in the partial-page branch comes back empty; from then on receive_more_notif
     * requests nothing.
     */
    private boolean allLoad = false;
    /**
     * True once the unseen list of a partial page has been shown; later pages then append only
     * their seen notifications.
     */
    private boolean display_notif = false;
    /**
     * One-based page number; raised before a load-more request and lowered again if that request
     * fails.
     */
    private int currentPage = 1;
    /**
     * Page size sent to the server and compared with the unseen count of each page.
     */
    private int limit = 15;
    private ArrayList<NotificationItem> listItem;
    private EmptyListView lvNotification;
    private NoResultView noResultView;
    /**
     * Kept across refreshes and re-inserted into listItem once per refresh cycle.
     */
    private ArrayList<Notification> localNotifications = new ArrayList<>();
    private boolean localNotifAlreadyAdded = false;
    /**
     * "1"/"0" flag sent with the request; "1" on the first load or when the last page held unseen
     * notifications, reset to "0" after every current response.
     */
    private String hasNoSeenNotifications = "0";
    private SwipeRefreshLayout refreshTimeline;
    private ArrayList<Notification> listNewNotifications;
    private ArrayList<Notification> listNotifications;
    private RelativeLayout rlLoader;
    public NotificationAdapter notificationAdapter;

    private boolean firstLoad = true;
    /**
     * Raised by every getNotifications call; a callback whose captured value differs from it
     * belongs to an older request.
     */
    private int requestGeneration = 0;

    public NotificationsFragment() {

    }

    public static NotificationsFragment getInstance() {
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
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

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Assigned before initialize so item clicks pass this instance to ClickFunctions.
        fragment = this;

        initialize(view);
        onClickListener();
        getNotifications(true);

        return view;
    }


    public void initialize(View view) {
        rlLoader = view.findViewById(R.id.rlLoader);
        refreshTimeline = view.findViewById(R.id.refreshNotifications);

        lvNotification = view.findViewById(R.id.listViewNotification);

        this.listNewNotifications = new ArrayList<>();
        this.listNotifications = new ArrayList<>();
        this.listItem = new ArrayList<>();
        this.notificationAdapter = new NotificationAdapter(this, getContext(), this.listItem);


        lvNotification.setAdapter(notificationAdapter);

        noResultView = view.findViewById(R.id.fragment_notifications_no_result);
        // The no-result view replaces the list while the adapter is empty; its text and icon come
        // from the server's "no_result" block.
        lvNotification.setEmptyView(noResultView);

        rlLoader.bringToFront();
    }


    public void onClickListener() {

        refreshTimeline.setOnRefreshListener(() -> {
            // listNewNotifications still holds the unseen part of the last response here, because
            // getNotifications clears it only when the next request starts.
            hasNoSeenNotifications = "0";

            if(!listNewNotifications.isEmpty()){
                hasNoSeenNotifications = "1";
            }

            rlLoader.setVisibility(View.VISIBLE);
            getNotifications(true);
        });

        lvNotification.setOnItemClickListener((parent, view, i, l) -> {
            try {
                // A null item or a null type field raises NullPointerException and is only logged;
                // the cast is done only for items typed "notification".
                NotificationItem notificationItem = (NotificationItem) parent.getItemAtPosition(i);

                if(notificationItem.type.equals("notification")){
                    Notification notification = (Notification) notificationItem;
                    ClickFunctions.clickNotification(notification, getActivity(), fragment);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
    }

    //region Rchargement liste-------------------------------------------------------------------------------------------

    public void receive_more_notif() {
        // Removing the listener first stops further scroll events from raising currentPage again
        // while this page loads.
        if( !allLoad ){
            lvNotification.setOnScrollListener(null);
            currentPage++;
            getNotifications(false);
        }
    }

    public int getLimit() {
        return limit;
    }

    public void getNotifications(boolean refreshRequest) {
        // firstLoad is true only before the first response, or while a refresh's response is
        // pending; the refresh block below sets it after this check, so a refresh otherwise sends
        // the flag the caller left.
        if(firstLoad){
            hasNoSeenNotifications = "1";
        }

        lvNotification.setOnScrollListener(null);


        if(refreshRequest) {
            firstLoad = true;
            currentPage = 1;
            display_notif = false;
            allLoad = false;
            localNotifAlreadyAdded = false;
            listItem.clear();
            notificationAdapter.notifyDataSetChanged();
        }

        // Both lists are emptied so each response is split from scratch.
        listNewNotifications.clear();
        listNotifications.clear();

        // Example: a refresh while page 3 loads takes generation 5; page 3's callback holds 4,
        // returns at once and cannot append to the reset list.
        final int generation = ++requestGeneration;
        // Without an attached activity no request is made and the scroll listener stays removed.
        if (getActivity() != null) {
            SynchronizationWebServices.getNotifications(getContext(), String.valueOf(limit), String.valueOf(currentPage), hasNoSeenNotifications, new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    rlLoader.setVisibility(View.GONE);
                    refreshTimeline.setRefreshing(false);

                    // On failure the local notifications are added once per refresh cycle.
                    if(!localNotifAlreadyAdded){
                        localNotifAlreadyAdded = true;
                        // On failure the local notifications are appended after the loaded rows,
                        // while a successful response inserts them at index 0.
                        listItem.addAll(localNotifications);
                    }
                    notificationAdapter.notifyDataSetChanged();

                    // For a load-more request the page number is rolled back so the next scroll to
                    // the end retries the same page.
                    if(!refreshRequest){
                        currentPage--;
                        lvNotification.setOnScrollListener(new ClickListenerListNotif());
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    try {
                        if (response.body() != null) {

                            JSONObject jsonObject = new JSONObject(response.body().string());

                            // When success is not 1 or "result" is null, nothing is added and the
                            // scroll listener is not put back.
                            if (jsonObject.getInt("success") == 1) {
                                if(!jsonObject.isNull("result")){
                                    JSONObject dataObject = jsonObject.getJSONObject("result");

                                    if(!dataObject.isNull("no_result")){
                                        JSONObject noResult = dataObject.getJSONObject("no_result");

                                        if(!noResult.isNull("message")){
                                            noResultView.setMessage(noResult.getString("message"));
                                        }

                                        if(!noResult.isNull("icon")){
                                            noResultView.setImage(noResult.getString("icon"));
                                        }
                                    }

                                    // getJSONArray throws when "notifications" is missing; the
                                    // catch below skips the rest of this block.
                                    JSONArray jsonNotifications = dataObject.getJSONArray("notifications");
                                    for (int i = 0; i < jsonNotifications.length(); i++) {
                                        Notification notification = new Notification(jsonNotifications.getJSONObject(i));
                                        if(notification.isSeen){
                                            listNotifications.add(notification);
                                        }
                                        else {
                                            listNewNotifications.add(notification);
                                        }
                                    }

                                    // Example with limit 15: a page of 15 unseen items appends
                                    // only them and leaves display_notif false; a page of 10
                                    // unseen and 5 seen appends both and sets it, and later pages
                                    // then add only their seen items.
                                    if(listNewNotifications.size() == limit){
                                        listItem.addAll(listNewNotifications);
                                    }
                                    else {
                                        if(!display_notif) {
                                            listItem.addAll(listNewNotifications);
                                            listItem.addAll(listNotifications);
                                            display_notif = true;
                                        }
                                        else {
                                            listItem.addAll(listNotifications);
                                        }

                                        // Only a partial page can mark the end of the list, and
                                        // only when it brought no notifications at all.
                                        if(listNewNotifications.isEmpty() && listNotifications.isEmpty()){
                                            allLoad = true;
                                        }
                                    }

                                    if(!localNotifAlreadyAdded){
                                        localNotifAlreadyAdded = true;
                                        // Inserted at index 0 so local notifications head the
                                        // list; the flag stops later pages from inserting them
                                        // again.
                                        listItem.addAll(0, localNotifications);
                                    }

                                    notificationAdapter.notifyDataSetChanged();

                                    lvNotification.setOnScrollListener(new ClickListenerListNotif());

                                }
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                    // These resets run after a parse error too, but never for a stale callback,
                    // which returned above.
                    hasNoSeenNotifications = "0";
                    firstLoad = false;
                    refreshTimeline.setRefreshing(false);
                    rlLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    public void sendNotificationRead(int notification_id) {
        // The result of marking a notification read is ignored either way.
        SynchronizationWebServices.sendNotificationRead(String.valueOf(notification_id), new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }
        });
    }

    //endregion

    //region Getters and Setters-----------------------------------------------------------------------------------------
    public static boolean isSelected() {
        return isSelected;
    }
    //endregion

    //region Context-----------------------------------------------------------------------------------------------------
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Before the view exists the loader and list are null, so only a visible fragment with a
        // view reloads.
        if (visible && getView() != null) {
            rlLoader.setVisibility(View.VISIBLE);
            getNotifications(true);
        }
    }
    //endregion

    public static void setSelected(boolean selected) {
        isSelected = selected;
    }

    //region Listeners---------------------------------------------------------------------------------------------------
    class ClickListenerListNotif implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last row is on screen and the list holds more than one row;
            // receive_more_notif removes this listener, so one page is requested per arrival at
            // the end.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
                receive_more_notif();
            }
        }
    }

    /**
     * Shown at the top at once and stored in localNotifications so it comes back after each
     * refresh.
     */
    public void addLocalNotification(Notification notification) {
        this.localNotifications.add(notification);
        listItem.add(0, notification);
        notificationAdapter.notifyDataSetChanged();
    }
    //endregion

    @Override
    public void onPageRefresh() {
        // The notification badge is cleared before reloading from page 1.
        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).setBadgeNotif(0);
        }

        if(getView() != null) {
            rlLoader.setVisibility(View.VISIBLE);
            getNotifications(true);
        }
    }

    @Override
    public int getMinimumTimeReactualize() {
        return 0;
    }

    @Override
    public boolean scrollIsOnTop() {
        return false;
    }

    @Override
    public void scrollToTop() {
        // Null until initialize has run, so scrolling is skipped before the view exists.
        if(lvNotification != null){
            lvNotification.smoothScrollToPosition(0);
        }
    }
}
