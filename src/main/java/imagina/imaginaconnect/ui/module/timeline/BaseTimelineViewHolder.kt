/*
 * Binds the header and footer shared by timeline rows: author image, name, date, a settings popup,
 * and like and comment counters with tinted icons. Subclasses extend bind and use
 * setupPublicationText for the post body. The holder never changes an item itself; each tap is
 * turned into a TimelineItemAction and passed to onActionPerformed, with the adapter position
 * where the receiver needs to update a row. currentUserId decides whether the settings popup
 * offers delete or report.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.getString
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.module.timeline.TimelineItemAction.OnCommentSelectedTimelineItemAction
import imagina.imaginaconnect.ui.module.timeline.TimelineItemAction.OnDeleteSelectedTimelineItemAction
import imagina.imaginaconnect.ui.module.timeline.TimelineItemAction.OnLikeSelectedTimelineItemAction
import imagina.imaginaconnect.ui.module.timeline.TimelineItemAction.OnReportSelectedTimelineItemAction

/**
 * currentUserId is compared with the author of each bound item; displayOptions is fixed for the
 * holder's lifetime, not per item.
 */
abstract class BaseTimelineViewHolder(
    view: View,
    private val currentUserId: Long,
    private val displayOptions: Boolean,
    private val onActionPerformed: (TimelineItemAction) -> Unit
) : RecyclerView.ViewHolder(view) {

    // region VARIABLES
    private val ivPublishingUser: ImageView = view.findViewById(R.id.timeline_item_header_publishing_user_image)
    private val tvPublishingUserName: TextView = view.findViewById(R.id.timeline_item_header_publishing_user_title)
    private val tvPublicationDate: TextView = view.findViewById(R.id.timeline_item_header_publication_date)
    private val btSettings: ImageView = view.findViewById(R.id.timeline_item_header_settings)

    private val tvLike: TextView = view.findViewById(R.id.timeline_item_footer_like)
    private val tvComment: TextView = view.findViewById(R.id.timeline_item_footer_comment)
    // endregion

    init {
        // Runs once when the holder is created, not on each bind, so these settings carry over to
        // every item the holder is later reused for.
        itemView.applyCardBackground(0, 0f, 0f, false)
        // The settings button is shown only when displayOptions is true.
        btSettings.setVisibility(displayOptions)
    }

    // region DATA BINDING
    open fun bind(item: TimelineItem) {

        // Display image of the publishing user
        ivPublishingUser.loadImageAsCircle(item.imageUser)

        // Display name of the publishing user
        tvPublishingUserName.setText(item.labelUser)

        // Display date of the publication
        tvPublicationDate.setText(item.date)

        // Setup settings
        btSettings.setOnClickListener {
            // The listener is replaced on every bind, so a click always uses the item bound last;
            // its userId is converted to Long and compared with currentUserId to choose delete or
            // report.
            item.userId.let {
                showPopupMenu(item, currentUserId == it.toLong())
            }
        }

        // Setup like button
        setupLike(item)

        // Setup comment button
        setupComment(item)
    }

    /**
     * A new popup view and window are built on each click; none is kept between clicks.
     */
    private fun showPopupMenu(item: TimelineItem, isCurrentUser: Boolean) {

        val popupMenu = LayoutInflater.from(itemView.context).inflate(
            R.layout.popup_timeline_other,
            null
        )

        val popupWindow = PopupWindow(popupMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A background plus isOutsideTouchable lets a tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        popupMenu.findViewById<TextView>(R.id.popup_timeline_other_tv_action).apply {
            if (isCurrentUser) {
                setText(R.string.delete_publication)

                setOnClickListener {
                    // bindingAdapterPosition is read at click time, so it reflects the row's
                    // current place in the adapter rather than its place when bound.
                    onActionPerformed(OnDeleteSelectedTimelineItemAction(item, bindingAdapterPosition))
                    popupWindow.dismiss()
                }
            } else {
                setText(R.string.report_publication)

                setOnClickListener {
                    onActionPerformed(OnReportSelectedTimelineItemAction(item))
                    popupWindow.dismiss()
                }
            }
        }

        // Opens the popup anchored below the settings button.
        popupWindow.showAsDropDown(btSettings)
    }

    private fun setupLike(item: TimelineItem) {
        tvLike.setText(
            when {
                // Only a positive count is shown: countLike 3 gives "3", while 0 sets null text so
                // just the icon appears.
                item.countLike > 0 -> item.countLike.toString()
                else -> null
            }
        )

        // Any nonzero liked value counts as liked and tints the icon red; 0 tints it gray.
        val likeIcon = if (item.liked == 0)
            getCompatColor(R.color.gray_color)
        else
            getCompatColor(R.color.red_color)

        tvLike.setCompoundDrawable(
            drawable = R.drawable.button_like_timeline_selected,
            position = CompoundDrawablePosition.Start,
            padding = getDimensionAsInt(R.dimen.spacing_medium),
            size = getDimensionAsInt(R.dimen.list_icon_size),
            tint = likeIcon
        )

        // The like count and tint are not changed here; the receiver of the action must update the
        // item and rebind.
        tvLike.setOnClickListener {
            onActionPerformed(OnLikeSelectedTimelineItemAction(item, bindingAdapterPosition))
        }
    }

    private fun setupComment(item: TimelineItem) {
        tvComment.setText(
            when {
                // The count picks the label: 1 uses the singular comment string, 4 uses the plural
                // string, and 0 or less shows the to_comment prompt without a number.
                item.countComment == 1 ->
                    concat(
                        getString(R.string.comment),
                        item.countComment.toString()
                    )

                item.countComment > 1 ->
                    concat(
                        getString(R.string.comments),
                        item.countComment.toString()
                    )

                else -> getString(R.string.to_comment)
            }
        )

        // Any nonzero commented value tints the icon orange; 0 tints it gray.
        val commentIcon = if (item.commented == 0)
            getCompatColor(R.color.gray_color)
        else
            getCompatColor(R.color.orange_color)

        tvComment.setCompoundDrawable(
            drawable = R.drawable.button_comment_timeline_selected,
            position = CompoundDrawablePosition.Start,
            padding = getDimensionAsInt(R.dimen.spacing_medium),
            size = getDimensionAsInt(R.dimen.list_icon_size),
            tint = commentIcon
        )

        tvComment.setOnClickListener {
            onActionPerformed(OnCommentSelectedTimelineItemAction(item))
        }
    }

    /**
     * autoLinkMask is set before setText because auto-linking is applied when text is set; HTML in
     * the publication is rendered in compact mode.
     */
    protected fun TextView.setupPublicationText(item: TimelineItem) {
        autoLinkMask = Linkify.ALL
        item.publication?.let {
            // A null or empty publication leaves any text from a previously bound item in place,
            // which is why the view is hidden below in that case.
            if (it.isNotEmpty()) {
                setText(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT))
            }
        }

        setVisibility(!item.publication.isNullOrEmpty())
    }
    // endregion
}
