/*
 * Groups consecutive RoundCardItem rows of a MultipleHeaderAdapter into one visual card by
 * rounding only the outer corners of each run. On each bind, the parent binding runs first. For a
 * round item, the code then checks both neighbours, picks a RoundMode, applies the matching
 * corners and the shared elevation to the item view, and maps the mode to the CardItemPosition
 * passed to the subclass overload.
 */
package imagina.imaginaconnect.ui.common.adapter.card

import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground

/**
 * Display correctly all the item into a card background
 */
abstract class CardBasedAdapter<T, VH : RecyclerView.ViewHolder>(
    var radius: Float = 0f,
    var elevation: Float = 0f,
) :
    MultipleHeaderAdapter<T, VH>() {

    /**
     * Final, so subclasses cannot skip the background pass and must bind in the three-argument
     * overload instead. Items that are not RoundCardItem get NotCardInstance, and their background
     * is left as it is.
     */
    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        onBindViewHolder(
            holder = holder as VH,
            position = position,
            cardItemPosition = getItemOrNull(position)?.takeIf(::shouldRoundBackground)?.let {
                updateBackground(holder, position).toCardItemPosition()
            } ?: CardItemPosition.NotCardInstance
        )
    }

    private fun shouldRoundBackground(item: T?) =
        item is RoundCardItem

    private fun updateBackground(holder: VH, position: Int) =
        // Manage background
        when (true) {
            // Verify if the previous or next item is also rounded
            (getItemOrNull(position - 1) is RoundCardItem || getItemOrNull(position + 1) is RoundCardItem) -> {
                // Reached only when at least one neighbour is round. Both neighbours round gives
                // None, only the previous gives Bottom, and only the next gives Top. For example,
                // if rows 4 and 5 are round and row 6 is not, row 5 is Bottom. A null neighbour is
                // never a RoundCardItem.
                when (true) {
                    (getItemOrNull(position - 1) is RoundCardItem || getItemOrNull(position + 1) !is RoundCardItem) -> {
                        if (getItemOrNull(position - 1) is RoundCardItem && getItemOrNull(position + 1) !is RoundCardItem) {
                            RoundMode.Bottom
                        } else {
                            RoundMode.None
                        }
                    }
                    else -> {
                        RoundMode.Top
                    }
                }
            }
            else -> {
                RoundMode.All
            }
        }.also {
            // radius and elevation are read on every bind, so changing them affects only rows
            // bound afterwards.
            val (top, bottom) = when (it) {
                RoundMode.All -> radius to radius
                RoundMode.Top -> radius to 0f
                RoundMode.Bottom -> 0f to radius
                RoundMode.None -> 0f to 0f
            }
            holder.itemView.applyCardBackground(
                topStart = top,
                topEnd = top,
                bottomStart = bottom,
                bottomEnd = bottom,
                elevation = elevation
            )
        }

    private fun RoundMode.toCardItemPosition() = when (this) {
        RoundMode.All -> CardItemPosition.Single
        RoundMode.Top -> CardItemPosition.First
        RoundMode.Bottom -> CardItemPosition.Last
        RoundMode.None -> CardItemPosition.Middle
    }

    /**
     * @param holder the current view holder
     * @param position the current position in the list
     * @param cardItemPosition the position of the item in the card, in the list
     */
    abstract fun onBindViewHolder(holder: VH, position: Int, cardItemPosition: CardItemPosition)

    private enum class RoundMode {
        All,
        Top,
        Bottom,
        None
    }

    enum class CardItemPosition {
        First,
        Last,
        Middle,
        Single,
        NotCardInstance
    }
}
