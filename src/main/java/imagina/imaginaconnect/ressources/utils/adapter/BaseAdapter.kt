/*
 * RecyclerView adapter over a caller-supplied mutable list. It binds each position's item through
 * the view holder, together with the optional selection listener.
 */
package imagina.imaginaconnect.ressources.utils.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T, VH : BaseViewHolder<T>> @JvmOverloads constructor(
    private val dataSet: MutableList<T>,
    var listener: OnItemSelectedListener<T>? = null
) : RecyclerView.Adapter<VH>() {

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(get(position), position, listener)
    }

    fun get(position: Int) : T {
        return dataSet[position]
    }

    /**
     * This and the other mutators only change the list. None calls a notify method, so the caller
     * must notify the adapter for the RecyclerView to show the change.
     */
    fun add(item: T) {
        dataSet.add(item)
    }

    fun add(index: Int, item: T) {
        dataSet.add(index, item)
    }

    fun addAll(items: Collection<T>) {
        dataSet.addAll(items)
    }

    fun addAll(index: Int, items: Collection<T>) {
        dataSet.addAll(index, items)
    }

    fun clear() {
        dataSet.clear()
    }

    fun remove(item: T) {
        dataSet.remove(item)
    }

    fun remove(index: Int) {
        dataSet.removeAt(index)
    }

    fun removeAll(items: Collection<T>) {
        dataSet.removeAll(items)
    }

    fun indexOf(item: T) : Int {
        return dataSet.indexOf(item)
    }
}
