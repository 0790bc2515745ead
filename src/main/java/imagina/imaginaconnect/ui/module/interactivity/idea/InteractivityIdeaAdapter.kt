/*
 * Feeds a RecyclerView with a header row that shows the idea configuration, followed by
 * proposition rows, and relies on MultipleHeaderAdapter to split header positions from item
 * positions. Each kind of row inflates its own data-binding layout. onBindViewHolder sets the row
 * margins first, then binds either the configuration or the proposition at that position. Tapping
 * a proposition row reports a Participate action carrying that proposition to the listener given
 * to the constructor.
 */
package imagina.imaginaconnect.ui.module.interactivity.idea

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaHeaderBinding
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaPropositionBinding
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class InteractivityIdeaAdapter(private val configurations: InteractivityAnimationIdea.Configurations, private val onUserActionListener: OnUserActionListener) : MultipleHeaderAdapter<InteractivityAnimationIdea.Proposition, RecyclerView.ViewHolder>() {

    /**
     * Bottom margin for the last row only; a new value takes effect when that row is next bound.
     */
    var lastBottomMargin: Int = 0
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = inflate<ItemInteractivityIdeaHeaderBinding>(R.layout.item_interactivity_idea_header, parent)
        return HeaderViewHolder(binding)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = inflate<ItemInteractivityIdeaPropositionBinding>(R.layout.item_interactivity_idea_proposition, parent)
        return PropositionViewHolder(binding, onUserActionListener)
    }

    private fun <T : ViewDataBinding> inflate(layout: Int, parent: ViewGroup): T{
        return DataBindingUtil.inflate(LayoutInflater.from(parent.context), layout, parent, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Margins are set on every bind, zero included, because holders are recycled and a view
        // that was once first or last would otherwise keep its old margin. Example with 3 rows:
        // row 0 gets a large top margin and a medium bottom margin, and row 2 gets a top of 0 and
        // lastBottomMargin.
        val topMarginParam = if(position == 0) holder.getDimensionAsInt(R.dimen.spacing_large) else 0
        val bottomMarginParam = if(position == itemCount - 1) lastBottomMargin else holder.getDimensionAsInt(R.dimen.spacing_medium)
        holder.itemView.setMargin(top = topMarginParam, bottom = bottomMarginParam)

        // The holder type decides what gets bound; the header receives the shared configurations
        // rather than a list item.
        if (holder is HeaderViewHolder)
            holder.bind(configurations)
        else if (holder is PropositionViewHolder)
            holder.bind(getItemAs(position))
    }

    private class HeaderViewHolder(private val binding: ItemInteractivityIdeaHeaderBinding) : RecyclerView.ViewHolder(binding.root){
        init {
            // Card styling does not depend on data, so it is applied once per holder instead of on
            // every bind.
            binding.itemInteractivityIdeaHeaderDescriptionContent.applyCardBackground(elevation = 0f)
        }
        fun bind(configurations: InteractivityAnimationIdea.Configurations){
            binding.configurations = configurations
            // Forces the binding now so the row shows its data before the RecyclerView measures
            // and draws it.
            binding.executePendingBindings()
        }
    }

    private class PropositionViewHolder(private val binding: ItemInteractivityIdeaPropositionBinding, private val onUserActionListener: OnUserActionListener) : RecyclerView.ViewHolder(binding.root){
        init {
            binding.root.applyCardBackground(elevation = 0f)
        }
        fun bind(proposition: InteractivityAnimationIdea.Proposition){
            binding.itemInteractivityIdeaPropositionIvUser.loadImageAsCircle(proposition.userImage)
            val radius = getDimension(R.dimen.small_corner_radius)
            binding.itemInteractivityIdeaPropositionStatus.applyRoundBackground(
                cornerRadius = radius,
                backgroundColor = Color.parseColor(proposition.statusColor).setAlpha(0.1f)
            )
            // Set on each bind so the click carries the proposition this recycled holder currently
            // shows.
            binding.root.setOnClickListener { onUserActionListener.onUserAction(OnUserActionListener.Action.Participate(proposition)) }
            binding.proposition = proposition
            binding.executePendingBindings()
        }
    }

    interface OnUserActionListener{
        fun onUserAction(action: Action)

        /**
         * A row tap in this adapter emits Participate.
         */
        sealed class Action{
            object Send: Action()
            data class Participate(val proposition: InteractivityAnimationIdea.Proposition): Action()
        }
    }
}
