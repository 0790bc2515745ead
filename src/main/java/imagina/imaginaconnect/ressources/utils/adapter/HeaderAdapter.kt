/*
 * Adapter that places an optional header before a list of items and an optional footer after it.
 * It turns adapter positions into list indices by shifting one when a header is present.
 * Subclasses build the three kinds of holder, and the view type decides which factory runs.
 * submitList replaces the list and sends range notifications that account for the header offset.
 */
package imagina.imaginaconnect.ressources.utils.adapter

import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

abstract class HeaderAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var hasHeader: Boolean = false
    var hasFooter: Boolean = false

    val dataSet = mutableListOf<T>()


    fun withHeader(withHeader: Boolean) : HeaderAdapter<T, VH> {
        hasHeader = withHeader
        return this
    }

    fun withFooter(withFooter: Boolean) : HeaderAdapter<T, VH> {
        hasFooter = withFooter
        return this
    }

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): VH
    abstract fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): VH
    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    /**
     * View types from getChildItemViewType must differ from the three reserved constants, or they
     * are sent to the header or footer factory.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : VH = when(viewType) {
        HEADER_TYPE -> onCreateHeaderViewHolder(parent, viewType)
        FOOTER_TYPE -> onCreateFooterViewHolder(parent, viewType)
        else -> onCreateItemViewHolder(parent, viewType)
    }

    final override fun getItemCount(): Int {
        var itemCount = getDataSetSize()
        if (hasHeader) itemCount += 1
        if (hasFooter) itemCount += 1
        return itemCount
    }

    final override fun getItemViewType(position: Int): Int {
        return when {
            // With a header and an empty list, position 0 is the header even though it is also the
            // last position. Without a footer, the last position falls through to
            // getChildItemViewType.
            isHeaderPosition(position) && hasHeader-> HEADER_TYPE
            isFooterPosition(position) && hasFooter -> FOOTER_TYPE
            else -> getChildItemViewType(position)
        }
    }

    open fun getChildItemViewType(position: Int) : Int {
        return ITEM_TYPE
    }

    fun getDataSetSize() : Int {
        return dataSet.size
    }

    fun getItem(position: Int) : T {
        // Doesn't exclude the header or footer positions; with a header, adapter position 3 reads
        // index 2.
        val dataSetPosition = if (hasHeader) position -1 else position
        return dataSet[dataSetPosition]
    }

    fun getItemOrNull(position: Int) : T? {
        // Null at the header or footer position, if present, and when the shifted position is
        // outside the list's indices.
        return if (!(isHeaderPosition(position) && hasHeader) && !(isFooterPosition(position) && hasFooter)) {
            val dataSetPosition = if(hasHeader) position - 1 else position
            if (dataSetPosition in dataSet.indices) {
                return dataSet[dataSetPosition]
            } else null
        } else null
    }

    /**
     * Maps a list index to an adapter position: with a header, index 0 becomes 1.
     */
    fun getRealPosition(position: Int) : Int {
        return if (hasHeader) {
            position + 1
        } else position
    }

    /**
     * Takes an adapter position: with a header and 3 items, positions 1 to 3 hold items and 3 is
     * the last.
     */
    fun isLastDataSetPosition(position: Int) : Boolean {
        return if (hasHeader) {
            dataSet.size == position
        } else {
            (dataSet.size - 1) == position
        }
    }

    @CallSuper
    open fun submitList(newItems: List<T>) {
        val oldSize = getDataSetSize()
        dataSet.clear()
        dataSet.addAll(newItems)
        val offset = if(hasHeader) 1 else 0
        var newSize = getDataSetSize()
        // Example with a header: going from 2 old items to 5 new ones inserts 3 at position 3,
        // then marks positions 1 to 5 as changed.
        if (newSize > oldSize) {
            notifyItemRangeInserted(oldSize + offset, newSize - oldSize)
        } else if (newSize < oldSize) {
            notifyItemRangeRemoved(newSize + offset, oldSize - newSize)
        }
        if (newSize > 0)
            notifyItemRangeChanged(offset, newSize)
    }

    private fun isHeaderPosition(position: Int) : Boolean {
        return position == 0
    }

    private fun isFooterPosition(position: Int) : Boolean {
        return position == itemCount - 1
    }

    companion object {
        private const val HEADER_TYPE = Int.MIN_VALUE
        private const val FOOTER_TYPE = Int.MIN_VALUE + 1
        private const val ITEM_TYPE = Int.MIN_VALUE + 2
    }
}
