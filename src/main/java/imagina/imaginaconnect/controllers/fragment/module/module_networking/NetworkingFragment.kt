/*
 * Shows a list of networking participants parsed from the module's content JSON, with a button
 * bar, a search bar, filters and an optional infinite scroll. The view fields are lateinit, so
 * initializeViews must assign them before initializeListeners and setupData use them. setupData
 * parses on a thread pool, then fills dataSet and wires the adapter, search bar and scroll manager
 * on the UI thread. When infinite scroll is off, search and filter callbacks filter
 * networking.allParticipants in memory. When it is on, they drop the non-company rows and ask
 * InfiniteScrollManagerV2 to load. The manager calls back onLoadMoreContent, which forwards to the
 * parent fragment, and the fetched page comes back through onMoreContentLoaded, where it is
 * appended to dataSet.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingParticipantAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.ModuleFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.content_type.module_networking.Networking
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipant
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.ui.ButtonBarItem
import imagina.imaginaconnect.ressources.ui.FloatingScrollListener
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Registers itself as the click, submit, filter, live-search, advanced-search and load-more
 * listener. It also registers as the refresh callback on the parent ModuleFragment and on each
 * ModuleContentFragment it pushes.
 */
class NetworkingFragment : AbsModuleFragment, View.OnClickListener, MainActivity.FragmentScrollListener,
    ModuleContentFragment.RefreshModuleCallback, SearchBarView.OnFilterSelectedListener,
    SearchBarView.OnSearchChangedListener, SearchBarView.OnSubmitListener,
    InfiniteScrollManagerV2.OnLoadMoreContentListener, AdvancedSearchFragment.OnAdvancedSearchResultListener {
    companion object {
        private const val TAG = "MeetingFragment"
    }

    //region =============== Views ===============
    private lateinit var searchView: SearchBarView
    private lateinit var recyclerView: RecyclerView
    private lateinit var fabSearch: FloatingActionButton

    //action bar
    internal lateinit var buttonBarContainer: ConstraintLayout
    private lateinit var buttonSignUp: ButtonBarItem
    private lateinit var buttonProfile: ButtonBarItem
    private lateinit var buttonAgenda: ButtonBarItem
    private lateinit var buttonInformation: ButtonBarItem
    //endregion

    //region =============== Variables ===============
    private var networking: Networking? = null
    /**
     * Selecting a participant pushes a ModuleContentFragment for that participant's id in the same
     * location, with its refresh callback pointing back to this fragment.
     */
    internal val adapter: NetworkingParticipantAdapter by lazy {
        NetworkingParticipantAdapter(
            NetworkingParticipantAdapter.OnParticipantSelectedListener.create {
                val fragment = ModuleContentFragment(it.id, this.module.locationId)
                fragment.setRefreshModuleCallback(this@NetworkingFragment)
                (activity as? MainActivity)?.pushFragment(fragment)
            }
        )
    }
    /**
     * One worker per available processor. Only setupData submits work to it, and onDestroy shuts
     * it down.
     */
    private val backgroundThread: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
    private val searchEngine: SearchEngine by lazy {
        SearchEngine()
    }
    /**
     * Criteria from the last advanced search. onSubmit and onSearchInputChanged reuse them, so a
     * plain text search keeps the advanced filters applied.
     */
    private var selectedFilters: List<FilterCriteria> = listOf()
    /**
     * The list handed to the adapter. Pages from onMoreContentLoaded accumulate here, and
     * clearDataSet removes everything except company entries.
     */
    private val dataSet: MutableList<NetworkingParticipant> = arrayListOf()
    /**
     * Set when onSubmit starts the submit animation. onMoreContentLoaded uses it to keep the
     * animation visible for at least 500 ms, then resets it to 0.
     */
    private var startSubmitAnimationTime: Long = 0L
    /**
     * True only when the last performLoadMoreContent carried a search string. onFilterSelected
     * checks it while the search bar is cancelling.
     */
    private var searchHasBeenSubmitted: Boolean = false
    private val infiniteScrollManagerV2: InfiniteScrollManagerV2 by lazy {
        InfiniteScrollManagerV2().apply {
            setOnLoadMoreContentListener(this@NetworkingFragment)
        }
    }
    //endregion

    constructor() : super(R.layout.fragment_meeting)

    constructor(module: Module, callback: AbsFragment.AbsFragmentCallback) : super(R.layout.fragment_meeting, module, callback)

    /**
     * The parent is also given this fragment as the image-message click listener. If view is null,
     * none of the lateinit views get assigned.
     */
    override fun initializeViews(view: View?) {
        (parentFragment as? ModuleFragment)?.setRefreshModuleCallback(this)
        (parentFragment as? ModuleFragment)?.setImageMessageClickListener(this)
        view?.apply {
            searchView = findViewById(R.id.fragment_meeting_search_view)
            recyclerView = findViewById(R.id.fragment_meeting_recycler_view)
            buttonSignUp = findViewById(R.id.fragment_meeting_button_sign_up)
            buttonProfile = findViewById(R.id.fragment_meeting_button_profile)
            buttonAgenda = findViewById(R.id.fragment_meeting_button_agenda)
            buttonInformation = findViewById(R.id.fragment_meeting_button_informations)
            buttonBarContainer = findViewById(R.id.fragment_meeting_action_bar)
            fabSearch = findViewById(R.id.fragment_meeting_fab_search)
            // The custom divider is only added while the fragment still has a context.
            this@NetworkingFragment.context?.let {
                val dividerItemDecor =
                    DividerItemDecoration(it, DividerItemDecoration.VERTICAL).apply {
                        setDrawable(it.resources.getDrawable(R.drawable.recycler_view_divider, null))
                    }
                recyclerView.addItemDecoration(dividerItemDecor)
            }
            recyclerView.disableAnimation()
        }
    }

    override fun initializeListeners() {
        buttonSignUp.setOnClickListener(this)
        buttonProfile.setOnClickListener(this)
        buttonAgenda.setOnClickListener(this)
        buttonInformation.setOnClickListener(this)
        fabSearch.setOnClickListener(this)
        searchView.setSubmitListener(this)
        // The button bar floats with the scroll, with its range capped at the default margin
        // dimension.
        recyclerView.addOnScrollListener(FloatingScrollListener(buttonBarContainer).apply {
            setMaxRange(resources.getDimension(R.dimen.default_margin).toInt())
        })
    }

    override fun setupData() {
        // JSON parsing runs on the pool. List, view and adapter setup happens in runOnUiThread,
        // which is skipped entirely when the activity is gone.
        backgroundThread.submit {
            // On a parse failure, only the loader is dismissed. In that case dataSet stays empty
            // and the recycler view never receives the adapter.
            val parsed = try {
                Networking(getContentJSONObject(module))
            } catch (e: Exception) {
                Log.e(TAG, "Unable to parse module content", e)
                activity?.runOnUiThread { dismissLoader() }
                return@submit
            }

            // If the activity is already gone, the parsed result is dropped and no list, adapter
            // or loader work happens.
            activity?.runOnUiThread {
            parsed.let {
                networking = it

                //region get participants
                dataSet.addAll(
                    it.allParticipants
                )
                //endregion

                //region display button bar container
                if (displayButtonBarContainer()) {
                    // A measured height of 0 means the bar has not been laid out yet. For example,
                    // a 120 px bar plus a 32 px margin gives the adapter a 152 px floating height.
                    if (buttonBarContainer.measuredHeight != 0) {
                        adapter.setFloatingViewHeight(buttonBarContainer.measuredHeight + resources!!.getDimension(R.dimen.default_margin).toInt())
                    } else {
                        // One-shot listener: it computes the height from the first layout,
                        // refreshes row 0 if items are already bound, then unregisters itself.
                        buttonBarContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                adapter.setFloatingViewHeight(bottom - top + resources!!.getDimension(R.dimen.default_margin).toInt())
                                if (adapter.itemCount > 0) adapter.notifyItemChanged(0)
                                buttonBarContainer.removeOnLayoutChangeListener(this)
                            }
                        })
                    }
                } else
                    adapter.setFloatingViewHeight(0)
                //endregion

                    //region main adapter setup
                    adapter.setHasBottomMargin(true)
                    adapter.setSearchView(searchView)
                    // The submit button is enabled only with infinite scroll, where searches go to
                    // the server on submit instead of running live.
                    adapter.getSearchView().setEnableSubmitButton(module.infiniteScroll.enable)
                    adapter.setNbOfCompanies(it.organizations.size)
                    adapter.setInfiniteScrollManager(infiniteScrollManagerV2)
                    // No skeleton rows at first, because the initial data is already local. A
                    // single header row is reserved.
                    adapter.submitSkeletonLoader(0)
                    adapter.submitList(dataSet)
                    adapter.submitHeaders(1)
                    infiniteScrollManagerV2.setup(module.infiniteScroll)
                    infiniteScrollManagerV2.disableInfiniteScroll()
                    //endregion

                    //region setting search bar if has criteria list or filters
                    if (it.searchEntity != null) {
                        // Filters, criteria and advanced search are configured only when the
                        // content defines a search entity.
                        searchView.addFilters(it.searchEntity!!.filters)
                        searchView.setCriteriaList(it.searchEntity!!.criteriaList)
                        searchView.setEnableAdvancedSearch(it.searchEntity!!.hasAdvancedCriteria())
                        searchView.setOnAdvancedSearchListener(this)
                    }
                    //endregion

                    //region searchView set listeners
                    if (!module.infiniteScroll.enable)
                        searchView.setSearchListener(this)
                    else
                        searchView.setSearchListener(null)
                    searchView.setFilterListener(this)
                    //endregion

                    //region set notification on agenda icon
                    if (it.agendaNotificationCount > 0) {
                        buttonAgenda.setNotification(it.agendaNotificationCount.toString())
                        buttonAgenda.showNotification()
                    }
                    //endregion

                    //region setup recyclerview
                    recyclerView.adapter = adapter
                    if(module.infiniteScroll.enable && !module.infiniteScroll.allLoaded){
                        infiniteScrollManagerV2.enableInfiniteScroll()
                    }
                    //endregion

                    setupButtonBar()

                    //region dismiss the loader
                    dismissLoader()
                    //endregion
                }
            }
        }
    }

    /**
     * If networking or its configurations are null, the buttons keep their layout visibility.
     */
    private fun setupButtonBar() {
        networking?.let { networking ->
            networking.configurations?.let {
                buttonProfile.setVisibility(it.displayProfileMenu)
                buttonAgenda.setVisibility(it.displayAgendaMenu)
                buttonInformation.setVisibility(it.displayInformationMenu)
                buttonSignUp.setVisibility(it.displayRegistrationMenu)
                buttonBarContainer.setVisibility(displayButtonBarContainer())
            }
        }
    }

    /**
     * True if any of the four menus is shown, for example profile only. False when networking or
     * its configurations are missing.
     */
    private fun displayButtonBarContainer(): Boolean {
        networking?.let { networking ->
            networking.configurations?.let {
                return it.displayProfileMenu || it.displayInformationMenu || it.displayAgendaMenu || it.displayRegistrationMenu
            } ?: return false
        } ?: return false
    }

    private fun goToRegistrationForm() {
        (activity as? MainActivity)?.apply {
            // Falls back to id 0 when networking has not been parsed yet.
            val fragment = ModuleContentFragment(networking?.registerId ?: 0, module.locationId)
            fragment.setRefreshModuleCallback(this@NetworkingFragment)
            pushFragment(
                Tools.getCurrentContainer(this),
                fragment
            )
        }
    }

    //region OnClick...
    override fun onClick(v: View?) {
        (activity as? MainActivity)?.let {
            when (v?.id) {
                R.id.fragment_meeting_button_sign_up -> {
                    goToRegistrationForm()
                }

                R.id.fragment_meeting_button_profile -> {
                    val fragment = ModuleContentFragment(networking?.profileId ?: 0, module.locationId)
                    fragment.setRefreshModuleCallback(this)
                    it.pushFragment(
                        Tools.getCurrentContainer(it),
                        fragment
                    )
                }

                R.id.fragment_meeting_button_agenda -> {
                    val fragment = ModuleContentFragment(networking?.agendaId ?: 0, module.locationId)
                    fragment.setRefreshModuleCallback(this)
                    it.pushFragment(
                        Tools.getCurrentContainer(it),
                        fragment
                    )
                }

                // Unlike the other buttons, this one sets no refresh callback on the pushed
                // fragment.
                R.id.fragment_meeting_button_informations -> {
                    it.pushFragment(
                        Tools.getCurrentContainer(it),
                        ModuleContentFragment(networking?.informationId ?: 0, module.locationId)
                    )
                }

                // Jumps to the top, then waits for a scroll event showing the list can no longer
                // scroll up. At that point it either focuses the existing search input or reveals
                // the bar, then removes its own listener.
                R.id.fragment_meeting_fab_search -> {
                    scrollToTop()
                    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            if (!recyclerView.canScrollVertically(-1)) {
                                if (searchView.isInSearchingMode())
                                    searchView.requestInputFocus()
                                else
                                    searchView.displaySearchBar()
                                recyclerView.removeOnScrollListener(this)
                            }
                        }
                    })
                }
            }
        }
    }
    //endregion

    override fun scrollIsOnTop(): Boolean {
        // Reports false until initializeViews has assigned recyclerView.
        if (::recyclerView.isInitialized && !recyclerView.canScrollVertically(-1))
            return true
        else
            return false
    }

    override fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets an already submitted parse finish but accepts no new tasks.
        backgroundThread.shutdown()
    }

    /**
     * Pair payloads are ignored. Only the exact string "refresh" triggers the inherited refresh.
     */
    override fun <T : Any?> refreshModule(data: T) {
        Log.w(TAG, "refreshModule called!")

        if (data is Pair<*, *>) return
        if (data is String && data == "refresh") refresh()
    }

    //region Search interface callback
    override fun onSearchInputChanged(text: String) {
        // Only registered when infinite scroll is off. It re-runs the local search over all parsed
        // participants with the current advanced criteria.
        submitList(searchEngine.advancedSearch(selectedFilters, networking?.allParticipants ?: arrayListOf(), text))
    }

    //called when a filter is selected
    override fun onFilterSelected(filter: Filter) {
        // While the search bar is cancelling, it returns unless a text search was submitted.
        // Otherwise it reloads with the filter as the only criterion.
        if (module.infiniteScroll.enable) {
            if (searchView.isCancelling) {
                if (!searchView.isCancelling || !searchHasBeenSubmitted) return
            }
            performLoadMoreContent(filter)
        }else {
            submitList(searchEngine.filter(networking?.allParticipants ?: arrayListOf(), filter))
        }
    }

    /**
     * Stores the criteria first, so later text-only searches keep them.
     */
    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        this.selectedFilters = selectedFilters
        advancedSearch(selectedFilters, input)
    }

    /**
     * Company count is recomputed from the result. For example, 3 companies among 10 results gives
     * 3.
     */
    private fun submitList(participants: List<NetworkingParticipant>) {
        adapter.clearDataSet()
        adapter.setNbOfCompanies(participants.filter { it.isCompany }.size)
        adapter.submitList(participants)
    }

    /**
     * Infinite scroll sends the criteria and text to the server loader, which also clears the
     * non-company rows. Otherwise the search runs locally.
     */
    private fun advancedSearch(selectedFilters: List<FilterCriteria>, input: String) {
        if (module.infiniteScroll.enable) {
            performLoadMoreContent(advancedSearchIds = selectedFilters, search = input)
        } else {
            submitList(searchEngine.advancedSearch(selectedFilters, networking?.allParticipants ?: arrayListOf(), input))
        }
    }

    /**
     * Only the page's participants are appended, not allParticipants. The manager is told whether
     * everything is now loaded.
     */
    override fun onMoreContentLoaded(content: Module, page: Int) {
        super.onMoreContentLoaded(module, page)
        val networking = Networking(getContentJSONObject(content))
        adapter.submitSkeletonLoader(0)
        infiniteScrollManagerV2.hasMoreContentToLoad(content.infiniteScroll.allLoaded)
        dataSet.addAll(networking.participants)
        adapter.submitList(dataSet)
        val currentTime = System.currentTimeMillis()
        // Submitted 200 ms ago means the animation stops after another 300 ms. With no submit, the
        // time is 0, so the difference is large and it stops at once.
        if (currentTime - startSubmitAnimationTime < 500L) {
            searchView.postDelayed({ searchView.stopSubmitAnimation() }, 500L - (currentTime - startSubmitAnimationTime))
        } else {
            searchView.stopSubmitAnimation()
        }
        startSubmitAnimationTime = 0L
    }

    /**
     * Records the start time before searching so onMoreContentLoaded can keep the animation
     * visible for 500 ms.
     */
    override fun onSubmit() {
        searchView.releaseInputFocus()
        searchView.startSubmitAnimation()
        startSubmitAnimationTime = System.currentTimeMillis()
        advancedSearch(selectedFilters, searchView.getCurrentInput())
    }

    private fun clearDataSet() {
        // Company entries survive a new search, and only non-company rows are replaced by the next
        // loaded page.
        dataSet.removeAll { !it.isCompany }
        adapter.submitList(dataSet)
    }

    /**
     * Loads triggered by a filter or advanced search carry no text, so they reset
     * searchHasBeenSubmitted to false.
     */
    private fun performLoadMoreContent(filter: Filter? = null, search: String? = null, advancedSearchIds: List<FilterCriteria>? = null, fromAdapter: Boolean = false) {
        if (!fromAdapter) {
            clearDataSet()
        }
        searchHasBeenSubmitted = search != null
        infiniteScrollManagerV2.loadMoreContent(filter, search, advancedSearchIds)
    }

    /**
     * Forwarded only when the parent fragment implements the load-more listener. Three skeleton
     * rows are posted to the recycler view's queue and shown until onMoreContentLoaded resets them
     * to 0.
     */
    override fun onLoadMoreContent(page: Int, filterId: String?, search: String?, advancedSearchIds: String?) {
        (parentFragment as? InfiniteScrollManagerV2.OnLoadMoreContentListener)?.let {
            recyclerView.post {
                adapter.submitSkeletonLoader(3)
            }
            it.onLoadMoreContent(page, filterId, search, advancedSearchIds)
        }
    }
    //endregion
}
