package imagina.imaginaconnect.ressources.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Default view holer with default bind system
 */

public class DefaultViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * View holder
     *
     * @param v view
     */
    public DefaultViewHolder(View v) {
        super(v);
    }

    /**
     * Default bind system
     *
     * @param o bound item
     * @param listener notified with the item when the view is clicked
     */
    public void bind(final T o, final OnItemClickListener<T> listener) {
        // Replaces any earlier click listener, so a recycled holder reports only its latest item.
        itemView.setOnClickListener(view -> listener.onItemClick(o));
    }
}
