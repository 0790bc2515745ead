/*
 * Wraps one row's view; each subclass fills it from an item when the adapter calls bind.
 */
package imagina.imaginaconnect.ui.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: T)

}
