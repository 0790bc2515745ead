/*
 * Builds the location binding from an eleven-entry array that mapBindings fills while walking the
 * root. It passes those entries to the superclass in alphabetical argument order rather than slot
 * order: slot 2 becomes fragmentLocationBack and slot 1 becomes fragmentLocationCover, for
 * example. Slot 0 is the MotionLayout root, so no separate root field is kept, and the motion
 * field is used to clear the tag. After construction, the class only tracks one dirty bit, which
 * invalidateAll sets, executeBindings clears and hasPendingBindings reads under the same lock.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.ui.ImaginaMessage;

/**
 * Binding for a layout with no variables. The views are only exposed as fields, and a rebind just
 * clears the dirty flags.
 */
public class FragmentLocationBindingImpl extends FragmentLocationBinding {

    /**
     * The layout has no include tags, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 10 are views found by id. Slot 0 is the root MotionLayout, reached through
        // its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_location_cover, 1);
        sViewsWithIds.put(R.id.fragment_location_back, 2);
        sViewsWithIds.put(R.id.fragment_location_offline, 3);
        sViewsWithIds.put(R.id.fragment_location_image, 4);
        sViewsWithIds.put(R.id.fragment_location_title, 5);
        sViewsWithIds.put(R.id.fragment_location_message, 6);
        sViewsWithIds.put(R.id.fragment_location_swipe_refresh, 7);
        sViewsWithIds.put(R.id.fragment_location_recycler_view, 8);
        sViewsWithIds.put(R.id.fragment_location_loader, 9);
        sViewsWithIds.put(R.id.fragment_location_error_container, 10);
    }

    public FragmentLocationBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The count is 11 because the root takes slot 0 and the ten ids take slots 1 to 10. A slot
        // number above 10 would fall outside this array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentLocationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the widget declared for its id; for example, slot 7 must really be
        // a SwipeRefreshLayout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[1]
            , (View) bindings[10]
            , (ImageView) bindings[4]
            , (View) bindings[9]
            , (ImaginaMessage) bindings[6]
            , (MotionLayout) bindings[0]
            , (ImageView) bindings[3]
            , (RecyclerView) bindings[8]
            , (SwipeRefreshLayout) bindings[7]
            , (TextView) bindings[5]
            );
        // fragmentLocationMotion is bindings[0], the root itself, so this clears the root's plain
        // layout tag.
        this.fragmentLocationMotion.setTag(null);
        // Stores the binding on the root under its own keyed tag, so that a later bind(view) call
        // returns this instance.
        setRootTag(root);
        // Marks the binding dirty so that the first scheduled pass runs once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the whole mask here, so plain assignment is enough.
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
            // There are no expressions to evaluate, so a pass only resets the flags to zero.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
