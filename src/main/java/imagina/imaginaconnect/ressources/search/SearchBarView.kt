package imagina.imaginaconnect.ressources.search

import imagina.imaginaconnect.ressources.favorite.hasFollowedItems
import imagina.imaginaconnect.ressources.favorite.FavoriteItem
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScroll

/**
 * Set the search entity.
 *
 * @param searchEntity Search entity
 */
fun SearchBarView.setup(searchEntity: SearchEntity) {
    // Set filters
    addFilters(searchEntity.filters)

    // Set advanced search
    setEnableAdvancedSearch(searchEntity.hasAdvancedCriteria())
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
    this.mainColor = mainColor
    tabIndicatorColor = mainColor
    selectedTabTextColor = mainColor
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
    // Clearing the flag removes the filter only when it is present and no followed items remain.
    // Setting it adds the filter only when it is absent, so it is never duplicated.
    if (isFavorite.not()) {
        if (hasFilter(Filter.MY_FAVORITES_ID) && !favoriteItems.hasFollowedItems()) {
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
    // With no search entity nothing is added.
    searchEntity?.let { searchEntity ->
        // As filter list is mandatory, it can't be null.
        if(searchEntity.filters.isEmpty()) {
            addFilter(Filter.createMyFavoritesFilter(resources))
        } else {
            // The stored index is used only when it is inside the list. For example, with 3
            // filters index 2 is used, but index 3 falls back to position 1.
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
    // One object implements all three listener types, so the same instance receives filter, search
    // and advanced-search events.
    this.setFilterListener(listener)
    this.setSearchListener(listener)
    this.setOnAdvancedSearchListener(listener)
}

/**
 * Set the necessary stuff when using an infinite scroll
 *
 * @param infiniteScroll Infinite scroll to check if the combination submit button and infinite scroll can be done
 * @param submitListener Optional submit listener if submit button has listener different from the usual
 */
fun SearchBarView.setupWithInfiniteScroll(infiniteScroll: InfiniteScroll, submitListener : SearchBarView.OnSubmitListener? = null) {
    // With infinite scroll on, live search is detached and the submit button is enabled, so a
    // search runs only on submit.
    if(infiniteScroll.enable) {
        setSearchListener(null)
    }
    setSubmitListener(submitListener)
    setEnableSubmitButton(infiniteScroll.enable)
}
