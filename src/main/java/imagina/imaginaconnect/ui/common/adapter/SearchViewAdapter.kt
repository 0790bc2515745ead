/*
 * A RecyclerView adapter with exactly one item: a SearchBarView inflated from item_search_view and
 * configured from a SearchViewOptions value. SearchViewOptions bundles a SearchEntity, three
 * optional listeners, four pixel insets, a main color and a block that is run against the view.
 * Two companion factories build it: one resolves dimension resource ids through Resources, the
 * other takes raw pixel ints. On every bind, the holder detaches the view's listeners and clears
 * its filters, sets the view up from the entity, reselects the entity's selected filter, rewires
 * the listeners, applies the insets and finally runs the block.
 */
package imagina.imaginaconnect.ui.common.adapter

import android.content.res.Resources
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment.OnAdvancedSearchResultListener
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchBarView.OnFilterSelectedListener
import imagina.imaginaconnect.ressources.search.SearchBarView.OnSearchChangedListener
import imagina.imaginaconnect.ressources.search.SearchEntity
import imagina.imaginaconnect.ressources.search.customize
import imagina.imaginaconnect.ressources.search.setup
import imagina.imaginaconnect.ui.common.resources.getCompatColor

class SearchViewAdapter(private var options: SearchViewOptions) :
        RecyclerView.Adapter<SearchViewAdapter.SearchViewViewHolder>() {

    /**
     * Margins here are pixel values that bind copies into the view's insets; block is invoked last
     * in bind, so it can override anything bind set before it.
     */
    data class SearchViewOptions(
            val searchEntity: SearchEntity = SearchEntity.createEmptySearchEntity(),
            val searchChangedListener: OnSearchChangedListener? = null,
            val filterSelectedListener: OnFilterSelectedListener? = null,
            val advancedSearchChangedListener: OnAdvancedSearchResultListener? = null,
            val marginTop: Int = 0,
            val marginStart: Int = 0,
            val marginEnd: Int = 0,
            val marginBottom: Int = 0,
            val mainColor: Int = Color.BLACK,
            val block: (SearchBarView) -> Unit = {}
    ) {

        companion object {

            /**
             * This factory takes dimension resource ids rather than pixels: marginVertical fills
             * top and bottom, marginHorizontal fills start and end. The default mainColor is read
             * from resources, which is why resources comes first.
             */
            fun create(
                    resources: Resources,
                    searchEntity: SearchEntity = SearchEntity.createEmptySearchEntity(),
                    searchChangedListener: OnSearchChangedListener? = null,
                    filterSelectedListener: OnFilterSelectedListener? = null,
                    advancedSearchChangedListener: OnAdvancedSearchResultListener? = null,
                    marginVertical: Int = R.dimen.spacing_medium,
                    marginHorizontal: Int = R.dimen.spacing_large,
                    mainColor: Int = resources.getCompatColor(R.color.primary_color),
                    block: (SearchBarView) -> Unit = {}
            ): SearchViewOptions {
                // Resolve the dimension resources into pixel sizes
                val horizontal = resources.getDimension(marginHorizontal).toInt()
                // toInt truncates the float pixel size, so a dimension that resolves to 24.75px
                // becomes 24.
                val vertical = resources.getDimension(marginVertical).toInt()
                return SearchViewOptions(
                        searchEntity = searchEntity,
                        searchChangedListener = searchChangedListener,
                        filterSelectedListener = filterSelectedListener,
                        advancedSearchChangedListener = advancedSearchChangedListener,
                        marginTop = vertical,
                        marginStart = horizontal,
                        marginEnd = horizontal,
                        marginBottom = vertical,
                        mainColor = mainColor,
                        block = block
                )
            }

            /**
             * This factory takes margins already in pixels. marginEnd defaults to marginStart and
             * marginBottom to marginTop, so create(marginTop = 8, marginStart = 16) yields top 8,
             * start 16, end 16, bottom 8.
             */
            fun create(
                    searchEntity: SearchEntity = SearchEntity.createEmptySearchEntity(),
                    searchChangedListener: OnSearchChangedListener? = null,
                    filterSelectedListener: OnFilterSelectedListener? = null,
                    advancedSearchChangedListener: OnAdvancedSearchResultListener? = null,
                    marginTop: Int = 0,
                    marginStart: Int = 0,
                    marginEnd: Int = marginStart,
                    marginBottom: Int = marginTop,
                    mainColor: Int = Color.BLACK,
                    block: (SearchBarView) -> Unit = {}
            ): SearchViewOptions =
                    SearchViewOptions(
                            searchEntity = searchEntity,
                            searchChangedListener = searchChangedListener,
                            filterSelectedListener = filterSelectedListener,
                            advancedSearchChangedListener = advancedSearchChangedListener,
                            marginTop = marginTop,
                            marginStart = marginStart,
                            marginEnd = marginEnd,
                            marginBottom = marginBottom,
                            mainColor = mainColor,
                            block = block
                    )

        }

    }

    class SearchViewViewHolder(view: SearchBarView) : RecyclerView.ViewHolder(view) {

        fun bind(options: SearchViewOptions) = with(itemView as SearchBarView) {
            customize(mainColor = options.mainColor)

            // The listeners are detached before removeAllFilters and setup, so those calls run
            // with no callbacks attached.
            this.searchListener = null

            this.filterListener = null
            this.onAdvancedSearchListener = null
            this.removeAllFilters()

            setup(options.searchEntity)

            // This picks the first filter flagged isSelected. With filters [A, B(selected), C] it
            // selects index 1. If none is flagged, defaultFilter is null, and indexOf(null) passes
            // -1 to selectFilter.
            val defaultFilter = options.searchEntity.filters.firstOrNull { filter -> filter.isSelected }
            this.selectFilter(options.searchEntity.filters.indexOf(defaultFilter))
            defaultFilter?.let {
                Log.w("testSearch4", it.value)
            }

            // The wrapper keeps isSelected in the entity in step with the view: it clears every
            // filter and then flags the chosen one. A later bind therefore reselects that filter
            // through the lookup above. It then forwards the event to the caller's listener, if
            // any.
            this.filterListener = object : OnFilterSelectedListener {
                override fun onFilterSelected(filter: Filter) {
                    options.searchEntity.filters.forEach {
                        it.isSelected = false
                    }
                    filter.isSelected = true
                    Log.w("testSearch4", "selected: ${filter.value}")
                    options.filterSelectedListener?.onFilterSelected(filter)
                }

                override fun onFilterReselected(filter: Filter) {
                    // The interface's default implementation runs before the event is forwarded to
                    // the caller.
                    super.onFilterReselected(filter)
                    options.filterSelectedListener?.onFilterReselected(filter)
                }
            }


            this.searchListener = options.searchChangedListener

            this.onAdvancedSearchListener = options.advancedSearchChangedListener

            // The insets are applied after setup, so the option values replace whatever setup left
            // in place.
            this.topInset = options.marginTop
            this.startInset = options.marginStart
            this.endInset = options.marginEnd
            this.bottomInset = options.marginBottom

            options.block(this)
        }

    }

    private var nextBlockToApply: ((SearchBarView) -> Unit)? = null

    /**
     * Holds the most recently inflated view. It is lateinit, so reading it before
     * onCreateViewHolder has run throws.
     */
    private lateinit var searchView: SearchBarView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewViewHolder {

        searchView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_view, parent, false) as SearchBarView

        nextBlockToApply?.let { it(searchView) }
        nextBlockToApply = null

        return SearchViewViewHolder(searchView)
    }

    override fun onBindViewHolder(holder: SearchViewViewHolder, position: Int) {
        // Every bind uses the adapter's current options, whatever the position.
        holder.bind(this@SearchViewAdapter.options)
    }

    /**
     * The count is fixed at one, so the list shows a single search bar.
     */
    override fun getItemCount(): Int = 1

}
