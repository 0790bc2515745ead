package imagina.imaginaconnect.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.LaunchingActivity;
import imagina.imaginaconnect.models.entities.module.map.MapPoint;

/**
 * Builds and posts local notifications whose tap opens LaunchingActivity, and keeps the Firebase
 * device token cached in the "Preferences" file.
 */
public class NotificationHelper {
    /**
     * Decides which extras createIntent sets: only COURSE gets the course action, and only PROFILE
     * sets the profile flag to true.
     */
    enum Type {
        COURSE, NOTIFICATION, PROFILE
    }
    public static final String NOTIFICATION_INTENT_TYPE = "item_type";
    public static final String NOTIFICATION_INTENT_ITEM_ID = "item_id";
    public static final String NOTIFICATION_INTENT_LOCATION_ID = "location_id";
    public static final String NOTIFICATION_INTENT_ITEM_TYPE_ADDITIONAL = "item_type_additional";

    public static final String COURSE_INTENT_EXTRA_ID = "INTENT_EXTRA_NOTIFICATION";
    public static final String GENERAL_NOTIFICATION_INTENT_EXTRA_ID = "notif_push";
    public static final String GENERAL_NOTIFICATION_INTENT_EXTRA_VALUE = "click";
    public static final String GENERAL_NOTIFICATION_INTENT_EXTRA_PROFILE_KEY = "isProfile";
    private static final String COURSE_INTENT_ACTION_ID = "OPEN_NOTIFICATION";
    private static final String NOTIFICATION_CHANNEL_NAME = "Imagina";
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Generate or retrieve the device token
     *
     * @return the device token for the current device
     */
    public static String getDeviceToken(Context context) {
        // Get / generate Device id
        String deviceToken;
        // With a context, the token is read from preferences and stored there, so Firebase is
        // asked only when nothing is cached. Without a context, the token is fetched on every call
        // and never stored.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            deviceToken = preferences.getString("deviceToken", null);
            if (deviceToken == null) {
                deviceToken = getDeviceTokenFromFirebase();
                // A null token from Firebase leaves the key without a value, so the next call asks
                // Firebase again.
                saveDeviceToken(preferences, deviceToken);
            }
        } else {
            deviceToken = getDeviceTokenFromFirebase();
        }
        Log.w("NotifDeviceToken", "DeviceToken = " + (deviceToken != null ? "[set]" : "null"));
        return deviceToken;
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        if (context != null) {
            saveDeviceToken(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE), deviceToken);
        }
    }


    private static void saveDeviceToken(SharedPreferences preferences, String deviceToken) {
        preferences.edit().putString("deviceToken", deviceToken).apply();
    }

    /**
     * Get the token used to transmit push notifications from FireBase
     * @return the FireBase token mapped with the current device
     */
    private static String getDeviceTokenFromFirebase() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Send a new notification from the passed parameters
     *
     * @param point             The current current point item where will be used Information to send the notification
     * @param currentCourseId   The Current currentCourseItem that notify the user for his course
     */
    public void sendCourseNotification(MapPoint point, int currentCourseId) {
        // The point id becomes both the notification id and the channel id; the cast keeps only
        // the low 32 bits of a larger id. The module id travels as the item id, the course id in
        // the location slot, and the item type is "module".
        sendNotification((int) point.getId(), context.getResources().getString(R.string.app_name), point.getNotificationTitle(), createIntent(Type.COURSE, (int) point.getModuleId(), currentCourseId, "module", ""));
    }

    PendingIntent createIntent(Type type) {
        return createIntent(type, 0, 0, "", "");
    }

    PendingIntent createIntent(Type type, int idItem) {
        // Here the item type is the enum name, for example "PROFILE", while the one-argument
        // overload sends "".
        return createIntent(type, idItem, 0,type.toString(), "");
    }

    PendingIntent createIntent(Type type, int idItem, int idLocation, String typeItem, String typeAdditional) {
        Intent intent = new Intent(context, LaunchingActivity.class);

        if (type == Type.COURSE) {
            intent.setAction(COURSE_INTENT_ACTION_ID);
            intent.putExtra(COURSE_INTENT_EXTRA_ID, true);
            intent.putExtra(GENERAL_NOTIFICATION_INTENT_EXTRA_ID, GENERAL_NOTIFICATION_INTENT_EXTRA_VALUE);
            intent.putExtra(GENERAL_NOTIFICATION_INTENT_EXTRA_PROFILE_KEY, false);
        } else {
            // Non-course intents carry no action and clear any activities stacked above an
            // existing LaunchingActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(GENERAL_NOTIFICATION_INTENT_EXTRA_ID, GENERAL_NOTIFICATION_INTENT_EXTRA_VALUE);
            intent.putExtra(GENERAL_NOTIFICATION_INTENT_EXTRA_PROFILE_KEY, type == Type.PROFILE);
        }
        intent.putExtra(NOTIFICATION_INTENT_ITEM_ID, idItem);
        intent.putExtra(NOTIFICATION_INTENT_LOCATION_ID, idLocation);
        intent.putExtra(NOTIFICATION_INTENT_TYPE, typeItem);
        intent.putExtra(NOTIFICATION_INTENT_ITEM_TYPE_ADDITIONAL, typeAdditional);

        int pendingIntentFlag = 0;
        // FLAG_IMMUTABLE exists only from API 23, and apps targeting API 31 or later must state
        // mutability. Older versions get FLAG_UPDATE_CURRENT alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntentFlag =  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlag =  PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Every intent uses request code 0, and extras do not make PendingIntents distinct.
        // Intents with the same action therefore share one PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces its extras with the latest ones, including for notifications already shown.
        return PendingIntent.getActivity(context, 0, intent,  pendingIntentFlag);

    }

    /**
     * Send a new notification from the passed parameters
     *
     * @param id            the identifier to approve that two notification are the same
     * @param title         the title of the notification
     * @param body          the message's content of the notification
     * @param pendingIntent an intent used for handling notification
     */
    void sendNotification(int id, String title, String body, PendingIntent pendingIntent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a manager nothing is posted and no error is raised.
        if (notificationManager == null) {
            return;
        }
        // Create the notification channel if required
        if (notificationChannelRequired()) {
            NotificationChannel channel = createNotificationChannel(String.valueOf(id));
            notificationManager.createNotificationChannel(channel);
        }

        // The "" channel passed to the builder is replaced by setChannelId below. Priority and
        // sound here are what pre-O devices use; O and later take them from the channel.
        Notification notification = new NotificationCompat.Builder(context, "")
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent)
                .setChannelId(String.valueOf(id))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .build();

        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(id, notification);
    }

    /**
     * Check if the notification channel used by the Imagina Connect app is required
     *
     * @return true if the notification channel is required else false
     */
    private boolean notificationChannelRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Create a new notification channel for the Imagina Connect application.
     *
     * @return A new notification channel for the Imagina Connect application
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel(String channelId) {
        NotificationChannel channel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        // Alternates off and on times in ms, starting with a 100 ms delay. It vibrates for 200,
        // 400, 400 and 200 ms, and the whole pattern runs 2800 ms.
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        return channel;
    }
}
