/*
 * Shows a separate empty view when the attached adapter has no data and hides it otherwise,
 * recomputing whenever the adapter, the empty view or the enable flag changes and whenever the
 * adapter reports a full change, an insertion or a removal. A single data observer is moved from
 * the old adapter to the new one on each adapter change. Each recompute can also toggle this
 * list's own visibility and call a listener. Nothing happens until an empty view is set, so
 * setAdapter and setEmptyView may be called in either order.
 */
package imagina.imaginaconnect.ressources.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter;

/**
 * Affiche une vue vide lorsque la liste associée a une vue vide associée et
 * est vide.
 */

public class EmptyRecyclerView extends RecyclerView {

    private static final String TAG = "EmptyRecyclerView";
    private View mEmptyView;
    private boolean mEnableEmptyView = true;
    /**
     * When true, this list is hidden while the empty view is shown and shown again when it is
     * hidden, so only one of the two is visible at a time.
     */
    private boolean manageVisibility = false;
    private OnEmptyViewStateChangeListener mListener;
    /**
     * Shared by every adapter this view gets; moves and in-place item updates are not overridden
     * because they leave the item count unchanged.
     */
    private AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            onStateChange();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onStateChange();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onStateChange();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
        init(null);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyRecyclerView, 0, 0);
            mEnableEmptyView = a.getBoolean(R.styleable.EmptyRecyclerView_enableEmptyView, mEnableEmptyView);
            manageVisibility = a.getBoolean(R.styleable.EmptyRecyclerView_manageVisibility, manageVisibility);
            a.recycle();
        }
    }

    private void onStateChange() {
        if (mEmptyView != null) {
            // Empty means no adapter or zero items, e.g. an adapter with 0 items and the flag on
            // gives VISIBLE for the empty view, and GONE for this list when manageVisibility is
            // set.
            boolean newState = mEnableEmptyView && (getAdapter() == null || (getAdapter() != null && getAdapter().getItemCount() == 0));
            // For a MultipleHeaderAdapter the state uses getDataSetSize() instead of
            // getItemCount().
            if (getAdapter() instanceof MultipleHeaderAdapter)
                newState = mEnableEmptyView && ((MultipleHeaderAdapter) getAdapter()).getDataSetSize() == 0;

            mEmptyView.setVisibility(newState ? VISIBLE : GONE);
            if (manageVisibility)
                setVisibility(newState ? GONE : VISIBLE);

            // Called on every recompute, not only when the state flips, so the same callback can
            // arrive several times in a row.
            if (mListener != null) {
                if (newState) {
                    mListener.onEmptyViewVisible();
                } else {
                    mListener.onEmptyViewHidden();
                }
            }
        }
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleViews) {
        updateAdapter(adapter);
        super.swapAdapter(adapter, removeAndRecycleViews);
        onStateChange();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        updateAdapter(adapter);
        super.setAdapter(adapter);
        onStateChange();
    }

    private void updateAdapter(Adapter adapter) {
        // Must run before super.setAdapter or super.swapAdapter, because getAdapter() still
        // returns the old adapter here and is the only way to find the one to unregister.
        Adapter currentAdapter = getAdapter();
        if (currentAdapter != null)
            currentAdapter.unregisterAdapterDataObserver(mDataObserver);
        if (adapter != null)
            adapter.registerAdapterDataObserver(mDataObserver);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        onStateChange();
    }

    /**
     * Si fixé à true, la vue vide sera affichée. Dans le cas contraire, elle
     * sera cachée quelque soit la taille de la liste.
     *
     * @param enable si l'affichée de la vue vide doit être activée
     */
    public void setEnableEmptyView(boolean enable) {
        mEnableEmptyView = enable;
        onStateChange();
    }

    /**
     * @return si la vue vide est affichée sur une liste vide
     */
    public boolean getEnableEmptyView() {
        return mEnableEmptyView;
    }

    public void setOnEmptyViewStateChangeListener(OnEmptyViewStateChangeListener listener) {
        mListener = listener;
    }

    public interface OnEmptyViewStateChangeListener {
        void onEmptyViewVisible();

        void onEmptyViewHidden();
    }

}
