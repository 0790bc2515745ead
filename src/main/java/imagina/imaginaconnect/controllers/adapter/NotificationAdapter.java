/*
 * Builds swipeable notification rows and handles the row actions. A row can be swiped right to
 * show a delete button, and it can also offer a follow button. Deleting removes the item from the
 * shared list at once and sends a delete request. When the server answers and fewer items remain
 * than the fragment's limit, the adapter asks the fragment to load more. Following sends a friend
 * or follow request. It then clears the follow flag on every notification about the same entity
 * and refreshes the list, which hides their follow buttons.
 */
package imagina.imaginaconnect.controllers.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.fragment.NotificationsFragment;
import imagina.imaginaconnect.models.entities.Notification;
import imagina.imaginaconnect.models.entities.NotificationItem;
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices;
import imagina.imaginaconnect.models.webservices.WebServices;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.classes.URLImageView;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter pour la gestion des notifications.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationItem> {

    private final Context context;
    /**
     * Same list object as the superclass holds, so removing from it here changes what the adapter
     * shows after notifyDataSetChanged.
     */
    private final ArrayList<NotificationItem> list_item;
    /**
     * Gives the page-size limit and the way to fetch more notifications after a deletion.
     */
    private final NotificationsFragment notif_frag;
    /**
     * Created lazily on the first notification row and then kept for later rows.
     */
    private LayoutInflater inflater;

    /**
     * Holds the follow button of the row most recently bound; each call to customNotification
     * overwrites it.
     */
    private TextView bt_follow_notif;

    public NotificationAdapter(NotificationsFragment notif_frag, Context context, ArrayList<NotificationItem> list_item) {
        super(context, 0, list_item);
        this.context = context;
        this.notif_frag = notif_frag;
        this.list_item = list_item;
    }

    /**
     * Appelle de la vue par rapport aux informations de l'item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The switch needs a non-null type, since a switch on a null String throws.
        NotificationItem notificationItem = getItem(position);

        // Only items of type "notification" get a view. For any other type, convertView is
        // returned as given, or an empty view when none is passed.
        switch (notificationItem.type){
            case "notification":
                // Check if an existing view is being reused, otherwise inflate the view
                if (inflater == null)
                    inflater = LayoutInflater.from(getContext());

                // A fresh row is inflated on every call and any convertView is ignored. So the
                // unread background and the hidden follow button of an earlier row never carry
                // over.
                convertView = inflater.inflate(R.layout.item_listview_notification_item, parent, false);

                // Customize Notification
                customNotification(convertView, getItem(position));

                // Only the first row shows the top borders; every other row hides them.
                convertView.findViewById(R.id.borderNotification).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.borderSwipe).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                break;
            default:
                // Non-notification items take no space of their own. A bare View is created only
                // when the list did not pass one to reuse.
                if (convertView == null)
                    convertView = new View(getContext());
                break;
        }
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Afficher la notification personnaliser.
     */
    private void customNotification(final View convertView, final NotificationItem notifItem) {

        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe_layout_notification);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The bottom_wrapper view is revealed by dragging from the right edge, and tapping that
        // same view deletes the notification.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, convertView.findViewById(R.id.bottom_wrapper));
        LinearLayout bt_delete = (LinearLayout) convertView.findViewById(R.id.bottom_wrapper);
        bt_delete.setOnClickListener(view -> {
            // The item leaves the list before the fade starts, but the list is only refreshed when
            // the 200 ms fade ends. That way the row stays on screen while it fades out.
            list_item.remove(notifItem);

            Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            anim.setDuration(200);

            // The delete action expects the item to be a Notification; any other NotificationItem
            // subtype would fail this cast.
            Notification notification = (Notification) notifItem;
            sendNotificationDelete(notification.id);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The refresh runs here, after the fade, so the removed row vanishes only once
                    // it is fully faded.
                    notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // And start the animation !
            convertView.startAnimation(anim);
            });

        TextView title = ((TextView) convertView.findViewById(R.id.titleNotification));
        TextView message = ((TextView) convertView.findViewById(R.id.textNotification));
        TextView date= ((TextView) convertView.findViewById(R.id.dateNotif));
        bt_follow_notif = ((TextView) convertView.findViewById(R.id.bt_follow_notif));
        CircleSmartImageView icon = (CircleSmartImageView) convertView.findViewById(R.id.imgNotification);
        URLImageView icon_type_notif = (URLImageView) convertView.findViewById(R.id.imgTypeNotif);
        Notification notification = (Notification) notifItem;

        // Only unread notifications get the highlight colour; read ones keep the layout's default
        // background.
        if (!notification.isRead)
            convertView.findViewById(R.id.layoutNotification).setBackgroundColor(convertView.getContext().getResources().getColor(R.color.colorNotifNotSeen));


        title.setText(notification.title);
        message.setText(notification.content);
        icon.setImageUrl(notification.image);
        icon_type_notif.setImageUrl(notification.typeIcon);
        date.setText(notification.getDate());

        // A has_follow of 0 hides the button; any other value leaves it visible.
        if( (notification.has_follow == 0))
            bt_follow_notif.setVisibility(View.GONE);

        bt_follow_notif.setOnClickListener(v -> {
            follow(notification, "add");
            // After following, every notification about the same item is marked as not followable.
            // The refresh then rebuilds those rows with their follow buttons hidden.
            rechercheFollowNotif(notification.itemId, 0);
            notifyDataSetChanged();
        });
    }

    /**
     * Supprimer une notification
     */
    private void sendNotificationDelete(int notification_id) {

        SynchronizationWebServices.sendNotificationDelete(String.valueOf(notification_id), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // This runs after the server answers. Example: with a limit of 10 and 9 items left
                // after a delete, the fragment is asked for more notifications so the page fills
                // up again.
                if (list_item.size() < notif_frag.getLimit()){
                    notif_frag.receive_more_notif();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Envoyer si une entité est suivi ou non.
     */
    public void follow(Notification notification, String value){
        // A new Retrofit service proxy is built on every call from the shared Retrofit instance.
        WebServices api = SynchronizationWebServices.getRetrofit().create(WebServices.class);

        SharedPreferences editor = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The user id comes from the "Preferences" store and is an empty string when none was
        // saved.
        String user_id = editor.getString("userId", "");

        Call<ResponseBody> call = null;
        // Only the "user" and "location" item types produce a request: "user" sends a friend
        // request and "location" sends a follow. Any other type leaves call null, and the method
        // returns without contacting the server.
        if(notification.itemType.equals("user"))
            call =api.sendFriend(user_id, notification.itemId+"", value);
        else if( notification.itemType.equals("location"))
            call = api.sendFollow(user_id, notification.itemId+"", value);

        if (call == null)
            return;

        // The request runs asynchronously, and its outcome does not change the list or the rows.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t1) {}
        });
    }

    /**
     * Changer l'état du bouton suivre si l'entité est suivi.
     */
    private void rechercheFollowNotif(int id, int valeur){
        // Every notification with the matching item id is updated, not just the first one, so
        // duplicate notifications about one entity stay consistent.
        for (NotificationItem item: list_item) {
            if(item instanceof Notification){
                Notification notif = (Notification) item;
                if(notif.itemId == id){
                    notif.has_follow = valeur;
                }
            }
        }
    }

}
