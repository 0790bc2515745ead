package imagina.imaginaconnect.ressources.utils.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(
    view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Sets a new click listener on every bind so clicks report the bound item and position; the
     * third argument is always NO_TYPE.
     */
    open fun bind(item: T, position: Int, listener: OnItemSelectedListener<T>?) {
        itemView.setOnClickListener {
            listener?.onItemSelected(item, position, OnItemSelectedListener.NO_TYPE)
        }
    }
}
