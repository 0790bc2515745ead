/*
 * Supplies the concrete binding for the location action row. It maps the eleven views of
 * item_location_action into the fields declared by ItemLocationActionBinding and has no variables
 * to bind. Ten views are found by resource id, and the root at slot 0 becomes the main container.
 * No expression writes to any view, so executeBindings only clears the dirty flags, and the flag
 * methods serve just the rebind cycle of ViewDataBinding.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imagina.imaginaconnect.R;

public class ItemLocationActionBindingImpl extends ItemLocationActionBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each resource id to a slot index from 1 to 10. These slot numbers must match the casts
     * in the private constructor, or views land in the wrong fields.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.item_location_action_follow_container, 1);
        sViewsWithIds.put(R.id.item_location_action_follow_image, 2);
        sViewsWithIds.put(R.id.item_location_action_follow_label, 3);
        sViewsWithIds.put(R.id.item_location_action_go_to_container, 4);
        sViewsWithIds.put(R.id.item_location_action_go_to_image, 5);
        sViewsWithIds.put(R.id.item_location_action_go_to_label, 6);
        sViewsWithIds.put(R.id.item_location_action_welcome_form_container, 7);
        sViewsWithIds.put(R.id.item_location_action_welcome_form_progress, 8);
        sViewsWithIds.put(R.id.item_location_action_welcome_form_progress_value, 9);
        sViewsWithIds.put(R.id.item_location_action_welcome_form_label, 10);
    }

    public ItemLocationActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root at 0 plus the ten ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ItemLocationActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.TextView) bindings[10]
            , (com.google.android.material.progressindicator.CircularProgressIndicator) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        // Only the root's tag is reset here, once mapping has found it.
        this.itemLocationActionMainContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough, since there is no variable to track separately.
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
        // There is nothing to write, so clearing the flags is the whole pass. Afterwards
        // hasPendingBindings returns false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
