/*
 * Supplies comment rows to a RecyclerView on top of MultipleHeaderAdapter. Each item view is
 * inflated from item_comment into a CommentViewHolder, and onBindViewHolder first lets the base
 * adapter bind and then fills the comment and sets its vertical margins. The first row gets a
 * smaller top margin than the rest, and only the last row gets lastItemMargin at the bottom.
 */
package imagina.imaginaconnect.ui.module.timeline

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.timeline.Comment
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt

class CommentAdapter : MultipleHeaderAdapter<Comment.CommentItem, RecyclerView.ViewHolder>() {

    /**
     * Bottom margin given to the last row, 0 by default; a new value shows only on rows bound
     * after it is set.
     */
    var lastItemMargin: Int = 0

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_comment, parent, false)
            .let { CommentViewHolder(it) }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val defaultPadding = holder.getDimensionAsInt(R.dimen.spacing_large)

        (holder as? CommentViewHolder)?.apply {

            // Only CommentViewHolder instances are filled here; any other holder type is left to
            // the base adapter's binding above.
            bind(
                getItemAs(position)
            )

            // With itemCount 3, position 0 gets spacing_medium on top, positions 1 and 2 get
            // spacing_large, and only position 2 gets lastItemMargin at the bottom.
            updateMargin(
                top = if (position == 0) holder.getDimensionAsInt(R.dimen.spacing_medium) else defaultPadding,
                bottom = if (position == itemCount - 1) lastItemMargin else 0
            )
        }
    }
}
