/*
 * Shows LocationInformation entries as cards, using CardBasedAdapter, which passes each bind a
 * CardItemPosition. Each holder is inflated from the wiki information layout and gets the
 * selection callback. At bind time, the card's position sets its top margin and bottom padding, so
 * cards in a group join and only the group's edges are spaced.
 */
package imagina.imaginaconnect.ui.location

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.location.LocationInformation
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class LocationInformationAdapter(
    private val onInformationSelected: (LocationInformation) -> Unit
) : CardBasedAdapter<LocationInformation, RecyclerView.ViewHolder>() {

    /**
     * Read only while binding, so changing it affects just the rows bound afterward.
     */
    var isActionsBarDisplayed = true

    /**
     * End and bottom margins are set once here because they never depend on position; the top
     * margin is left to the bind step.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wiki_information, parent, false)

        return LocationInformationViewHolder(view, onInformationSelected).also {
            it.itemView.setMargin(
                end = it.getDimensionAsInt(R.dimen.spacing_large),
                bottom = it.getDimensionAsInt(R.dimen.spacing_large)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, cardItemPosition: CardItemPosition) {
        if (holder is LocationInformationViewHolder) {
            // Only a First or Single card gets a top margin: medium when the actions bar shows,
            // large otherwise. Middle and Last cards get 0.
            holder.itemView.setMargin(top =if (cardItemPosition == CardItemPosition.First || cardItemPosition == CardItemPosition.Single)
                if (isActionsBarDisplayed) holder.getDimensionAsInt(R.dimen.spacing_medium) else holder.getDimensionAsInt(R.dimen.spacing_large)
            else 0)
            // Top padding is always large, and bottom padding is large only for Last or Single.
            // For three cards, the bottom padding is 0, 0, then large.
            holder.itemView.setPadding(holder.itemView.paddingLeft,
                holder.getDimensionAsInt(R.dimen.spacing_large),
                holder.itemView.paddingRight,
                if (cardItemPosition == CardItemPosition.Last || cardItemPosition == CardItemPosition.Single) holder.getDimensionAsInt(R.dimen.spacing_large) else 0)
            holder.bind(getItemAs(position))
        }
    }
}
