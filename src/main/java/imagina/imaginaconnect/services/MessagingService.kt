/*
 * Handles incoming Firebase Cloud Messaging messages. It builds a Message from the data map and
 * its JSON notification_data field. When the chat screen is not visible, it shows a system
 * notification and may update badge counts. It then rebroadcasts known message types inside the
 * app, using the extra keys that MessageReceiver reads. New push tokens are handed to
 * NotificationHelper for storage.
 */
package imagina.imaginaconnect.services

import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import imagina.imaginaconnect.NotificationBadgeHelper
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatFragment
import imagina.imaginaconnect.manager.navigation.NavigationTab
import org.json.JSONException
import org.json.JSONObject

class MessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MessagingService"
        private const val TYPE_PROFILE = "profile"
        private const val TYPE_LOCATION = "location"
        private const val TYPE_MODULE_CONTENT = "module_content"
        private const val TYPE_NOTIFICATION = "notifications"
        private const val TYPE_MODULE = "module"
    }

    private lateinit var badgeHelper: NotificationBadgeHelper

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Created on each message before any path that reads it, so updateBadge always finds it
        // initialised.
        badgeHelper = NotificationBadgeHelper(this)
        Log.w(
            TAG, "onMessageReceived -> notification=" + remoteMessage.notification
                    + ", data=" + remoteMessage.data
        )
        // A missing or malformed notification_data becomes an empty object, so the opt calls below
        // fall back to their defaults.
        val notificationData = try {
            JSONObject(remoteMessage.data["notification_data"] ?: "{}")
        }catch (e: JSONException){
            JSONObject()
        }

        // item_id defaults to 0 when absent.
        var id = remoteMessage.data["item_id"]?.toInt() ?: 0
        var type = notificationData.optString("item_type")
        // For profile targets, the target id and the profile type replace item_id and item_type.
        if(remoteMessage.data["target-type"] == TYPE_PROFILE){

            id = remoteMessage.data["target-id"]?.toInt() ?: 0
            type = TYPE_PROFILE
        }

        // Message.type and Message.id come from target-type and target-id, while the derived id
        // and type go into itemId and itemType; the broadcast and the notification kind therefore
        // follow target-type.
        val message = Message(
            remoteMessage.data["target-type"],
            remoteMessage.data["title"],
            remoteMessage.data["body"],
            remoteMessage.data["target-id"]?.toInt(),
            id,
            notificationData.optInt("location_id"),
            type,
            notificationData.optString("item_type_additional")
        )

        val badgeCounter: String? = remoteMessage.data ["badge-count"]

        Log.w(TAG, "Received message -> $message, should send notification=${shouldSendNotification()}")

        // Shown whenever ProfileChatFragment.isVisibleToUser() returns false.
        if (shouldSendNotification()) {
            sendNotification(message, badgeCounter?.toInt() ?: 0)
        }

        // Only the five known target types are rebroadcast; others are only logged, though the
        // notification above may already have been shown.
        when (message.type) {
            TYPE_NOTIFICATION, TYPE_PROFILE, TYPE_MODULE_CONTENT, TYPE_MODULE, TYPE_LOCATION -> {
                sendIntent(message)
            }
            else ->
                Log.w(TAG, "Unknown type")
        }
    }

    private fun shouldSendNotification(): Boolean {
        return !ProfileChatFragment.isVisibleToUser()
    }

    /**
     * Does nothing without both title and body. Target-type profile yields a PROFILE notification,
     * anything else a NOTIFICATION one, with the derived item and location data passed to the tap
     * intent; notification id 0 is used every time.
     */
    private fun sendNotification(message: Message, badgeCount: Int) {
        Log.w(TAG, "send Notification!! type=" + message.type)
        if (message.title != null && message.body != null) {
            val notificationHelper = NotificationHelper(this)
            val type = if(message.type == TYPE_PROFILE) NotificationHelper.Type.PROFILE else NotificationHelper.Type.NOTIFICATION
            notificationHelper.sendNotification(
                0,
                message.title,
                message.body,
                notificationHelper.createIntent(type, message.itemId, message.locationId, message.itemType, message.itemTypeAdditional)
            )

            if (shouldUpdateBadge(type)) {
                updateBadge(message.type, badgeCount)
            }
        }
    }

    /**
     * PROFILE always updates the badge; NOTIFICATION only when the Notifications tab is selected.
     * With no running MainActivity the tab counts as Home, so a NOTIFICATION leaves the badge
     * unchanged.
     */
    private fun shouldUpdateBadge(type: NotificationHelper.Type): Boolean {
        val mainActivity = MainActivity.getRunningInstance()
        val navigationTab = mainActivity?.selectedNavigationTab ?: NavigationTab.Home
        return (type == NotificationHelper.Type.NOTIFICATION && navigationTab == NavigationTab.Notifications)
                || type != NotificationHelper.Type.NOTIFICATION
    }

    /**
     * Broadcasts the new count and whether it is a profile badge, then sets the shortcut badge
     * from the server's badge-count, not from the value incrementBadge returns.
     */
    private fun updateBadge(type: String?, badgeCount: Int) {
        val isProfile = type == TYPE_PROFILE
        val intent = Intent("update_notif")
        intent.putExtra("countNotifications", incrementBadge(type, badgeCount))
        intent.putExtra("isProfile", isProfile)
        sendBroadcast(intent)

        badgeHelper.addBadgeShortcut(badgeCount)
    }

    /**
     * Profile badges take the server count as is; other types ignore it and use the helper's own
     * incremented count. With badge-count 5, a profile message returns 5, while a notifications
     * message returns whatever incrementBadge yields.
     */
    private fun incrementBadge(type: String?, badgeCount: Int): Int {
        var counter = badgeCount
        if (!type.isNullOrEmpty() && type == TYPE_PROFILE) {
            badgeHelper.setBadge(badgeCount, NotificationBadgeHelper.BadgeType.PROFILE)
        } else {
            counter = badgeHelper.incrementBadge(NotificationBadgeHelper.BadgeType.NOTIFICATION)
        }
        return counter
    }

    /**
     * Limited to this app's package; the type, id, title and body extras match what
     * MessageReceiver.onReceive reads.
     */
    private fun sendIntent(message: Message) {
        val intent = Intent("action")
        intent.putExtra("type", message.type)
        intent.putExtra("id", message.id)
        intent.putExtra("title", message.title)
        intent.putExtra("body", message.body)
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    data class Message(
        val type: String?,
        val title: String?,
        val body: String?,
        val id: Int?,
        val itemId: Int = 0,
        val locationId: Int = 0,
        val itemType: String = "",
        val itemTypeAdditional: String = "",
    ) {
        override fun toString(): String {
            return "Message(type=$type, title=$title, body=$body, id=$id, item_id=$itemId" +
                    ", location_id=$locationId, item_type=$itemType, item_type_additional=$itemTypeAdditional)"
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.w("NotifDeviceToken", "onNewToken -> $token")
        NotificationHelper.saveDeviceToken(this, token)
    }
}
