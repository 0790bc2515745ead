/*
 * Shows a timeline entry whose media is embedded in a WebView. On each bind the base class binds
 * the shared parts and the publication text is set. The item's mediaUrl is then wrapped in an HTML
 * iframe snippet and loaded into the WebView. A mask view over the preview is clipped to the card
 * corner radius and takes the taps, sending a media-selected action to the callback.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.TimelineItem
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.clip

class MediaViewHolder(
    view: View,
    currentUserId: Long,
    displayOptions: Boolean,
    private val onActionPerformed: (TimelineItemAction) -> Unit
) : BaseTimelineViewHolder(view, currentUserId, displayOptions, onActionPerformed) {
    private val tvContent: TextView = view.findViewById(R.id.item_timeline_media_content)
    private val webView: WebView = view.findViewById(R.id.item_timeline_media_preview)
    private val maskView: View = view.findViewById(R.id.item_timeline_media_mask_view)

    /**
     * Runs once per holder, so the WebView settings carry over every later bind without being set
     * again.
     */
    init {
        maskView.clip(radius = getDimension(R.dimen.card_corner_radius))
        with(webView) {
            settings.apply {
                javaScriptEnabled = true
                builtInZoomControls = false
                mediaPlaybackRequiresUserGesture = true
            }
        }
    }

    override fun bind(item: TimelineItem) {
        super.bind(item)

        tvContent.setupPublicationText(item)

        // A null mediaUrl still loads a page, with an iframe whose src is empty, because
        // getMediaIframe substitutes an empty string.
        webView.loadData(getMediaIframe(item.mediaUrl), "text/html", null)

        // The listener is replaced on each bind so the click reports the item bound last, not one
        // from an earlier bind.
        maskView.setOnClickListener {
            onActionPerformed.invoke(TimelineItemAction.OnMediaSelectedTimelineItemAction(item))
        }
    }

    /**
     * trimMargin drops each line's indentation up to and including the leading '|'. The absolute,
     * full-size styling makes the iframe fill the WebView. The URL is escaped first, so a quote in
     * it cannot end the src attribute.
     */
    private fun getMediaIframe(url: String?): String {
        return """
            |<iframe 
                |src="${escapeAttribute(url ?: "")}" 
                |style="width: 100%; height: 100%; position: absolute; top: 0px; left: 0px; border: none;">
            |</iframe>
            |""".trimMargin()
    }

    /**
     * Ampersand is replaced first so the entities added by later replacements are not escaped a
     * second time; e.g. a"b&c becomes a&quot;b&amp;c.
     */
    private fun escapeAttribute(value: String): String {
        return value
            .replace("&", "&amp;")
            .replace("\"", "&quot;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    }
}
