/*
 * Scroll listener that asks for the next page when the last visible item comes within a threshold
 * of the list's end. It remembers the item count seen after the previous load and stays in a
 * loading state until the count grows, so one load is requested per page. A shrinking count is
 * treated as a reset.
 */
package imagina.imaginaconnect.ressources.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class RecyclerViewInfiniteScroll extends RecyclerView.OnScrollListener
{
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Number of items that may remain past the last visible one before loading; grid constructors
     * multiply it by the span count, so 5 with 3 spans becomes 15.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;

    public RecyclerViewInfiniteScroll(GridLayoutManager layoutManager)
    {
        mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }


    /**
     * A GridLayoutManager is also accepted here since it extends LinearLayoutManager, but then the
     * threshold is not multiplied by spans.
     */
    public RecyclerViewInfiniteScroll(LinearLayoutManager layoutManager, int itemsBeforeLoad)
    {
        mLayoutManager = layoutManager;
        visibleThreshold = itemsBeforeLoad;
    }

    public RecyclerViewInfiniteScroll(StaggeredGridLayoutManager layoutManager)
    {
        mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Returns the largest position among a staggered grid's per-span results, or 0 for an empty
     * array.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled( RecyclerView view, int dx, int dy)
    {
        int lastVisibleItemPosition = 0;
        int totalItemCount = mLayoutManager.getItemCount();

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // A smaller count means the data was replaced, so paging restarts; an empty list waits for
        // items again before loading.
        if( totalItemCount < previousTotalItemCount )
        {
            currentPage = startingPageIndex;
            previousTotalItemCount = totalItemCount;
            if( totalItemCount == 0 )
            {
                loading = true;
            }
        }

        // For example, with a baseline of 20 and 40 items after a page arrives, loading ends and
        // 40 becomes the new baseline.
        if( loading && ( totalItemCount > previousTotalItemCount ) )
        {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With 20 items, a threshold of 15 and last visible position 6, 6 + 15 = 21 > 20, so page
        // 1 is requested and loading blocks further calls until the count rises.
        if( !loading && ( lastVisibleItemPosition + visibleThreshold ) > totalItemCount )
        {
            currentPage++;
            onLoadMore( currentPage, totalItemCount, view );
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view );

    /**
     * Call this when the list is cleared so the next data is paged from startingPageIndex again.
     */
    public void resetState()
    {
        currentPage = startingPageIndex;
        previousTotalItemCount = 0;
        loading = true;
    }
}
