/*
 * Keeps an ordered item list for a RecyclerView and passes each position's item to its holder's
 * bind; the add, remove and submit methods change the list first, then notify RecyclerView.
 */
package imagina.imaginaconnect.ui.common.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T, VH : BaseViewHolder<T>> :
    RecyclerView.Adapter<VH>() {

    private val items = mutableListOf<T>()

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size

    protected val dataSet: List<T>
        get() = items

    /**
     * Index defaults to the end, so a plain call appends the item.
     */
    fun addItem(item: T, index: Int = items.size, notifyChange: Boolean = true) {
        items.add(index, item)

        if (notifyChange)
            notifyItemInserted(index)
    }

    fun removeItem(item: T, notifyChange: Boolean = true) {
        // Only the first equal item is removed; an absent item changes nothing.
        val index = items.indexOf(item)
        if (index < 0)
            return
        items.removeAt(index)

        if (notifyChange)
            notifyItemRemoved(index)
    }

    fun removeItem(index: Int, notifyChange: Boolean = true) {


    }

    fun submitList(dataSet: List<T>) {
        items.clear()
        items.addAll(dataSet)
        notifyDataSetChanged()
    }

    fun getCurrentDataSet(): List<T> = items
}
