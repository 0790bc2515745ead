package imagina.imaginaconnect.ressources.search

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment

/**
 * Advanced Search allows the user to select certain filters for the requests.
 *
 * To create an instance of this fragment, the method to use is [create].
 *
 * The filters selected will be return to the [OnAdvancedSearchResultListener]
 * set to [onAdvancedSearchResultListener]
 */
class AdvancedSearchFragment : Fragment(),
        AdvancedSearchAdapter.OnFilterSelectedListener,
        View.OnClickListener, MainActivity.FragmentScrollListener, MainActivity.CustomToolbarListener {
    /**
     * Listener used to notify any change done by the user in the filters.
     */
    interface OnAdvancedSearchResultListener {
        fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String)
    }

    /**
     * Appelé pour activer la toolbar personnalisée dans l'activité parente de ce fragment
     *
     * @param parentActivity L'activité parente de ce fragment
     */
    override fun enableCustomToolbar(parentActivity: MainActivity?) {
        // The action bar is hidden because this screen has its own back button in the layout.
        parentActivity?.supportActionBar?.hide()
    }

    /**
     * Layout parts
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchBar: SearchBarView
    private lateinit var scrollView: NestedScrollView
    private lateinit var btBack: AppCompatImageView
    private lateinit var btResetFilter: AppCompatButton
    private lateinit var btValidate: ImaginaCircularButton

    /**
     * The adapter used to display the data from [criteriaList].
     */
    private lateinit var adapter: AdvancedSearchAdapter

    /**
     * The list of the criterias that will be displayed to the user.
     */
    private var criteriaList: MutableList<FilterCriteria> = mutableListOf()

    /**
     * The list filter the user selected
     */
    private val selectedFilters = mutableListOf<FilterCriteria>()

    /**
     * The input from the search bar in the
     * precedent page.
     */
    private var prevInput: String = ""

    /**
     * The main color to use for the background
     * of the views (mainly buttons)
     */
    private var mainColor: Int = Color.WHITE

    /**
     * Set this variable to your application listener
     * in order to receive the filter result as soon
     * as the scroll view goes down.
     */
    var onAdvancedSearchResultListener: OnAdvancedSearchResultListener? = null

    companion object {
        private const val CRITERIA_LIST_ARG = "criteria_list"
        private const val PREVIOUS_INPUT_ARG = "previous_input"
        private const val MAIN_COLOR_ARG = "main_color"

        /**
         * Creates a new instance of [AdvancedSearchFragment].
         * This is the main way the class should be instantiated.
         *
         * @param criteriaList The list of the available criterias.
         * @param previousInput The input filled by the user in the previous search bar.
         * @param mainColor The main color of the application used as the background of buttons.
         */
        fun create(criteriaList: List<FilterCriteria>, previousInput: String, mainColor: Int): AdvancedSearchFragment {
            return AdvancedSearchFragment().apply {
                // The values go into the arguments bundle rather than fields, so they come back
                // when Android recreates the fragment.
                arguments = bundleOf(
                        PREVIOUS_INPUT_ARG to previousInput,
                        MAIN_COLOR_ARG to mainColor
                ).apply { putParcelableArrayList(CRITERIA_LIST_ARG, ArrayList(criteriaList)) }
            }
        }
    }


    // ===== Activity life cycle =====

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { bundle ->
            if (bundle.containsKey(CRITERIA_LIST_ARG))
                // This only replaces the empty default when the key is present, so a fragment
                // built without create shows no criteria.
                criteriaList = bundle.getParcelableArrayList<FilterCriteria>(CRITERIA_LIST_ARG) as MutableList<FilterCriteria>
            if (bundle.containsKey(PREVIOUS_INPUT_ARG))
                prevInput = bundle.getString(PREVIOUS_INPUT_ARG) ?: ""
            // getInt returns 0 when the key is missing, so whenever arguments exist this replaces
            // the white default, even without a color.
            mainColor = bundle.getInt(MAIN_COLOR_ARG)
        }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_advanced_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scrollView = view.findViewById(R.id.fragment_advanced_search_scroll_view)
        searchBar = view.findViewById(R.id.fragment_advanced_search_search_bar)
        recyclerView = view.findViewById(R.id.fragment_advanced_search_filters_list)
        btValidate = view.findViewById(R.id.fragment_advanced_search_button_validate)
        btResetFilter = view.findViewById(R.id.fragment_advanced_search_button_reset)
        btBack = view.findViewById(R.id.fragment_advanced_search_button_back)

        btResetFilter.setOnClickListener(this)
        btValidate.setOnClickListener(this)
        btBack.setOnClickListener(this)

        searchBar.setHintTextColor(getCompatColor(R.color.on_background_color))
        searchBar.setStartInputIconColor(getCompatColor(R.color.on_background_color))

        val radius = getDimension(R.dimen.small_corner_radius)
        btValidate.applyRoundBackground(radius, backgroundColor = mainColor)

        // Build the list of data for the adapter
        val items = mutableListOf<AdvancedSearchAdapter.AdvancedSearchItem>().apply {
            // The adapter list is flattened as each criteria header followed by its own parts. For
            // example, two criteria with 2 and 3 parts give 7 rows in the order H, P, P, H, P, P,
            // P.
            criteriaList.forEach { criteria ->
                // Add the header
                add(criteria)
                // Add the header propositions
                addAll(criteria.criteriaParts)
            }
        }

        // Create the adapter for the items
        adapter = AdvancedSearchAdapter(items, this, mainColor)

        // Show the input from the previous page
        searchBar.setCurrentInput(prevInput)

        // Setup the recycler view
        recyclerView.adapter = adapter

        // On a fresh view nothing is selected yet, so this starts the reset button disabled.
        enableOrNotResetButton()
    }


    // ===== On click =====

    override fun onClick(v: View?) {
        val clickedId = v?.id
        // Validate and back both go through goBack, so either way the selection is delivered
        // before the fragment is removed.
        if (clickedId == btValidate.id || clickedId == btBack.id) goBack()
        else if (clickedId == btResetFilter.id) resetFilters()
    }


    // ===== Scroll view =====

    override fun scrollIsOnTop(): Boolean {
        // canScrollVertically(-1) is false only when the view cannot move further up, which means
        // it is at the top. Each call that reports the top also sends the current selection to the
        // listener.
        return scrollView.canScrollVertically(-1).not().also { isOnTop ->
            if (isOnTop) invokeListener()
        }
    }

    override fun scrollToTop() {
        scrollView.smoothScrollTo(0, 0)
    }


    // ===== Filters management =====

    override fun onFilterSelected(filter: Filter, criteria: FilterCriteria) {
        Log.w("AdvancedSearch", "Filter selected -> FilterProposition[id=${filter.id}, value=${filter.value}], FilterCriteria[title=${criteria.title}]")
        addSelectedFilter(criteria, filter)
    }

    override fun onFilterUnselected(filter: Filter, criteria: FilterCriteria) {
        Log.w("AdvancedSearch", "Filter unselected -> FilterProposition[id=${filter.id}, value=${filter.value}], FilterCriteria[title=${criteria.title}]")
        removeSelectedFilter(criteria, filter)
    }

    /**
     * Flag to determine the show the reset button or not.
     */
    private fun shouldShowResetButton() = selectedFilters.isNotEmpty()

    /**
     * Puts the [btResetFilter] button in an enabled state or a disabled state
     * based on the return value of [shouldShowResetButton].
     */
    private fun enableOrNotResetButton() {
        Log.w("AdvancedSearch", "Should show reset button = ${shouldShowResetButton()}")
        val isDisplayable = shouldShowResetButton()
        btResetFilter.isEnabled = isDisplayable

        // Apply a different color in order to provide visual feedback
        val color = if (isDisplayable) Color.BLACK else Color.BLACK.setAlpha(0.5f)
        // A half-transparent black marks the disabled state, since isEnabled alone does not change
        // the text color.
        btResetFilter.setTextColor(color)
    }

    /**
     * Methode appelé au clic du bouton "RESET"
     * Elle réinitialise la liste de filtre selectionné.
     */
    private fun resetFilters() {
        // Set the selected to false in order to select them again
        selectedFilters.forEach { criteria ->
            criteria.propositions.forEach { filter ->
                filter.isAdvancedSearchSelected = false
            }
        }
        // Clear the list
        selectedFilters.clear()
        // The whole list is refreshed because the selection flags may have changed on rows under
        // several criteria. The flags cleared above belong to the same Filter objects the adapter
        // displays.
        adapter.notifyDataSetChanged()
        enableOrNotResetButton()
    }

    /**
     * Call the listener [onAdvancedSearchResultListener]
     * to give the user's selection back to the parent class.
     */
    private fun invokeListener() {
        onAdvancedSearchResultListener?.let {
            // This passes the live selectedFilters list, not a copy, so later selections here
            // change what the receiver holds.
            it.onAdvancedSearchResult(selectedFilters, searchBar.getCurrentInput())
        }
    }

    /**
     * Remove the current fragment from the list
     * of the fragments in the activity.
     */
    private fun goBack() {
        // The listener runs before removal, while the search bar input can still be read.
        invokeListener()
        removeFragment()
    }

    /**
     * Add the [filter] to the [selectedFilters] under the corresponding [criteria].
     */
    fun addSelectedFilter(criteria: FilterCriteria, filter: Filter) {
        // Check first if this criteria is already included in selected filters
        if (selectedFilters.contains(criteria).not()) {
            // Create from the template with only the ID
            val selectedCriteria = FilterCriteria.createFilterCriteria(criteria.id).apply {
                // Add the filter to the new criteria
                propositions.add(filter)
            }
            // The stored entry is a new object built from the criteria id. Later contains and
            // indexOf calls must match it against the displayed criteria, which rests on
            // FilterCriteria equality.
            selectedFilters.add(selectedCriteria)
        }
        // This is a simple add
        else {
            // Found the selected criteria
            selectedFilters[selectedFilters.indexOf(criteria)].also { selectedCriteria ->
                // Add the the selected filter to the criteria
                selectedCriteria.propositions.add(filter)
            }
        }
        // Mark the filter as selected
        filter.isAdvancedSearchSelected = true

        // The reset button state is recomputed after every change to selectedFilters.
        enableOrNotResetButton()
    }

    /**
     * Remove the [filter] to the [selectedFilters] under the corresponding [criteria].
     *
     * If the test if first not passed (the criteria doesn't exist in [selectedFilters]),
     * then the method will do nothing and simply return out of the method.
     *
     * If the filter and/or the criteria should be deleted.
     * - Criteria
     *      - If the filters of the criteria is empty, delete the criteria.
     * - Filter
     *      - Delete always
     *
     * @param criteria The criteria to find and removed the filter from.
     * @param filter The filter to remove from the criteria.
     */
    fun removeSelectedFilter(criteria: FilterCriteria, filter: Filter) {
        // First check if the criteria is in the list (should be in theory)
        if (selectedFilters.contains(criteria).not()) return

        // Found the selected criteria
        selectedFilters[selectedFilters.indexOf(criteria)].also { selectedCriteria ->
            // Remove the filter from the criteria
            selectedCriteria.propositions.remove(filter)

            // if empty delete the criteria
            if (selectedCriteria.propositions.isEmpty()) selectedFilters.remove(criteria)
        }
        // Uncheck the filter
        filter.isAdvancedSearchSelected = false

        // Removing the last filter of a criteria drops that criteria, which can empty
        // selectedFilters and disable reset.
        enableOrNotResetButton()
    }
}
