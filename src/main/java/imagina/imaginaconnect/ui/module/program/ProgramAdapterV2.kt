/*
 * Shows a program list in a RecyclerView: a header with a search bar and an export button, then
 * part rows and event rows. View holders are chosen by view type when they are created. On each
 * bind, margins are set first and then the item is handed to its holder. Holders never change the
 * data themselves; they report each click to onActionPerformed as a ProgramItemAction for the
 * owner to handle. Header content comes from headerEntity, while mainColor, hideLocation and
 * displayCategory are copied into holders when each holder is created.
 */
package imagina.imaginaconnect.ui.module.program

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemProgramEventBinding
import imagina.imaginaconnect.databinding.ItemProgramPartBinding
import imagina.imaginaconnect.models.entities.module.program.ProgramEvent
import imagina.imaginaconnect.models.entities.module.program.ProgramItem
import imagina.imaginaconnect.models.entities.module.program.ProgramPart
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.customize
import imagina.imaginaconnect.ressources.search.setup
import imagina.imaginaconnect.ressources.search.SearchEntity
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

/**
 * Holders only read mainColor when they are built, so a later change to mainColor does not restyle
 * rows already on screen.
 */
class ProgramAdapterV2(
    @ColorInt
    var mainColor: Int,
    val onActionPerformed: (ProgramItemAction) -> Unit
) :
    MultipleHeaderAdapter<ProgramItem, RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The type of each ProgramItem must equal one of these two values, or
         * onCreateItemViewHolder throws.
         */
        const val PART_TYPE = 0
        const val EVENT_TYPE = 1
    }

    override val itemViewType: List<Int> = listOf(PART_TYPE, EVENT_TYPE)

    /**
     * While this is null, the header's bind returns early and keeps whatever it last showed.
     */
    var headerEntity: ProgramHeaderEntity? = null
    /**
     * A value of 1 hides the event location and any other value shows it. Holders read it only
     * when they are created, so existing holders keep the old value.
     */
    var hideLocation: Int = 0
    /**
     * Only a value of 1 shows the event category. Like hideLocation, it is copied into each event
     * holder when that holder is created.
     */
    var displayCategory: Int = 0

    /**
     * Replaces the header data and redraws position 0, which this adapter treats as the header.
     */
    fun updateHeaderEntity(headerEntity: ProgramHeaderEntity?) {
        this.headerEntity = headerEntity
        notifyItemChanged(0)
    }

    /**
     * Gives the caller the current entity (possibly null) to derive the next one, then stores the
     * result and redraws position 0.
     */
    fun updateHeaderEntity(block: (ProgramHeaderEntity?) -> ProgramHeaderEntity?) {
        headerEntity = block.invoke(headerEntity)
        notifyItemChanged(0)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.program_header, parent, false)
        return ProgramHeaderViewHolder(view, mainColor, onActionPerformed)
    }

    /**
     * The binding type is inferred from each holder's constructor, so each layout id must match
     * the binding class its holder expects.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PART_TYPE -> ProgramPartViewHolder(
                inflateBinding(R.layout.item_program_part, parent),
                onActionPerformed
            )
            EVENT_TYPE -> ProgramEventViewHolder(
                inflateBinding(R.layout.item_program_event, parent),
                mainColor, onActionPerformed, hideLocation, displayCategory
            )
            else -> throw IllegalArgumentException("Unknown view type for $viewType!")
        }
    }

    /**
     * Inflates without attaching to the parent, because the RecyclerView attaches the row itself.
     */
    private fun <T : ViewDataBinding> inflateBinding(layoutId: Int, parent: ViewGroup): T {
        return DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false)
    }

    /**
     * Margins are set on every bind because views are recycled. Without resetting the bottom
     * margin to 0, a view that was once the last row would keep its extra bottom space at another
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val isHeader = holder is ProgramHeaderViewHolder
        // The header gets no top inset, parts get spacing_large, and events get spacing_medium.
        // This leaves more space above a part than between its events.
        val topInset =
            if (isHeader) 0 else if (holder is ProgramPartViewHolder) holder.getDimensionAsInt(R.dimen.spacing_large) else holder.getDimensionAsInt(
                R.dimen.spacing_medium
            )
        // For example, with 5 items only position 4 gets a spacing_large bottom margin.
        holder.itemView.setMargin(
            topInset,
            bottom = if (position == itemCount - 1) holder.getDimensionAsInt(R.dimen.spacing_large) else 0
        )
        when {
            isHeader -> {
                (holder as ProgramHeaderViewHolder).bind(headerEntity)
            }
            holder is ProgramPartViewHolder -> {
                holder.bind(getItemAs(position))
            }
            holder is ProgramEventViewHolder -> {
                holder.bind(getItemAs(position))
            }
        }
    }

    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).type
    }


    /**
     * Bundles what the header needs: search configuration, the three listeners forwarded to the
     * search bar, and an export flag where only 1 shows the button.
     */
    data class ProgramHeaderEntity(
        val searchEntity: SearchEntity,
        val onSearchChangedListener: SearchBarView.OnSearchChangedListener,
        val onFilterSelectedListener: SearchBarView.OnFilterSelectedListener,
        val onAdvancedSearchListener: AdvancedSearchFragment.OnAdvancedSearchResultListener,
        val displayExport: Int
    )

    class ProgramHeaderViewHolder(
        view: View,
        @ColorInt
        mainColor: Int,
        private val onActionPerformed: (ProgramItemAction) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {

        private val searchView: SearchBarView = view.findViewById(R.id.program_header_search_bar)
        private val exportIcsButton: TextView = view.findViewById(R.id.program_header_export)
        /**
         * Remembers the last filter the user picked, so it can be selected again after a rebind
         * rebuilds the filter list.
         */
        private var previousSelectedFilter: Filter? = null

        /**
         * Styling here depends only on mainColor and resources, so it is done once per holder
         * rather than on every bind.
         */
        init {
            exportIcsButton.apply {
                applyRoundBackground(
                    cornerRadius =
                    getDimension(R.dimen.small_corner_radius),
                    backgroundColor =
                    getCompatColor(R.color.light_gray_color)
                )
                setCompoundDrawable(
                    drawable = R.drawable.ic_agenda,
                    position = CompoundDrawablePosition.Start,
                    padding = getDimensionAsInt(R.dimen.spacing_medium),
                    size = getDimension(R.dimen.compound_button_icon_size).toInt()
                )
            }
            searchView.customize(mainColor)
            searchView.apply {
                val largeInset =
                    getDimensionAsInt(R.dimen.spacing_large)
                val mediumInset =
                    getDimensionAsInt(R.dimen.spacing_medium)
                topInset = largeInset
                bottomInset = mediumInset
                startInset = largeInset
                endInset = largeInset
            }
        }

        fun bind(headerEntity: ProgramHeaderEntity?) {
            headerEntity ?: return
            // The old listeners are cleared before filters are removed and rebuilt, so any
            // callback raised by these calls reaches no listener.
            with(searchView) {
                filterListener = (null)
                searchListener = (null)
                onAdvancedSearchListener = (null)
                removeAllFilters()

                setup(headerEntity.searchEntity)
                previousSelectedFilter?.let {
                    // indexOf matches filters by equality and gives -1 when the remembered filter
                    // is not in the new list.
                    val filterIndex = headerEntity.searchEntity.filters.indexOf(it)
                    selectFilter(filterIndex)
                }
                // This wraps the entity's listener so the selection is recorded before it is
                // forwarded.
                filterListener = (object : SearchBarView.OnFilterSelectedListener {
                    override fun onFilterSelected(filter: Filter) {
                        previousSelectedFilter = filter
                        headerEntity.onFilterSelectedListener.onFilterSelected(filter)
                    }

                    override fun onFilterReselected(filter: Filter) {
                        super.onFilterReselected(filter)
                        headerEntity.onFilterSelectedListener.onFilterReselected(filter)
                    }
                })
                searchListener = (headerEntity.onSearchChangedListener)
                onAdvancedSearchListener = (headerEntity.onAdvancedSearchListener)
            }
            exportIcsButton.apply {
                if (headerEntity.displayExport == 1)
                    setVisibility(true)
                else
                    setVisibility(false)

                // This replaces any click listener from an earlier bind, so only one export action
                // is sent per click.
                setOnClickListener {
                    onActionPerformed.invoke(ProgramItemAction.OnExportClicked)
                }
            }
        }
    }

    /**
     * These are the events holders report to the adapter's owner. The position-carrying variants
     * let the owner update that single row.
     */
    sealed class ProgramItemAction {
        data class OnPartFavoriteClicked(val part: ProgramPart, val position: Int) :
            ProgramItemAction()

        data class OnEventSelected(val event: ProgramEvent) : ProgramItemAction()
        data class OnEventFavoriteClicked(val event: ProgramEvent, val position: Int) :
            ProgramItemAction()

        object OnExportClicked : ProgramItemAction()
        object OnShareClicked : ProgramItemAction()
    }

    class ProgramPartViewHolder(
        private val binding: ItemProgramPartBinding,
        private val onActionPerformed: (ProgramItemAction) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // The follow icon is styled once per holder, and each bind then updates only its image
            // and visibility.
            binding.itemProgramPartIvFollow.applyRoundBackground(getDimension(R.dimen.list_icon_size))
            binding.itemProgramPartIvFollow.elevation = getDimension(R.dimen.tiny_elevation)
        }

        /**
         * The click listener reads bindingAdapterPosition when the click happens, not at bind
         * time, so the position stays current if rows have moved since binding.
         */
        fun bind(part: ProgramPart) {
            binding.itemProgramPartIvFollow.setOnClickListener {
                onActionPerformed.invoke(ProgramItemAction.OnPartFavoriteClicked(part, bindingAdapterPosition))
            }
            binding.itemProgramPartIvFollow.apply {
                setVisibility(shouldDisplayFavorite(part))
                setImageResource(getFavoriteDrawableFromState(part.isFollow()))
            }
            binding.part = part
            // Applies the new part to the layout immediately instead of on the next frame, so a
            // recycled row never briefly shows the previous item.
            binding.executePendingBindings()
        }

        /**
         * The favorite icon shows if at least one event in the part allows favorites. An empty
         * listEvents gives false, so the icon is hidden.
         */
        private fun shouldDisplayFavorite(part: ProgramPart): Boolean {
            return part.listEvents.any {
                it.getFavorite().displayFavorite
            }
        }
    }

    class ProgramEventViewHolder(
        private val binding: ItemProgramEventBinding,
        @ColorInt
        private val mainColor: Int,
        private val onActionPerformed: (ProgramItemAction) -> Unit,
        private val hideLocation: Int,
        private val displayCategory: Int
    ) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // The date chip's background is mainColor passed through setAlpha(.1f), and its text
            // uses the full mainColor.
            binding.root.applyCardBackground()
            binding.itemProgramEventIvFollow.applyRoundBackground(getDimension(R.dimen.list_icon_size))
            binding.itemProgramEventIvFollow.elevation = getDimension(R.dimen.tiny_elevation)
            binding.itemProgramEventDate.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                backgroundColor = mainColor.setAlpha(.1f)
            )
            binding.itemProgramEventDate.setTextColor(mainColor)
        }

        fun bind(event: ProgramEvent) {
            // Tapping the row reports a selection, and tapping the follow icon reports a favorite
            // toggle with the position read at click time.
            itemView.setOnClickListener {
                onActionPerformed.invoke(ProgramItemAction.OnEventSelected(event))
            }
            binding.itemProgramEventIvFollow.setOnClickListener {
                onActionPerformed.invoke(ProgramItemAction.OnEventFavoriteClicked(event, bindingAdapterPosition))
            }
            binding.itemProgramEventIvFollow.apply {
                // Visibility and image both come from event.getFavorite(), so a hidden icon still
                // gets the right image if it is shown later.
                setVisibility(event.getFavorite().displayFavorite)
                setImageResource(getFavoriteDrawableFromState(event.getFavorite().isFavorite))
            }
            binding.ivImageEvent.loadImageAsCircle(event.image)
            // Both branches set visibility explicitly, because a recycled holder may have hidden
            // or shown this view for an earlier event.
            if(hideLocation == 1){
                binding.itemProgramEventLocation.setVisibility(false)
            }else {
                binding.itemProgramEventLocation.setVisibility(true)
                binding.itemProgramEventLocation.setCompoundDrawable(
                    url = event.locationIcon,
                    position = CompoundDrawablePosition.Start,
                    padding = getDimensionAsInt(R.dimen.spacing_medium),
                    size = getDimensionAsInt(R.dimen.compound_button_icon_size),
                    tint = Color.BLACK
                )
            }
            // The category view is shown only when displayCategory is 1, and its icon is loaded
            // from categoryIcon with a black tint.
            if(displayCategory == 1) {
                binding.itemProgramEventCategory.setVisibility(true)
                binding.itemProgramEventCategory.setCompoundDrawable(
                    url = event.categoryIcon,
                    position = CompoundDrawablePosition.Start,
                    padding = getDimensionAsInt(R.dimen.spacing_medium),
                    size = getDimensionAsInt(R.dimen.compound_button_icon_size),
                    tint = Color.BLACK
                )
            }else {
                binding.itemProgramEventCategory.setVisibility(false)
            }
            binding.event = event
            // As in the part holder, this forces the bound event into the views before the row is
            // drawn.
            binding.executePendingBindings()
        }
    }
}
