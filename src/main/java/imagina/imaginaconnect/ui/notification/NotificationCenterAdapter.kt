/*
 * Inflates notification rows for a header-capable list adapter. On every bind it also reports the
 * bound position through the same callback the rows use for taps, which lets the owner page in
 * more data.
 */
package imagina.imaginaconnect.ui.notification

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.notification_center.Notification
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class NotificationCenterAdapter(
    val notificationAction: (NotificationAction) -> Unit
) : MultipleHeaderAdapter<Notification, NotificationCenterHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): NotificationCenterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_center, parent, false)
        return NotificationCenterHolder(view, notificationAction)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Holders are recycled, so the bottom margin is reset to 0 unless this is the last
        // position, which gets spacing_large.
        holder.itemView.setMargin(bottom = if (position == this.itemCount - 1) holder.getDimensionAsInt(R.dimen.spacing_large) else 0)
        if (holder is NotificationCenterHolder)
            holder.bind(getItem(position))
        // Sent for every bound position, including holders that are not notification rows.
        notificationAction(NotificationAction.NotificationScrollPosition(position))
    }

}
