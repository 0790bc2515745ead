/*
 * Shows a networking module as a list of participants, with a bar of up to four menu buttons, a
 * search bar with filter tabs and advanced criteria, and optional infinite scroll. onModuleLoaded
 * parses the module content on a thread pool, then on the UI thread fills dataSet, sets up the
 * adapter, search view, scroll manager and button bar, and dismisses the loader. Without infinite
 * scroll, every search or filter runs locally through SearchEngine over allParticipants. With
 * infinite scroll, requests go through InfiniteScrollManagerV2 to onLoadMoreContent, which
 * forwards them to the parent fragment, and onMoreContentLoaded appends the returned participants
 * to the shared dataSet.
 */
package imagina.imaginaconnect.ui.module.networking

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.networking.Networking
import imagina.imaginaconnect.models.entities.module.networking.NetworkingParticipant
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.customize
import imagina.imaginaconnect.ressources.ui.ButtonBarItem
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollManagerV2
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingParticipantAdapter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The fragment registers itself as the click listener of the four buttons and the search FAB, as
 * the submit, search, filter and advanced-search listener of the search view, and as the load-more
 * listener of the scroll manager.
 */
class NetworkingFragment : ChildModuleFragment(R.layout.fragment_meeting),
    View.OnClickListener,
    MainActivity.FragmentScrollListener,
    SearchBarView.OnFilterSelectedListener,
    SearchBarView.OnSearchChangedListener,
    SearchBarView.OnSubmitListener,
    InfiniteScrollManagerV2.OnLoadMoreContentListener,
    AdvancedSearchFragment.OnAdvancedSearchResultListener
{

    companion object
    {
        // Used as the log tag when module content fails to parse.
        private const val TAG = "MeetingFragment"
    }

    // ButtonsBar
    private lateinit var buttonBarContainer : ConstraintLayout
    // Each of the four buttons opens a ModuleContentFragment for an id read from networking,
    // tinted with the module main color and shown according to networking.configurations.
    private lateinit var buttonSignUp : ButtonBarItem
    private lateinit var buttonProfile : ButtonBarItem
    private lateinit var buttonAgenda : ButtonBarItem
    private lateinit var buttonInformation : ButtonBarItem

    // Main views
    private lateinit var searchView : SearchBarView
    private lateinit var recyclerView: RecyclerView
    private lateinit var fabSearch : FloatingActionButton

    // Null until the background parse succeeds, so every reader uses safe calls and falls back to
    // an empty list or to id 0.
    private var networking : Networking? = null

    // Selecting a participant pushes its content page, using the participant id and the module
    // location id.
    private val adapter : NetworkingParticipantAdapter by lazy {
        NetworkingParticipantAdapter(NetworkingParticipantAdapter.OnParticipantSelectedListener.create(onParticipantSelected = {
            (activity as? MainActivity)?.run {
                pushFragment(ModuleContentFragment.create(moduleContentId = it.id.toLong(), locationId = module.locationId.toLong()))
            }
        }))
    }

    // The pool gets one task per onModuleLoaded call and is shut down in onDestroy.
    private var backgroundThread : ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())

    // Search api support

    private val searchEngine : SearchEngine by lazy {
        SearchEngine()
    }

    // The last criteria chosen in advanced search, reused by later text searches and submits so
    // the criteria and the typed text combine.
    private var selectedFilters = listOf<FilterCriteria>()

    // Infinite Scroll Support

    private val dataSet = mutableListOf<NetworkingParticipant>()

    // True when the last server request carried a non-null search text, which lets
    // onFilterSelected decide whether cancelling a search must reload.
    private var searchHasBeenSubmitted : Boolean = false

    // Because the listener is this fragment, each load request from the manager arrives at
    // onLoadMoreContent.
    private val infiniteScrollManagerV2 : InfiniteScrollManagerV2 by lazy {
        InfiniteScrollManagerV2().apply {
            onLoadMoreContentListener = this@NetworkingFragment
        }
    }

    // When the header collapses, the button bar is raised to the floating elevation so it stays
    // above the scrolled list.
    override fun onHeaderCollapsed()
    {
        super.onHeaderCollapsed()
        buttonBarContainer.elevation = getDimension(R.dimen.floating_view_elevation)
    }

    // When the header expands, the bar drops back to normal card elevation.
    override fun onHeaderExpanded()
    {
        super.onHeaderExpanded()
        buttonBarContainer.elevation = getDimension(R.dimen.card_elevation)
    }

    // The lateinit views bound here are read by the UI block of onModuleLoaded and by
    // setupButtonBar, so they must be bound before those run.
    override fun initializeChildView(view : View)
    {
        // Set views
        searchView = view.findViewById(R.id.fragment_meeting_search_view)
        recyclerView = view.findViewById(R.id.fragment_meeting_recycler_view)
        buttonSignUp = view.findViewById(R.id.fragment_meeting_button_sign_up)
        buttonProfile = view.findViewById(R.id.fragment_meeting_button_profile)
        buttonAgenda = view.findViewById(R.id.fragment_meeting_button_agenda)
        buttonInformation = view.findViewById(R.id.fragment_meeting_button_informations)
        buttonBarContainer = view.findViewById(R.id.fragment_meeting_action_bar)
        fabSearch = view.findViewById(R.id.fragment_meeting_fab_search)

        // Setup views
        recyclerView.disableAnimation()
        buttonSignUp.setOnClickListener(this)
        buttonProfile.setOnClickListener(this)
        buttonAgenda.setOnClickListener(this)
        buttonInformation.setOnClickListener(this)
        fabSearch.setOnClickListener(this)
        searchView.submitListener = this
        buttonBarContainer.applyCardBackground()

        // The search bar gets large spacing at start and end and medium spacing at top and bottom.
        val startInset = searchView.getDimensionAsInt(R.dimen.spacing_large)
        val topInset = searchView.getDimensionAsInt(R.dimen.spacing_medium)

        searchView.topInset = topInset

        searchView.bottomInset = topInset
        searchView.startInset = startInset
        searchView.endInset = startInset

    }

    @Suppress("unchecked_cast")
    override fun onModuleLoaded(module: Module)
    {
        super.onModuleLoaded(module)

        backgroundThread.submit {

            // On a parse failure the loader is dismissed and the previous networking value and
            // list stay unchanged.
            val networking = try
            {
                Networking(module.getContentJSONObject())
            }
            catch (e : Exception)
            {
                Log.e(TAG, "Unable to parse module content", e)
                activity?.runOnUiThread { dismissLoader() }
                return@submit
            }

            // If the fragment has no activity by now, runOnUiThread is never called and none of
            // the parsed data is applied.
            activity?.runOnUiThread()
            {
            this@NetworkingFragment.networking = networking
            dataSet.clear()
            dataSet.addAll(networking.allParticipants)

            if(displayButtonBarContainer())
            {
                // The adapter reserves room for the floating bar plus medium spacing, e.g. a 120
                // px bar with 16 px spacing gives 136. If the bar has not been measured yet, the
                // value is taken from its first layout instead.
                if(buttonBarContainer.measuredHeight != 0)
                {
                    adapter.floatingViewHeight = buttonBarContainer.measuredHeight + resources.getDimension(R.dimen.spacing_medium).toInt()
                }
                else
                {
                    buttonBarContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            adapter.floatingViewHeight = bottom - top + resources.getDimension(R.dimen.spacing_medium).toInt()
                            if(adapter.itemCount  > 0)
                            {
                                // Only the first item is refreshed because its space depends on
                                // floatingViewHeight.
                                adapter.notifyItemChanged(0)
                            }
                            // The listener removes itself after the first layout, so later layout
                            // changes do not touch the height.
                            buttonBarContainer.removeOnLayoutChangeListener(this)
                        }
                    })
                }
            }
            else
            {
                // With every menu hidden, no space is reserved.
                adapter.floatingViewHeight = 0
            }

                val mainColor = getMainColor()

                searchView.setSubmitButtonColor(mainColor)
                searchView.customize(mainColor)
                adapter.lastBottomMargin = getDimensionAsInt(R.dimen.last_row_item_fab)
                adapter.searchView = searchView
                adapter.searchView.enableSubmitButton = module.infiniteScroll.enable
                adapter.nbOfCompanies = networking.organizations.size
                adapter.infiniteScrollManager = infiniteScrollManagerV2
                // Zero skeleton rows and one header row are set for the first display.
                adapter.submitSkeletonLoader(0)
                adapter.submitList(dataSet)
                adapter.submitHeaders(1)

                infiniteScrollManagerV2.setup(module.infiniteScroll)
                // Scrolling stays disabled while the adapter is rebuilt and is turned back on
                // below only when the module allows it and not everything is loaded.
                infiniteScrollManagerV2.disableInfiniteScroll()

                // With no search entity, the existing filter tabs and criteria are left as they
                // are.
                networking.searchEntity?.let {

                    // Rebuilding the tabs selects the first one; no filter is chosen by a reload.
                    searchView.filterListener = null
                    searchView.removeAllFilters()
                    searchView.addFilters(it.filters)
                    searchView.setCriteriaList(it.criteriaList)
                    searchView.enableAdvancedSearch = it.hasAdvancedCriteria()
                    searchView.onAdvancedSearchListener = (this)

                }

                // With infinite scroll, typing does not search live. The search runs only when
                // submitted, through the submit button enabled above.
                if (!module.infiniteScroll.enable)
                {
                    searchView.searchListener = (this)
                }
                else
                {
                    searchView.searchListener = (null)
                }

                // The filter listener is attached again only after the tabs are rebuilt, so only
                // later user selections reach onFilterSelected.
                searchView.filterListener = (this)

                // The agenda badge appears only for a positive count. A zero count does not hide a
                // badge that is already shown.
                if(networking.agendaNotificationCount > 0)
                {
                    buttonAgenda.setNotification(networking.agendaNotificationCount.toString())
                    buttonAgenda.showNotification()
                }

                // Set dataSet
                recyclerView.adapter = adapter
                if(module.infiniteScroll.enable && !module.infiniteScroll.allLoaded)
                {
                    infiniteScrollManagerV2.enableInfiniteScroll()
                }
                // Setup buttonBar
                setupButtonBar()
                // End loading
                dismissLoader()
            }
        }
    }

    // The tint is always applied, but visibility changes only when configurations exist.
    private fun setupButtonBar()
    {
        val idColor : String = module.customization.mainColor
        val color = Customization.parseColor(idColor)

        buttonProfile.setImageTint(color)
        buttonAgenda.setImageTint(color)
        buttonInformation.setImageTint(color)
        buttonSignUp.setImageTint(color)
        networking?.configurations?.let {
            buttonProfile.setVisibility(it.displayProfileMenu)
            buttonAgenda.setVisibility(it.displayAgendaMenu)
            buttonInformation.setVisibility(it.displayInformationMenu)
            buttonSignUp.setVisibility(it.displayRegistrationMenu)
            buttonBarContainer.setVisibility(displayButtonBarContainer())
        }
    }

    // True if at least one of the four menus is enabled; false when networking or its
    // configurations are null.
    private fun displayButtonBarContainer() : Boolean
    {
        return networking?.configurations?.let {
            it.displayProfileMenu || it.displayInformationMenu || it.displayAgendaMenu || it.displayRegistrationMenu
        } ?: false
    }

    // Falls back to content id 0 when no networking has been parsed.
    private fun goToRegistrationForm()
    {

        (activity as? MainActivity)?.run {

            pushFragment(ModuleContentFragment.create(
                moduleContentId = (networking?.registerId ?: 0).toLong(),
                locationId = module.locationId.toLong(),))

        }

    }

    // Nothing happens unless the host activity is a MainActivity.
    override fun onClick(v: View?)
    {

        (activity as? MainActivity)?.let {

            when(v?.id)
            {
                R.id.fragment_meeting_button_sign_up ->
                {
                    goToRegistrationForm()
                }

                R.id.fragment_meeting_button_profile ->
                {
                    it.pushFragment(ModuleContentFragment.create(moduleContentId = (networking?.profileId ?: 0).toLong(), locationId = module.locationId.toLong()))
                }

                R.id.fragment_meeting_button_agenda ->
                {
                    it.pushFragment(ModuleContentFragment.create(moduleContentId = (networking?.agendaId ?: 0).toLong(), locationId = module.locationId.toLong()))
                }

                R.id.fragment_meeting_button_informations ->
                {
                    it.pushFragment(ModuleContentFragment.create(moduleContentId = (networking?.informationId ?: 0).toLong(), locationId = module.locationId.toLong()))
                }

                // After scrolling to the top, a one-time scroll listener waits until the list
                // cannot scroll further up. It then focuses the input if a search is in progress,
                // or shows the search bar, and finally removes itself.
                R.id.fragment_meeting_fab_search ->
                {
                    scrollToTop()
                    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // Once the list has reached the top, show or focus the search bar
                            if (!recyclerView.canScrollVertically(-1))
                            {
                                if(searchView.isInSearchingMode())
                                {
                                    searchView.requestInputFocus()
                                }
                                else
                                {
                                    searchView.displaySearchBar()
                                }

                                recyclerView.removeOnScrollListener(this)
                            }
                        }
                    })
                }
            }
        }
    }

    override fun scrollIsOnTop() : Boolean
    {
        return recyclerView.isScrollOnTop()
    }

    override fun scrollToTop()
    {
        recyclerView.scrollToTop()
    }

    // shutdown lets the already submitted parse task finish; its UI work still depends on the
    // activity being present.
    override fun onDestroy()
    {
        super.onDestroy()
        backgroundThread.shutdown()
    }

    // Searches locally using the text together with the advanced criteria stored in
    // selectedFilters.
    override fun onSearchInputChanged(text: String)
    {

        val list = networking?.allParticipants ?: arrayListOf()
        val searchResult = searchEngine.advancedSearch(selectedFilters, list, text)

        submitList(searchResult)

    }

    // With infinite scroll, picking a filter reloads from the server. The one exception is when
    // the search view is cancelling and the last request had no search text, since nothing needs
    // undoing then. Without infinite scroll, it filters the full local list.
    override fun onFilterSelected(filter: Filter)
    {

        if(module.infiniteScroll.enable)
        {
            if(searchView.isCancelling && searchHasBeenSubmitted || !searchView.isCancelling)
            {
                performLoadMoreContent(filter)
            }
            return
        }
        else
        {
            val list = networking?.allParticipants ?: arrayListOf()
            val searchResult = searchEngine.filter(list, filter)

            submitList(searchResult)
        }

    }

    // The criteria are stored first so later text changes and submits reuse them.
    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {

        this.selectedFilters = selectedFilters

        advancedSearch(selectedFilters, input)
    }

    // The company count is recomputed from the new data, e.g. 2 companies among 5 results sets
    // nbOfCompanies to 2.
    private fun submitList(data : List<NetworkingParticipant>)
    {
        adapter.clearDataSet()

        val nbOfCompanies = data.count {
            it.isCompany
        }

        adapter.nbOfCompanies = nbOfCompanies

        adapter.submitList(data)
    }

    // Records when the submit animation started; 0 means no submit is pending.
    private var startSubmitAnimationTime : Long = 0

    // Focus is released and the animation started before the search. onMoreContentLoaded uses the
    // recorded time to stop the animation.
    override fun onSubmit(textInput: String)
    {

        searchView.releaseInputFocus()
        searchView.startSubmitAnimation()
        startSubmitAnimationTime = System.currentTimeMillis()

        advancedSearch(selectedFilters, searchView.getCurrentInput())
    }

    // Server search with infinite scroll; otherwise local search, where a null text counts as
    // empty.
    private fun advancedSearch(selectedFilters : List<FilterCriteria>, textInput : String?)
    {

        if(module.infiniteScroll.enable)
        {
            performLoadMoreContent(advancedSearchIds = selectedFilters, search = textInput)
        }
        else
        {
            val list = networking?.allParticipants ?: arrayListOf()
            val searchResult = searchEngine.advancedSearch(selectedFilters, list, textInput.orEmpty())

            submitList(searchResult)
        }

    }

    // Only a parent that implements the listener receives the request; otherwise nothing is
    // loaded. Three skeleton rows are posted to the list's message queue while the request runs.
    override fun onLoadMoreContent(page: Int, filterId: String?, search : String?, advancedSearchIds : String?) {

        parentFragment?.let {

            if(it is InfiniteScrollManagerV2.OnLoadMoreContentListener)
            {
                recyclerView.post {
                    adapter.submitSkeletonLoader(3)
                }
                it.onLoadMoreContent(page, filterId, search, advancedSearchIds)
            }

        }

    }

    // The new page is parsed and its participants are appended after the ones already shown. The
    // skeleton is removed, and the manager is told whether the server has loaded everything.
    override fun onMoreContentLoaded(content : Module, page : Int)
    {
        super.onMoreContentLoaded(module, page)

        val networking = Networking(content.getContentJSONObject())

        adapter.submitSkeletonLoader(0)
        infiniteScrollManagerV2.hasMoreContentToLoad(content.infiniteScroll.allLoaded)
        dataSet.addAll(networking.participants)
        adapter.submitList(dataSet)

        // If the response arrives 200 ms after submit, the animation stops 300 ms later. With no
        // pending submit, the start time is 0, so elapsed is large and it stops at once.
        val timeElapsed = System.currentTimeMillis() - startSubmitAnimationTime

        // Keep the submit animation running for at least minTime milliseconds
        val minTime = 500

        if(timeElapsed < minTime)
        {
            searchView.postDelayed({
                searchView.stopSubmitAnimation()
            }, minTime - timeElapsed)
        }
        else
        {
            searchView.stopSubmitAnimation()
        }

        // Reset so later pages without a new submit stop the animation immediately.
        startSubmitAnimationTime = 0

    }

    // Before a new server request, people are removed and companies stay, e.g. 3 companies and 10
    // people leave 3 entries.
    private fun clearDataSet()
    {
        // Only companies are kept in the data set
        dataSet.removeAll {
            !it.isCompany
        }
        adapter.submitList(dataSet)
    }

    // Unless the call comes from the adapter, the list is first trimmed to companies. It then
    // records whether a search text was sent and hands the filter, text and criteria to the scroll
    // manager.
    private fun performLoadMoreContent(filter : Filter? = null, search : String? = null, advancedSearchIds : List<FilterCriteria>? = null, fromAdapter : Boolean = false)
    {
        if (!fromAdapter)
        {
            clearDataSet()
        }

        searchHasBeenSubmitted = search != null

        infiniteScrollManagerV2.loadMoreContent(filter, search, advancedSearchIds)
    }

}
