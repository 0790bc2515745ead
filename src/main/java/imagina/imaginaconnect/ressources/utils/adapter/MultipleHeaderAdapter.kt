package imagina.imaginaconnect.ressources.utils.adapter

import android.util.Log
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollAdapter

/**
 *
 *
 * This is a subclass of [RecyclerView.Adapter] that manages multiple header and footer
 *
 * notify methods have a boolean called **notify**. This allows you to decide rather
 * to notify UI asap. **notify** is true by default in most methods, so it will update UI as soon as
 * you call the method. This is handy when you want to update UI asap
 *
 * Sometimes, you want to update your dataSet in background, but you want to wait for
 * every operation to finish before refreshing UI. To achieve this, you should set
 * **notify** to false in every method call.
 *
 */
abstract class MultipleHeaderAdapter<T, VH : RecyclerView.ViewHolder> : InfiniteScrollAdapter() {

    /**
     * Default view types used by the adapter
     */
    companion object {
        /**
         * These types sit at the bottom of the Int range so that subclasses can use other values
         * for their own view types without a clash.
         */
        private const val HEADER_TYPE: Int = Int.MIN_VALUE
        private const val ITEM_TYPE: Int = Int.MIN_VALUE + 1
        private const val FOOTER_TYPE = Int.MIN_VALUE + 2
        private const val SKELETON_TYPE = Int.MIN_VALUE + 3
    }

    /**
     * This is where headers and footers are stored
     */
    private val headers = mutableListOf<Unit>()
    /**
     * Headers and footers hold no data; each Unit entry stands for one row, and only the count
     * matters.
     */
    private val footers = mutableListOf<Unit>()

    /**
     * View types treated as headers.
     * Classes that inherit from [MultipleHeaderAdapter] can override this to add their own
     * header types, taking into account [HEADER_TYPE]
     */
    protected open val headerViewType: List<Int> = listOf(HEADER_TYPE)

    /**
     * This is where our dataSet is stored (main Data)
     */
    private val _dataSet: MutableList<T> = mutableListOf()

    /**
     * View types treated as items.
     * Classes that inherit from [MultipleHeaderAdapter] can override this to add their own
     * item types, taking into account [ITEM_TYPE]
     */
    protected open val itemViewType: List<Int> = listOf(ITEM_TYPE)

    /**
     * View types treated as footers.
     * Classes that inherit from [MultipleHeaderAdapter] can override this to add their own
     * footer types, taking into account [FOOTER_TYPE]
     */
    protected open val footerViewType: List<Int> = listOf(FOOTER_TYPE)

    /**
     * View type used for skeleton items
     */
    private val skeletonType : Int = SKELETON_TYPE

    /**
     * @return the skeleton view type
     */
    override fun getSkeletonType(): Int = skeletonType

    /**
     * this is a getter for the data set size
     *
     * @return using this method we can get the dataSet size, you can easily see it as a variable
     * @see [InfiniteScrollAdapter.getDataSetSize]
     */
    override fun getDataSetSize(): Int = _dataSet.size

    /**
     * You should always override this method to prevent unexpected behaviours like: not showing items on RecyclerView.
     *
     * @return a ViewHolder of type VH
     */
    @CallSuper
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when {
        // The first list that contains the type wins. Unmatched types, including SKELETON_TYPE, go
        // to the superclass.
        headerViewType.contains(viewType) -> onCreateHeaderViewHolder(parent, viewType)
        itemViewType.contains(viewType) -> onCreateItemViewHolder(parent, viewType)
        footerViewType.contains(viewType) -> onCreateFooterViewHolder(parent, viewType)
        else -> super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Creates the ViewHolder for items of the dataSet
     */
    protected abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int) : VH

    /**
     * @return the number of items on the list
     */
    override fun getItemCount(): Int = getHeaderSize() + getDataSetSize() + getFooterSize() + skeletonCount

    /**
     * @return childItem view type
     */
    protected open fun getChildItemViewType(position: Int) : Int = ITEM_TYPE

    /**
     * @return header view type
     */
    protected open fun getHeaderViewType(position: Int) : Int = HEADER_TYPE

    /**
     * @return footer view type
     */
    protected open fun getFooterViewType(position: Int) : Int = FOOTER_TYPE

    /**
     * @returns the ViewType for the item at [position]
     */
    @CallSuper
    override fun getItemViewType(position: Int): Int {
        Log.w("MultipleAdapterDebug", "getItemViewType = position = $position")
        return when {
            // Rows are laid out as headers, dataSet items, footers, then skeletons. Example: 2
            // headers, 5 items, 1 footer and 3 skeletons give headers at 0-1, items at 2-6, the
            // footer at 7 (7 < 11 - 3 and 2 + 5 <= 7), and 8-10 for the skeleton check.
            position in 0 until getHeaderSize() -> getHeaderViewType(position)
            position < itemCount - skeletonCount && getHeaderSize() + getDataSetSize() <= position -> getFooterViewType(position)
            position <= skeletonRange().last && skeletonRange().first <= position-> SKELETON_TYPE
            else -> getChildItemViewType(position)
        }
    }

    /**
     * If adapter has any header
     *
     * @return adapter headerSize - this indicates how many headers the list should display
     */
    fun getHeaderSize(): Int = headers.size
    val headerSize: Int @JvmName("headerSize") get() = getHeaderSize()

    /**
     * If adapter has any footers
     *
     * @return adapter footerSize --> this indicates how many footers the list should display
     */
    fun getFooterSize(): Int = footers.size

    /**
     * Method to create HeaderViewHolders
     *
     * @return a header ViewHolder of type VH
     */
    @CallSuper
    protected open fun onCreateHeaderViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VH {
        // A subclass that declares headers must override this, because the base throws for every
        // header type.
        throw UnsupportedOperationException("Operation not supported!")
    }

    /**
     * Method to create FooterViewHolders
     *
     * @return a footer ViewHolder of type VH
     */
    @CallSuper
    protected open fun onCreateFooterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VH {
        throw UnsupportedOperationException("Operation not supported!")
    }

    /**
     * This returns the dataSet
     *
     * @return dataSet
     */
    fun getDataSet(): List<T> = _dataSet
    protected val dataSet: List<T> @JvmName("dataSet") get() = _dataSet

    /**
     * This indicates the dataSet range.
     * If there are headers and footers they will not be taken into account
     *
     * @return an {@link IntRange} ranging from the first element of the dataSet to the last
     */
    fun getDataSetRange(): IntRange = IntRange(getHeaderSize(), getDataSetSize() - 1 + getHeaderSize())
    val dataSetRange: IntRange @JvmName("dataSetRange") get() = getDataSetRange()

    /**
     * @return the position of the item in the data array from a position in the Recycler
     * It shouldn't be trusted blindly...
     * Subtracts the number of headers from the position.
     */
    fun getPositionInDataSet(position: Int) = position - getHeaderSize()

    /**
     * @return the item on the given position
     */
    fun getItem(position: Int): T = _dataSet[position - getHeaderSize()]

    /**
     * Returns the item at [position] or null if it either doesn't exist or is outside
     * the dataset range index
     * @return item with given [position] or null
     */
    fun getItemOrNull(position: Int): T? = if( position - getHeaderSize() >= 0 && position - getHeaderSize() < _dataSet.size) _dataSet[position - getHeaderSize()] else null

    /**
     * Returns the first match in dataSet order, or null; unlike indexOf it gives no position.
     */
    fun getItem(predicate: (T) -> Boolean): T? {
        _dataSet.forEach {
            if(predicate(it)) {
                return it
            }
        }
        return null
    }
    /**
     * The cast is unchecked, so a wrong R only fails where the result is used as R.
     */
    fun <R> getItemAs(position : Int) : R = getItem(position) as R
    fun getItems(predicate: (T) -> Boolean) : List<T> = _dataSet.filter(predicate)

    /**
     * @return the index of the given element or -1
     */
    fun indexOf(predicate: (T) -> Boolean): Int {
        _dataSet.forEachIndexed { index, item ->
            if(predicate(item)) {
                // The result is an adapter position with the header count added, not a dataSet
                // index.
                return getHeaderSize() + index
            }
        }
        return -1
    }
    /**
     * @return the index of the given element or -1
     */
    fun indexOf(element: T): Int =
            _dataSet.indexOf(element).let { if (it >= 0) getHeaderSize() + it else -1 }

    /**
     * @return the index of the given element or -1
     */
    fun lastIndexOf(element: T): Int =
            _dataSet.lastIndexOf(element).let { if (it >= 0) getHeaderSize() + it else -1 }

    /**
     * This will add a single item at the end of the list
     */
    fun addItem(item: T) {
        // Sends no notification, so the caller has to notify for the RecyclerView to show it.
        _dataSet.add(item)
    }

    /**
     * This inserts an item at the given position of the dataSet
     *
     * @param item     single item to be added
     * @param position on the list
     * @param notify   - optional
     */
    fun addItem(item: T, position: Int, notify: Boolean = true) {
        // position is a dataSet index, but the notification is shifted by the header count; with 2
        // headers, position 0 notifies 2.
        _dataSet.add(position, item)
        if (notify) {
            notifyItemInserted(position + getHeaderSize())
        }
    }

    /**
     * This adds items to the end of the list
     *
     * @param items  items to be added
     * @param notify - optional
     */
    fun addItems(items: Collection<T>, notify: Boolean = false) {
        // An empty collection is ignored and nothing is notified.
        if (items.isNotEmpty()) {
            Log.w("MultipleHeaderAdapter", "addItems -> size=${items.size}, " +
                "notify=${notify}, prevItemCount=${itemCount}, " +
                "nextItemCount=${itemCount+items.size}, " +
                "oldFirstFooterPos=${itemCount - getFooterSize()}, " +
                "newFirstFooterPos=${itemCount+items.size - getFooterSize()}")
            if (notify) {
                // startPos is the count before adding. Example: 1 header, 4 items, 2 footers, no
                // skeletons gives startPos = 7. Three new items are inserted at 5-7, and each
                // footer i, already shifted by the insert, is refreshed at 8+i.
                val startPos = itemCount

                _dataSet.addAll(items)
                notifyItemRangeInserted(startPos - getFooterSize(), items.size)
                if(startPos - getFooterSize() > getHeaderSize()) {
                    notifyItemChanged(startPos - getFooterSize() - 1)
                }
                for(i in 0 until footers.size) {
                    notifyItemChanged(itemCount - getFooterSize() + i)
                }
            }
            else _dataSet.addAll(items)
        }
    }

    /**
     * This will remove the given item from the list
     *
     * @param item The given item
     */
    fun removeItem(item: T, notify : Boolean = true) {
        // The index is read before removal so the notification points where the item was. Only the
        // first equal element is removed, and a missing item sends nothing.
        val position = _dataSet.indexOf(item)
        _dataSet.remove(item)
        if (notify && position >= 0) notifyItemRemoved(position + getHeaderSize())
    }

    /**
     * This ensures that it removes from dataSet range.
     *
     * @param position represents item position from recyclerView
     * @param notify If true then this will fire a list change event to render changes on RecyclerView
     */
    fun removeItem(position: Int, notify: Boolean = true) {
        // position is an adapter position; header and footer positions are ignored without
        // notifying.
        getDataSetRange().also { dataSetRange ->
            if (position in dataSetRange) {
                _dataSet.removeAt(position - getHeaderSize())
                if (notify) notifyItemRemoved(position)
            }
        }
    }

    /**
     * Clear the header data set
     */
    fun clearHeader() {
        val oldSize = getHeaderSize()

        headers.clear()
        // This notifies even when there were no headers, with a zero-length range.
        notifyItemRangeRemoved(0, oldSize)
    }

    /**
     * Clear the footer data set
     */
    fun clearFooter() {
        val oldSize = getFooterSize()

        footers.clear()
        notifyItemRangeRemoved(getHeaderSize() + getDataSetSize(), oldSize)
    }

    /**
     * Clears the dataSet
     */
    fun clearDataSet(notify: Boolean = true) {
        val oldSize = getDataSetSize()

        _dataSet.clear()
        if (notify)
            notifyItemRangeRemoved(getHeaderSize(), oldSize)
    }

    /**
     * Clears entire adapter
     */
    fun clear() {
        headers.clear()
        _dataSet.clear()
        footers.clear()
        notifyDataSetChanged()
    }

    /**
     * This adds the given number of headers to the adapter
     *
     * @param count represents the number of headers to add.
     */
    fun setHeaderCount(count: Int) {
        // Appends without clearing or notifying; a count of zero or less adds nothing.
        for (i in 0 until count) {
            headers.add(Unit)
        }
    }

    /**
     * This adds the given number of footers to the adapter
     *
     * @param count represents the number of footers to add.
     */
    fun setFooterCount(count: Int) {
        for (i in 0 until count) {
            footers.add(Unit)
        }
    }

    /**
     * Replaces the dataSet with the given items and notifies the changes
     *
     * @param items represents list of items to be added to the actual list of items
     */
    fun submitList(items: Collection<T>) {
        // Only the size difference is reported as an insert or remove, and then every remaining
        // row as changed. Example: 1 header with 3 items replaced by 5 inserts 2 at 4, then
        // changes 1-5.
        val currentSize = getDataSetSize()
        _dataSet.clear()
        _dataSet.addAll(items)
        this.updateScrollManager()
        val position = this.getHeaderSize()
        val newSize = this.getDataSetSize()
        if(newSize > currentSize) this.notifyItemRangeInserted(position +currentSize, newSize - currentSize)
        else if(newSize < currentSize) this.notifyItemRangeRemoved(position + newSize, currentSize - newSize)
        if(newSize > 0) notifyItemRangeChanged(position, newSize)
    }

    fun submitHeaders(headerCount: Int, notifyChange: Boolean = true) {
        val currentSize = getHeaderSize()
        headers.clear()
        setHeaderCount(headerCount)
        val newSize = getHeaderSize()
        if( newSize > currentSize ) notifyItemRangeInserted(currentSize, newSize - currentSize)
        else if( newSize < currentSize ) notifyItemRangeRemoved(newSize, currentSize - newSize)
        // notifyChange = false skips only the change notification; inserts and removals are still
        // sent.
        if(newSize > 0) if(notifyChange) notifyItemRangeChanged(0, newSize)
    }

    fun submitFooters(footerCount: Int) {
        val position = getHeaderSize()
        val currentSize = getFooterSize()
        footers.clear()
        setFooterCount(footerCount)
        // Footers start right after the headers and the current dataSet.
        val baseIndex = position + getDataSetSize()
        val newSize = getFooterSize()
        if( newSize > currentSize ) notifyItemRangeInserted(baseIndex + currentSize, newSize - currentSize)
        else if( newSize < currentSize ) notifyItemRangeRemoved(baseIndex+newSize, currentSize - newSize)
        if(newSize > 0) notifyItemRangeChanged(baseIndex, newSize)
    }

    fun submit(items: Collection<T>, headerCount: Int, footerCount: Int) {
        // Headers go first so that the later steps compute positions with the new header count,
        // and footers go last to use the new dataSet size.
        this.submitHeaders(headerCount)
        this.submitList(items)
        this.submitFooters(footerCount)
    }

}
