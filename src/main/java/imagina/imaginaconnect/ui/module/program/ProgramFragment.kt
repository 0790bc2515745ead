package imagina.imaginaconnect.ui.module.program

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.program.Program
import imagina.imaginaconnect.models.entities.module.program.ProgramEvent
import imagina.imaginaconnect.models.entities.module.program.ProgramItem
import imagina.imaginaconnect.models.entities.module.program.ProgramPart
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Fragment to display a program of module
 * This fragment is used to display an event's program and his sessions
 * A Session is a program groups
 * An Event is a program session must display
 *
 * @property module Module must display program
 */
class ProgramFragment : Fragment(R.layout.fragment_program_new), SearchBarView.OnSearchChangedListener, SearchBarView.OnFilterSelectedListener, AdvancedSearchFragment.OnAdvancedSearchResultListener,
    MainActivity.FragmentScrollListener {

    // LateInit var
    private lateinit var module: Module
    private lateinit var recyclerView: RecyclerView

    // Nullable var
    private var program: Program? = null
    private var icsJob: Job? = null

    // Var
    private var shouldSendRequest = false
    /**
     * The main colour starts as black until onModuleLoaded applies the module's customization
     * colour.
     */
    private val adapter by lazy { ProgramAdapterV2(Color.BLACK, ::onActionPerformed) }
    private var selectedFilters = listOf<FilterCriteria>()
    private val searchEngine by lazy { SearchEngine() }
    private var sendPartFollow = true
    private val programManager by lazy { ProgramManager() }
    val dataSet = mutableListOf<ProgramItem>()
    var isMyProgramTabEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // create() always stores the module under this key. Without arguments the lateinit
            // module stays unset and any later read throws.
            module = it.getSerializable(MODULE_ARG_KEY) as Module
        }
    }

    /**
     * Called immediately after [onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once.
     *
     * @param view : the view returned in [onCreateView]
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeChildView(view)
        // The list is built from the module each time the view is created, including when the
        // fragment is restored from saved state.
        onModuleLoaded(module)
    }

    override fun onDestroyView() {
        icsJob?.cancel()
        icsJob = null
        super.onDestroyView()
    }

    /**
     * initialize all components in the [view]
     * @param view: View [View] of the fragment
     */
    private fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_program_recycler_view)
        recyclerView.adapter = adapter
        // Reserves one header row ahead of the program items.
        adapter.submitHeaders(1)
        recyclerView.disableAnimation()
    }

    /**
     * Set JSON details in [module] to the [program] and create SearchBarView
     * @param module: Module
     */
    private fun onModuleLoaded(module: Module) {
        program = Program(module.getContentJSONObject())
        adapter.mainColor = Customization.parseColor(module.customization.mainColor)
        program?.let {
            val searchEntity = it.searchEntity
            adapter.updateHeaderEntity(
                ProgramAdapterV2.ProgramHeaderEntity(
                    searchEntity,
                    this,
                    this,
                    this,
                    it.configurations.displayExportIcs
                )
            )
            adapter.displayCategory = it.configurations.eventsDisplayCategory
            adapter.hideLocation = it.configurations.eventsHideLocation
            // Adding the list of programPart and his items
            val list = mutableListOf<ProgramItem>()
            // Flattens parts into one list, each part directly followed by its events. For
            // example, A(a1, a2) and B(b1) give A, a1, a2, B, b1.
            it.listParts.forEach { part ->
                list.add(part)
                list.addAll(part.listEvents)
            }
            dataSet.clear()
            // dataSet mirrors the displayed list. onFavoriteEventStateChanged and the part refresh
            // look items up in it.
            dataSet.addAll(list)
            adapter.submitList(list)
            if (shouldDisplayMyProgram()) {
                createMyProgramTab()
            }
        }
    }

    /**
     * Create the tab "My Program"
     */
    internal fun createMyProgramTab() {
        program?.let { program ->
            isMyProgramTabEnabled = true
            adapter.updateHeaderEntity { headerEntity ->
                headerEntity?.let {
                    val searchEntity = it.searchEntity
                    val filters = searchEntity.filters.toMutableList()

                    // The favourites filter goes at myProgramIndex when that index is within the
                    // current filters. An index equal to the size appends it. For example, index 1
                    // with filters [A, B] gives [A, Fav, B]. A larger index also appends.
                    if (filters.isEmpty()) {
                        filters.add(Filter.createMyFavoritesFilter(resources))
                    } else if (program.configurations.myProgramIndex <= searchEntity.filters.size) {
                        val index = program.configurations.myProgramIndex
                        filters.add(index, Filter.createMyFavoritesFilter(resources))
                    } else {
                        filters.add(Filter.createMyFavoritesFilter(resources))
                    }

                    // The header entity and search entity are copied with the new filters rather
                    // than mutated.
                    it.copy(searchEntity = searchEntity.copy(filters = filters))
                }
            }
        }
    }

    /**
     * Remove the tab "My program"
     */
    internal fun removeMyProgramTab() {
        program?.let {
            isMyProgramTabEnabled = false
            adapter.updateHeaderEntity { headerEntity ->
                headerEntity?.let {
                    val searchEntity = it.searchEntity
                    val filters = searchEntity.filters.toMutableList()

                    // The favourites filter is recognised by id -1, the same id that filter()
                    // routes to searchEventFollowed. Every such filter is removed, not just the
                    // first.
                    filters.removeAll { filter ->
                        filter.id == -1L
                    }

                    it.copy(searchEntity = searchEntity.copy(filters = filters))
                }
            }
        }
    }

    /**
     * Method when change the filter and update the list with the filter entity search
     * @param filter: searched type event
     */
    override fun onFilterSelected(filter: Filter) {
        val list = filter(filter)
        dataSet.clear()
        dataSet.addAll(list)
        adapter.submitList(list)
    }

    /**
     * Method to call search
     * @param text: input enter by the user
     */
    override fun onSearchInputChanged(text: String) {
        val list = advancedSearch(selectedFilters, text)
        dataSet.clear()
        dataSet.addAll(list)
        adapter.submitList(dataSet)
    }

    /**
     * Search with advanced search when the user change filter in view
     * @param selectedFilters : List of filter criteria
     * @param input : input enter by the user
     */
    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        this@ProgramFragment.selectedFilters = selectedFilters
        val list = advancedSearch(selectedFilters, input)
        dataSet.clear()
        dataSet.addAll(list)
        adapter.submitList(dataSet)
    }

    /**
     * The global method to access all action from [adapter]
     * @param action: All action possible in the adapter
     */
    internal fun onActionPerformed(action: ProgramAdapterV2.ProgramItemAction) {
        when (action) {
            is ProgramAdapterV2.ProgramItemAction.OnEventSelected -> onEventSelected(action.event)
            is ProgramAdapterV2.ProgramItemAction.OnEventFavoriteClicked -> onItemFollowed(
                action.event,
                !action.event.getFavorite().isFavorite,
                action.position
            )

            is ProgramAdapterV2.ProgramItemAction.OnPartFavoriteClicked -> onItemFollowed(
                action.part,
                !action.part.isFollow,
                action.position
            )

            is ProgramAdapterV2.ProgramItemAction.OnShareClicked -> onShareClick()
            is ProgramAdapterV2.ProgramItemAction.OnExportClicked -> onExportClick()
            else -> {}
        }
    }

    /**
     * Action when the user clicked on the export ics
     */
    private fun onExportClick() {
        program?.let {
            val icsLink = it.configurations.icsLink
            // The file is named after the module id, e.g. module 42 gives "42.ics".
            openIcs(icsLink, "${module.id}.ics")
        }
    }

    /**
     * Method to download ics and open with external app
     * @param link: Link to the destination file
     * @param fileName: File name to download
     */
    private fun openIcs(link: String, fileName: String) {
        context?.let { context ->
            icsJob?.cancel()
            icsJob = CoroutineScope(Dispatchers.Main).launch {
                val icsUri = programManager.generateInternalCacheDirUri(context, fileName)
                val uri = programManager.downloadIcs(
                    context,
                    link,
                    icsUri
                )
                // Nothing is opened when the download yields no uri.
                uri?.let { programManager.openIcs(context, uri.toFile()) }
            }
        }
    }

    /**
     * Push the event fragment and send data
     * @param event: Event selected
     */
    private fun onEventSelected(event: ProgramEvent) {
        if (activity is MainActivity) {
            (activity as MainActivity).pushFragment(
                ModuleContentFragment.create(
                    event.id.toLong(),
                    "",
                    "",
                    null,
                    module.locationId.toLong(),
                    event.programId.toLong(),
                    "",
                    if (event.eventType == "ics") event.jsonObject
                        .toString() else "",
                    null
                )
            )
        }
    }

    /**
     * Method when event state change from the [adapter]
     * @param item: ProgramItem [ProgramPart] or [ProgramEvent]
     * @param followed: Choose the state favorite
     * @param position: Position of the event in [adapter]
     */
    private fun onItemFollowed(item: ProgramItem, followed: Boolean, position: Int) {
        if (item is ProgramPart) {
            val part = item
            Log.w(
                "ProgramFragment",
                "onItemFollowed for part -> title=${part.title}, id=${part.virtualId}, followed=$followed, position=$position"
            )
            // The request is skipped only while sendPartFollow is false. It is reset to true after
            // every call, so clearing it suppresses exactly one part request.
            if (sendPartFollow) {
                followEvent(requireContext(), part.listEvents, followed) { isSuccess ->
                    if (isSuccess) {
                        // On success every event of the part takes the new state. The whole list
                        // is refreshed because rows at other positions change too.
                        part.listEvents.forEach { event -> event.getFavorite().isFavorite = followed }
                        when {
                            // The tab appears on the first successful follow. It is removed once
                            // no upcoming or started favourite remains.
                            !isMyProgramTabEnabled && followed -> createMyProgramTab()
                            isMyProgramTabEnabled && !shouldDisplayMyProgram() -> removeMyProgramTab()
                        }
                        part.isFollow = followed
                        adapter.notifyDataSetChanged()
                    } else {
                        // On failure only the part's own flag is reverted. Its events were never
                        // touched.
                        part.isFollow = !followed
                        adapter.notifyItemChanged(position)
                    }
                }
            }
            sendPartFollow = true
        } else {
            Log.w(
                "ProgramFragment",
                "onItemFollowed for item -> title=${(item as? ProgramEvent)?.title}, id=${item.itemId}, followed=$followed, position=$position"
            )
            // While shouldSendRequest is true, one event request is suppressed. It is reset below,
            // so the next call sends again.
            if (!shouldSendRequest) {
                val event = item as ProgramEvent
                followEvent(requireContext(), listOf(event), followed) { isSuccess ->
                    if (isSuccess) {
                        event.getFavorite().isFavorite = followed
                        when {
                            !isMyProgramTabEnabled && followed -> createMyProgramTab()
                            isMyProgramTabEnabled && !shouldDisplayMyProgram() -> removeMyProgramTab()
                        }
                    } else event.getFavorite().isFavorite = !followed
                    adapter.notifyItemChanged(position)
                    val part = getPartFromEvent(event)
                    if (part != null) {
                        // A part counts as followed only when every one of its events is a
                        // favourite. Unfollowing any event clears the part's flag.
                        if (shouldFollowPart(event.programId)) {
                            part.isFollow = true
                        } else if (part.isFollow) part.isFollow = false
                        // dataSet indices are converted through getPositionInDataSet before
                        // notifying, because adapter positions also include the header row.
                        adapter.notifyItemChanged(adapter.getPositionInDataSet(dataSet.indexOf(part)))
                    }
                }
            }
            shouldSendRequest = false
        }
    }

    /**
     * Check if one part contains a favorite [ProgramEvent] whose [ProgramEvent.status] is 1 or 2
     * @return Boolean
     */
    internal fun shouldDisplayMyProgram(): Boolean {
        // The "My program" tab is warranted only by a favourite that is upcoming ("1") or started
        // ("2"). Favourites that are all finished or cancelled do not keep it.
        program?.listParts?.forEach { part ->
            if (part.listEvents.any { it.getFavorite().isFavorite && (it.status == "1" || it.status == "2") }) return true
        }
        return false
    }

    /**
     * Return if all events of the part with [virtualId] are followed
     * @param virtualId: ID of the part
     */
    internal fun shouldFollowPart(virtualId: Int): Boolean {
        // Returns true when no part has this id or the part has no events, since there is nothing
        // unfollowed to find.
        program?.listParts?.find { it.virtualId == virtualId }?.listEvents?.forEach {
            if (!it.getFavorite().isFavorite) return false
        }
        return true
    }

    /**
     * Give the [ProgramPart] container a [ProgramEvent]
     * @param event: [ProgramEvent]
     * @return [ProgramPart] if find else null
     */
    internal fun getPartFromEvent(event: ProgramEvent): ProgramPart? =
        program?.listParts?.forEach { part ->
            if (part.virtualId == event.programId) return part
        }.let { null }

    /**
     * Get list action of [ProgramItem] from [filter]
     * @param filter: Search entity
     */
    private fun filter(filter: Filter) = when (filter.id) {
        // Filter id 0 rebuilds the full list, each part followed by its events, in the same order
        // as onModuleLoaded.
        0L -> {
            val list = mutableListOf<ProgramItem>()
            program?.listParts?.forEach { part ->
                list.add(part)
                list.addAll(part.listEvents)
            }
            list
        }

        -1L -> searchEventFollowed()
        else -> search(filter.value, true)
    }

    /**
     * Get the list by search entry
     * @return List of Action program
     * @param input : Search entry
     */
    private fun search(input: String, strictMatch: Boolean): List<ProgramItem> = program?.let { program ->
        val textNormalize = SearchEngine.normalize(input)
        // Init
        val listItem = mutableListOf<ProgramItem>()
        val listEventCompleted = mutableListOf<ProgramEvent>()

        // Fill list
        program.listParts.forEach { part ->
            if (!strictMatch && contains(part.searchableFields, textNormalize)) {
                listItem.add(part)
                listItem.addAll(part.listEvents)
                return@forEach
            }

            if (strictMatch) {
                val matchingPart = part.searchableFields.find { it == textNormalize }
                // Strict mode needs a field equal to the normalised input. An empty field never
                // counts as a match.
                if (!matchingPart.isNullOrEmpty()) {
                    listItem.add(part)
                    listItem.addAll(part.listEvents)
                    return@forEach
                }
            }

            var isAdd = false

            part.listEvents.forEach { event ->
                if (strictMatch) {
                    val matchingField = event.searchableFields.find { it == textNormalize }
                    if (!matchingField.isNullOrEmpty()) {
                        // A finished event ("3") is moved into a trailing "completed events"
                        // section instead of staying under its part. The exception is a program
                        // whose events are all finished, where it stays in place.
                        if (event.status == "3" && !program.hasOnlyFinishedEvents()) {
                            listEventCompleted.add(event)
                        } else {
                            if (!isAdd) {
                                listItem.add(part)
                                isAdd = true
                            }
                            listItem.add(event)
                        }
                    }
                } else if (contains(event.searchableFields, textNormalize)) {
                    if (event.status == "3" && !program.hasOnlyFinishedEvents()) {
                        listEventCompleted.add(event)
                    } else {
                        if (!isAdd) {
                            listItem.add(part)
                            isAdd = true
                        }
                        listItem.add(event)
                    }
                }
            }
        }

        // The completed section is appended behind the other matches, or stands alone when only
        // finished events matched.
        if (listEventCompleted.isNotEmpty()) {
            // A synthetic part built from a string resource serves as the header of the completed
            // section.
            listItem.add(ProgramPart(getString(R.string.completed_events), listEventCompleted as ArrayList<ProgramEvent>))
            listItem.addAll(listEventCompleted)
        }

        listItem
    } ?: emptyList()

    /**
     * Return whether one of the [searchableFields] contains [input]
     * @param searchableFields
     * @param input
     */
    private fun contains(searchableFields: Collection<String>, input: String): Boolean {
        searchableFields.forEach {
            if (it.contains(input)) return true
        }
        return false
    }

    /**
     * Return only event followed
     * @return List of action program
     */
    private fun searchEventFollowed(): List<ProgramItem> = program?.let { program ->
        val listEvents = mutableListOf<ProgramEvent>()
        val listItem = mutableListOf<ProgramItem>()

        // Fill list event followed not completed
        program.listParts.forEach { part ->
            var isAdd = false
            part.listEvents.forEach { event ->
                if (event.getFavorite().isFavorite && (event.status == "1" || event.status == "2")) {
                    if (!isAdd) {
                        listItem.add(part)
                        isAdd = true
                    }
                    listItem.add(event)
                } else if (event.getFavorite().isFavorite && event.status == "3") listEvents.add(event)
            }
        }

        // Fill list event completed
        if (listEvents.isNotEmpty() && listItem.isNotEmpty()) {
            listItem.add(ProgramPart(getString(R.string.completed_events), listEvents as ArrayList<ProgramEvent>))
            listItem.addAll(listEvents)
        }

        listItem
    } ?: emptyList()

    /**
     * Method which give a list with advanced search method
     * @param selectedFilters : Selected filters enter for the user
     * @param input : Search entry
     * @param matchStrict : Special search
     */
    private fun advancedSearch(
        selectedFilters: List<FilterCriteria>,
        input: String,
        matchStrict: Boolean = false
    ): MutableList<ProgramItem> {
        val listItem = mutableListOf<ProgramItem>()

        // Fill list
        program?.listParts?.forEach { part ->
            if (searchEngine.advancedSearch(selectedFilters, part, input)) {
                listItem.add(part)
                listItem.addAll(part.listEvents)
            } else {
                val list = searchEngine.advancedSearch(selectedFilters, part.listEvents, input)
                var isAdd = false
                list.forEach { event ->
                    if (matchStrict) {
                        val matchingField = event.searchableFields.find { it == input }
                        if (!matchingField.isNullOrEmpty()) {
                            if (isAdd.not()) {
                                listItem.add(part)
                                isAdd = true
                            }
                            listItem.add(event)
                        }
                    } else {
                        if (contains(event.searchableFields, input)) {
                            if (isAdd.not()) {
                                listItem.add(part)
                                isAdd = true
                            }
                            listItem.add(event)
                        }
                    }
                }
            }
        }

        return listItem
    }

    /**
     * Update the favorite state of the event with [eventId] and refresh it if displayed
     * @param eventId: ID of event to change
     * @param isFavorite: New favorite state
     */
    fun onFavoriteEventStateChanged(eventId: Long, isFavorite: Boolean) {
        dataSet
            .filterIsInstance<ProgramEvent>()
            .firstOrNull { it.itemId == eventId.toInt() }
            ?.let {
                // Read before the state change. The lookup depends only on the item's identity in
                // the adapter.
                val position = adapter.indexOf(it)
                it.getFavorite().isFavorite = isFavorite
                val adapterDisplayRange = adapter.getDataSetRange()
                // The favourite state is always updated on the object. A row is redrawn only when
                // its position lies within the adapter's data range.
                if (position !in adapterDisplayRange.first..adapterDisplayRange.last) return
                adapter.notifyItemChanged(position)
            }
    }

    /**
     * @see MainActivity.FragmentScrollListener
     */
    override fun scrollIsOnTop(): Boolean = recyclerView.canScrollVertically(-1).not()

    /**
     * @see MainActivity.FragmentScrollListener
     */
    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    private fun onShareClick() {}

    companion object {

        private const val MODULE_ARG_KEY = "module"

        /**
         * Statuses are compared as strings. The literals "1", "2" and "3" used in the search and
         * filter code stand for these same values.
         */
        const val EVENT_BECOME = "1"
        const val EVENT_STARTED = "2"
        const val EVENT_END = "3"
        const val EVENT_CANCELLED = "4"

        /**
         * Method to create new instance of the fragment
         * @param module Module to display with this fragment
         */
        fun create(module: Module) = ProgramFragment().apply {
            arguments = bundleOf(MODULE_ARG_KEY to module)
        }

        /**
         * Method to follow custom list action
         * @param context Context called
         * @param events Actions list
         * @param followed Follow or unfollow state
         * @param callback Action after request
         */
        @JvmStatic
        fun followEvent(context: Context, events: List<ProgramEvent>, followed: Boolean, callback: (isSuccess: Boolean) -> Unit) {
            sendFavorite(context, FavoriteType.MODULE_CONTENT, events, followed) {
                // sendFavorite reports a result code, and only 0 counts as success. Any other code
                // reaches the callback as false.
                callback(it == 0)
            }
        }

        /**
         * Give the state event regarding the current date and date of event
         * @param event: Event to check state
         */
        @JvmStatic
        fun getEventState(event: ProgramEvent): String? = if (event.status == EVENT_CANCELLED) EVENT_CANCELLED else {
            event.dateBegin?.let { dateBegin ->
                val now = Calendar.getInstance().time
                val startTimeComparisons = dateBegin.compareTo(now)

                when {
                    // A begin date at or after now counts as upcoming. Otherwise the event has
                    // begun, and it counts as ended only if its end date is before now. A missing
                    // end date yields 1, so such an event stays "started". A missing begin date
                    // makes the whole result null. A cancelled status is checked first and
                    // overrides all dates.
                    startTimeComparisons in 0..Int.MAX_VALUE -> EVENT_BECOME
                    (event.dateEnd?.compareTo(now) ?: 1) < 0 -> EVENT_END
                    else -> EVENT_STARTED
                }
            }
        }
    }
}
