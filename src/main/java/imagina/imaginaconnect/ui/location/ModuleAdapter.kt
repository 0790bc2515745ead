package imagina.imaginaconnect.ui.location

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.models.entities.module.module.Module

/**
 * An adapter displaying a list of modules
 */
class ModuleAdapter(
    private val onActionPerformed: (ModuleAction) -> Unit,
    var shouldApplyLargeTopMargin: Boolean = false
) : MultipleHeaderAdapter<Module, ModuleViewHolder>() {

    /**
     * Every holder gets the same callback, so actions are told apart only by the ModuleAction they
     * carry.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ModuleViewHolder =
        ModuleViewHolder.newInstance(LayoutInflater.from(parent.context), parent, onActionPerformed)

    /**
     * This method is called by Android System in order to set content of each item of the list.
     * @param holder : The holder which can be used by the method.
     * @param position : Current position in the list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // The margin is reset to 0 for every row except the last, because recycled views keep
            // the margin from their previous position.
            it.bottomMargin =
                when (position) {
                    itemCount - 1 -> holder.getDimension(R.dimen.spacing_large).toInt()
                    else -> 0
                }
            // The shouldApplyLargeTopMargin flag is read only when a row is bound, so changing it
            // affects rows bound afterwards.
            it.topMargin = when (position) {
                0 -> if (shouldApplyLargeTopMargin) {
                    holder.getDimension(R.dimen.spacing_large)
                } else {
                    holder.getDimension(R.dimen.spacing_medium)
                }

                else -> holder.getDimension(R.dimen.spacing_medium)
            }.toInt()
        }
        // Other holder types are left to the superclass call, and only module rows are bound here.
        if (holder is ModuleViewHolder) {
            holder.bind(getItem(position))
        }
    }
}
