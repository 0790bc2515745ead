/*
 * Feeds a RecyclerView with one row that shows every location action at once. submitList stores
 * the list and redraws row 0, and replace swaps in an action by class before resubmitting. The
 * hasUpdateMessage flag is read only during binding, where it picks the top margin.
 */
package imagina.imaginaconnect.ui.location

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class LocationActionAdapter(private val onActionClick: (UILocationAction) -> Unit) : RecyclerView.Adapter<LocationActionViewHolder>() {

    private var actions: List<UILocationAction> = emptyList()

    /**
     * Setting this does not redraw anything; the margin changes only on the next bind, for example
     * after submitList.
     */
    var hasUpdateMessage: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationActionViewHolder =
        LocationActionViewHolder.newInstance(LayoutInflater.from(parent.context), parent, onActionClick)

    override fun onBindViewHolder(holder: LocationActionViewHolder, position: Int) {
        holder.itemView.setMargin(top = holder.getDimensionAsInt(if (hasUpdateMessage) R.dimen.spacing_medium else R.dimen.spacing_large))
        holder.bind(actions)
    }

    /**
     * There is always exactly one row, and the whole actions list is bound into that single view
     * holder.
     */
    override fun getItemCount(): Int = 1

    fun submitList(actions: List<UILocationAction>) {
        this.actions = actions
        notifyItemChanged(0)
    }

    /**
     * Matching is by runtime class, so each action subtype acts as a slot: a new follow action
     * replaces every follow action in the list. If nothing matches, the list is unchanged but
     * still redrawn.
     */
    fun replace(action: UILocationAction) {
        val newActions = actions.toMutableList()
        // List.replaceAll needs API 24, so older devices run the same pass through a ListIterator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newActions.replaceAll { if (it::class.java == action::class.java) action else it }
        } else {
            val listIterator = newActions.listIterator()
            while (listIterator.hasNext()) {
                val next = listIterator.next()
                listIterator.set(if (next::class.java == action::class.java) action else next)
            }
        }
        submitList(newActions)
    }
}
