/*
 * Concrete badge binding that finds the seven views of the badge layout once and then takes part
 * in the rebind cycle, although it binds no values, so a rebind only clears its dirty state. Views
 * with ids are found through an id-to-slot table, and slot 0 is the root container.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class FragmentRegistrationBadgeBindingImpl extends FragmentRegistrationBadgeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 6 receive the views with these ids. Slot 0 is the root, which is why 7 slots
        // are requested from mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fragment_registration_badge_title, 1);
        sViewsWithIds.put(R.id.fragment_registration_badge_qr_code_container, 2);
        sViewsWithIds.put(R.id.fragment_registration_badge_qr_code, 3);
        sViewsWithIds.put(R.id.fragment_registration_badge_qr_code_value, 4);
        sViewsWithIds.put(R.id.fragment_registration_badge_user_title, 5);
        sViewsWithIds.put(R.id.fragment_registration_badge_mail, 6);
    }

    public FragmentRegistrationBadgeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentRegistrationBadgeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing observable is tracked. Slot order must match the
        // parent constructor's parameters; for example, slot 6 (mail) is passed second.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the root container's tag once lookup is done. setRootTag then marks the root as
        // belonging to this binding.
        this.fragmentRegistrationBadgeContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value marks work as pending, and 0x1 is the only flag this binding
                // uses.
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
        // Returns true for any id and keeps nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, a rebind only resets the flags, under the same lock
        // that hasPendingBindings uses.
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
