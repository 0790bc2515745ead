/*
 * Shows a mixed wiki list of section headings, information rows and HTML articles as RecyclerView
 * cards. getChildItemViewType picks a type constant from each item's runtime class, and
 * onCreateItemViewHolder inflates the matching layout and holder for it. onBindViewHolder then
 * sets margins and padding from the item's card position and hands the item to that holder's bind.
 * The constructor callback goes to the information and article holders, which report user clicks
 * as WikiAction values.
 */
package imagina.imaginaconnect.ui.module.wiki.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.wiki.WikiArticle
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class WikiAdapter(
    private val onActionPerformed: (WikiAction) -> Unit
) : CardBasedAdapter<Any, RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_PART = 0
        private const val TYPE_INFORMATION = 1
        private const val TYPE_ARTICLE = 2
    }

    /**
     * Every constant that onCreateItemViewHolder accepts is listed here, so the base adapter knows
     * the full set of view types.
     */
    override val itemViewType = listOf(TYPE_PART, TYPE_INFORMATION, TYPE_ARTICLE)

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_PART -> WikiPartViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_wiki_part,
                    parent,
                    false
                )
            )
            TYPE_INFORMATION -> WikiInformationViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_wiki_information,
                    parent,
                    false
                ),
                onActionPerformed
            )
            TYPE_ARTICLE -> WikiArticleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_wiki_article,
                    parent,
                    false
                ),
                onActionPerformed
            )
            else ->
                throw IllegalArgumentException(
                    "Unknown view type for $viewType!"
                )
        }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        cardItemPosition: CardItemPosition
    ) {
        // The names differ from the resources: spacingMedium holds spacing_large and spacingNano
        // holds spacing_medium.
        val spacingMedium = holder.getDimensionAsInt(R.dimen.spacing_large)
        val spacingNano = holder.getDimensionAsInt(R.dimen.spacing_medium)

        // When item is part of card add additional space between card and collection boarders.
        val top = when (cardItemPosition) {
            // Card positions not listed here get no top margin, so rows inside a card sit flush
            // against each other.
            CardItemPosition.First, CardItemPosition.Single -> spacingNano
            CardItemPosition.NotCardInstance -> spacingMedium
            else -> 0
        }

        // For example, the first row of a card that is not the final adapter item gets top =
        // spacing_medium, spacing_large on both sides and 0 as the last argument. Only the final
        // adapter position gets spacing_medium in that last slot.
        holder.itemView.setMargin(
            top,
            spacingMedium,
            spacingMedium,
            if (position == itemCount - 1) spacingNano else 0
        )

        // Padding is set on every bind because recycled holders keep the padding from their
        // previous item.
        if (holder is WikiInformationViewHolder) {
            // Despite its name, this value is used as bottom padding: spacing_large for the Last
            // or Single row of a card, and 0 otherwise.
            val startPadding = if (cardItemPosition == CardItemPosition.Last || cardItemPosition == CardItemPosition.Single) spacingMedium else 0
            holder.itemView.setPadding(holder.itemView.paddingLeft, spacingMedium, holder.itemView.paddingRight, startPadding)
        }

        // getItemAs relies on getChildItemViewType having matched the holder to the item's class,
        // so the cast types line up.
        when (holder) {
            is WikiPartViewHolder -> holder.bind(getItemAs<WikiPart>(position))
            is WikiInformationViewHolder -> holder.bind(getItemAs(position))
            is WikiArticleViewHolder -> holder.bind(getItemAs(position))
        }
    }

    override fun getChildItemViewType(position: Int): Int {
        val item = getItem(position)

        // Any item that is neither a WikiPart nor a WikiArticle is treated as information, and its
        // binding later expects a WikiInformation.
        return if (item is WikiPart) {
            TYPE_PART
        } else if (item is WikiArticle) {
            TYPE_ARTICLE
        } else {
            TYPE_INFORMATION
        }
    }
}
