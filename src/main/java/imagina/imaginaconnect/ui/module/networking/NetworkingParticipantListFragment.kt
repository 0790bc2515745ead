/*
 * Shows the participants parsed from a module content's JSON and lets the search bar filter them.
 * Without infinite scroll, every search, filter or advanced search runs locally through
 * SearchEngine over the parsed participants. With infinite scroll, each query empties the list and
 * asks InfiniteScrollManagerV2 for a page; that request goes to the parent fragment, and the page
 * comes back through onMoreContentLoaded, which appends it to dataSet. onModuleContentLoaded must
 * run first, because it parses networkingParticipantList and attaches the search bar listeners
 * that call the other handlers.
 */
package imagina.imaginaconnect.ui.module.networking

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipant
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipantList
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.setup
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollCallback
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingParticipantAdapter

class NetworkingParticipantListFragment : ChildModuleContentFragment(R.layout.fragment_meeting_participant_list),
    SearchBarView.OnSearchChangedListener,
    SearchBarView.OnFilterSelectedListener,
    AdvancedSearchFragment.OnAdvancedSearchResultListener,
    SearchBarView.OnSubmitListener,
    InfiniteScrollManagerV2.OnLoadMoreContentListener,
    InfiniteScrollCallback<ModuleContent> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SearchBarView
    private lateinit var networkingParticipantList: NetworkingParticipantList

    /**
     * Participants currently shown. A reload or new remote query clears it, and each loaded page
     * is appended to it.
     */
    private val dataSet = mutableListOf<NetworkingParticipant>()
    private val searchEngine by lazy { SearchEngine() }
    private val adapter: NetworkingParticipantAdapter by lazy {
        NetworkingParticipantAdapter(NetworkingParticipantAdapter.OnParticipantSelectedListener.create(onParticipantSelected = {
            (activity as? MainActivity)?.pushFragment(ModuleContentFragment.create(moduleContentId = it.id.toLong(), locationId = moduleContent.locationId.toLong()))
        }))
    }
    private val infiniteScrollManager: InfiniteScrollManagerV2 by lazy {
        InfiniteScrollManagerV2().apply {
            onLoadMoreContentListener = this@NetworkingParticipantListFragment
        }
    }

    /**
     * The last criteria chosen in advanced search, kept so that later typing or a submit searches
     * with them as well.
     */
    private var selectedFilters = listOf<FilterCriteria>()
    /**
     * True only when the last remote load carried a non-null search string; a filter-only load
     * resets it to false.
     */
    private var searchHasBeenSubmitted = false

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_meeting_participant_list_recycler_view)
        searchView = view.findViewById(R.id.fragment_meeting_participant_list_search_view)
        searchView.submitListener = this

        recyclerView.disableAnimation()
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        networkingParticipantList = NetworkingParticipantList.create(moduleContent.getContentJSONObject())
        dataSet.clear()
        dataSet.addAll(networkingParticipantList.participants)
        // Remote search waits for an explicit submit, so the submit button is enabled only with
        // infinite scroll, while the live per-keystroke listener below is attached only without
        // it.
        searchView.enableSubmitButton = moduleContent.infiniteScroll.enable
        // A (re)load rebuilds the tabs, which selects the first one; no filter is chosen by it.
        searchView.filterListener = null
        searchView.removeAllFilters()
        searchView.setup(networkingParticipantList.search)
        searchView.searchListener = if (!moduleContent.infiniteScroll.enable) {
            this
        } else {
            null
        }
        // Attached only after setup, so the initial tab selection never reaches onFilterSelected.
        searchView.filterListener = this
        searchView.onAdvancedSearchListener = this
        infiniteScrollManager.setup(moduleContent.infiniteScroll)
        infiniteScrollManager.hasMoreContentToLoad(moduleContent.infiniteScroll.allLoaded)
        // The callback may arrive after the adapter is attached, so it rewrites the height as
        // search bar height plus two default margins and refreshes item 0 to apply it.
        searchView.getHeightAsync {
            adapter.floatingViewHeight = it + resources.getDimension(R.dimen.default_margin).toInt() * 2
            if (adapter.itemCount > 0) {
                adapter.notifyItemChanged(0)
            }
        }
        // measure(0, 0) gives an immediate estimate, used only if the async callback has not
        // already set a height; for example, 120 px measured with a 16 px margin gives 152.
        searchView.measure(0, 0)
        adapter.infiniteScrollManager = infiniteScrollManager
        if (adapter.floatingViewHeight == 0) {
            adapter.floatingViewHeight = searchView.measuredHeight + resources.getDimension(R.dimen.default_margin).toInt() * 2
        }
        adapter.submitSkeletonLoader(0)
        adapter.submitList(dataSet)
        recyclerView.adapter = adapter

        dismissLoader()
    }

    /**
     * inputText is not used; the text is read back from the search bar and combined with the
     * stored advanced-search criteria.
     */
    override fun onSubmit(inputText: String) {
        searchView.run {
            releaseInputFocus()
            startSubmitAnimation()
        }

        advancedSearch(selectedFilters, searchView.getCurrentInput())
    }

    override fun onFilterSelected(filter: Filter) {
        if (moduleContent.infiniteScroll.enable) {
            // While the bar is cancelling, a remote reload happens only if a search had been
            // submitted, so clearing a submitted search reloads unsearched results; otherwise
            // every filter change reloads.
            if (searchView.isCancelling && searchHasBeenSubmitted || !searchView.isCancelling) {
                performLoadMoreContent(filter)
            }
        } else {
            submitList(searchEngine.filter(networkingParticipantList.participants, filter))
        }
    }

    override fun onSearchInputChanged(text: String) {
        advancedSearch(selectedFilters, text)
    }

    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        this.selectedFilters = selectedFilters
        advancedSearch(selectedFilters, input)
    }

    /**
     * Chooses between a remote paged query and a local search over the full parsed list, depending
     * on the infinite scroll flag.
     */
    private fun advancedSearch(selectedFilters: List<FilterCriteria>, input: String) {
        if (moduleContent.infiniteScroll.enable) {
            performLoadMoreContent(search = input, advancedSearchIds = selectedFilters)
        } else {
            submitList(searchEngine.advancedSearch(
                selectedFilters,
                networkingParticipantList.participants,
                input
            ))
        }
    }

    private fun submitList(participants: List<NetworkingParticipant>) {
        adapter.clearDataSet()
        adapter.submitList(participants)
    }

    private fun performLoadMoreContent(filter: Filter? = null,
                                       search: String? = null,
                                       advancedSearchIds: List<FilterCriteria>? = null) {
        // Empties the view before the request so old results never mix with the first page of the
        // new query.
        dataSet.clear()
        submitList(dataSet)
        searchHasBeenSubmitted = search != null
        infiniteScrollManager.loadMoreContent(filter, search, advancedSearchIds)
    }

    /**
     * Runs only if the parent fragment implements the listener; otherwise no request is sent and
     * no skeleton is shown. The skeleton of three items is posted so that it runs on a later pass
     * of the UI thread.
     */
    override fun onLoadMoreContent(page: Int, filterId: String?, search: String?, advancedSearchIds: String?) {
        (parentFragment as? InfiniteScrollManagerV2.OnLoadMoreContentListener)?.let {
            recyclerView.post {
                adapter.submitSkeletonLoader(3)
            }
            it.onLoadMoreContent(page, filterId, search, advancedSearchIds)
        }
    }

    /**
     * Appends the page to dataSet, takes allLoaded from the page just received, and stops the
     * submit animation started in onSubmit.
     */
    override fun onMoreContentLoaded(content: ModuleContent, page: Int) {
        adapter.submitSkeletonLoader(0)
        infiniteScrollManager.hasMoreContentToLoad(content.infiniteScroll.allLoaded)
        dataSet.addAll(NetworkingParticipantList.create(content.getContentJSONObject()).participants)
        adapter.submitList(dataSet)
        searchView.stopSubmitAnimation()
    }

    /**
     * Reads the flag of the module content from onModuleContentLoaded, not of the latest page.
     */
    override fun isContentFullyLoaded(): Boolean = moduleContent.infiniteScroll.allLoaded

    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        return recyclerView.isScrollOnTop()
    }
}
