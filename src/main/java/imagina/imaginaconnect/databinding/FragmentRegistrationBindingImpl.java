/*
 * Concrete binding for the registration screen, which embeds the badge layout as a child binding
 * inside its scroll view. Views come from a slot array built by mapBindings, in which slot 1 is
 * declared to contain the included badge layout in slot 2. The child binding is tracked as local
 * field 0, so a change reported by it sets dirty flag 0x1. Invalidation, pending checks, the
 * lifecycle owner and rebinds are all forwarded to the child. A rebind here evaluates nothing of
 * its own: it clears the flags and runs the child's pending bindings.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.BR;
import imagina.imaginaconnect.R;

public class FragmentRegistrationBindingImpl extends FragmentRegistrationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eight slots in all. Slot 1, the scroll view, holds one include: the badge layout, whose
        // binding is placed in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"fragment_registration_badge"},
            new int[] {2},
            new int[] {R.layout.fragment_registration_badge});
        sViewsWithIds = new android.util.SparseIntArray();
        // These ids map to slots 3 through 7, and slot 0 is the root frame layout.
        sViewsWithIds.put(R.id.fragment_registration_button_bar_container, 3);
        sViewsWithIds.put(R.id.fragment_registration_button_inscription, 4);
        sViewsWithIds.put(R.id.fragment_registration_button_my_tickets, 5);
        sViewsWithIds.put(R.id.fragment_registration_button_badge, 6);
        sViewsWithIds.put(R.id.fragment_registration_recycler_view, 7);
    }

    public FragmentRegistrationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentRegistrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves one observer slot, which is used for the included
        // badge binding.
        super(bindingComponent, root, 1
            , (imagina.imaginaconnect.databinding.FragmentRegistrationBadgeBinding) bindings[2]
            , (androidx.core.widget.NestedScrollView) bindings[1]
            , (imagina.imaginaconnect.ressources.ui.ButtonBarItem) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (imagina.imaginaconnect.ressources.ui.ButtonBarItem) bindings[4]
            , (imagina.imaginaconnect.ressources.ui.ButtonBarItem) bindings[5]
            , (android.widget.FrameLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            );
        // Registers this binding as the badge binding's container, so rebind requests from the
        // child are routed through this binding.
        setContainedBinding(this.fragmentRegistrationBadge);
        this.fragmentRegistrationBadgeScrollView.setTag(null);
        this.fragmentRegistrationFrameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full invalidation, kept apart from 0x1, which records changes in the
                // badge binding.
                mDirtyFlags = 0x2L;
        }
        // Invalidating the child as well gives the next executeBindings fresh work at both levels.
        fragmentRegistrationBadge.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, because the child runs through this
        // binding's rebind.
        if (fragmentRegistrationBadge.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child receives the same owner, so both bindings observe against one lifecycle.
        fragmentRegistrationBadge.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the badge binding. Any other id is ignored and reports no change.
            case 0 :
                return onChangeFragmentRegistrationBadge((imagina.imaginaconnect.databinding.FragmentRegistrationBadgeBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFragmentRegistrationBadge(imagina.imaginaconnect.databinding.FragmentRegistrationBadgeBinding FragmentRegistrationBadge, int fieldId) {
        // Only a change reported as BR._all marks this binding dirty. Any other fieldId returns
        // false and leaves the flags untouched.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the child runs, so a change reported during the child's
            // pass leaves this binding pending again instead of being wiped.
            mDirtyFlags = 0;
        }
        executeBindingsOn(fragmentRegistrationBadge);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragmentRegistrationBadge
        flag mapping end*/
}
