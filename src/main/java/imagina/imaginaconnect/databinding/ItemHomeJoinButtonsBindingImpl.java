/*
 * Binds a home join button whose text shows the label of a HomeAccess. setAccess stores the value,
 * sets dirty bit 0x1 and requests a rebind; executeBindings reads the label with a null guard and
 * writes it to the text view. The image view is located by id only and gets no value from this
 * binding.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class ItemHomeJoinButtonsBindingImpl extends ItemHomeJoinButtonsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the image needs an id entry, taking slot 2; the text view sits in slot 1 through
        // its binding tag and the root in slot 0.
        sViewsWithIds.put(R.id.item_home_join_button_image, 2);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemHomeJoinButtonsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemHomeJoinButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Only the text view and the root carry binding tags, so only their tags are cleared.
        this.itemHomeJoinButtonText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // A full pass right away writes the text even if setAccess is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Id 1 is the same id setAccess passes to notifyPropertyChanged; any other id is refused
        // with false.
        if (1 == variableId) {
            setAccess((imagina.imaginaconnect.models.entities.home.HomeAccess) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAccess(@Nullable imagina.imaginaconnect.models.entities.home.HomeAccess Access) {
        this.mAccess = Access;
        synchronized(this) {
            // Setting the bit under the lock pairs with the locked read-and-clear in
            // executeBindings, so a change made during a pass triggers one more pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot lets the rest of the pass run outside the lock while new changes
            // collect in mDirtyFlags.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // Access
        imagina.imaginaconnect.models.entities.home.HomeAccess access = mAccess;
        // access != null
        boolean accessJavaLangObjectNull = false;
        // access.label
        java.lang.String accessLabel = null;

        // Either the access bit or the full-rebind bit (mask 0x3) triggers the refresh; a null
        // access leaves the label null, so setText receives null rather than keeping an earlier
        // label.
        if ((dirtyFlags & 0x3L) != 0) {
            accessJavaLangObjectNull = (access) != (null);
            if (accessJavaLangObjectNull) {
                accessLabel = access.getLabel();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemHomeJoinButtonText, accessLabel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): access
        flag 1 (0x2L): null
    flag mapping end*/
}
