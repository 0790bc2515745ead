package imagina.imaginaconnect.ui.module.program

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.ModuleParametersFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.program.Program
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.setup
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.ModuleMenuOptions

/**
 * V2 Program interface
 * Structured as follows :
 * fragment_program_v2_child_container
 *
 * Context :
 * A program event contains a property "configurations" containing a "mode".
 * A mode can be equal to "calendar" or to "program"
 *
 * If the mode is "program"
 * ProgramFragment will be inserted in "fragment_program_v2_child_container"
 *
 * If the mode is "calendar"
 * CalendarFragment will be inserted in "fragment_program_v2_child_container"
 */
class ProgramFragmentV2 : ChildModuleFragment(R.layout.fragment_program_v2), SearchBarView.OnSearchChangedListener, SearchBarView.OnFilterSelectedListener, AdvancedSearchFragment.OnAdvancedSearchResultListener, SearchBarView.OnCancelListener {

    /**
     * Keys of the fragment result sent through the activity's fragment manager. The sender must
     * put an Int under EVENT_ID_KEY and a Boolean under IS_FAVORITE_KEY.
     */
    companion object {
        const val ON_EVENT_FAVORITE_STATE_CHANGED = "on_event_favorite_state_changed"

        const val EVENT_ID_KEY = "event_id"
        const val IS_FAVORITE_KEY = "is_favorite"
    }

    // The program (used to determine which child will be displayed)
    private var program: Program? = null

    private var frameLayout: FrameLayout? = null

    /**
     * Set by the search listeners when a search moved the view from the calendar to the program
     * child. onCancel reads it.
     */
    private var hasSwitchFromCalendar = false
    /**
     * While true, search input and filter callbacks are ignored. onAdvancedSearchResult does not
     * check it.
     */
    private var initializingSearchView = false

    // =============================================================================================
    //                               Fragments
    // =============================================================================================

    // The lifecycle state of a child
    private enum class State {
        NOT_INITIALIZED,
        ADDED,
        SHOWN,
        HIDDEN
    }

    // The ProgramChild state
    private val programChild: ChildState.ProgramChild by lazy {
        ChildState.ProgramChild(ProgramFragment.create(module))
    }

    // The CalendarChild state
    private val calendarChild: ChildState.CalendarChild by lazy {
        ChildState.CalendarChild(CalendarFragment.create(module))
    }

    /**
     * Null until onModuleLoaded picks a child. While null, switch() shows nothing and sets no
     * child.
     */
    private var displayedChild: ChildState? = null

    // =============================================================================================
    //                               General
    // =============================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the manager restores the old child fragments, but the lazy holders
        // start at NOT_INITIALIZED and add fresh instances. Removing the restored ones keeps two
        // copies from stacking in the container.
        if (savedInstanceState != null) {
            // Remove all fragments that can have been retrieved during an activity's recreation
            with(childFragmentManager.beginTransaction()) {
                childFragmentManager.fragments.forEach { fragment ->
                    remove(fragment)
                }

                commitAllowingStateLoss()
            }
        }

        // Listening on the activity's manager lets other fragments of the activity reach this one,
        // and the listener is bound to this fragment's lifecycle. Only the program child receives
        // the change. While the calendar is displayed, the change is dropped.
        activity?.supportFragmentManager?.apply {
            // Handle when the favorite state of an event is changed
            setFragmentResultListener(ON_EVENT_FAVORITE_STATE_CHANGED, this@ProgramFragmentV2) { _, bundle ->
                displayedChild.let {
                    if (it is ChildState.ProgramChild) {

                        (it.fragment as? ProgramFragment)?.onFavoriteEventStateChanged(
                            bundle.getInt(EVENT_ID_KEY).toLong(),
                            bundle.getBoolean(IS_FAVORITE_KEY)
                        )
                    }
                }

            }
        }
    }

    // =============================================================================================
    //                               Initialization (View + ModuleFragment functions)
    // =============================================================================================

    override fun initializeChildView(view: View) {
        frameLayout = view.findViewById(R.id.fragment_program_v2_child_container)
    }

    /**
     * Get the menu options
     */
    override fun getMenuOptions(): ModuleMenuOptions {
        val moduleParameters = module.moduleParameters

        // Set the icon if module parameters need to be edited
        return if (moduleParameters != null && moduleParameters.hasParameters) ModuleMenuOptions(R.drawable.icon_settings)
        else super.getMenuOptions()
    }

    override fun onMenuClick() {
        super.onMenuClick()

        // Throws if module.id is null.
        ModuleParametersFragment.create(module.id!!, module.moduleParameters).show(parentFragmentManager, null)
    }

    /**
     * When the module is loaded
     * @param module the module returned by the server
     */
    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)

        // Build the program
        program = Program(module.getContentJSONObject())

        // Select the child according to the mode
        displayedChild = (if (program!!.configurations.mode == "program") programChild else calendarChild).also { child ->
            // Now hide all children not displayed
            mutableListOf<ChildState>().let {
                // The other child is added and hidden before the chosen one is shown. Both
                // fragments then stay in the container, so a later switch only toggles visibility.
                it.add(if (child is ChildState.ProgramChild) calendarChild else programChild)
                hide(*it.toTypedArray())
            }

            // Display the child
            show(child)
            switchSearchView(child)
        }

        // Hide loader
        dismissLoader()
    }

    // When switching to a child, handle the search view
    fun switch() {
        // Store the next visible child
        // Same logic that display the first child
        val nextChild = if (displayedChild is ChildState.ProgramChild) {
            hide(programChild)
            show(calendarChild)

            calendarChild
        } else if (displayedChild is ChildState.CalendarChild) {
            hide(calendarChild)
            show(programChild)

            programChild
        } else null

        displayedChild = nextChild

        // Handle the search view depending of the next visible child
        switchSearchView(nextChild)
    }

    private fun switchSearchView(nextChild: ChildState?) {
        // Only the calendar's own search bar reports to this fragment; the program child's header
        // reports to the program child.
        if (nextChild is ChildState.CalendarChild) {
            nextChild.fragment.view?.findViewById<SearchBarView>(R.id.fragment_calendar_search)?.let(::attachSearchView)
        }
    }

    /**
     * Fills a search bar with the program's filters and routes its events to this fragment. The
     * calendar child calls it once its view exists.
     */
    internal fun attachSearchView(searchView: SearchBarView) {
        val searchEntity = program?.searchEntity ?: return
        initializingSearchView = true
        searchView.removeAllFilters()
        searchView.setup(searchEntity)
        searchView.searchListener = this
        searchView.filterListener = this
        searchView.onAdvancedSearchListener = this
        searchView.onCancelListener = this
        initializingSearchView = false
    }

    // =============================================================================================
    //                               Child fragments
    // =============================================================================================

    // Add the given fragment to the children container
    private fun add(fragment: Fragment) = childFragmentManager.beginTransaction().add(R.id.fragment_program_v2_child_container, fragment).commitAllowingStateLoss()

    // Add the given child to the children container.
    // ! Added is not showed !
    private fun addWhenRequired(child: ChildState) = child.let {
        // Add the child only if necessary. If not -> avoid useless instructions
        if (it.state == State.NOT_INITIALIZED) {
            add(it.fragment)
            it.state = State.ADDED
        }
    }

    // Hide the given child(ren)
    private fun hide(vararg childrenState: ChildState) = childrenState.forEach {
        if (it.state != State.HIDDEN) {
            // The add is committed before the hide, so the hide targets a fragment already placed
            // in the container. The two commits run in that order.
            addWhenRequired(it)

            childFragmentManager.beginTransaction().hide(it.fragment).commitAllowingStateLoss()
            it.state = State.HIDDEN
        }
    }

    // Show the given child
    private fun show(child: ChildState) = child.let {
        if (it.state != State.SHOWN) {
            addWhenRequired(it)

            childFragmentManager.beginTransaction().show(it.fragment).commitAllowingStateLoss()
            it.state = State.SHOWN
        }
    }

    /**
     * state lives in the holder, not in the fragment manager. It is the only record used to skip
     * transactions that were already committed.
     */
    private sealed class ChildState(open val fragment: Fragment, var state: State = State.NOT_INITIALIZED) {
        /**
         * Class used to keep track of ProgramChild state
         */
        class ProgramChild(override val fragment: ProgramFragment): ChildState(fragment)

        /**
         * Class used to keep track of CalendarChild state
         */
        class CalendarChild(override val fragment: CalendarFragment): ChildState(fragment)
    }

    // =============================================================================================
    //                               Search listeners implementation
    // =============================================================================================

    // =================================================
    // - If the displayed child is not "ProgramChild" switch views (program child must be shown after),
    //   and apply the search filter
    // - Cancel returns true if the views were switched from the calendar and the displayed child
    //   is not "CalendarChild"
    // =================================================


    override fun onSearchInputChanged(text: String) {
        // Searching is handled only by the program child. Input arriving while the calendar is
        // shown switches first and flags it for onCancel. Empty text is ignored.
        if (!initializingSearchView && text.isNotEmpty()) {
            if (displayedChild !is ChildState.ProgramChild) {
                hasSwitchFromCalendar = true
                switch()
            }

            // Forwards nothing if displayedChild was still null before the switch.
            getProgramFragment(displayedChild).let {
                it?.onSearchInputChanged(text)
            }
        }
    }

    override fun onFilterSelected(filter: Filter) {
        if (!initializingSearchView) {
            if (displayedChild !is ChildState.ProgramChild) {
                hasSwitchFromCalendar = true
                switch()
            }

            getProgramFragment(displayedChild).let {
                it?.onFilterSelected(filter)
            }
        }
    }

    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        if (displayedChild !is ChildState.ProgramChild) {
            hasSwitchFromCalendar = true
            switch()
        }

        getProgramFragment(displayedChild).let {
            it?.onAdvancedSearchResult(selectedFilters, input)
        }
    }

    // Get the program fragment
    // if the given / displayed fragment is of type "ProgramFragment"
    private fun getProgramFragment(state: ChildState?): ProgramFragment? = (state as? ChildState.ProgramChild)?.fragment

    override fun onCancel(): Boolean {
        // True only when a search moved the view away from the calendar and the calendar has not
        // been shown again since.
        val switchBack = hasSwitchFromCalendar && displayedChild !is ChildState.CalendarChild
        hasSwitchFromCalendar = false
        if (switchBack) switch()
        return switchBack
    }

    // =============================================================================================
    //                               Scroll stuff
    // =============================================================================================

    /**
     * When the parent's header collapse / expand, inform the calendar child's fragment
     */
    override fun onHeaderCollapsed() {
        super.onHeaderCollapsed()
        // Reading the lazy calendarChild here creates the CalendarFragment even if that child was
        // never displayed.
        calendarChild.fragment.isHeaderCollapsed = true
    }

    override fun onHeaderExpanded() {
        super.onHeaderExpanded()
        calendarChild.fragment.isHeaderCollapsed = false
    }

    /**
     * When the calendarChild is shown, it manage the swipeRefresh
     * Thus we need to change the swipeRefresh enable state
     * @param enable true if swipeRefresh should be enable, otherwise, false
     */
    fun setSwipeRefreshEnabled(enable: Boolean) {
        (parentFragment as? ModuleFragment)?.apply {
            setSwipeRefreshEnabled(enable)
        }
    }

    // Used to scroll to top
    override fun scrollToTop() {
        (displayedChild?.fragment as? MainActivity.FragmentScrollListener)?.scrollToTop()
    }

    // Used to know if we can scroll
    override fun scrollIsOnTop(): Boolean = (displayedChild?.fragment as? MainActivity.FragmentScrollListener)?.scrollIsOnTop() ?: true
}
