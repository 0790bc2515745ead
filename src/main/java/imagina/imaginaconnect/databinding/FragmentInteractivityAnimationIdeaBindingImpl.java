/*
 * Concrete binding that owns the included publication bar binding and keeps it in step with
 * itself. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each also act
 * on the child. A change reported by the child sets bit 0x1 here, and executeBindings clears the
 * flags and then runs the child's pending bindings. It has no variables of its own.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.BR;
import imagina.imaginaconnect.R;

public class FragmentInteractivityAnimationIdeaBindingImpl extends FragmentInteractivityAnimationIdeaBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three slots in all; root slot 0 includes one layout, the publication bar, whose binding
        // lands in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"item_interactivity_idea_publication_bar"},
            new int[] {1},
            new int[] {R.layout.item_interactivity_idea_publication_bar});
        sViewsWithIds = new SparseIntArray();
        // The list sits in slot 2, after the included layout.
        sViewsWithIds.put(R.id.fragment_interactivity_animation_idea_list, 2);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentInteractivityAnimationIdeaBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentInteractivityAnimationIdeaBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Field count 1: the included binding is watched as local field 0, which onFieldChange
        // handles.
        super(bindingComponent, root, 1
            , (RecyclerView) bindings[2]
            , (ItemInteractivityIdeaPublicationBarBinding) bindings[1]
            );
        // Registers the child with this binding so its pending work is tied to this one.
        setContainedBinding(this.fragmentInteractivityAnimationIdeaPublicationBar);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full refresh; the child is invalidated as well so both redraw on
                // the next pass.
                mDirtyFlags = 0x2L;
        }
        fragmentInteractivityAnimationIdeaPublicationBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here even when this binding's own flags are
        // all clear.
        if (fragmentInteractivityAnimationIdeaPublicationBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same lifecycle owner as this binding, so LiveData in the included
        // layout follows the same lifecycle.
        fragmentInteractivityAnimationIdeaPublicationBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id but stores nothing.
        boolean variableSet = true;
        return variableSet;
    }



    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the included bar; any other id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeFragmentInteractivityAnimationIdeaPublicationBar((ItemInteractivityIdeaPublicationBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFragmentInteractivityAnimationIdeaPublicationBar(ItemInteractivityIdeaPublicationBarBinding FragmentInteractivityAnimationIdeaPublicationBar, int fieldId) {
        switch (fieldId) {
            // Only an all change from the child sets bit 0x1; other field ids return false and
            // leave the flags as they are.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared first; the layout has no expressions of its own, so the only work
        // is the child's.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the child's pending bindings now, within this pass.
        executeBindingsOn(fragmentInteractivityAnimationIdeaPublicationBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragmentInteractivityAnimationIdeaPublicationBar
        flag 1 (0x2L): null
    flag mapping end*/
}
