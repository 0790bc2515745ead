package imagina.imaginaconnect.ressources.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import imagina.imaginaconnect.R;

/**
 * Affiche une vue vide lorsque la liste associée a une vue vide associée et
 * est vide.
 */

public class EmptyListView extends ListView {
    /**
     * Kept even when not passed to ListView, so setEnableEmptyView can apply it again later.
     */
    private View mEmptyView;
    private boolean mEnableEmptyView = true;

    private SkeletonLoader skeletonLoader;

    public EmptyListView(Context context) {
        super(context);
        init(null);
    }

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmptyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyListView, 0, 0);
            // Defaults to true when the attribute is absent.
            mEnableEmptyView = a.getBoolean(R.styleable.EmptyListView_enableEmptyView, mEnableEmptyView);
            a.recycle();
        }
    }

    /**
     * Si fixé à true, la vue vide sera affichée. Dans le cas contraire, elle
     * sera cachée quelque soit la taille de la liste.
     *
     * @param enable si l'affichée de la vue vide doit être activée
     */
    public void setEnableEmptyView(boolean enable) {
        mEnableEmptyView = enable;
        // Re-applies the stored empty view so the new flag takes effect at once.
        setEmptyView(mEmptyView);
    }

    /**
     * @return si la vue vide est affichée sur une liste vide
     */
    public boolean isEmptyViewEnable() {
        return mEnableEmptyView;
    }

    @Override
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;

        // While disabled or while the skeleton loader runs, the empty view is forced GONE and not
        // handed to ListView.
        if (!mEnableEmptyView || isSkeletonLoaderActive()) {
            super.setEmptyView(null);
            if (mEmptyView != null) {
                mEmptyView.setVisibility(GONE);
            }
        } else {
            super.setEmptyView(emptyView);
        }
    }

    public void withSkeletonLoader(SkeletonLoader skeletonLoader) {
        this.skeletonLoader = skeletonLoader;
    }

    public boolean isSkeletonLoaderActive() {
        // False when no loader was given.
        return skeletonLoader != null && skeletonLoader.isRunning();
    }
}
