/*
 * Shows a program, a list of parts each followed by its events, in a RecyclerView and lets the
 * user filter, search and follow items in it. setupData parses the module content into a Program,
 * flattens it into one list and hands it to submitList, which rewrites the adapter's list and
 * sends size-based change notifications. Every filter and search path builds a new list the same
 * way, copies it into dataSet and submits it. Following a part or an event sends a favorite
 * request, then updates favorite flags and adds or removes the favorites tab on the search view. A
 * single-thread scheduler started by setupData periodically asks the callback for a refreshed
 * module and reruns setupData.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_program

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.ProgramAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.content_type.Program
import imagina.imaginaconnect.models.entities.content_type.ProgramEvent
import imagina.imaginaconnect.models.entities.content_type.ProgramItem
import imagina.imaginaconnect.models.entities.content_type.ProgramPart
import imagina.imaginaconnect.ressources.OnRefreshCallback
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView
import imagina.imaginaconnect.ressources.ui.FloatingScrollListener
import imagina.imaginaconnect.ressources.ui.NoResultView
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class ProgramFragment : AbsModuleFragment,
        SearchBarView.OnSearchChangedListener,
        SearchBarView.OnFilterSelectedListener,
        AdvancedSearchFragment.OnAdvancedSearchResultListener,
        ProgramAdapter.OnEventClickListener,
        ProgramAdapter.OnItemFollowListener,
        MainActivity.FragmentScrollListener {
    private lateinit var recyclerView: EmptyRecyclerView
    private lateinit var noResultView: NoResultView
    /**
     * Created lazily, so the module's customization is read on first access; the fragment itself
     * is passed as both the event click listener and the follow listener.
     */
    internal val adapter: ProgramAdapter by lazy {
        ProgramAdapter(module?.customization, this, this)
    }
    /**
     * Mirrors the list last submitted to the adapter: every path clears and refills it before
     * calling submitList, and onItemFollowed looks up a part's index in it.
     */
    internal val dataSet: MutableList<ProgramItem> = ArrayList()
    /**
     * Null until setupData parses it; while null, the search helpers return empty lists and the
     * tab helpers do nothing.
     */
    private var program: Program? = null
    /**
     * Criteria from the last advanced search, reused when only the search text changes afterwards.
     */
    private var selectedFilters: List<FilterCriteria> = listOf()
    private val searchEngine: SearchEngine by lazy {
        SearchEngine()
    }
    /**
     * Tracks whether the favorites filter is currently on the search view, so that it is added and
     * removed only once.
     */
    internal var isMyProgramTabEnabled = false

    /**
     * The search view to use as floating view.
     */
    private var searchView: SearchBarView? = null

    /**
     * Top margin to apply to the no result view.
     */
    private var topMargin: Int = 0

    /**
     * Null when the no-argument constructor is used, in which case each scheduler tick does
     * nothing.
     */
    private val callback: ProgramCallback?

    private var sendPartFollow: Boolean = true

    /**
     * An event follow request is sent only while this is false, and it is reset to false after
     * every event follow.
     */
    private var shouldSendRequest = false

    /**
     * Refresh ticks run on this single background thread; onDestroy shuts it down.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()

    /**
     * Prevents a second schedule when setupData runs again after each refresh.
     */
    private var schedulerIsStarted: Boolean = false

    /**
     * Set a search view to set as a floating view.
     *
     * @param searchView The search view to use.
     */
    fun setSearchView(searchView: SearchBarView) {
        this.searchView = searchView
    }

    /**
     * Stores the margin so initializeViews can apply it if the views do not exist yet; otherwise
     * it is applied to the no-result view at once.
     */
    fun setSearchViewMargin(margin: Int) {
        topMargin = margin
        if (::noResultView.isInitialized) {
            val layoutParams = noResultView.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.topMargin = margin
        }

        adapter.setFloatingViewHeight(margin)

        // The first row is redrawn only when one exists, so an empty adapter is never told about
        // position 0.
        if (adapter.itemCount > 0) {
            adapter.notifyItemChanged(0)
        }
    }

    /**
     * Initialize all the views needed for this Fragment to work.
     */
    override fun initializeViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_program_recycler_view)
        noResultView = view.findViewById(R.id.fragment_program_no_result_view)

        // Registers noResultView as the empty view of the list.
        recyclerView.setEmptyView(noResultView)

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(dividerItemDecoration)

        recyclerView.adapter = adapter
        disableAnimation(recyclerView)

        // Applies a margin that setSearchViewMargin may have stored before the views were created.
        val layoutParams = noResultView.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.topMargin = topMargin
    }

    /**
     * Initialize needed listeners.
     */
    override fun initializeListeners() {
        // The floating behaviour is attached only if setSearchView was called before this method
        // runs.
        searchView?.let {
            recyclerView.addOnScrollListener(FloatingScrollListener(it).apply {
                maxRange = resources.getDimension(R.dimen.default_margin).toInt()
            })
        }
    }

    /**
     * Method called to setup the fragment's data.
     */
    override fun setupData() {
        // Rebuilds the full, unfiltered list, so every refresh replaces any filtered results being
        // shown.
        program = Program(getContentJSONObject(module))

        val newDataSet = ArrayList<ProgramItem>()
        // Each part comes right before its own events; parts A(e1, e2) and B(e3) give [A, e1, e2,
        // B, e3].
        program?.listParts?.let {
            it.forEach { programPart ->
                newDataSet.add(programPart)
                newDataSet.addAll(programPart.listEvents)
            }
        }

        dataSet.clear()
        dataSet.addAll(newDataSet)

        submitList(newDataSet)

        // The favorites tab is added when at least one upcoming or started event is a favorite and
        // the tab is not already shown.
        if (shouldDisplayMyProgram() && !isMyProgramTabEnabled) {
            createMyProgramTab()
        }

        // The delay is the module's timeReactualize value, read in seconds by startScheduler.
        if (!schedulerIsStarted) {
            startScheduler(module.timeReactualize)
        }

        dismissLoader()
    }

    /**
     * Sends notifications from the size difference alone and then marks every remaining row as
     * changed. Example: 5 old items and 3 new ones give notifyItemRangeRemoved(3, 2), then
     * notifyItemRangeChanged(0, 3). Callers pass a freshly built list, never the adapter's own
     * list.
     */
    private fun submitList(newDataSet: Collection<ProgramItem>) {
        // Get current data set size before any modifications.
        val oldDataSetSize = adapter.dataSetSize

        // Replace and get new data set.
        val dataSet = adapter.dataSet
        dataSet.clear()
        dataSet.addAll(newDataSet)

        // Get new data set size.
        val newDataSetSize = adapter.dataSetSize

        // Notify adapter only if the data set was modified.
        when {
            newDataSetSize > oldDataSetSize -> adapter.notifyItemRangeInserted(oldDataSetSize + 0, newDataSetSize - oldDataSetSize)
            newDataSetSize < oldDataSetSize -> adapter.notifyItemRangeRemoved(newDataSetSize + 0, oldDataSetSize - newDataSetSize)
        }

        // Notifying a range of 0 rows is skipped when the new list is empty.
        if (newDataSetSize > 0) {
            adapter.notifyItemRangeChanged(0, newDataSetSize)
        }
    }

    /**
     * A positive delay schedules a refresh every delay seconds, counted from the end of the
     * previous run. With 30, the first refresh comes 30 s after the start. Zero or a negative
     * value schedules nothing and leaves schedulerIsStarted false, so the next setupData tries
     * again.
     */
    private fun startScheduler(delay: Int) {
        Log.w("ProgramFragment", "start scheduler with delay $delay")
        when {
            delay > 0 -> {
                schedulerIsStarted = true

                scheduler.scheduleWithFixedDelay({

                    callback?.refreshProgram {
                        // The refreshed module is always stored, but the list is rebuilt only
                        // while the fragment is added and visible.
                        module = it

                        if (isAdded && isVisible) {
                            setupData()
                        }
                    }
                }, delay.toLong(), delay.toLong(), TimeUnit.SECONDS)

            }
            else -> return
        }
    }

    /**
     * Add the My Program tab to the search view.
     */
    internal fun createMyProgramTab() {
        // Places the favorites filter as follows: appended when the program has no configured
        // filters, at myProgramIndex when that index is within the filter count, otherwise at 0.
        // With 3 filters, index 2 inserts at 2 and index 5 inserts at 0.
        program?.let {
            isMyProgramTabEnabled = true
            when {
                it.searchEntity.filters.isEmpty() -> searchView?.addFilter(Filter.createMyFavoritesFilter(resources))
                it.configurations.myProgramIndex <= it.searchEntity.filters.size -> {
                    searchView?.addFilter(Filter.createMyFavoritesFilter(resources), it.configurations.myProgramIndex)
                }
                else -> searchView?.addFilter(Filter.createMyFavoritesFilter(resources), 0)
            }
        }
    }

    /**
     * Remove the My Program tab from the search view.
     */
    internal fun removeMyProgramTab() {
        // Uses the same three conditions as createMyProgramTab to pick the index; in the
        // empty-filters branch the index is filters.size, which is 0.
        program?.let {
            isMyProgramTabEnabled = false
            val index = when {
                it.searchEntity.filters.isEmpty() -> it.searchEntity.filters.size
                it.configurations.myProgramIndex <= it.searchEntity.filters.size -> it.configurations.myProgramIndex
                else -> 0
            }
            searchView?.removeFilter(index)
        }
    }

    /**
     * Called when a filter is selected from the search view.
     *
     * @param filter The filter that was selected.
     */
    override fun onFilterSelected(filter: Filter) {
        // Follows the same pattern as every other search path: build a new list, mirror it in
        // dataSet, then submit it.
        val list = filter(filter)
        dataSet.clear()
        dataSet.addAll(list)
        submitList(list)
    }


    /**
     * Called when the text from the search view changed.
     */
    override fun onSearchInputChanged(text: String) {
        // Combines the new text with the criteria kept from the last advanced search.
        val list = advancedSearch(selectedFilters, text)
        dataSet.clear()
        dataSet.addAll(list)
        submitList(list)
    }

    /**
     * Called when the advanced search was validated.
     */
    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        // Kept so that later text changes still apply these criteria.
        this.selectedFilters = selectedFilters

        val list = advancedSearch(selectedFilters, input)
        dataSet.clear()
        dataSet.addAll(list)
        submitList(list)
    }

    /**
     * Called when an event was clicked.
     */
    override fun onEventClicked(event: ProgramEvent, position: Int) {
        // Only events whose eventType is "ics" pass their JSON to the content screen as the
        // conference value; all others pass null.
        searchView?.releaseInputFocus()

        (activity as? MainActivity)?.let { actv ->
            val conference: String? = if (event.eventType == "ics") {
                event.jsonObject.toString()
            } else {
                null
            }

            val fragment = ModuleContentFragment.create(event.id, module.locationId, conference, event.programId, object : ProgramCheckedListener {
                override fun onCheck(ev: ProgramEvent) {
                    // The listener can fire after this fragment has been detached, so the update
                    // is skipped when there is no activity.
                    if (activity != null) {
                        event.favorite.isFavorite = ev.favorite.isFavorite
                        adapter.notifyItemChanged(position)

                        // The tab is added when an event becomes a favorite and the tab is
                        // missing, and removed once no upcoming or started favorite remains.
                        if (!isMyProgramTabEnabled && ev.favorite.isFavorite) {
                            createMyProgramTab()
                        } else if (isMyProgramTabEnabled && !shouldDisplayMyProgram()) {
                            removeMyProgramTab()
                        }
                    }
                }
            })

            actv.pushFragment(Tools.getCurrentContainer(actv), fragment)
        }
    }

    /**
     * Called when an item is followed.
     */
    override fun onItemFollowed(item: ProgramItem, followed: Boolean, position: Int) {
        // A part follow sends one request for all of its events. On success, every event's flag,
        // the part and the whole list are updated; on failure only the part's follow flag is
        // reverted and its row redrawn. context!! throws if the fragment is detached.
        if (item is ProgramPart) {
            Log.w("ProgramFragment", "onItemFollowed for part -> title=${item.title}, id=${item.virtualId}, followed=$followed, position=$position")

            if (sendPartFollow) {
                followEvent(context!!, item.listEvents, followed) { success ->
                    if (success) {
                        item.listEvents.forEach { event ->
                            event.favorite.isFavorite = followed
                        }

                        if (!isMyProgramTabEnabled && followed) {
                            createMyProgramTab()
                        } else if (isMyProgramTabEnabled && !shouldDisplayMyProgram()) {
                            removeMyProgramTab()
                        }

                        item.isFollow = followed
                        // A full redraw is used because the part's events may be spread over many
                        // rows.
                        adapter.notifyDataSetChanged()
                    } else {
                        item.isFollow = !followed

                        adapter.notifyItemChanged(position)
                    }
                }
            }
            sendPartFollow = true
        } else {
            // Any item that is not a ProgramPart is treated as, and cast to, a ProgramEvent.
            Log.w("ProgramFragment", "onItemFollowed for item -> title=${(item as? ProgramEvent)?.title}, id=${item.itemId}, followed=$followed, position=$position")

            if (!shouldSendRequest) {
                followEvent(context!!, listOf(item as ProgramEvent), followed) { success ->
                    if (success) {
                        item.favorite.isFavorite = followed

                        if (!isMyProgramTabEnabled && followed) {
                            createMyProgramTab()
                        } else if (isMyProgramTabEnabled && !shouldDisplayMyProgram()) {
                            removeMyProgramTab()
                        }
                    } else {
                        item.favorite.isFavorite = !followed

                        adapter.notifyItemChanged(position)
                    }

                    // Whether the request succeeded or failed, the parent part's follow state is
                    // recomputed from its events, and its row position is found by its index in
                    // dataSet mapped through getRealPosition.
                    val part = getPartFromEvent(item)
                    part?.let {
                        // The part counts as followed only when all of its events are favorites.
                        // With 2 of 3 favorited it is not, and a part that was followed is
                        // switched off.
                        if (shouldFollowPart(item.programId)) {
                            part.isFollow = true
                        } else if (part.isFollow) {
                            part.isFollow = false
                        }
                        adapter.notifyItemChanged(adapter.getRealPosition(dataSet.indexOf(part)))
                    }
                }
            }
            shouldSendRequest = false
        }
    }

    /**
     * Only favorites with status "1" or "2" (EVENT_BECOME or EVENT_STARTED) count; favorites that
     * are finished or cancelled do not. Returns false when no program is parsed. The return inside
     * forEach exits the whole function.
     */
    internal fun shouldDisplayMyProgram(): Boolean {
        program?.let { p ->
            p.listParts.forEach { part ->
                part.listEvents.forEach { event ->
                    if (event.favorite.isFavorite && (event.status == "1" || event.status == "2")) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns true when no part has this id, when the program is null, and for a part with no
     * events; otherwise it returns false as soon as one event is not a favorite.
     */
    internal fun shouldFollowPart(partId: Int): Boolean {
        program?.let { p ->
            p.listParts.forEach { part ->
                if (part.virtualId == partId) {
                    part.listEvents.forEach { event ->
                        if (!event.favorite.isFavorite) {
                            return false
                        }
                    }
                    return true
                }
            }
        }
        return true
    }

    /**
     * Matches the event's programId against each part's virtualId and returns the first match, or
     * null when none matches.
     */
    internal fun getPartFromEvent(event: ProgramEvent): ProgramPart? {
        program?.let { p ->
            p.listParts.forEach { part ->
                if (part.virtualId == event.programId) {
                    return part
                }
            }
        }
        return null
    }

    /**
     * Filter the list using a search criteria.
     */
    private fun filter(filter: Filter): List<ProgramItem> {
        // Check if the filter is an "All" type.
        if (searchView?.isAllFilter(filter) == true) {
            // The "All" filter restores the full flattened list, the same layout setupData builds.
            val newDataSet = ArrayList<ProgramItem>()
            program?.let { p ->
                p.listParts.forEach {
                    newDataSet.add(it)
                    newDataSet.addAll(it.listEvents)
                }
            }
            return newDataSet
        }

        // A filter with id -1 lists followed events; any other filter does a strict search on its
        // value.
        return if (filter.id == -1L) {
            searchEventFollowed()
        } else {
            search(filter.value, true)
        }
    }

    /**
     * In non-strict mode a part whose field contains the query brings in all of its events. In
     * strict mode a field must equal the query and be non-empty, so an empty query never matches
     * strictly. Unmatched parts are searched event by event, and finished events are moved to the
     * completed group unless the program has only finished events. Example: part P with matching
     * e1 (status "3") and e2 (status "1") gives [P, e2, completed, e1].
     */
    private fun search(input: String, matchStrict: Boolean): List<ProgramItem> {
        val p = program ?: return emptyList()

        val lowerCase = SearchEngine.normalize(input)

        val eventsFinished = ArrayList<ProgramEvent>()

        val newDataSet = ArrayList<ProgramItem>()
        p.listParts.forEach { part ->

            if (!matchStrict && contains(part.searchableFields, lowerCase)) {
                newDataSet.add(part)
                newDataSet.addAll(part.listEvents)
            } else {
                if (matchStrict) {
                    val match = part.searchableFields.firstOrNull { field ->
                        field == lowerCase
                    }

                    if (match?.isNotEmpty() == true) {
                        newDataSet.add(part)
                        newDataSet.addAll(part.listEvents)
                        return@forEach
                    }
                }

                // The part header is added once, just before its first matching event; a part with
                // no matching event does not appear.
                var canAddPart = false
                part.listEvents.forEach { event ->
                    if (matchStrict) {
                        val match = event.searchableFields.firstOrNull { field ->
                            field == lowerCase
                        }

                        if (match?.isNotEmpty() == true) {
                            if (event.status == ProgramFragment.EVENT_END && !p.hasOnlyFinishedEvents()) {
                                eventsFinished.add(event)
                            } else {
                                if (!canAddPart) {
                                    newDataSet.add(part)
                                    canAddPart = true
                                }
                                newDataSet.add(event)
                            }
                        }
                    } else if (contains(event.searchableFields, lowerCase)) {
                        if (event.status == ProgramFragment.EVENT_END && !p.hasOnlyFinishedEvents()) {
                            eventsFinished.add(event)
                        } else {
                            if (!canAddPart) {
                                newDataSet.add(part)
                                canAddPart = true
                            }
                            newDataSet.add(event)
                        }
                    }
                }
            }
        }

        // The "completed events" group is appended behind other results, or stands alone when
        // every match is finished.
        if (eventsFinished.isNotEmpty()) {
            newDataSet.add(ProgramPart(getString(R.string.completed_events), eventsFinished))
            newDataSet.addAll(eventsFinished)
        }

        return newDataSet
    }

    /**
     * Substring match over all fields. An empty list gives false, and an empty query matches any
     * non-empty list because every string contains "".
     */
    private fun contains(list: Collection<String>, query: String): Boolean {
        for (element in list) {
            if (element.contains(query)) {
                return true
            }
        }
        return false
    }

    /**
     * Upcoming and started favorites are listed under their parts, and finished favorites go to a
     * trailing completed group; cancelled favorites are dropped. The completed group is added only
     * when at least one upcoming or started favorite exists, so if every favorite is finished the
     * result is empty.
     */
    private fun searchEventFollowed(): MutableList<ProgramItem> {
        val eventsFinished = ArrayList<ProgramEvent>()

        val newDataSet = ArrayList<ProgramItem>()
        program?.listParts?.forEach { part ->
            var canAddPart = false
            part.listEvents.forEach { event ->
                if (event.favorite.isFavorite && (event.status == "1" || event.status == "2")) {
                    if (!canAddPart) {
                        newDataSet.add(part)
                        canAddPart = true
                    }
                    newDataSet.add(event)
                } else if (event.favorite.isFavorite && event.status == "3") {
                    eventsFinished.add(event)
                }
            }
        }

        if (eventsFinished.isNotEmpty() && newDataSet.isNotEmpty()) {
            newDataSet.add(ProgramPart(getString(R.string.completed_events), eventsFinished))
            newDataSet.addAll(eventsFinished)
        }

        return newDataSet
    }

    /**
     * Advanced search method used to filter the elements of the data set using a list of filters.
     *
     * @param advancedSelectedFilters Filters to use.
     * @param searchText              The search text.
     * @return The filtered data set.
     */
    private fun advancedSearch(advancedSelectedFilters: List<FilterCriteria>, searchText: String, matchStrict: Boolean = false): MutableList<ProgramItem> {
        val newDataSet = ArrayList<ProgramItem>()

        program?.listParts?.forEach { programPart ->
            if (searchEngine.advancedSearch(advancedSelectedFilters, programPart, searchText)) {
                newDataSet.add(programPart)
                newDataSet.addAll(programPart.listEvents)
            } else {
                val list = searchEngine.advancedSearch(advancedSelectedFilters, programPart.listEvents, searchText).map {
                    it as ProgramEvent
                }

                var canAddPart = false
                list.forEach { event ->
                    if (matchStrict) {
                        val match = event.searchableFields.firstOrNull { field ->
                            field == searchText
                        }

                        if (match?.isNotEmpty() == true) {
                            if (!canAddPart) {
                                newDataSet.add(programPart)
                                canAddPart = true
                            }
                            newDataSet.add(event)
                        }
                    } else if (contains(event.searchableFields, SearchEngine.normalize(searchText))) {
                        if (!canAddPart) {
                            newDataSet.add(programPart)
                            canAddPart = true
                        }
                        newDataSet.add(event)
                    }
                }
            }
        }

        return newDataSet
    }

    /**
     * Method which permit to know if the view of the fragment is on top of the screen.
     *
     * @return True if the view is on top.
     */
    override fun scrollIsOnTop(): Boolean {
        // The list is at the top when it cannot scroll up any further (direction -1).
        return !recyclerView.canScrollVertically(-1)
    }

    /**
     * Method which is called when the current tab was clicked.
     * Use it to "scroll to top" the content.
     */
    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun onDestroy() {
        super.onDestroy()

        // shutdownNow cancels pending refreshes and interrupts one that is running;
        // schedulerIsStarted stays true, so no new schedule is started afterwards.
        scheduler.shutdownNow()
    }

    /**
     * Program callback interface.
     */
    interface ProgramCallback : AbsFragment.AbsFragmentCallback {

        /**
         * Refresh program.
         */
        fun refreshProgram(callback: OnRefreshCallback)
    }

    /**
     * Checked listener interface for when an event's favorite value was changed.
     */
    interface ProgramCheckedListener {

        /**
         * Method called when an event's favorite value was changed.
         */
        fun onCheck(event: ProgramEvent)
    }

    /**
     * Constructor.
     */
    constructor() : super(R.layout.fragment_program_new) {
        // Android recreates fragments through a public no-argument constructor; with this one
        // callback is null, so refreshes do nothing.
        callback = null
    }

    /**
     * Constructor.
     *
     * @param module   The ProgramFragment module.
     * @param callback The ProgramFragment callback.
     */
    constructor(
            module: Module,
            callback: ProgramCallback
    ) : super(R.layout.fragment_program_new, module, callback) {
        // Kept separately from the base class so the scheduler can call refreshProgram.
        this.callback = callback
    }

    /**
     * The status codes are strings compared with ProgramEvent.status; the filters and searches
     * above use the same literal values "1", "2" and "3".
     */
    companion object {
        const val EVENT_BECOME = "1"
        const val EVENT_STARTED = "2"
        const val EVENT_END = "3"
        const val EVENT_CANCELLED = "4"

        @JvmStatic
        fun followEvent(context: Context, events: List<ProgramEvent>, followed: Boolean, callback: (success: Boolean) -> Unit) {
            sendFavorite(context, FavoriteType.MODULE_CONTENT, events, followed) { code ->
                callback.invoke(code == 0)
            }
        }

        /**
         * Method to know the **state** of an event.
         * Results can be :
         * - [EVENT_BECOME]     The event will begin
         * - [EVENT_STARTED]    The event started
         * - [EVENT_END]        The event is finished
         * - [EVENT_CANCELLED]  The event was cancelled
         * - null when the event has no begin date
         *
         * @param event The event we want the state
         * @return the current state of the event
         */
        @JvmStatic
        fun getEventState(event: ProgramEvent): String? {
            // Checks apply in order: a cancelled status wins, a missing begin date gives null, a
            // begin at or after now gives EVENT_BECOME, an end before now gives EVENT_END, and
            // everything else, including a missing end date, gives EVENT_STARTED. Example: begun
            // yesterday and ended an hour ago gives EVENT_END; begun yesterday with no end gives
            // EVENT_STARTED.
            val now = Calendar.getInstance().time

            return when {
                event.status == EVENT_CANCELLED -> EVENT_CANCELLED
                event.dateBegin == null -> null
                // The elvis operator binds tighter than in, so a null comparison becomes -1 before
                // the range check against 0..Int.MAX_VALUE.
                event.dateBegin?.compareTo(now) ?: -1 in 0..Int.MAX_VALUE -> EVENT_BECOME
                // The elvis binds tighter than <, so a missing end date becomes 1 and never counts
                // as ended.
                event.dateEnd?.compareTo(now) ?: 1 < 0 -> EVENT_END
                else -> EVENT_STARTED
            }
        }
    }
}
