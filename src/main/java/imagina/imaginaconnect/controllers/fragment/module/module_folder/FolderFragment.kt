/*
 * Shows a folder module's child modules in a list with a search bar, and filters them either
 * locally or through paged loading that a parent fragment serves. setupData parses the folder from
 * the module's JSON content, fills dataSet and wires the search bar and adapter, so
 * initializeViews must have bound the views first. Search and filter events either run
 * SearchEngine over folder.modules and replace the list, or go through performLoadMoreContent.
 * That path clears the list and asks InfiniteScrollManagerV2 for a page, which comes back through
 * onLoadMoreContent to the parent fragment and returns as pages in onMoreContentLoaded.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_folder

import android.view.View
import android.widget.LinearLayout

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.FolderAdapter
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.folder.Folder
import imagina.imaginaconnect.ressources.ClickFunctions
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.favorite.FavoriteItem
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.hasFollowedItems
import imagina.imaginaconnect.ressources.favorite.searchFavorites
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.addFavoriteFilter
import imagina.imaginaconnect.ressources.search.customize
import imagina.imaginaconnect.ressources.search.manageFavoriteFilter
import imagina.imaginaconnect.ressources.search.setListeners
import imagina.imaginaconnect.ressources.search.setup
import imagina.imaginaconnect.ressources.search.setupWithInfiniteScroll
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.SearchEntity
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment
import imagina.imaginaconnect.ressources.utils.adapter.OnSingleItemSelectedListener
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getMainColor

class FolderFragment : AbsModuleFragment, SearchBarView.OnFilterSelectedListener, SearchBarView.OnSearchChangedListener,
    AdvancedSearchFragment.OnAdvancedSearchResultListener, SearchBarView.OnSubmitListener,
    InfiniteScrollManagerV2.OnLoadMoreContentListener, MainActivity.FragmentScrollListener {
    /**
     * Assigned only in setupData; onMoreContentLoaded parses pages into a local variable, so local
     * filtering and the click handler keep using the first folder's modules.
     */
    lateinit var folder: Folder
    lateinit var searchView: SearchBarView

    private lateinit var recyclerView: EmptyRecyclerView
    private lateinit var llContainer: LinearLayout

    /**
     * Replaced by each loaded page's search settings and read by the favorite click handler to
     * decide whether to update the favorite filter itself.
     */
    var searchEntity: SearchEntity? = null

    /**
     * Lazy so that singleClickListener, declared further down, is already initialized when
     * initializeViews first touches the adapter.
     */
    private val adapter by lazy { FolderAdapter(singleClickListener) }
    private val searchEngine by lazy { SearchEngine() }
    /**
     * Registers this fragment as the listener, so every page request the manager makes returns
     * through onLoadMoreContent.
     */
    private val infiniteScrollManager by lazy {
        InfiniteScrollManagerV2().apply {
            onLoadMoreContentListener = this@FolderFragment
        }
    }

    /**
     * The same list instance is always passed to submitList and mutated in place, so the adapter
     * and this fragment share it.
     */
    private val dataSet: MutableList<Module> = mutableListOf()
    private var selectedFilters: List<FilterCriteria> = emptyList()
    /**
     * Set by performLoadMoreContent to true only when a search text was passed; onFilterSelected
     * reads it while the search bar is cancelling.
     */
    private var searchHasBeenSubmitted = false

    /**
     * Stamped in onSubmit; zero means no submit animation is being timed.
     */
    private var startSubmitAnimationTime = 0L

    // <editor-fold desc="Constructors">
    constructor() : super(R.layout.fragment_folder)

    /**
     * Used when opening a module; the no-argument constructor only passes the layout.
     */
    constructor(module: Module, callback: AbsFragment.AbsFragmentCallback) : super(
        R.layout.fragment_folder,
        module,
        callback
    )
    // </editor-fold>

    // <editor-fold desc="Abstract Methods Implementation">
    override fun initializeViews(view: View) {
        searchView = view.findViewById(R.id.fragment_folder_search_view)
        recyclerView = view.findViewById(R.id.fragment_folder_rv_modules)
        llContainer = view.findViewById(R.id.fragment_folder_ll_container)

        adapter.searchView = searchView
        adapter.submitHeaders(1)

        recyclerView.disableAnimation()
    }

    override fun setupData() {
        module.customization?.colorBackground?.let {
            llContainer.setBackgroundColor(Customization.parseColor(it))
        }

        folder = Folder.create(module.getContentJSONObject())

        dataSet.clear()
        dataSet.addAll(folder.modules)

        infiniteScrollManager.setup(module.infiniteScroll)
        // Kept disabled until the adapter holds the manager and the first list, then re-enabled
        // below only if more pages exist.
        infiniteScrollManager.disableInfiniteScroll()

        this.searchEntity = folder.search
        searchView.setup(folder.search)
        searchView.customize(module.getMainColor(getCompatColor(R.color.primary_color)))

        // Add favorite filter
        if(folder.search.displayFavoritesFilter) {
            searchView.addFavoriteFilter(searchEntity)
        } else if (hasFollowedItems(folder.modules)) {
            searchView.addFavoriteFilter(searchEntity)
        }

        searchView.setVisibility(folder.configurations.displayFilters)

        searchView.setListeners(this@FolderFragment)
        searchView.setupWithInfiniteScroll(module.infiniteScroll, this@FolderFragment)

        recyclerView.adapter = adapter.apply {
            submitSkeletonLoader(0)
            this.infiniteScrollManager = this@FolderFragment.infiniteScrollManager
            submitList(dataSet)
        }
        // Example: enable true and allLoaded false turns paging on; allLoaded true leaves it off
        // because nothing remains to fetch.
        if (module.infiniteScroll.enable && !module.infiniteScroll.allLoaded) {
            infiniteScrollManager.enableInfiniteScroll()
        }

        dismissLoader()
    }

    override fun initializeListeners() {

    }
    // </editor-fold>

    // <editor-fold desc="Listeners">
    val singleClickListener = OnSingleItemSelectedListener.create<Module> { item, position, resourceId ->
        when (resourceId) {
            // Resource id 0 opens the item after closing the keyboard so it does not stay over the
            // next screen.
            0 -> {
                module.locationId = module.locationId
                view?.let { Tools.closeKeyboard(it) }
                ClickFunctions.clickContent(item, activity, this@FolderFragment, module.locationId)
            }
            // Resource id 1 toggles the favorite optimistically: flip the flag, redraw the row and
            // update the filter, then send the change to the server.
            1 -> {
                val favorite = item.getFavorite()
                favorite.isFavorite = !favorite.isFavorite
                refreshAdapter(position)
                // When the search config does not force the favorite filter, its presence depends
                // on followed items and must be updated; a null searchEntity skips this.
                if(searchEntity?.displayFavoritesFilter == false) {
                    searchView.manageFavoriteFilter(folder.modules, searchEntity, favorite.isFavorite)
                }
                // With no context no request is sent and the local toggle stays as it is.
                context?.let { c -> sendFavorite(c, FavoriteType.MODULE, item as FavoriteItem, favorite.isFavorite) { status ->
                    // A status of 1 reverts the local favorite change
                    if (status == 1) {
                       favorite.isFavorite = !favorite.isFavorite
                       refreshAdapter(position)
                       if(searchEntity?.displayFavoritesFilter == false) {
                           searchView.manageFavoriteFilter(folder.modules, searchEntity, favorite.isFavorite)
                       }
                    }
                } }
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="Search">
    override fun onFilterSelected(filter: Filter) {
        if (module.infiniteScroll.enable) {
            // This reduces to returning when cancelling without a prior text search: cancelling
            // with searchHasBeenSubmitted false returns, while cancelling after a submit reloads
            // with the filter.
            if (searchView.isCancelling && !(searchView.isCancelling && searchHasBeenSubmitted)) return

            performLoadMoreContent(filter)
        } else {
            // Always filters the full folder.modules rather than the current dataSet, so choosing
            // a filter never narrows an earlier filtered result.
            val modules = if (filter.id == Filter.MY_FAVORITES_ID) searchFavorites(folder.modules)
            else searchEngine.filter(folder.modules, filter)

            updateAdapter(modules)
        }
    }

    override fun onSearchInputChanged(text: String) {
        advancedSearch(text)
    }

    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        // Stored so that later typing in the search bar reuses these criteria through
        // advancedSearch's default argument.
        this.selectedFilters = selectedFilters
        advancedSearch(input, selectedFilters)
    }

    /**
     * The default reads this.selectedFilters at call time, so text-only searches keep the last
     * advanced criteria.
     */
    private fun advancedSearch(input: String, selectedFilters: List<FilterCriteria> = this.selectedFilters) {
        if (module.infiniteScroll.enable) {
            performLoadMoreContent(search = input, advancedSearchIds = selectedFilters)
        } else {
            val modules = searchEngine.advancedSearch(selectedFilters, folder.modules, input)
            updateAdapter(modules)
        }
    }
    // </editor-fold>

    private fun refreshAdapter(position: Int) {
        // The item was changed in place, so only that row needs redrawing.
        adapter.notifyItemChanged(position)
    }

    // <editor-fold desc="FragmentScrollListener">
    override fun scrollIsOnTop(): Boolean {
        // -1 checks whether the list can still scroll up
        return !recyclerView.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }
    // </editor-fold>

    private fun updateAdapter(modules: List<Module>) {
        // Clears and refills the shared list instead of replacing it, keeping the adapter's
        // reference valid.
        dataSet.clear()
        dataSet.addAll(modules)
        adapter.submitList(dataSet)
    }

    // <editor-fold desc="OnLoadMoreContentListener">
    private fun performLoadMoreContent(
        filter: Filter? = null,
        search: String? = null,
        advancedSearchIds: List<FilterCriteria>? = null
    ) {
        // Both are emptied before the request so the next page replaces the old results instead of
        // being appended to them.
        adapter.clearDataSet()
        dataSet.clear()

        // Remember whether a text search was submitted
        searchHasBeenSubmitted = search != null

        infiniteScrollManager.loadMoreContent(filter, search, advancedSearchIds)
    }

    override fun onLoadMoreContent(
        page: Int,
        filterId: String?,
        search: String?,
        advancedSearchIds: String?
    ) {
        (parentFragment as? InfiniteScrollManagerV2.OnLoadMoreContentListener)?.let {
            // Only runs when the parent fragment implements the listener; otherwise no request is
            // made and no skeleton is shown. The skeleton is posted, and onMoreContentLoaded sets
            // it back to 0.
            recyclerView.post { adapter.submitSkeletonLoader(3) }
            it.onLoadMoreContent(page, filterId, search, advancedSearchIds)
        }
    }

    override fun onMoreContentLoaded(content: Module, page: Int) {
        super.onMoreContentLoaded(content, page)
        // A local variable that shadows the folder property, which keeps its value from setupData.
        val folder = Folder.create(content.getContentJSONObject())

        this.searchEntity = folder.search
        adapter.submitSkeletonLoader(0)

        // Passes the page's allLoaded flag so the manager knows whether to stop requesting pages.
        infiniteScrollManager.hasMoreContentToLoad(content.infiniteScroll.allLoaded)

        // Appends, so pages pile up until performLoadMoreContent clears the list again.
        dataSet.addAll(folder.modules)
        adapter.submitList(dataSet)

        // check if we need to add the favorite filter
        if (folder.search.displayFavoritesFilter || hasFollowedItems(dataSet)) {
            // Checked against every loaded item in dataSet, adding the filter once or removing it
            // when nothing qualifies.
            if (!searchView.hasFilter(Filter.MY_FAVORITES_ID)) {
                searchView.addFavoriteFilter(searchEntity)
            }
        } else if (searchView.hasFilter(Filter.MY_FAVORITES_ID)) {
            searchView.removeFilter(Filter.MY_FAVORITES_ID)
        }

        // stop the animation only after at least 500ms has passed since we started it

        val minTimeMillis = 500L
        // Example: a submit 200 ms ago gives timeElapsed 200 and remainingTime 300, so the stop is
        // posted 300 ms later; with no submit the stamp is 0 and the animation stops at once.
        val timeElapsed = System.currentTimeMillis() - startSubmitAnimationTime
        val remainingTime = minTimeMillis - timeElapsed

        // check if we need to add the delay before stopping the animation
        if (timeElapsed < minTimeMillis) {
            searchView.postDelayed({ searchView.stopSubmitAnimation() }, remainingTime)
        } else {
            searchView.stopSubmitAnimation()
        }
        // Reset so that page loads triggered by scrolling later stop the animation without a
        // delay.
        startSubmitAnimationTime = 0L

    }
    // </editor-fold>

    // <editor-fold desc="OnSubmitListener">
    override fun onSubmit(text: String) {
        searchView.releaseInputFocus()
        searchView.startSubmitAnimation()
        // Stamped before the search starts so onMoreContentLoaded can measure how long the
        // animation has been running.
        startSubmitAnimationTime = System.currentTimeMillis()
        advancedSearch(searchView.getCurrentInput())
    }
    // </editor-fold>
}
