/*
 * Holds the views of one notification row, fills them from a Notification and turns a tap into a
 * NotificationClick sent through the callback given by the adapter.
 */
package imagina.imaginaconnect.ui.notification

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.notification_center.Notification
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable

class NotificationCenterHolder(
    view: View,
    val notificationAction: (NotificationAction) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val ivNotification: ImageView = view.findViewById(R.id.item_notification_center_image)
    private val tvTitleNotification: TextView = view.findViewById(R.id.item_notification_center_title)
    private val tvDescriptionNotification: TextView = view.findViewById(R.id.item_notification_center_description)
    private val tvDateNotification: TextView = view.findViewById(R.id.item_notification_center_date)

    fun bind(notification: Notification) {
        ivNotification.loadImageAsCircle(notification.image)
        tvTitleNotification.text = notification.title
        tvDescriptionNotification.text = notification.content
        // The date line shows the type icon at its start, sized and padded from dimension
        // resources.
        tvDateNotification.setCompoundDrawable(
            url = notification.typeIcon,
            position = CompoundDrawablePosition.Start,
            padding = tvDateNotification.getDimensionAsInt(R.dimen.spacing_medium),
            size = tvDateNotification.getDimensionAsInt(R.dimen.compound_button_icon_size)
        )
        tvDateNotification.text = notification.date

        // Unread rows get colorNotifNotSeen and read rows white; both branches set the colour, so
        // a recycled holder never keeps the previous row's background.
        itemView.applyCardBackground(
            if (!notification.isRead) getCompatColor(R.color.colorNotifNotSeen) else Color.WHITE
        )
        // bindingAdapterPosition is read at tap time, not bind time, so the index follows the
        // row's current place even after items are inserted above it; the fragment uses it for
        // notifyItemChanged.
        itemView.setOnClickListener { notificationAction(NotificationAction.NotificationClick(notification, bindingAdapterPosition)) }
    }
}
