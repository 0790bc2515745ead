/*
 * Shows the notification center as a paged list fetched from SynchronizationWebServices, LIMIT
 * items per request. Rows report each bound position, and when one nears the end of the adapter
 * while no request is running, the next page is requested and skeleton rows are shown.
 * Swipe-to-refresh and onPageRefresh both clear the list and restart at page 1, and refreshCount
 * lets late replies from before the reset be ignored. Taps mark a notification read at once and
 * undo that through the request's callback.
 */
package imagina.imaginaconnect.ui.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.notification_center.Notification
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.ClickFunctions
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.services.MessageReceiver
import imagina.imaginaconnect.ui.common.webservice.createCallback

class NotificationCenterFragment : Fragment(), MessageReceiver.OnPageRefreshListener {

    companion object {
        /**
         * Page size sent to the server; the end-of-data test in getNotifications uses LIMIT - 5.
         */
        const val LIMIT = 50
        /**
         * Distance from the adapter's end, in positions, at which the next page is requested.
         */
        const val OFFSET_TRIGGER = 5.0
    }

    private var notifications = mutableListOf<Notification>()
    private val notificationAdapter = NotificationCenterAdapter(::onNotificationAction)
    private lateinit var refreshView: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    private var page = 1
    private var allLoaded = false
    /**
     * True from the start of a request until its reply is handled; blocks a second page request
     * meanwhile.
     */
    private var isLoading = false
    /**
     * Bumped by each refresh so replies to earlier requests can be told apart.
     */
    private var refreshCount = 0

    override fun getPageId(): Int = 0
    override val minimumTimeReactualize = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_notification_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshView = view.findViewById(R.id.fragment_notification_center_refresh)
        refreshView.setOnRefreshListener {
            refresh()
        }
        this.recyclerView = view.findViewById<RecyclerView>(R.id.fragment_notification_center_list).apply {
            this.adapter = notificationAdapter
        }
        getNotifications()
    }

    private fun onNotificationAction(action: NotificationAction) {
        when (action) {
            is NotificationAction.NotificationClick -> onNotificationClicked(action.notification, action.position)
            is NotificationAction.NotificationScrollPosition -> onScroll(action.position)
        }
    }

    private fun onScroll(position: Int) {
        // With itemCount 50, binding position 46 or above (46 > 45.0) asks for the next page.
        if (position > (notificationAdapter.itemCount - OFFSET_TRIGGER) && !allLoaded && !isLoading) {
            page++
            recyclerView.post {
                notificationAdapter.submitSkeletonLoader(3)
            }
            getNotifications()
        }
    }

    private fun onNotificationClicked(notification: Notification, indexOfNotif: Int) {
        if (!notification.isRead) {
            // Marked read locally first so the row redraws at once; the callback lambda sets it
            // back to false and redraws.
            notification.isRead = true
            notificationAdapter.notifyItemChanged(indexOfNotif)
            SynchronizationWebServices.sendNotificationRead(notification.id.toString(), createCallback {
                notification.isRead = false
                notificationAdapter.notifyItemChanged(indexOfNotif)
            })
        }

        // Runs whether or not the notification was already read.
        ClickFunctions.clickNotification(notification, activity, this)
    }

    private fun getNotifications() {
        val newNotifications = mutableListOf<Notification>()
        // Captured so the reply can check that no refresh happened since the request was sent.
        val requestRefreshCount = refreshCount
        isLoading = true
        SynchronizationWebServices.getNotifications(
            context,
            LIMIT.toString(),
            page.toString(),
            "0",
            createCallback(onSuccess = { json ->
                // A page asked for before the last refresh is dropped.
                if (requestRefreshCount != refreshCount) return@createCallback
                json.optJSONArray("notifications")?.indices()?.forEach {
                    val notification = Notification(json.optJSONArray("notifications").getJSONObject(it))
                    newNotifications.add(notification)
                    notifications.add(notification)
                }

                if (newNotifications.size < (LIMIT - 5))
                    allLoaded = true
                notificationAdapter.addItems(newNotifications, true)
                notificationAdapter.submitSkeletonLoader(0)
                refreshView.isRefreshing = false
                isLoading = false
            }, onFailure = {
                if (requestRefreshCount == refreshCount) isLoading = false
            })
        )
    }

    fun refresh() {
        notifications = mutableListOf()
        notificationAdapter.clear()
        // Makes any reply still in flight fail the refreshCount check and be dropped.
        refreshCount++
        page = 1
        allLoaded = false
        getNotifications()
    }

    override fun onPageRefresh() {
        (activity as? MainActivity)?.setBadgeNotif(0)
        refresh()
    }

    fun addLocalNotification(notification: Notification) {
        // Inserted at the adapter's top only; the notifications list is not changed.
        notificationAdapter.addItem(notification, 0)
    }
}
