/*
 * Builds the send-proposition binding. mapBindings walks the root once and places each view in a
 * six-entry array. The private constructor hands entries 1 to 5 to the superclass, keeps entry 0
 * as the root, tags the root and invalidates. After that, the dirty-flag long is the only state.
 * invalidateAll sets it to 0x1 and asks for a rebind, hasPendingBindings reports whether it is
 * nonzero, and executeBindings zeroes it under the same lock, since no view takes a value from an
 * expression.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;


/**
 * Binding for a layout with no variables. The views are only exposed as fields, and a rebind just
 * clears the dirty flags.
 */
public class FragmentInteractivityAnimationIdeaSendPropositionBindingImpl extends FragmentInteractivityAnimationIdeaSendPropositionBinding {

    /**
     * The layout has no include tags to resolve, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, reached through its tag; the other slots are views found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_interactivity_animation_idea_send_proposition_bt_validate, 1);
        sViewsWithIds.put(R.id.fragment_interactivity_animation_idea_send_proposition_et_description, 2);
        sViewsWithIds.put(R.id.fragment_interactivity_animation_idea_send_proposition_et_title, 3);
        sViewsWithIds.put(R.id.fragment_interactivity_animation_idea_send_proposition_tv_description, 4);
        sViewsWithIds.put(R.id.fragment_interactivity_animation_idea_send_proposition_tv_title, 5);
    }
    // views
    @NonNull
    private final View mboundView0;

    public FragmentInteractivityAnimationIdeaSendPropositionBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 6: slot 0 for the root plus the five ids registered above. A new id
        // with a higher slot number needs this count raised as well.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentInteractivityAnimationIdeaSendPropositionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the widget type declared for that id in the layout; a mismatch
        // throws ClassCastException while the binding is being built.
        super(bindingComponent, root, 0
            , (ImaginaCircularButton) bindings[1]
            , (EditText) bindings[2]
            , (EditText) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            );
        this.mboundView0 = (View) bindings[0];
        // Clears the plain tag that mapping relied on. The binding itself is stored under its own
        // keyed tag by setRootTag on the next line.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty bit so that the first scheduled pass runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough here because 0x1 is the only bit this
                // class uses.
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
        // Only clears the flags, since there are no expressions to evaluate. After a pass,
        // hasPendingBindings returns false until invalidateAll runs again.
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
