/*
 * Shows vote items in a list: each row is inflated from one layout and given the current main
 * color and the selection callback, and only the first position gets a large top margin.
 */
package imagina.imaginaconnect.ui.module.interactivity.vote

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationVote
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class InteractivityVoteAdapter(
		var mainColor: Int,
		val onItemSelectedCallback: (InteractivityAnimationVote.Item, Boolean) -> Unit
) : MultipleHeaderAdapter<InteractivityAnimationVote.Item, InteractivityVoteHolder>() {
	/**
	 * mainColor is read only when a holder is created, so changing it later affects only holders
	 * made afterwards.
	 */
	override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): InteractivityVoteHolder {
		val view = LayoutInflater
				.from(parent.context)
				.inflate(R.layout.item_interactivity_animation, parent, false)
		return InteractivityVoteHolder(
				view,
				mainColor,
				onItemSelectedCallback
		)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		super.onBindViewHolder(holder, position)
		(holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
			// The margin is reset to 0 for every position other than 0, because a recycled view
			// would otherwise keep the top margin it had at position 0.
			topMargin = if (position == 0) holder.itemView.resources.getDimension(R.dimen.spacing_large).toInt() else 0
		}
		(holder as? InteractivityVoteHolder)?.bind(getItem(position))
	}
}
