/*
 * Drives page-by-page loading for a list through a four-state machine. setup resets paging from an
 * InfiniteScroll, and the adapter feeds each bound position into onBindViewHolder. When the state
 * is IDLE and the position is within trigger of the end, the listener is asked for the next page
 * with the last filter, search and criteria. LOADING then blocks further loads until
 * hasMoreContentToLoad sets IDLE or FULLY_LOADED; enabling and disabling keep the prior state in
 * previousState so it can be restored.
 */
package imagina.imaginaconnect.ressources.utils.infinitescroll

import android.util.Log
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria

class InfiniteScrollManagerV2 {
    private var page: Int = 1
    var trigger: Int = 1
        set(value) {
            // Negative values become 1; zero is kept as is.
            field = if (value < 0) 1 else value
        }
    private var state = State.DISABLED
    private var previousState = State.DISABLED
    private var filter: Filter? = null
    private var search: String? = null
    private var advancedSearchIds: List<FilterCriteria>? = null
    var useFilterValue: Boolean = false

    var dataSetSize: Int = 0

    var onLoadMoreContentListener: OnLoadMoreContentListener? = null

    fun setup(infiniteScroll: InfiniteScroll) {
        Log.w(TAG, "setup -> infiniteScroll=$infiniteScroll")
        // A (re)load asks for page 1 with no criteria, so paging starts again from a fresh state.
        page = 1
        state = State.DISABLED
        previousState = State.DISABLED
        filter = null
        search = null
        advancedSearchIds = null
        setHasInfiniteScroll(infiniteScroll.enable)
        trigger = infiniteScroll.trigger
    }

    fun isFirstPage(): Boolean {
        return page == 1
    }

    fun setHasInfiniteScroll(enable: Boolean) {
        if (enable) {
            enableInfiniteScroll()
        } else {
            disableInfiniteScroll()
        }
    }

    fun enableInfiniteScroll() {
        Log.w(TAG, "enableInfiniteScroll -> state=$state, previousState=$previousState")
        // Re-enabling restores the state saved by disableInfiniteScroll, so LOADING stays LOADING;
        // a manager that was never enabled starts IDLE.
        if (previousState == State.DISABLED) {
            previousState = State.IDLE
        }
        state = previousState
    }

    fun disableInfiniteScroll() {
        Log.w(TAG, "disableInfiniteScroll -> state=$state, previousState=$previousState")
        // Returning early keeps a second disable from overwriting the saved state with DISABLED.
        if (state == State.DISABLED) return

        previousState = state
        state = State.DISABLED
    }

    fun hasMoreContentToLoad(fullyLoaded: Boolean) {
        Log.w(TAG, "hasMoreContentToLoad -> fullyLoaded=$fullyLoaded, state=$state, previousState=$previousState")
        // Results that arrive while disabled are ignored, so the state restored on re-enable is
        // unchanged.
        if (state == State.DISABLED) return

        previousState = state
        state = if (fullyLoaded) State.FULLY_LOADED else State.IDLE
    }

    fun refresh() {
        // Reissues the stored criteria starting again from page 1.
        loadMoreContent(filter, search, advancedSearchIds)
    }
    fun loadMoreContent(filter: Filter? = null, search: String? = null, advancedSearchIds: List<FilterCriteria>? = null, fromBottom: Boolean = false) {
        Log.w(TAG, "loadMoreContent -> filter=${filter?.id}, search=$search, advancedSearchIds=${InfiniteScrollHolder.formatAdvancedSearchCriteriaList(advancedSearchIds)}, fromBottom=$fromBottom")
        // Bottom loads advance the page and every other load restarts at page 1; the criteria are
        // stored either way for refresh and later bottom loads.
        if (fromBottom) {
            page++
        } else {
            page = 1
        }
        this.filter = filter
        this.search = search
        this.advancedSearchIds = advancedSearchIds
        // Without a listener nothing is requested and the state is left as it was, though page and
        // criteria are already updated.
        onLoadMoreContentListener?.let {
            state = State.LOADING
            // useFilterValue picks the filter's searchValue over its id, and the criteria are sent
            // as comma-separated proposition ids.
            it.onLoadMoreContent(page, if (useFilterValue) filter?.searchValue else filter?.id?.toString(), search, InfiniteScrollHolder.formatAdvancedSearchCriteriaList(advancedSearchIds))
        }
    }

    fun onBindViewHolder(position: Int) {
        Log.w(TAG, "onBindViewHolder -> position=$position, state=$state")
        if (state == State.IDLE && shouldLoadMoreContent(position)) {
            loadMoreContent(filter, search, advancedSearchIds, true)
        }
    }

    private fun shouldLoadMoreContent(position: Int): Boolean {
        // An empty data set never triggers; with 20 items and trigger 5, positions 15 and up do.
        val shouldLoadMoreContent = dataSetSize.takeIf { it > 0 }?.run { position >= dataSetSize - trigger } ?: false
        Log.w(TAG, "shouldLoadMoreContent -> position=$position, dataSetSize=$dataSetSize, result=${position >= dataSetSize - trigger}")
        return shouldLoadMoreContent
    }

    /**
     * These overloads always pass fromBottom false, so each one restarts at page 1.
     */
    fun loadMoreContent() {
        loadMoreContent(null, null, null)
    }

    fun loadMoreContent(filter: Filter?) {
        loadMoreContent(filter, null, null)
    }

    fun loadMoreContent(filter: Filter?, search: String?) {
        loadMoreContent(filter, search, null)
    }

    fun loadMoreContent(filter: Filter?, search: String?, advancedSearchIds: List<FilterCriteria>?) {
        loadMoreContent(filter, search, advancedSearchIds, false)
    }

    private enum class State {
        IDLE,
        DISABLED,
        LOADING,
        FULLY_LOADED
    }

    interface OnLoadMoreContentListener {
        fun onLoadMoreContent(page: Int, filterId: String?, search: String?, advancedSearchIds: String?)
    }

    companion object {
        private const val TAG = "InfiniteScrollManager"
    }
}
