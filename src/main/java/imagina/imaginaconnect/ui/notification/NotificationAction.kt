/*
 * Sealed set of events a notification row sends to its fragment: a row tap, or a bound position.
 */
package imagina.imaginaconnect.ui.notification

import imagina.imaginaconnect.models.entities.notification_center.Notification

sealed class NotificationAction {
    data class NotificationClick(val notification: Notification, val position: Int) : NotificationAction()
    data class NotificationScrollPosition(val position: Int) : NotificationAction()
}
