/*
 * Concrete binding for the join layout that shows either the code scanner or the text entry
 * controls, depending on the join type. setType and invalidateAll set bits in mDirtyFlags under
 * the object lock and request a rebind. executeBindings then takes and clears those bits in one
 * locked step, derives two opposite booleans from mType and pushes them to four views through
 * BindingAdapterKt.setVisibility. The constructor ends with invalidateAll so the first pass
 * applies visibility even before any type is set.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.fragment.HomeJoinFragment;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ressources.utils.BindingAdapterKt;

public class FragmentHomeJoinBindingImpl extends FragmentHomeJoinBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views with ids but no expressions, mapped to their slots in the bindings array: title 5,
     * list 6, loader 7.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_home_join_title, 5);
        sViewsWithIds.put(R.id.fragment_home_join_list, 6);
        sViewsWithIds.put(R.id.fragment_home_join_loader, 7);
    }

    public FragmentHomeJoinBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 view slots from the root, which the private constructor
        // then casts into the base fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentHomeJoinBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order is 0 root frame, 1 border, 2 scanner, 3 text input, 4 submit button, then 5
        // to 7 from sViewsWithIds; the field count is 0 because no observable object is watched.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (CodeScannerView) bindings[2]
            , (View) bindings[1]
            , (RecyclerView) bindings[6]
            , (ProgressBar) bindings[7]
            , (ImaginaCircularButton) bindings[4]
            , (EditText) bindings[3]
            , (TextView) bindings[5]
            );
        // Only the five views that carry expressions have their tags cleared; title, list and
        // loader keep theirs.
        this.fragmentAuthenticationRequiredFrame.setTag(null);
        this.fragmentHomeJoinBadgeReader.setTag(null);
        this.fragmentHomeJoinBorder.setTag(null);
        this.fragmentHomeJoinSubmit.setTag(null);
        this.fragmentHomeJoinTextInput.setTag(null);
        setRootTag(root);
        // Every flag is set, so the first executeBindings runs with mType null: null is not
        // QR_CODE, so the scanner is hidden and the text controls are shown.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the all flag; it falls inside the 0x3 mask in executeBindings, so a
                // full invalidate refreshes visibility even when the type did not change.
                mDirtyFlags = 0x2L;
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
        // Only variable id 23 is handled; any other id leaves the binding unchanged and returns
        // false, while a value of another type fails the cast.
        if (23 == variableId) {
            setType((HomeJoinFragment.Type) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setType(@Nullable HomeJoinFragment.Type Type) {
        // The field is written before the flag is set, so the pass that the flag triggers reads
        // the new value.
        this.mType = Type;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 23 as setVariable, so observers of this property are told about the
        // change.
        notifyPropertyChanged(23);
        // Flags are ORed rather than replaced, so several changes made before the pass runs are
        // all kept.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so there is never anything to react to here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a setType arriving during this pass
        // sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HomeJoinFragment.Type type = mType;

        boolean booleanNotType = false;
        boolean booleanType = false;
        // Either the type bit or the all bit causes a recompute. Example: type QR_CODE gives
        // booleanType true and booleanNotType false; any other value, null included, gives the
        // reverse.
        if ((dirtyFlags & 0x3L) != 0) {
                if (type != HomeJoinFragment.Type.QR_CODE) {
                        booleanNotType = true;
                }
                if (type == HomeJoinFragment.Type.QR_CODE) {
                        booleanType = true;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The scanner takes booleanType while the border, submit button and text input take
            // its opposite, so the two input modes are never shown together.
            BindingAdapterKt.setVisibility(this.fragmentHomeJoinBadgeReader, booleanType);
            BindingAdapterKt.setVisibility(this.fragmentHomeJoinBorder, booleanNotType);
            BindingAdapterKt.setVisibility(this.fragmentHomeJoinSubmit, booleanNotType);
            BindingAdapterKt.setVisibility(this.fragmentHomeJoinTextInput, booleanNotType);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): type
        flag 1 (0x2L): null
    flag mapping end*/
}
