package imagina.imaginaconnect.controllers.fragment.module.module_program

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.ModuleFragment
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.content_type.Program
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.search.AdvancedSearchFragment
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment

/*
*    V2 of ProgramFragment
* */
class ProgramFragmentV2: AbsModuleFragment, SearchBarView.OnSearchChangedListener,
    SearchBarView.OnFilterSelectedListener,
    AdvancedSearchFragment.OnAdvancedSearchResultListener,
    SearchBarView.OnCancelListener {

    /**
     * Per-child lifecycle marker; show and hide compare against it so a child is added to the
     * container only once and a show or hide transaction is skipped when the child is already in
     * that state.
     */
    private enum class State {
        NOT_INITIALIZED, ADDED, SHOWN, HIDDEN
    }
    /**
     * Pairs a child fragment with its current State; the two subclasses let `is` checks on
     * displayedChild tell which child is in front.
     */
    private sealed class ChildState(open val fragment: Fragment,
                                    var state: State) {
        class ProgramChild(override val fragment: ProgramFragment) : ChildState(fragment, State.NOT_INITIALIZED)
        class CalendarChild(override val fragment: CalendarFragment) : ChildState(fragment, State.NOT_INITIALIZED)
    }

    private lateinit var program: Program

    private lateinit var searchView: SearchBarView
    private lateinit var frameLayout: FrameLayout

    constructor(): super(R.layout.fragment_program_v2)

    constructor(module: Module, callback: AbsFragment.AbsFragmentCallback): super(R.layout.fragment_program_v2, module, callback)

    private var displayedChild: ChildState? = null
    private var hasSwitchFromCalendar = false

    /**
     * Built on first access, which needs an attached parent; the non-safe cast throws if the
     * parent fragment is not a ProgramFragment.ProgramCallback.
     */
    private val programChild: ChildState.ProgramChild by lazy {
        val fragment = ProgramFragment(module, parentFragment as ProgramFragment.ProgramCallback)
        ChildState.ProgramChild(fragment)
    }
    /**
     * The non-safe cast throws if the parent is not an AbsFragmentCallback, while
     * setModuleFragment receives null when the parent is not a ModuleFragment.
     */
    private val calendarChild: ChildState.CalendarChild by lazy {
        val fragment = CalendarFragment(module,
            parentFragment as AbsFragment.AbsFragmentCallback
        )
        fragment.setModuleFragment(parentFragment as? ModuleFragment)
        ChildState.CalendarChild(fragment)
    }

    /**
     * True while the search view is being configured, so that onSearchInputChanged and
     * onFilterSelected ignore callbacks fired by those setter calls.
     */
    private var initializingSearchView = false

    /* ---------------------------------- */
    /* --------- FRAGMENT'S LIFE ---------- */
    /* ---------------------------------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance starts with both children NOT_INITIALIZED, so the restored
        // fragments are dropped here and show or hide add fresh ones later.
        if (savedInstanceState != null) {
            /** When restoring from a saved instance state, the old child fragments
             * are removed; the children are added again when they are shown or hidden. */
            val transaction = childFragmentManager.beginTransaction()
            for (fragment in childFragmentManager.fragments) {
                transaction.remove(fragment)
            }
            transaction.commitAllowingStateLoss()
        }
    }


    /* ---------------------------------- */
    /* --------- INITIALIZE ---------- */
    /* ---------------------------------- */
    override fun initializeViews(view: View) {
        searchView = view.findViewById(R.id.fragment_program_v2_search)
        frameLayout = view.findViewById(R.id.fragment_program_v2_child_container)
    }

    override fun initializeListeners() {
        searchView.setSearchListener(this)
        searchView.setFilterListener(this)
        searchView.setOnAdvancedSearchListener(this)
        searchView.setOnCancelListener(this)
    }

    override fun setupData() {
        val content = module.getContentJSONObject()
        program = Program(content)
        // Any mode other than the exact string "program" selects the calendar child.
        displayedChild = if (program.configurations.mode == "program") {
            programChild
        }else{
            calendarChild
        }
        setupSearchView(program)
        // Only the program child receives the search view; the calendar child gets just the
        // margin.
        programChild.fragment.setSearchView(searchView)

        // Measuring with unspecified specs gives a height before layout, so the children get a
        // margin at once; getHeightAsync replaces it with the laid-out height. For example, a
        // height of 48 and a default_margin of 8 give 48 + 16 = 64.
        searchView.measure(0,0)
        var margin = searchView.measuredHeight + resources.getDimension(R.dimen.default_margin).toInt() * 2
        programChild.fragment.setSearchViewMargin(margin)
        calendarChild.fragment.setSearchViewMargin(margin)
        searchView.getHeightAsync { margin = it + resources.getDimension(R.dimen.default_margin).toInt() * 2
            programChild.fragment.setSearchViewMargin(margin)
            calendarChild.fragment.setSearchViewMargin(margin)
        }

        // We hide the non displayed child
        // either calendar child is hidden (program child is displayed) or
        // program child is hidden (calendar child is displayed)
        hide(if (displayedChild is ChildState.ProgramChild) calendarChild else programChild)
        searchView.setEnableAutoFocus(displayedChild is ChildState.ProgramChild)
        switchSearchView(displayedChild)

        Log.w("CalendarDebug", "parentFrag=${parentFragment as? ModuleFragment}")
        // The parent manages its state automatically except while the calendar is displayed
        (parentFragment as? ModuleFragment)?.setAutoManageParentState(displayedChild !is ChildState.CalendarChild)
        // displayedChild was assigned a non-null child above, so the `!!` holds here.
        show(displayedChild!!)
        dismissLoader()
    }

    private fun setupSearchView(program: Program) {
        initializingSearchView = true

        searchView.setCriteriaList(program.searchEntity.criteriaList)
        searchView.setEnableAdvancedSearch(program.searchEntity.hasAdvancedCriteria())
        searchView.removeAllFilters()
        searchView.addFilters(program.searchEntity.filters)

        // Color formatting
        if (module.customization?.colorPart != null) {
            searchView.setBackground(
                Customization.parseColor(
                    (module.customization as Customization).colorPart)
            )
        }

        initializingSearchView = false
    }

    /* ---------------------------------- */
    /* ------------ METHODS ----------- */
    /* ---------------------------------- */
    fun switch() {
        // Hides the current child and shows the other. If nothing is displayed yet, nextChild is
        // null and no transaction runs.
        val nextChild = when(displayedChild) {
            is ChildState.ProgramChild -> {
                hide(programChild)
                show(calendarChild)
                calendarChild
            }
            is ChildState.CalendarChild -> {
                hide(calendarChild)
                show(programChild)
                programChild
            }
            else -> null
        }
        displayedChild = nextChild
        // The parent manages its state automatically except while the calendar is displayed
        (parentFragment as? ModuleFragment)?.setAutoManageParentState(displayedChild !is ChildState.CalendarChild)
        switchSearchView(nextChild)
    }


    /**
     * Filter and cancel controls are enabled only for the program child. The flag stays raised
     * across the setters and redraw so their listener callbacks are ignored.
     */
    private fun switchSearchView(nextChild: ChildState?) {
        initializingSearchView = true
        val isProgramChildDisplayed = nextChild is ChildState.ProgramChild
        // Search view
        searchView.setEnableFilter(isProgramChildDisplayed)
        searchView.setEnableCancelButton(isProgramChildDisplayed)

        // Other
        searchView.redraw()
        initializingSearchView = false
    }

    /**
     * Uses commitAllowingStateLoss, so the transaction is committed even after the state has been
     * saved.
     */
    private fun add(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .add(R.id.fragment_program_v2_child_container, fragment)
            .commitAllowingStateLoss()
    }
    /**
     * Only a NOT_INITIALIZED child is added, so repeated show and hide calls never add the same
     * fragment twice.
     */
    private fun addWhenRequired(child: ChildState) {
        if (child.state == State.NOT_INITIALIZED) {
            add(child.fragment)
            child.state = State.ADDED
        }
    }

    /**
     * Adds the child first if needed, then shows it in its own transaction; a child already SHOWN
     * is left untouched.
     */
    private fun show(child: ChildState) {
        if (child.state != State.SHOWN) {
            addWhenRequired(child)
            childFragmentManager.beginTransaction()
                .show(child.fragment)
                .commitAllowingStateLoss()
            child.state = State.SHOWN
        }
    }
    /**
     * Works like show in reverse. A child hidden before it was ever displayed is still added, so
     * it exists in the container while hidden.
     */
    private fun hide(child: ChildState) {
        if (child.state != State.HIDDEN) {
            addWhenRequired(child)
            childFragmentManager.beginTransaction()
                .hide(child.fragment)
                .commitAllowingStateLoss()
            child.state = State.HIDDEN
        }
    }

    override fun onSearchInputChanged(str: String) {
        if (!initializingSearchView) {
            // Empty input is ignored here, so clearing the field never triggers a switch.
            if (str.length > 0) {
                // Typing while the calendar is shown moves to the program child.
                // hasSwitchFromCalendar records this so that onCancel can return to the calendar.
                if (displayedChild !is ChildState.ProgramChild) {
                    hasSwitchFromCalendar = true
                    switch()
                }
                getProgramFragment(displayedChild)?.onSearchInputChanged(str)
            }
        }
    }

    /**
     * Follows the same switch-then-forward path as onSearchInputChanged, but runs for every
     * filter, with no check on the input.
     */
    override fun onFilterSelected(filter: Filter) {
        if (!initializingSearchView) {
            if (displayedChild !is ChildState.ProgramChild) {
                hasSwitchFromCalendar = true
                switch()
            }
            getProgramFragment(displayedChild)?.onFilterSelected(filter)
        }
    }

    /**
     * Unlike the other two search callbacks, this one is not gated by initializingSearchView.
     */
    override fun onAdvancedSearchResult(selectedFilters: MutableList<FilterCriteria>, str: String) {
        if (displayedChild !is ChildState.ProgramChild) {
            hasSwitchFromCalendar = true
            switch()
        }
        getProgramFragment(displayedChild)?.onAdvancedSearchResult(selectedFilters, str)
    }

    /** Called when cancel button is clicked
     *  Return value:
     *  - true: search cancelled and switched back to the calendar
     *  - false: only the input focus is released */
    override fun onCancel(): Boolean {
        // True only when a search moved the view away from the calendar and the program child is
        // still in front. Example: calendar shown, user types, then cancels, so action is true and
        // the calendar returns. Starting in program mode, action is false.
        val action = hasSwitchFromCalendar && displayedChild !is ChildState.CalendarChild
        if (action) {
            // The flag is reset before switch() so that a later cancel only releases focus. The
            // input is cleared first so the program child is not left with the old query.
            hasSwitchFromCalendar = false
            searchView.clearInput()
            searchView.releaseInputFocus()
            switch()
        }
        if(!action) {
            searchView.releaseInputFocus()
        }
        return action
    }

    /**
     * Returns null when the state is null or is the calendar child, so the search callbacks
     * forward their results only to the program child.
     */
    private fun getProgramFragment(state: ChildState?): ProgramFragment? {
        return (state as? ChildState.ProgramChild)?.fragment
    }
}
