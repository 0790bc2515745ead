/*
 * Shows one idea as a header with "for" and "against" vote buttons, followed by its comments, in a
 * RecyclerView. MultipleHeaderAdapter decides which positions are headers and calls the matching
 * create method. onBindViewHolder then picks the bind call by holder type. The public fields
 * mainColor, currentStatus and lastBottomMargin are read when holders are created or bound, so set
 * them before the list is shown. Taps on either vote button go back to the caller through
 * onButtonSelected, with true for "for" and false for "against".
 */
package imagina.imaginaconnect.ui.module.interactivity.idea

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaCommentBinding
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaCommentHeaderBinding
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class InteractivityIdeaDetailsAdapter(
        private val proposition: InteractivityAnimationIdeaDetail,
        private val onButtonSelected: (ImaginaCircularButton, Boolean) -> Unit
) : MultipleHeaderAdapter<InteractivityAnimationIdeaDetail.Comment, RecyclerView.ViewHolder>() {

    /**
     * Copied into each header holder when it is created, so a later change does not reach headers
     * that already exist.
     */
    var mainColor = Color.WHITE
    /**
     * Passed to every header bind: -1 colours both buttons accept/refuse, 1 highlights "for", and
     * any other value highlights "against".
     */
    var currentStatus = -1
    /**
     * Applied only to the view at the last adapter position.
     */
    var lastBottomMargin = 0

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = HeaderViewHolder(parent.inflate(R.layout.item_interactivity_idea_comment_header), mainColor, onButtonSelected)

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = CommentViewHolder(parent.inflate(R.layout.item_interactivity_idea_comment))

    /**
     * attachToRoot is false because RecyclerView adds the view itself. T is inferred from the
     * binding type each holder constructor expects.
     */
    private fun <T : ViewDataBinding> ViewGroup.inflate(
            @LayoutRes layout: Int
    ): T = DataBindingUtil.inflate(LayoutInflater.from(context), layout, this, false)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With itemCount 5, position 4 gets lastBottomMargin and positions 0 to 3 get 0. Setting 0
        // explicitly matters because recycled views would otherwise keep an old margin.
        val bottomMargin = if (position == itemCount - 1) lastBottomMargin else 0
        holder.itemView.setMargin(bottom = bottomMargin)
        when (holder) {
            is HeaderViewHolder -> holder.bind(proposition, currentStatus)
            is CommentViewHolder -> holder.bind(getItemAs(position))
        }
    }

    class HeaderViewHolder(
            private val binding: ItemInteractivityIdeaCommentHeaderBinding,
            private val mainColor: Int,
            private val onButtonSelected: (ImaginaCircularButton, Boolean) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Only the top corners are rounded, so the card joins the rows below it.
            binding.itemInteractivityIdeaCommentContainer.applyCardBackground(topStart = getDimension(R.dimen.card_corner_radius), topEnd = getDimension(R.dimen.card_corner_radius))
            binding.itemInteractivityIdeaCommentHeaderFor.setOnClickListener { onButtonSelected(binding.itemInteractivityIdeaCommentHeaderFor, true) }
            binding.itemInteractivityIdeaCommentHeaderAgainst.setOnClickListener { onButtonSelected(binding.itemInteractivityIdeaCommentHeaderAgainst, false) }
        }

        /**
         * The user image and status chip are set by hand. The rest of the row comes from the
         * data-binding layout through the proposition variable.
         */
        fun bind(proposition: InteractivityAnimationIdeaDetail, status: Int) {
            binding.itemInteractivityIdeaCommentHeaderIvUser.loadImageAsCircle(proposition.userImage)
            // Color.parseColor throws IllegalArgumentException if statusColor is not a parseable
            // colour string. The chip uses that colour at 10% opacity.
            binding.itemInteractivityIdeaCommentHeaderTvStatus.applyRoundBackground(getDimension(R.dimen.small_corner_radius), Color.parseColor(proposition.statusColor).setAlpha(0.1f))
            applyStatus(status)

            binding.proposition = proposition
            // Applies the bound values now rather than on the next frame, so a recycled row does
            // not briefly show the previous idea.
            binding.executePendingBindings()
        }

        private fun applyStatus(status: Int) {
            val forColor: Int
            val againstColor: Int
            when (status) {
                -1 -> {
                    forColor = getCompatColor(R.color.colorGreenAccept)
                    againstColor = getCompatColor(R.color.colorRedRefused)
                }
                // Status 1 gives "for" the mainColor and greys "against"; the else branch does the
                // reverse.
                1 -> {
                    forColor = mainColor
                    againstColor = getCompatColor(R.color.colorGrayNeutral)
                }
                else -> {
                    againstColor = mainColor
                    forColor = getCompatColor(R.color.colorGrayNeutral)
                }
            }

            binding.itemInteractivityIdeaCommentHeaderFor.applyRoundBackground(getDimension(R.dimen.small_corner_radius), forColor)
            binding.itemInteractivityIdeaCommentHeaderAgainst.applyRoundBackground(getDimension(R.dimen.small_corner_radius), againstColor)
        }
    }

    class CommentViewHolder(private val binding: ItemInteractivityIdeaCommentBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Rounds only the top corners, the same as the header card.
            binding.itemInteractivityIdeaCommentContentContainer.applyCardBackground(topStart = getDimension(R.dimen.card_corner_radius), topEnd = getDimension(R.dimen.card_corner_radius))
        }

        fun bind(comment: InteractivityAnimationIdeaDetail.Comment) {
            binding.itemInteractivityIdeaCommentIvUser.loadImageAsCircle(comment.userImage)

            binding.comment = comment
            // Applies the bound values immediately so a recycled row does not show the previous
            // comment for a frame.
            binding.executePendingBindings()
        }
    }
}
