/*
 * Concrete binding for the home layout that only wires views and holds no variables or
 * expressions. The constructor maps nine view slots, casts eight of them into the base fields and
 * keeps the inner ConstraintLayout in a private field. The dirty-flag methods are present, but
 * executeBindings only clears the flags, so a rebind changes no view.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.search.SearchBarView;
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView;
import imagina.imaginaconnect.ressources.ui.NoResultView;
import imagina.imaginaconnect.ui.common.view.HomeSkeletonLoader;

public class FragmentHomeNewBindingImpl extends FragmentHomeNewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views without expressions, mapped to slots: filter skeleton 2, search 3, tabs 4, refresh 5,
     * skeleton 6, list 7, no-result 8.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_home_filter_skeleton_loader, 2);
        sViewsWithIds.put(R.id.fragment_home_search_view, 3);
        sViewsWithIds.put(R.id.fragment_home_tab_filters, 4);
        sViewsWithIds.put(R.id.fragment_home_refresh, 5);
        sViewsWithIds.put(R.id.fragment_home_skeleton_loader, 6);
        sViewsWithIds.put(R.id.fragment_home_list, 7);
        sViewsWithIds.put(R.id.fragment_home_no_result, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView1;

    public FragmentHomeNewBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the slot count, one more than the highest index used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentHomeNewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base field order differs from slot order; for example the list in slot 7 is the third
        // field. Slot 1 is not passed up and is kept in mboundView1 below.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[0]
            , (View) bindings[2]
            , (EmptyRecyclerView) bindings[7]
            , (NoResultView) bindings[8]
            , (SwipeRefreshLayout) bindings[5]
            , (SearchBarView) bindings[3]
            , (HomeSkeletonLoader) bindings[6]
            , (TabLayout) bindings[4]
            );
        // Only the container and mboundView1 have their tags cleared.
        this.fragmentHomeContainer.setTag(null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit, 0x1, stands for the whole binding.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports success for every id and value, but stores nothing.
        boolean variableSet = true;
        return variableSet;
    }



    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so no change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole pass; hasPendingBindings then reports false until the
        // next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
