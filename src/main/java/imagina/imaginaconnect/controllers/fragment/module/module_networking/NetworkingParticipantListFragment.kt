/*
 * Shows a searchable list of networking participants taken from module content. When infinite
 * scroll is off, it filters them locally. When it is on, it asks the parent fragment for pages
 * from the server. setupData parses the content JSON into dataSet, wires the search bar and the
 * infinite scroll manager, and gives dataSet to the adapter. Searches, filter picks and
 * advanced-search results go through advancedSearch or onFilterSelected, either to a local filter
 * or to InfiniteScrollManagerV2, which calls back onLoadMoreContent. Pages then return through
 * onMoreContentLoaded. The lateinit views set in initializeViews must exist before
 * initializeListeners and setupData run.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingParticipantAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipant
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipantList
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.setup
import imagina.imaginaconnect.ressources.ui.FloatingScrollListener
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2

class NetworkingParticipantListFragment : AbsModuleContentFragment, SearchBarView.OnSearchChangedListener,
    SearchBarView.OnFilterSelectedListener, AdvancedSearchFragment.OnAdvancedSearchResultListener,
    SearchBarView.OnSubmitListener, InfiniteScrollManagerV2.OnLoadMoreContentListener {
    /**
     * Parsed once in setupData and not changed later; local search and filtering always start from
     * its participants, not from dataSet.
     */
    private lateinit var networkingParticipantList: NetworkingParticipantList
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SearchBarView

    /**
     * Lazy, so this fragment is registered as the load listener once, the first time the manager
     * is used.
     */
    private val infiniteScrollManager by lazy { InfiniteScrollManagerV2().apply { setOnLoadMoreContentListener(this@NetworkingParticipantListFragment) } }
    /**
     * Tapping a participant pushes a ModuleContentFragment for that participant's id in this
     * module's location; if the host activity is not a MainActivity, the safe cast makes the tap
     * do nothing.
     */
    private val adapter by lazy { NetworkingParticipantAdapter(NetworkingParticipantAdapter.OnParticipantSelectedListener.create {
        (activity as? MainActivity)?.pushFragment(ModuleContentFragment(it.id, moduleContent.locationId))
    })
    }
    /**
     * The list the adapter shows in infinite-scroll mode: each new query clears it and each loaded
     * page is appended to it.
     */
    private val dataSet = mutableListOf<NetworkingParticipant>()
    /**
     * Remembered from the last advanced search so that a submit or a typed search reuses the same
     * criteria.
     */
    private var selectedFilters = emptyList<FilterCriteria>()

    /**
     * True only when the last server load carried a search string; filter-only loads reset it to
     * false.
     */
    private var searchHasBeenSubmitted = false

    private val searchEngine by lazy { SearchEngine() }

    constructor() : super(R.layout.fragment_meeting_participant_list)
    constructor(
        moduleContent: ModuleContent,
        callback: AbsFragment.AbsFragmentCallback
    ) : super(R.layout.fragment_meeting_participant_list, moduleContent, callback)

    override fun initializeViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_meeting_participant_list_recycler_view)
        searchView = view.findViewById(R.id.fragment_meeting_participant_list_search_view)

        context?.apply {
            recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
            })
        }

        recyclerView.disableAnimation()
    }

    override fun initializeListeners() {
        searchView.setSubmitListener(this)
        recyclerView.addOnScrollListener(FloatingScrollListener(searchView).apply {
            setMaxRange(resources.getDimension(R.dimen.default_margin).toInt())
        })
    }

    override fun setupData() {
        networkingParticipantList = NetworkingParticipantList.create(moduleContent.getContentJSONObject())
        dataSet.addAll(networkingParticipantList.participants)

        // With infinite scroll, no search listener is set, so typing starts nothing until the
        // submit button is pressed; without it, every text change filters locally.
        searchView.setEnableSubmitButton(moduleContent.infiniteScroll.enable)
        searchView.setup(networkingParticipantList.search)
        searchView.setSearchListener(if (!moduleContent.infiniteScroll.enable) this else null)
        searchView.setFilterListener(this)
        searchView.setOnAdvancedSearchListener(this)

        infiniteScrollManager.setup(moduleContent.infiniteScroll)
        infiniteScrollManager.hasMoreContentToLoad(moduleContent.infiniteScroll.allLoaded)

        // When the real height is known, item 0 is refreshed because its top space depends on
        // floatingViewHeight; for example, a height of 120 with a default_margin of 16 gives 152.
        searchView.getHeightAsync {
            adapter.floatingViewHeight = it + resources.getDimension(R.dimen.default_margin).toInt() * 2
            if (adapter.itemCount > 0) {
                adapter.notifyItemChanged(0)
            }
        }
        searchView.measure(0, 0)  // On force la valeur à être calculée pour avoir la hauteur du floating actionBar
        adapter.apply {
            setInfiniteScrollManager(infiniteScrollManager)

            // Uses the forced measurement only if the async callback has not already set the
            // height.
            if (floatingViewHeight == 0) {
                floatingViewHeight = searchView.measuredHeight + resources.getDimension(R.dimen.default_margin).toInt() * 2
            }
            submitSkeletonLoader(0)
            submitList(dataSet)
        }

        recyclerView.adapter = adapter

        dismissLoader()
    }

    override fun onSubmit() {
        searchView.releaseInputFocus()
        searchView.startSubmitAnimation()
        advancedSearch(selectedFilters, searchView.currentInput)
    }

    override fun onFilterSelected(filter: Filter) {
        if (moduleContent.infiniteScroll.enable) {
            // Skips the reload when the filter change comes from cancelling the search bar, unless
            // a submitted search is active and its results must be replaced.
            if (!searchView.isCancelling || searchHasBeenSubmitted) {
                performLoadMoreContent(filter)
            }
        } else {
            // Filters the original participants, so filters do not stack on the previous result.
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

    private fun advancedSearch(selectedFilters: List<FilterCriteria>, input: String) {
        if (moduleContent.infiniteScroll.enable) {
            performLoadMoreContent(search = input, advancedSearchIds = selectedFilters)
        } else {
            submitList(searchEngine.advancedSearch(selectedFilters, networkingParticipantList.participants, input))
        }
    }

    /**
     * Clearing first makes the new list replace the shown items instead of adding to them.
     */
    private fun submitList (participants: List<NetworkingParticipant>) {
        adapter.clearDataSet()
        adapter.submitList(participants)
    }

    private fun performLoadMoreContent(filter: Filter? = null, search: String? = null, advancedSearchIds: List<FilterCriteria>? = null) {
        // Empties the list on screen right away, so old results are gone before the first page of
        // the new query arrives.
        dataSet.clear()
        submitList(dataSet)
        searchHasBeenSubmitted = search != null
        infiniteScrollManager.loadMoreContent(filter, search, advancedSearchIds)
    }

    /**
     * Only a parent fragment that implements the listener gets the request; inside apply, the
     * inner call goes to the parent, and with no such parent nothing loads and no skeletons
     * appear.
     */
    override fun onLoadMoreContent(page: Int, filterId: String?, search: String?, advancedSearchIds: String?) {
        (parentFragment as? InfiniteScrollManagerV2.OnLoadMoreContentListener)?.apply {

            // Posted to the view's queue, so the three skeleton rows are added after the current
            // callback returns.
            recyclerView.post {
                adapter.submitSkeletonLoader(3)
            }

            onLoadMoreContent(page, filterId, search, advancedSearchIds)
        }
    }

    /**
     * Hides the skeleton rows, updates whether more pages remain, appends the new participants to
     * dataSet and resubmits the whole list, then ends the submit animation.
     */
    override fun onMoreContentLoaded(content: ModuleContent, page: Int) {
        super.onMoreContentLoaded(content, page)
        val newData = NetworkingParticipantList.create(content.getContentJSONObject())
        adapter.submitSkeletonLoader(0)
        infiniteScrollManager.hasMoreContentToLoad(content.infiniteScroll.allLoaded)
        dataSet.addAll(newData.participants)
        adapter.submitList(dataSet)
        searchView.stopSubmitAnimation()
    }
}
