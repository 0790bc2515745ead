/*
 * Maps the inflated fragment_module_content tree to FragmentModuleContentBinding's fields. Ten ids
 * get slots 1 to 10 in a static table, mapBindings fills an 11-slot array with the root at slot 0,
 * and the private constructor casts each slot into place. No variables or observable fields exist,
 * so executeBindings has no views to update and merely clears the dirty flag set by invalidateAll.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class FragmentModuleContentBindingImpl extends FragmentModuleContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must agree with the indexes read in the private constructor below; changing
        // one without the other casts the wrong view.
        sViewsWithIds.put(R.id.fragment_module_content_motion, 1);
        sViewsWithIds.put(R.id.fragment_module_content_back, 2);
        sViewsWithIds.put(R.id.fragment_module_content_parameter, 3);
        sViewsWithIds.put(R.id.fragment_module_content_image, 4);
        sViewsWithIds.put(R.id.fragment_module_content_title, 5);
        sViewsWithIds.put(R.id.fragment_module_content_favorite, 6);
        sViewsWithIds.put(R.id.fragment_module_content_content_guideline, 7);
        sViewsWithIds.put(R.id.fragment_module_content_content_container, 8);
        sViewsWithIds.put(R.id.fragment_module_content_loader, 9);
        sViewsWithIds.put(R.id.fragment_module_content_fullscreen_container_2, 10);
    }

    public FragmentModuleContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root slot plus the ten ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentModuleContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.ImageView) bindings[4]
            , (imagina.imaginaconnect.ui.common.view.SkeletonLoader) bindings[9]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            );
        // With the tag cleared and the binding stored on the root, the view can be matched back to
        // this object later.
        this.fragmentModuleContentSwipeRefresh.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough, since the only kind of rebind is a full one.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True after invalidateAll until executeBindings next runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for any field: nothing is observed, so no change can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits stay set until the constructor body overwrites them.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
