/*
 * Concrete binding for fragment_module. A static table gives each id-bearing view in the layout a
 * slot number, and mapBindings walks the inflated tree once to fill an array at those slots, with
 * slot 0 for the root. The private constructor then casts each slot into the matching field of
 * FragmentModuleBinding. The layout has no variables or observed fields, so the dirty-flag cycle
 * of invalidateAll, requestRebind and executeBindings only sets and clears one bit.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class FragmentModuleBindingImpl extends FragmentModuleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no included sub-layouts to map.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Numbering starts at 1 because slot 0 holds the root SwipeRefreshLayout.
        sViewsWithIds.put(R.id.fragment_module_motion, 1);
        sViewsWithIds.put(R.id.fragment_module_back, 2);
        sViewsWithIds.put(R.id.fragment_module_parameter, 3);
        sViewsWithIds.put(R.id.fragment_module_image, 4);
        sViewsWithIds.put(R.id.fragment_module_title, 5);
        sViewsWithIds.put(R.id.fragment_module_favorite, 6);
        sViewsWithIds.put(R.id.fragment_module_content_guideline, 7);
        sViewsWithIds.put(R.id.fragment_module_message_label, 8);
        sViewsWithIds.put(R.id.fragment_module_content_guideline_2, 9);
        sViewsWithIds.put(R.id.fragment_module_content_container, 10);
        sViewsWithIds.put(R.id.fragment_module_imagina_message, 11);
        sViewsWithIds.put(R.id.fragment_module_loader, 12);
        sViewsWithIds.put(R.id.fragment_module_content_fullscreen_container, 13);
    }

    public FragmentModuleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the array size: the root plus the 13 entries in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentModuleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (imagina.imaginaconnect.ressources.ui.ImaginaMessage) bindings[11]
            , (imagina.imaginaconnect.ui.common.view.SkeletonLoader) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            );
        // The root's tag is cleared, then setRootTag stores this binding on it so the view can
        // later be mapped back to this instance.
        this.fragmentModuleSwipeRefresh.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Any variableId is reported as set and the value is dropped, as there are no variables to
        // hold it.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * The initializer runs after super() returns, so this value lasts only until the constructor's
     * invalidateAll sets it to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
