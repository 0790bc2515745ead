/*
 * Provides a search bar view that switches between a row of filter tabs and a text search field,
 * with optional advanced-search and submit buttons. currentState records which of the two is
 * shown. switchState, redraw and displaySearchBar move between the states, and each switch reports
 * the current input or the selected filter to the listeners. The filters list runs parallel to the
 * tabs by index, so a tab position maps straight to its Filter, and every add or remove changes
 * both. The top-level extensions wire a SearchEntity, colors, the favorites filter and the
 * listeners onto the view.
 */
package imagina.imaginaconnect.ressources.search

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import imagina.imaginaconnect.R
import imagina.imaginaconnect.manager.navigation.NavigationManager
import imagina.imaginaconnect.ressources.favorite.FavoriteItem
import imagina.imaginaconnect.ressources.favorite.hasFollowedItems
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScroll
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getCompatDrawable
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

/**
 * Set the search entity.
 *
 * @param searchEntity Search entity
 */
fun SearchBarView.setup(searchEntity: SearchEntity) {
    // Set filters
    addFilters(searchEntity.filters)

    // Set advanced search
    enableAdvancedSearch = searchEntity.hasAdvancedCriteria()
    // An empty criteria list is replaced by a fresh mutableListOf, which is an ArrayList, before
    // it reaches setCriteriaList's cast to ArrayList.
    val criterias = searchEntity.criteriaList.let {
        if (it.isEmpty()) {
            mutableListOf()
        } else {
            it
        }
    }
    setCriteriaList(criterias)
}

/**
 * @param mainColor Main color
 */
fun SearchBarView.customize(mainColor: Int) {
    // mainColor is later passed to AdvancedSearchFragment.create when the advanced icon is
    // clicked.
    this.mainColor = mainColor
    setTabIndicatorColor(mainColor)
    setSelectedTabTextColor(mainColor)
}

/**
 * Method to manage insertion/deletion of "my favorites" filter
 *
 * @param favoriteItems List of favorite items, used to check if the user still follows items
 * @param searchEntity The search entity of the list to manage filters
 * @param isFavorite Flag to indicate if the "my favorites" filter must be present
 */
fun SearchBarView.manageFavoriteFilter(
    favoriteItems: List<FavoriteItem>,
    searchEntity: SearchEntity?,
    isFavorite: Boolean
) {
    // The favorites filter is removed only when it is present and hasFollowedItems reports nothing
    // followed. It is added only when it is absent, so it is never duplicated.
    if (isFavorite.not()) {
        if (hasFilter(Filter.MY_FAVORITES_ID) && !hasFollowedItems(favoriteItems)) {
            removeFilter(Filter.MY_FAVORITES_ID)
        }
    } else if (hasFilter(Filter.MY_FAVORITES_ID).not()) {
        addFavoriteFilter(searchEntity)
    }
}

/**
 * Method to add the "my favorites" filter.
 *
 * @param searchEntity The search entity of the list to manage filters
 */
fun SearchBarView.addFavoriteFilter(searchEntity: SearchEntity?) {
    // A null entity adds nothing. With no filters the favorites tab is appended. Otherwise
    // myFavoritesIndex is checked against the entity's filter count, not the view's. For example,
    // with 3 filters and index 5, the tab goes to position 1.
    searchEntity?.let { searchEntity ->
        // As filter list is mandatory, it can't be null.
        if(searchEntity.filters.isEmpty()) {
            addFilter(Filter.createMyFavoritesFilter(resources))
        } else {
            if (searchEntity.myFavoritesIndex < searchEntity.filters.size) {
                addFilter(
                    Filter.createMyFavoritesFilter(resources),
                    searchEntity.myFavoritesIndex
                )
            } else {
                // Always after "All" filter else if the index has changed and the new value is greater than the filter list
                // we insert after "All".
                addFilter(
                    Filter.createMyFavoritesFilter(resources),
                    1
                )
            }
        }
    }
}

/**
 * Set the listeners to the searchbar
 *
 * @param listener Listener to manage events of searchbar in the list
 */
fun <T> SearchBarView.setListeners(listener: T)
        where T : SearchBarView.OnFilterSelectedListener,
              T : SearchBarView.OnSearchChangedListener,
              T : AdvancedSearchFragment.OnAdvancedSearchResultListener {
    // One object serves all three listener roles.
    this.filterListener = listener
    this.searchListener = listener
    this.onAdvancedSearchListener = listener
}

/**
 * Set the necessary stuff when using an infinite scroll
 *
 * @param infiniteScroll Infinite scroll to check if the combination submit button and infinite scroll can be done
 * @param submitListener Optional submit listener if submit button has listener different from the usual
 */
fun SearchBarView.setupWithInfiniteScroll(infiniteScroll: InfiniteScroll, submitListener : SearchBarView.OnSubmitListener? = null) {
    // With infinite scroll enabled, typing no longer triggers searchListener, and searches go
    // through the submit button instead. submitListener is replaced even when null is passed.
    if(infiniteScroll.enable) {
        searchListener = null
    }
    this.submitListener = submitListener
    enableSubmitButton = infiniteScroll.enable
}

/**
 * The view registers itself as its own click, text, tab, focus and advanced-search listener.
 */
class SearchBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener, TextWatcher, TabLayout.OnTabSelectedListener, View.OnFocusChangeListener, AdvancedSearchFragment.OnAdvancedSearchResultListener {

    var enableSubmitButton: Boolean = false
        set(value) {
            // Visibility is computed only when the flag is set. Later state changes update it in
            // showSearchBar and hideSearchBar.
            submitButton.visibility = if (value && currentState == State.SEARCHING) VISIBLE else GONE
            field = value
        }

    var enableAdvancedSearch: Boolean = false
        set(value) {
            advancedSearchIcon.visibility = if (value && currentState == State.SEARCHING) VISIBLE else GONE
            field = value
        }

    var enableSearch: Boolean = true

    var enableFilter: Boolean = true
        set(value) {
            searchIcon.setVisibility(value)
            field = value
        }

    var enableCancelButton: Boolean = true

    var enableAutoFocus: Boolean = true
        set(value) {
            // When this is false, the input gets no focus callbacks, so releaseInputFocus calls
            // onFocusChange itself.
            textInput.onFocusChangeListener = if (value) this else null
            field = value
        }

    /**
     * NOTHING is held only until the first switchState, which init triggers.
     */
    private enum class State {
        SEARCHING, FILTERING, NOTHING
    }

    @JvmField
    var backgroundColor: Int = Color.WHITE
    var radius: Float = 0f
    var strokeColor: Int = Color.WHITE
    var strokeWidth: Int = 0
    var topInset: Int = 0
        set(value) {
            field = value
            updateInset()
        }
    var bottomInset: Int = 0
        set(value) {
            field = value
            updateInset()
        }
    var startInset: Int = 0
        set(value) {
            field = value
            updateInset()
        }
    var endInset: Int = 0
        set(value) {
            field = value
            updateInset()
        }
    var onSearchFocusChangeListener: OnSearchFocusChangeListener? = null

    private var currentState: State = State.NOTHING

    private val filters: MutableList<Filter> = mutableListOf()
    /**
     * This is set when a switch toward filters falls back to the search bar because no filters
     * exist. The next addFilter then switches to the filters and clears it.
     */
    private var forceSwitchCauseNoFilters: Boolean = false

    var submitListener: OnSubmitListener? = null
    var onAdvancedSearchListener: AdvancedSearchFragment.OnAdvancedSearchResultListener? = null
    var onCancelListener: OnCancelListener? = null
    var filterListener: OnFilterSelectedListener? = null
    var searchListener: OnSearchChangedListener? = null

    /**
     * Set by a back-icon click in search mode and cleared only by switchState, so it stays true if
     * onCancel keeps the search bar.
     */
    var isCancelling: Boolean = false
        private set

    /**
     * Gates onTextChanged. setCurrentInput(input, false) turns it off, and it stays off until a
     * later setCurrentInput with the default true or onAdvancedSearchResult turns it back on.
     */
    private var shouldInvokeSearchListener: Boolean = true

    private val searchIcon: ImageView
    private val filtersTab: TabLayout
    private val advancedSearchIcon: ImageView
    private val loader: View
    private val submitButton: CircularProgressImageButton
    private val textInputLayout: TextInputLayout
    private val textInput: TextInputEditText

    /**
     * Handed to AdvancedSearchFragment.create when the advanced icon is clicked.
     */
    var criteriaList: ArrayList<FilterCriteria> = arrayListOf()

    fun setCriteriaList(criteria: List<FilterCriteria>) {
        this.criteriaList = criteria as ArrayList<FilterCriteria>
    }

    interface OnSearchFocusChangeListener {
        fun onSearchFocusChange(hasFocus: Boolean)
    }

    // Currently a no-op
    fun setInset(top: Int, start: Int, end: Int, bottom: Int) {
    }

    /**
     * Top and bottom insets go to every child. Start and end insets also go to goneStartMargin and
     * goneEndMargin, which ConstraintLayout uses when the view a side is constrained to is GONE.
     */
    private fun updateInset() {
        textInputLayout.setMargin(topInset, bottom = bottomInset)
        (textInputLayout.layoutParams as? LayoutParams)?.goneStartMargin = startInset
        (textInputLayout.layoutParams as? LayoutParams)?.goneEndMargin = endInset
        filtersTab.setMargin(topInset, end = endInset, bottom = bottomInset)
        (filtersTab.layoutParams as? LayoutParams)?.goneStartMargin = startInset
        searchIcon.setMargin(topInset, start = startInset, bottom = bottomInset)
        advancedSearchIcon.setMargin(topInset, bottom = bottomInset)
        submitButton.setMargin(topInset, bottom = bottomInset)
    }

    var mainColor: Int

    /**
     * The layout must be inflated and the children found before the attribute block, because
     * setters such as enableAdvancedSearch and enableFilter touch those children.
     */
    init {
        inflate(context, R.layout.search_bar_view, this)
        mainColor = getCompatColor(R.color.primary_color)
        searchIcon = findViewById(R.id.search_bar_view_icon)
        filtersTab = findViewById(R.id.search_bar_view_tab_filters)
        advancedSearchIcon = findViewById(R.id.search_bar_view_advanced_search_icon)
        loader = findViewById(R.id.search_bar_view_loader)
        submitButton = findViewById(R.id.search_bar_view_submit_button)
        textInputLayout = findViewById(R.id.search_bar_view_text_input_layout)
        textInput = findViewById(R.id.search_bar_view_text_input)

        submitButton.saveInitialState()

        searchIcon.setOnClickListener(this)
        advancedSearchIcon.setOnClickListener(this)
        filtersTab.addOnTabSelectedListener(this)
        textInput.addTextChangedListener(this)
        submitButton.setOnClickListener(this)
        textInput.onFocusChangeListener = if (enableAutoFocus) this else null

        // The IME search action only drops focus, which hides the keyboard. The text was already
        // reported by onTextChanged, so returning true consumes the action.
        textInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                releaseInputFocus()
                true
            } else {
                false
            }
        }

        // Each default is the current field value, so an absent attribute keeps its default.
        attrs?.let {
            // Indices into R.styleable.SearchBarView
            context.obtainStyledAttributes(it, R.styleable.SearchBarView, defStyleAttr, 0).run {
                enableAdvancedSearch = getBoolean(1, enableAdvancedSearch)
                enableSearch = getBoolean(5, enableSearch)
                enableFilter = getBoolean(4, enableFilter)
                enableCancelButton = getBoolean(3, enableCancelButton)
                enableAutoFocus = getBoolean(2, enableAutoFocus)
                radius = getDimension(6, radius)
                backgroundColor = getColor(0, backgroundColor)
                strokeColor = getColor(8, strokeColor)
                strokeWidth = getDimension(9, strokeWidth.toFloat()).toInt()
                recycle()
            }
        }
        // No filters exist yet, so with filters enabled this shows the search bar and sets
        // forceSwitchCauseNoFilters. The first addFilter then switches to the tabs.
        switchState()
        textInputLayout.applyCardBackground(backgroundColor, getDimension(R.dimen.small_corner_radius))
        textInputLayout.startIconDrawable = textInputLayout.getCompatDrawable(R.drawable.ic_search, textInputLayout.getDimension(R.dimen.compound_button_icon_size).toInt())
        textInputLayout.setMargin(top = topInset, bottom = bottomInset)
        (textInputLayout.layoutParams as? LayoutParams)?.goneStartMargin = startInset
        (textInputLayout.layoutParams as? LayoutParams)?.goneEndMargin = endInset
        filtersTab.applyCardBackground(backgroundColor, getDimension(R.dimen.small_corner_radius))
        filtersTab.setMargin(top = topInset, end = endInset, bottom = bottomInset)
        (filtersTab.layoutParams as? LayoutParams)?.goneStartMargin = startInset
        advancedSearchIcon.applyCardBackground(backgroundColor, getDimension(R.dimen.small_corner_radius))
        advancedSearchIcon.setMargin(top = topInset, bottom = bottomInset)
        submitButton.applyCardBackground(backgroundColor, getDimension(R.dimen.small_corner_radius))
        submitButton.setMargin(top = topInset, bottom = bottomInset)
        searchIcon.applyCardBackground(backgroundColor, getDimension(R.dimen.small_corner_radius))
    }

    /**
     * The advanced icon is tinted by whether any criteria came back. The returned text is put back
     * without notifying searchListener, and the result goes to onAdvancedSearchListener instead.
     */
    override fun onAdvancedSearchResult(selectedFilters: List<FilterCriteria>, input: String) {
        if(selectedFilters.isNotEmpty())
            onAdvancedFilterSelected()
        else
            onAdvancedFilterUnselected()
        setCurrentInput(input, false)
        shouldInvokeSearchListener = true
        onAdvancedSearchListener?.onAdvancedSearchResult(selectedFilters, input)
    }

    /**
     * In search mode the search icon acts as a back button. onCancel returning true keeps the
     * search bar; false, or no listener at all, switches state.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            searchIcon.id -> if(isInSearchingMode()) {
                isCancelling = true
                onCancelListener?.let {
                    if(!it.onCancel())
                        switchState()
                } ?: switchState()
            } else
                switchState()
            advancedSearchIcon.id -> {
                releaseInputFocus()
                // The context must implement NavigationManager, or the cast throws.
                val advancedSearchFragment = AdvancedSearchFragment.create(criteriaList, getCurrentInput(), mainColor)
                advancedSearchFragment.onAdvancedSearchResultListener = this
                (context as NavigationManager).pushFragment(advancedSearchFragment)
            }
            submitButton.id -> submitListener?.onSubmit(textInput.text.toString())
        }
    }

    fun getCurrentInput(): String {
        return textInput.text.toString()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        Log.w("CalendarFragment", "onFocusChange -> $hasFocus")

        // Only the text input's focus is handled. It shows or hides the soft keyboard, then
        // notifies onSearchFocusChangeListener.
        if (v != null && v.id == textInput.id) {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (hasFocus)
                inputMethodManager.showSoftInput(v, 0)
            else
                inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
            onSearchFocusChangeListener?.onSearchFocusChange(hasFocus)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        filterListener?.onFilterReselected(getFilterFromTab(tab))
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    /**
     * This also fires when addFilter selects a tab. That is why the filter is inserted into
     * filters before its tab is added, so getFilterFromTab can resolve the position.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        filterListener?.onFilterSelected(getFilterFromTab(tab))
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * This runs on every edit, including setText from setCurrentInput and clearInput.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if(shouldInvokeSearchListener) searchListener?.onSearchInputChanged(s.toString())
    }

    override fun afterTextChanged(s: Editable) {}

    /**
     * The color goes to a GradientDrawable background with no radius and no stroke.
     */
    override fun setBackgroundColor(color: Int) {
        setBackground(color)
    }

    @JvmOverloads
    fun setCurrentInput(input: String, invokeListener: Boolean = true) {
        shouldInvokeSearchListener = invokeListener
        textInput.setText(input)
    }

    /**
     * Null when no tab is selected, since getTabAt returns null for position -1.
     */
    fun getSelectedFilter(): Filter? = filtersTab.getTabAt(filtersTab.selectedTabPosition)?.let {
        getFilterFromTab(it)
    }

    fun getSelectedFilterIndex(): Int = filtersTab.selectedTabPosition

    fun selectFilter(position: Int) {
        val tab = filtersTab.getTabAt(position)
        filtersTab.selectTab(tab)
    }

    fun isInSearchingMode(): Boolean = currentState == State.SEARCHING

    fun onAdvancedFilterSelected() {
        setAdvancedIconColor(ContextCompat.getColor(context, R.color.colorBlueMedium))
    }
    fun onAdvancedFilterUnselected() {
        setAdvancedIconColor(Color.BLACK)
    }

    /**
     * While the loader is VISIBLE the search icon becomes INVISIBLE, so it keeps its space.
     * Otherwise it follows showSearchBar's rule: in search mode with no back button, for example
     * cancel enabled but no filters, it is GONE.
     */
    fun setLoaderVisibility(visibility: Int) {
        loader.setVisibility(visibility)
        searchIcon.setVisibility(when (visibility) {
            VISIBLE -> INVISIBLE
            else -> if (!enableFilter || (isInSearchingMode() && !(enableCancelButton && filters.isNotEmpty()))) GONE else VISIBLE
        })
    }

    /**
     * mutate keeps the tint from reaching other users of the same drawable.
     */
    fun setSearchIconColor(color: Int) {
        searchIcon.drawable.mutate().setTint(color)
    }

    fun setAdvancedIconColor(color: Int) {
        advancedSearchIcon.drawable.mutate().setTint(color)
    }

    fun setInputTextColor(color: Int) {
        textInput.setTextColor(color)
    }

    fun setStartInputIconColor(color: Int) {
        textInputLayout.setStartIconTintList(ColorStateList.valueOf(color))
    }

    fun setHintTextColor(color: Int) {
        textInput.setHintTextColor(color)
    }

    /**
     * Unselected tabs are black and the selected tab uses the given color. setFilterTextColor uses
     * one color for both.
     */
    fun setSelectedTabTextColor(color: Int) {
        filtersTab.setTabTextColors(Color.BLACK, color)
    }

    fun setTabIndicatorColor(color: Int) {
        filtersTab.setSelectedTabIndicatorColor(color)
    }

    fun setFilterTextColor(color: Int) {
        filtersTab.setTabTextColors(color, color)
    }

    fun setSelectedFilterIndicatorColor(color: Int) {
        filtersTab.setSelectedTabIndicatorColor(color)
    }

    @JvmOverloads
    fun setBackground(backgroundColor: Int, radius: Float = 0F, strokeColor: Int = 0, strokeWidth: Int = 0) {
        roundBackground(backgroundColor, radius, strokeColor, strokeWidth)
    }

    /**
     * An existing GradientDrawable is changed in place; any other background is replaced by a new
     * one.
     */
    private fun roundBackground(backgroundColor: Int, radius: Float, strokeColor: Int, strokeWidth: Int) {
        val background = this.background
        if (background != null && background is GradientDrawable)
            changeBackground(background, backgroundColor, radius, strokeColor, strokeWidth)
        else {
            val gradientDrawable = GradientDrawable()
            changeBackground(gradientDrawable, backgroundColor, radius, strokeColor, strokeWidth)
            setBackground(gradientDrawable)
        }
    }

    private fun changeBackground(background: GradientDrawable, backgroundColor: Int, radius: Float, strokeColor: Int, strokeWidth: Int) {
        background.setStroke(strokeWidth, strokeColor)
        background.cornerRadius = radius
        background.setColor(backgroundColor)
    }

    /**
     * SEARCHING goes to the filters only when they are enabled and present. With none present it
     * stays on the search bar and sets the force flag. FILTERING goes to the search bar only if
     * search is enabled. NOTHING prefers the filters and falls back to search.
     */
    fun switchState() {
        when (currentState) {
            State.SEARCHING -> if (enableFilter) if (filters.isEmpty()) {
                forceSwitchCauseNoFilters = true
                switchToSearchBar()
            } else
                switchToFilters()
            State.FILTERING -> if (enableSearch)
                switchToSearchBar()
            State.NOTHING -> {
                if (enableFilter) if (filters.isEmpty()) {
                    forceSwitchCauseNoFilters = true
                    switchToSearchBar()
                } else
                    switchToFilters()
                else if (enableSearch)
                    switchToSearchBar()
            }
        }
        isCancelling = false
    }

    /**
     * Keeps the current state while it is still enabled, otherwise chooses like NOTHING does.
     * Unlike switchState, it leaves isCancelling as it is.
     */
    fun redraw() {
        when {
            currentState == State.SEARCHING && enableSearch -> switchToSearchBar()
            currentState == State.FILTERING && enableFilter -> switchToFilters()
            enableFilter -> if (filters.isEmpty()) {
                forceSwitchCauseNoFilters = true
                switchToSearchBar()
            } else
                switchToFilters()
            enableSearch -> switchToSearchBar()
        }
    }

    /**
     * From NOTHING, switchState prefers the filters when they are enabled and present, so in that
     * case this shows the tab row.
     */
    fun displaySearchBar() {
        if (currentState != State.SEARCHING)
            switchState()

    }

    private fun switchToSearchBar() {
        hideFilters()
        showSearchBar()
        currentState = State.SEARCHING
        // Reports the text already in the field, so results match it right after the switch.
        searchListener?.onSearchInputChanged(getCurrentInput())
    }

    private fun switchToFilters() {
        hideSearchBar()
        showFilters()
        currentState = State.FILTERING
        // The selected filter is reported again, but only when a tab exists and one is selected.
        getSelectedFilter()?.let { selected ->
            if (filtersTab.tabCount > 0)
                filterListener?.onFilterSelected(selected)
        }
    }

    fun showFilters() {
        filtersTab.visibility = VISIBLE
        searchIcon.visibility = VISIBLE
    }

    fun showSearchBar() {
        if(enableAdvancedSearch)
            advancedSearchIcon.visibility = VISIBLE
        // The back arrow appears only when cancelling is allowed and there are filters to return
        // to.
        if(enableCancelButton && filters.isNotEmpty()) {
            searchIcon.visibility = VISIBLE
            searchIcon.setImageResource(R.drawable.ic_location_back_arrow)
        } else
            searchIcon.visibility = GONE
        textInputLayout.visibility = VISIBLE
        if(enableSubmitButton)
            submitButton.visibility = VISIBLE
        if(enableAutoFocus)
            requestInputFocus()
    }

    fun hideFilters() {
        filtersTab.visibility = GONE
    }

    fun hideSearchBar() {
        textInputLayout.visibility = GONE
        loader.visibility = GONE
        if(enableAutoFocus)
            releaseInputFocus()
        if(enableAdvancedSearch)
            advancedSearchIcon.visibility = GONE
        // Restores the search icon image that showSearchBar may have replaced with the back arrow.
        searchIcon.setImageResource(R.drawable.ic_search)
        if(enableSubmitButton)
            submitButton.visibility = GONE
    }

    fun requestInputFocus() {
        if(textInputLayout.visibility == VISIBLE)
            textInput.requestFocus()
    }

    /**
     * With auto focus, clearFocus triggers onFocusChange through the listener. Without it, the
     * call is made directly so the keyboard still hides.
     */
    fun releaseInputFocus() {
        textInput.clearFocus()
        if(!enableAutoFocus)
            onFocusChange(textInput, false)
    }

    fun clearInput() {
        textInput.clearComposingText()
        textInput.text
        // setText(null) triggers onTextChanged with an empty string, which reaches searchListener
        // unless that is turned off.
        textInput.setText(null)
    }

    /**
     * The icon is cleared in the animation callback; stopSubmitAnimation restores it.
     */
    fun startSubmitAnimation() = submitButton.startAnimation {
        submitButton.setImageDrawable(null)
    }

    fun stopSubmitAnimation() {
        submitButton.stopAnimation()
        submitButton.revertAnimation()
        submitButton.setImageResource(R.drawable.icon_search)
    }

    fun setSubmitButtonColor(color: Int) {
        submitButton.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * By default this inserts an "all" filter at the front and selects it.
     */
    @JvmOverloads
    fun addAllFilter(index: Int = 0, selected: Boolean = true) {
        // The "all" filter uses Filter.ALL_ID, which is what isAllFilter tests for.
        addFilter(Filter.createFilter(Filter.ALL_ID, resources.getString(R.string.all), isSelected = selected), index)
    }

    /**
     * The first tab added to an empty TabLayout is selected no matter what filter.isSelected says.
     * When an unselected filter is inserted at or before the selected tab, the selection moves one
     * step to keep the same filter. For example, with the selection at 1, inserting at 0 selects
     * tab 2. With an empty TabLayout the position is -1, so nothing moves.
     */
    @JvmOverloads
    fun addFilter(filter: Filter, index: Int = filtersTab.tabCount) {
        val tab = filtersTab.newTab()
        tab.text = filter.value
        filters.add(index, filter)
        var currentTabSelectedPos = filtersTab.selectedTabPosition
        if(filtersTab.tabCount == 0)
           filtersTab.addTab(tab)
        else
           filtersTab.addTab(tab, index, filter.isSelected)
        Log.w("SearchBarView", "Current selected tab pos=$currentTabSelectedPos, length=${filtersTab.tabCount}, index=$index")
        if(!filter.isSelected && index <= currentTabSelectedPos)
            filtersTab.getTabAt(++currentTabSelectedPos)!!.select()
        if(forceSwitchCauseNoFilters) {
            switchToFilters()
            forceSwitchCauseNoFilters = false
        }
    }

    /**
     * Appends each filter in list order.
     */
    fun addFilters(filters: List<Filter>) {
        for(filter in filters)
            addFilter(filter, filtersTab.tabCount)
    }

    /**
     * Matches on data-class equality, so every field, selection flags included, must equal a
     * stored filter. indexOf gives -1 otherwise.
     */
    fun removeFilter(filter: Filter) = removeFilter(filters.indexOf(filter))

    /**
     * Removes only the first filter with this id; an unknown id is ignored.
     */
    fun removeFilter(filterId: Long) {
        val index = filters.withIndex().indexOfFirst { it.value.id == filterId }
        if(index != -1)
            removeFilter(index)
    }

    /**
     * Removes from both lists at the same index to keep them parallel.
     */
    fun removeFilter(index: Int) {
        filters.removeAt(index)
        filtersTab.removeTabAt(index)
    }

    fun removeAllFilters() {
        filters.clear()
        filtersTab.removeAllTabs()
    }

    /**
     * Tests the id only, whatever the text.
     */
    fun isAllFilter(filter: Filter?): Boolean = filter != null && filter.id == Filter.ALL_ID

    fun hasFilter(filterId: Long): Boolean = filters.find { it.id == filterId } != null

    /**
     * Relies on filters and the tabs being kept in the same order.
     */
    private fun getFilterFromTab(tab: TabLayout.Tab): Filter = filters[tab.position]

    interface OnSubmitListener {
        fun onSubmit(text: String)
    }

    interface OnSearchChangedListener {
        fun onSearchInputChanged(text: String)
    }

    interface OnFilterSelectedListener {
        fun onFilterSelected(filter: Filter)
        fun onFilterReselected(filter: Filter) {}
    }

    /**
     * Called when the back icon is clicked in search mode.
     */
    interface OnCancelListener {
        /**
         * @return true to keep the search bar displayed (handled by the listener)
         */
        fun onCancel(): Boolean
    }
}
