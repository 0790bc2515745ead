/*
 * Receives in-app broadcasts carrying a type, an id, a title and a body, and turns them into page
 * refreshes and profile chat notifications for registered listeners. Pages register through
 * addOnPageRefreshListener, which also gives each one a Call record. onReceive walks the list. It
 * refreshes a page at once when its id and type match and its interval has passed. When the
 * interval has not yet passed, it posts at most one deferred refresh on the main-thread handler.
 * The calls map is shared by both paths: the immediate path stamps the time and counts refreshes,
 * and the deferred path clears isStarted and stamps the time when it fires.
 */
package imagina.imaginaconnect.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatFragment
import imagina.imaginaconnect.controllers.fragment.profile.chat.ProfileChatListFragment
import imagina.imaginaconnect.ui.location.LocationFragmentV2
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.notification.NotificationCenterFragment
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

class MessageReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "MessageReceiver"
        private const val TYPE_PROFILE = "profile"
        private const val TYPE_LOCATION = "location"
        private const val TYPE_MODULE_CONTENT = "module_content"
        private const val TYPE_MODULE = "module"
        private const val TYPE_NOTIFICATION = "notifications"
        private const val DEFAULT_ID = -1
    }

    /**
     * Per-listener refresh bookkeeping. An entry exists exactly while the listener is registered;
     * a missing entry makes isLimitReached report true and launchScheduler do nothing.
     */
    private val calls: HashMap<OnPageRefreshListener, Call> = HashMap()
    /**
     * Iterated in registration order by onReceive; holds no duplicates.
     */
    private val onPageRefreshListeners: ArrayList<OnPageRefreshListener> = ArrayList()
    /**
     * Main thread, so deferred refreshes run one at a time on the thread that handles pages and
     * listeners.
     */
    private val scheduler =
        Handler(Looper.getMainLooper())

    /**
     * Logs every registered listener's class and page id on one line before each dispatch.
     */
    private fun printListenerList() {
        val stringBuilder = StringBuilder("Listener list -> ")
        for (listener in onPageRefreshListeners) {
            stringBuilder.append("class=")
                .append(listener::class.java)
                .append(", id=")
                .append(listener.getPageId())
        }
        Log.w(TAG, stringBuilder.toString())
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.w(TAG, "onReceive -> context=$context, intent=$intent")

        printListenerList()

        // Without extras nothing is dispatched; a missing id reads as DEFAULT_ID.
        intent?.extras?.let {
            val type = it.getString("type")
            val id = it.getInt("id", DEFAULT_ID)
            Log.w(TAG, "onMessageReceive -> id=$id, type=$type")

            // Profile messages are dispatched even without a valid id
            if ((type == null || id == DEFAULT_ID) && type != TYPE_PROFILE) {
                // Any other message is dropped when type is absent or id is -1; a null type also
                // ends here, since null differs from TYPE_PROFILE.
                return
            }

            // For each listener the two branches are exclusive: an immediate refresh, or a
            // deferred one when the interval since its last refresh has not elapsed, whether or
            // not the listener matches this message.
            for (listener in onPageRefreshListeners) {
                if (shouldRefresh(listener, type, id)) {
                    listener.onPageRefresh()
                    // Stamping the time starts a new interval, so a second matching message within
                    // minimumTimeReactualize seconds takes the deferred path, except for
                    // ProfileChatListFragment, which always refreshes.
                    updateListenerCall(listener)

                } else if (isLimitReached(listener)) {
                    launchScheduler(listener)
                }

                // Checked for every listener regardless of the refresh outcome; only a
                // ProfileChatFragment not showing the conversation with this id qualifies.
                if (shouldSendNotification(listener, id)) {
                    context?.let { contextApply ->
                        intent.extras?.let { extras ->
                            val title = extras.getString("title")
                            val body = extras.getString("body")
                            // Both title and body must be non-empty, otherwise no notification is
                            // built.
                            if (!title.isNullOrEmpty() && !body.isNullOrEmpty()) {
                                NotificationHelper(contextApply).apply {
                                    // Notification id 0 and a PROFILE intent are used for every
                                    // message.
                                    sendNotification(
                                        0,
                                        title,
                                        body,
                                        createIntent(determineNotificationType())
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the seconds still to wait: the interval minus whole seconds since lastTimeStamp,
     * with a clock that moved backwards counted as zero elapsed. For an interval of 30 and 12.9 s
     * elapsed, diff is 12 and the result 18; with no Call entry it is 0.
     */
    private fun determineTimeToStart(listener: OnPageRefreshListener): Long {
        return calls[listener]?.let {
            val now = System.currentTimeMillis()
            var diff = (now - it.lastTimeStamp) / 1000
            val maxTime = listener.minimumTimeReactualize
            if (diff < 0) {
                diff = 0
            }
            maxTime - diff

        } ?: 0

    }

    /**
     * Posts a refresh for when the interval ends. isStarted stays true until the posted block
     * runs, so throttled messages in between add no second post. The block stamps lastTimeStamp
     * but leaves numberOfCall unchanged.
     */
    private fun launchScheduler(listener: OnPageRefreshListener) {
        calls[listener]?.let {
            if (!it.isStarted) {
                calls[listener]?.isStarted = true
                scheduler.postDelayed({
                    listener.onPageRefresh()
                    calls[listener]?.apply {
                        isStarted = false
                        lastTimeStamp = System.currentTimeMillis()
                    }

                }, TimeUnit.SECONDS.toMillis(determineTimeToStart(listener)))
            }
        }
    }

    private fun determineNotificationType(): NotificationHelper.Type {
        return NotificationHelper.Type.PROFILE
    }

    private fun shouldSendNotification(listener: OnPageRefreshListener, id: Int): Boolean {
        return if (listener is ProfileChatFragment) {
            !listener.isCurrentVisibleConversation(id)
        } else false
    }

    /**
     * Counts an immediate refresh and restarts the interval; does nothing for an unregistered
     * listener.
     */
    private fun updateListenerCall(listener: OnPageRefreshListener) {
        calls[listener]?.apply {
            numberOfCall++
            lastTimeStamp = System.currentTimeMillis()
        }
        Log.w(TAG, "updateListenerCall = " + calls[listener])
    }

    /**
     * True while the interval, given in seconds, has not passed since the last refresh. With an
     * interval of 30 and a refresh at 100000 ms, a message at 120000 ms gives 130000 > 120000, so
     * true; at 135000 ms it is false. A fresh Call has lastTimeStamp 0, so the first message is
     * not throttled.
     */
    private fun isLimitReached(listener: OnPageRefreshListener): Boolean {
        return calls[listener]?.let {
            val maxTime = listener.minimumTimeReactualize * 1000
            it.lastTimeStamp + maxTime > System.currentTimeMillis()
        } ?: true
    }

    /**
     * A ProfileChatListFragment refreshes on every message that reaches the loop, with no id, type
     * or interval check; other listeners need a matching page id, a matching type and an elapsed
     * interval.
     */
    private fun shouldRefresh(listener: OnPageRefreshListener, type: String?, id: Int): Boolean {
        Log.w(
            TAG, "shouldRefresh -> page.id=${listener.getPageId()}"
                    + ", type=$type"
                    + ", limit has been reached=" + isLimitReached(listener)
        )

        return listener is ProfileChatListFragment
                || listener.getPageId() == id && checkListenerType(listener, type) && !isLimitReached(
            listener
        )
    }

    /**
     * Maps a message type to the fragment classes that accept it; an unknown type matches none,
     * and profile matches both chat fragments.
     */
    private fun checkListenerType(listener: OnPageRefreshListener, type: String?): Boolean {
        return when (type) {
            TYPE_MODULE -> listener is ModuleFragment
            TYPE_PROFILE -> listener is ProfileChatListFragment || listener is ProfileChatFragment
            TYPE_MODULE_CONTENT -> listener is ModuleContentFragment
            TYPE_NOTIFICATION -> listener is NotificationCenterFragment
            TYPE_LOCATION -> listener is LocationFragmentV2
            else -> false
        }
    }

    /**
     * Duplicates are ignored, so an existing listener keeps its Call state; a new Call starts at
     * timestamp 0.
     */
    fun addOnPageRefreshListener(listener: OnPageRefreshListener) {
        if (!onPageRefreshListeners.contains(listener)) {
            onPageRefreshListeners.add(listener)
            calls[listener] = Call(0)
        }
    }

    /**
     * Dropping the Call as well means a later re-registration starts with fresh bookkeeping.
     */
    fun removeOnPageRefreshListener(listener: OnPageRefreshListener) {
        onPageRefreshListeners.remove(listener)
        calls.remove(listener)
    }

    /**
     * minimumTimeReactualize is in seconds, as both isLimitReached and determineTimeToStart treat
     * it.
     */
    interface OnPageRefreshListener {
        companion object {
            const val DEFAULT_ID = -1
        }

        fun onPageRefresh()

        val minimumTimeReactualize: Int

        /**
         * The default equals the receiver's DEFAULT_ID, so such a page can only match a profile
         * message that also lacks an id.
         */
        fun getPageId(): Int{
            return DEFAULT_ID
        }
    }

    /**
     * numberOfCall counts immediate refreshes only, lastTimeStamp is in epoch milliseconds, and
     * isStarted marks a pending deferred refresh.
     */
    data class Call(
        var numberOfCall: Int,
        var lastTimeStamp: Long = 0L,
        var isStarted: Boolean = false,
    ) {
        override fun toString(): String {
            return "Call(numberOfCall=$numberOfCall, timeStamps=$lastTimeStamp, isStarted=$isStarted)"
        }
    }
}
