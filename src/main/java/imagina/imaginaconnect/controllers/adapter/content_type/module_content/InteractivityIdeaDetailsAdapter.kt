/*
 * Lists the comments of one idea proposition in a RecyclerView. Header rows bind the whole
 * InteractivityAnimationIdeaDetail, and item rows bind one Comment each. Each bind sets the row's
 * top and bottom margins from its position before handing data to the data-binding holder. The
 * first row is pushed down by floatingViewHeight, and the last row gets extra bottom space from
 * last_row_item_fab.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaCommentBinding
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaCommentHeaderBinding
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class InteractivityIdeaDetailsAdapter(
    private val proposition: InteractivityAnimationIdeaDetail
) : MultipleHeaderAdapter<InteractivityAnimationIdeaDetail.Comment, RecyclerView.ViewHolder>() {

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        HeaderViewHolder(inflate(R.layout.item_interactivity_idea_comment_header, parent))

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CommentViewHolder(inflate(R.layout.item_interactivity_idea_comment, parent))

    private fun <T : ViewDataBinding> inflate(layout: Int, parent: ViewGroup): T =
        DataBindingUtil.inflate(LayoutInflater.from(parent.context), layout, parent, false)

    /**
     * Pixels added only to row 0's top margin; it is read at bind time, so a change needs row 0
     * bound again to show.
     */
    var floatingViewHeight = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Reassigned on every bind since recycled views keep old params; e.g. default_margin
            // 16px and floatingViewHeight 80 give row 0 80 + 32 = 112 and other rows 16.
            topMargin =
                if (position == 0) floatingViewHeight + holder.itemView.resources.getDimension(R.dimen.default_margin)
                    .toInt() * 2
                else holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
        }
        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // The 0 for other rows matters because a recycled view that was last before would
            // otherwise keep the extra bottom space.
            bottomMargin = if (position == itemCount - 1) holder.itemView.resources.getDimension(R.dimen.last_row_item_fab)
                .toInt() else 0
        }
        // The holder type, not the position, picks what to bind, so header rows always show the
        // same proposition passed to the constructor.
        when (holder) {
            is HeaderViewHolder -> holder.bind(proposition)
            is CommentViewHolder -> holder.bind(getItemAs<InteractivityAnimationIdeaDetail.Comment>(position))
        }
    }

    class HeaderViewHolder(private val binding: ItemInteractivityIdeaCommentHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(proposition: InteractivityAnimationIdeaDetail) {
            binding.proposition = proposition
            binding.executePendingBindings()
        }
    }

    class CommentViewHolder(private val binding: ItemInteractivityIdeaCommentBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(comment: InteractivityAnimationIdeaDetail.Comment) {
            binding.comment = comment
            binding.executePendingBindings()
        }
    }
}
