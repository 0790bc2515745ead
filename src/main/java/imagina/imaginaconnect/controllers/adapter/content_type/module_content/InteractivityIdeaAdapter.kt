/*
 * Shows an idea-style interactivity as a RecyclerView list. Header rows bind the shared
 * Configurations, and item rows bind one Proposition each; both row kinds are built through the
 * MultipleHeaderAdapter creation hooks below. Every bind first sets the row's top margin, with row
 * 0 pushed down by floatingViewHeight, then hands the data to the row's data-binding holder.
 * Tapping a proposition row sends a Participate action to the listener given at construction.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaHeaderBinding
import imagina.imaginaconnect.databinding.ItemInteractivityIdeaPropositionBinding
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class InteractivityIdeaAdapter(
    private val configurations: InteractivityAnimationIdea.Configurations,
    private val onUserActionListener: OnUserActionListener
) : MultipleHeaderAdapter<InteractivityAnimationIdea.Proposition, RecyclerView.ViewHolder>() {

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        HeaderViewHolder(inflate(R.layout.item_interactivity_idea_header, parent))

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PropositionViewHolder(inflate(R.layout.item_interactivity_idea_proposition, parent), onUserActionListener)

    /**
     * Inflates without attaching to the parent (false) because RecyclerView adds the row view
     * itself; the binding type is inferred from the holder constructor receiving it.
     */
    private fun <T : ViewDataBinding> inflate(layout: Int, parent: ViewGroup): T =
        DataBindingUtil.inflate(LayoutInflater.from(parent.context), layout, parent, false)

    /**
     * Extra pixels added only to the top margin of row 0; it is read at bind time, so a change
     * shows once row 0 is bound again.
     */
    var floatingViewHeight = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Returns null and changes nothing when the row's layout params are not
        // MarginLayoutParams.
        fun View.setLayoutParamsTopMargin(topMargin: Int) = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            this.topMargin = topMargin
        }
        // Set on every bind because recycled views keep their old params; e.g. default_margin 16px
        // and floatingViewHeight 100 give row 0 100 + 16 * 2 = 132 and other rows 16, with toInt()
        // truncating before the doubling.
        holder.itemView.setLayoutParamsTopMargin(
            if (position == 0) floatingViewHeight + holder.itemView.resources.getDimension(R.dimen.default_margin).toInt() * 2
            else holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
        )
        when (holder) {
            is HeaderViewHolder -> holder.bind(configurations)
            is PropositionViewHolder -> holder.bind(getItemAs<InteractivityAnimationIdea.Proposition>(position))
        }
    }

    private class HeaderViewHolder(private val binding: ItemInteractivityIdeaHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(configurations: InteractivityAnimationIdea.Configurations) {
            binding.configurations = configurations
            binding.executePendingBindings()
        }
    }

    private class PropositionViewHolder(
        private val binding: ItemInteractivityIdeaPropositionBinding,
        private val onUserActionListener: OnUserActionListener
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(proposition: InteractivityAnimationIdea.Proposition) {
            // Replaced on each bind so a recycled row reports the proposition it now shows.
            binding.root.setOnClickListener {
                onUserActionListener.onUserAction(OnUserActionListener.Action.Participate(proposition))
            }
            binding.proposition = proposition
            binding.executePendingBindings()
        }
    }

    interface OnUserActionListener {
        sealed class Action {
            object Send : Action()
            data class Participate(val proposition: InteractivityAnimationIdea.Proposition) : Action()
        }

        fun onUserAction(action: Action)
    }
}
