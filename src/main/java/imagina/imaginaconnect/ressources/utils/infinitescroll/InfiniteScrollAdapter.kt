/*
 * Base RecyclerView adapter that appends placeholder skeleton rows after the subclass's data and
 * reports each bind to a paging manager. The row count is data size plus skeletonCount, so
 * skeleton rows always take the last positions. submitSkeletonLoader changes that count and sends
 * the matching insert or remove notification. Subclasses call updateScrollManager after their data
 * changes so the manager's trigger math uses the current size.
 */
package imagina.imaginaconnect.ressources.utils.infinitescroll

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.ressources.ui.SkeletonLoader

abstract class InfiniteScrollAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val skeletonType = 0

    var infiniteScrollManager: InfiniteScrollManagerV2? = null
    var skeletonCount = 0

    protected open fun getSkeletonType() = skeletonType

    abstract fun getDataSetSize(): Int

    /**
     * Only the skeleton view type is built here and any other type throws, so subclasses must
     * create their own rows and defer to this for skeletons.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == getSkeletonType()) {
            SkeletonViewHolder(SkeletonLoader.SkeletonRow(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            })
        } else {
            throw IllegalArgumentException("Unknown view type for $viewType!")
        }
    }

    override fun getItemCount() = getDataSetSize() + skeletonCount

    override fun getItemViewType(position: Int) = if (isSkeletonRange(position)) getSkeletonType() else super.getItemViewType(position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reported before binding so the manager can start the next page load when this position
        // is near the end.
        infiniteScrollManager?.onBindViewHolder(position)
        (holder as? SkeletonViewHolder)?.bind()
    }



    /**
     * Notifies only the difference: going from 10 to 0 skeletons over 20 data items removes 10
     * rows starting at position 20, and an unchanged count notifies nothing.
     */
    fun submitSkeletonLoader(count: Int = 10) {
        Log.w(TAG, "submitSkeletonLoader -> count=$count, itemCount=$itemCount, skeletonCount=$skeletonCount")

        val itemCountBeforeChanges = itemCount

        skeletonCount = count

        val itemCountAfterChanges = itemCount
        if (itemCountAfterChanges > itemCountBeforeChanges) {
            notifyItemRangeInserted(itemCountBeforeChanges, itemCountAfterChanges - itemCountBeforeChanges)
        } else if (itemCountAfterChanges < itemCountBeforeChanges) {
            notifyItemRangeRemoved(itemCountAfterChanges, itemCountBeforeChanges - itemCountAfterChanges)
        }
    }

    protected fun isSkeletonRange(position: Int): Boolean {
        // Skeleton rows are the tail: with 20 data items and skeletonCount 10, itemCount is 30 and
        // positions 20 to 29 match.
        val isSkeletonRange = position >= (itemCount - skeletonCount)
        Log.w(TAG, "isSkeletonRange -> position=$position, itemCount=$itemCount, skeletonCount=$skeletonCount, result=$isSkeletonRange")
        return isSkeletonRange
    }

    protected fun skeletonRange(): IntRange {
        val range = (itemCount - skeletonCount) until itemCount
        Log.w(TAG, "skeletonRange -> itemCount=$itemCount, skeletonCount=$skeletonCount, result=$range")
        return range
    }

    protected fun updateScrollManager() {
        // Does nothing when no manager is attached.
        infiniteScrollManager?.dataSetSize = getDataSetSize()
    }

    class SkeletonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val skeletonRow = view as SkeletonLoader.SkeletonRow

        fun bind() {
            skeletonRow.startAnimate()
        }
    }

    companion object {
        private const val TAG = "InfiniteScrollAdapter"
    }
}
