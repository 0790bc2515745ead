/*
 * Shows a photo timeline entry. After the base binding and the publication text, the item's photo
 * is loaded into an ImageView whose corners were clipped once at creation. Tapping the image sends
 * an image-selected action carrying the bound item to the callback.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.loadImage

class PictureViewHolder(
    view: View,
    currentUserId: Long,
    displayOptions: Boolean,
    private val onActionPerformed: (TimelineItemAction) -> Unit
) : BaseTimelineViewHolder(view, currentUserId, displayOptions, onActionPerformed) {
    private val tvContent: TextView = view.findViewById(R.id.tvContentTimeline)
    private val ivPhoto: ImageView = view.findViewById(R.id.ivPhotoTimeline)

    init {
        ivPhoto.clip(radius = getDimension(R.dimen.card_corner_radius))
    }

    override fun bind(item: TimelineItem) {
        super.bind(item)

        tvContent.setupPublicationText(item)

        ivPhoto.loadImage(item.photo)

        // The listener is set again on every bind, so its lambda always captures the current item
        // rather than a stale one.
        ivPhoto.setOnClickListener {
            onActionPerformed.invoke(TimelineItemAction.OnImageSelectedTimelineItemAction(item))
        }
    }
}
