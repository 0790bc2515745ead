package imagina.imaginaconnect.ressources.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Default recycler view adapter with just one layout
 * At current state, RecyclerView.Adapter has it's own generic system
 */

public abstract class DefaultRecyclerViewAdapter<T> extends RecyclerView.Adapter<DefaultViewHolder<T>> {
    /**
     * Kept by reference, so the mutators below change the caller's list.
     */
    private List<T> mDataset;
    private OnItemClickListener<T> mListener;
    private int layoutId;

    // Provide a suitable constructor (depends on the kind of dataset)
    public DefaultRecyclerViewAdapter(List<T> myDataset, int layoutId, OnItemClickListener<T> listener) {
        mListener = listener;
        mDataset = myDataset;
        this.layoutId = layoutId;
    }

    public DefaultRecyclerViewAdapter(List<T> myDataset, int layoutId) {
        this(myDataset, layoutId, null);
    }


    // Create new views (invoked by the layout manager)
    @Override
    public DefaultViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(layoutId, parent, false);
        return new DefaultViewHolder<T>(itemView);
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DefaultViewHolder<T> holder, int position) {
        T mObject = mDataset.get(position);
        // With no listener, bind() is never called and items get no click handling.
        if (mListener != null) holder.bind(mObject, mListener);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public T getItemAt(int position) {
        return mDataset.get(position);
    }

    /**
     * None of the mutators notify observers; call a notify method afterwards so the RecyclerView
     * and an EmptyRecyclerView update.
     */
    public void addItem(T item, int positon) {
        // positon must be within 0 to size, or List.add throws.
        mDataset.add(positon, item);
    }

    public void addItem(T item) {
        mDataset.add(item);
    }

    /**
     * Removes the first element equal to item; does nothing if none is equal.
     */
    public void removeItem(T item) {
        mDataset.remove(item);
    }

    public void addAll(List<T> items) {
        mDataset.addAll(items);
    }

    public void clear() {
        mDataset.clear();
    }

    public void add(T item) {
        mDataset.add(item);
    }
}
