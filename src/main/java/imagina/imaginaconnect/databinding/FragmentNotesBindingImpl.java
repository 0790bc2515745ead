/*
 * Concrete binding for fragment_notes. Seven ids take slots 1 to 7, mapBindings fills an 8-slot
 * array whose slot 0 is the NestedScrollView root, and the private constructor casts each slot to
 * its FragmentNotesBinding field. The layout declares no variables, so setVariable accepts any id
 * without storing it and executeBindings only resets the dirty flag.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class FragmentNotesBindingImpl extends FragmentNotesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots follow the order these ids are listed; the constructor's bindings[n] indexes must
        // use the same numbers.
        sViewsWithIds.put(R.id.fragment_notes_text_notes_title, 1);
        sViewsWithIds.put(R.id.fragment_notes_button_edit_notes, 2);
        sViewsWithIds.put(R.id.fragment_notes_text_notes, 3);
        sViewsWithIds.put(R.id.fragment_notes_text_photos_title, 4);
        sViewsWithIds.put(R.id.fragment_notes_recycler_pictures, 5);
        sViewsWithIds.put(R.id.fragment_notes_text_records_title, 6);
        sViewsWithIds.put(R.id.fragment_notes_recycler_records, 7);
    }

    public FragmentNotesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the seven id slots plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentNotesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        // Clears the root's tag before setRootTag records this binding on it.
        this.fragmentNotesScroll.setTag(null);
        setRootTag(root);
        // Leaves the binding pending until the scheduled executeBindings clears it.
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
        // No variable is stored, yet true is returned for every id.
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
            // There is nothing to write to the views; clearing the flag ends the pending state
            // reported by hasPendingBindings.
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
