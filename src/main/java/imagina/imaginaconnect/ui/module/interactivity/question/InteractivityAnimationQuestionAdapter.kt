/*
 * Builds the rows of a list of animation questions and sets their spacing. Each row view is
 * inflated from the question item layout and gets a holder that holds the like callback. When a
 * row is bound, its margins are set first from its position. Only question holders then receive
 * their item, so any other holder gets just the margins and the superclass binding.
 */
package imagina.imaginaconnect.ui.module.interactivity.question

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationQuestion
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class InteractivityAnimationQuestionAdapter(
        private val onLikeSelected: (InteractivityAnimationQuestion.Item, Int) -> Unit)
    : MultipleHeaderAdapter<InteractivityAnimationQuestion.Item, InteractivityAnimationQuestionViewHolder>() {

    /**
     * Top margin of the first row, in pixels, and 0 until set; a new value only takes effect when
     * that row is bound again.
     */
    var floatingViewHeight = 0

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): InteractivityAnimationQuestionViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_interactivity_animation_question, parent, false)

        return InteractivityAnimationQuestionViewHolder(view, onLikeSelected)
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int) {

        super.onBindViewHolder(holder, position)

        // For example, with 5 items position 0 gets floatingViewHeight on top and position 4 gets
        // spacing_large below, while a single item gets both; every other row gets spacing_large
        // on top and 0 below.
        val topMargin = if (position == 0) {
            floatingViewHeight
        } else {
            holder.getDimensionAsInt(R.dimen.spacing_large)
        }
        val bottomMargin = if (position == itemCount - 1) {
            holder.getDimensionAsInt(R.dimen.spacing_large)
        } else {
            0
        }
        holder.itemView.setMargin(topMargin, bottom = bottomMargin)

        // Holders of other types are left with only their margins and no item data.
        when (holder) {
            is InteractivityAnimationQuestionViewHolder -> {
                holder.bind(getItem(position))
            }
        }
    }
}
