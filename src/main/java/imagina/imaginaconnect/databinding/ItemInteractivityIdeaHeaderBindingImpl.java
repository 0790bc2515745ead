/*
 * Implements the idea header binding by writing the configurations' description into the content
 * text view. setConfigurations and invalidateAll set bits in mDirtyFlags under the object lock and
 * request a rebind. executeBindings takes and clears the bits, and updates the view when bit 0 or
 * bit 1 was set. The layout has no observable fields, so only these two calls cause a refresh.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class ItemInteractivityIdeaHeaderBindingImpl extends ItemInteractivityIdeaHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only the title view has an id without a bound expression, so it goes to slot 2. The
        // content view at slot 1 is found through its binding tag, and slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_interactivity_idea_header_description_title, 2);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemInteractivityIdeaHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root, the content view and the title view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemInteractivityIdeaHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The content view's tag and the root's tag are reset to null once they are mapped.
        this.itemInteractivityIdeaHeaderDescriptionContent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 alone stands for a full refresh. It passes the 0x3 mask in executeBindings
                // just as a configurations change does.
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
        // 6 is the generated id of the configurations variable
        if (6 == variableId) {
            setConfigurations((imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea.Configurations) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfigurations(@Nullable imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea.Configurations Configurations) {
        this.mConfigurations = Configurations;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners for id 6, then schedules executeBindings.
        notifyPropertyChanged(6);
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
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the bits under the lock lets a setter call made during this pass
            // leave its bit for the next pass.
            mDirtyFlags = 0;
        }
        java.lang.String configurationsDescription = null;
        imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea.Configurations Configurations = mConfigurations;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null configurations leaves the description null, which clears the content
                // view.
                if (Configurations != null) {
                    // read Configurations.description
                    configurationsDescription = Configurations.getDescription();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs for bit 0 or bit 1; the title view is never written here.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemInteractivityIdeaHeaderDescriptionContent, configurationsDescription);
        }
    }
    /**
     * Every bit is set at first, but the constructor's invalidateAll resets this to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): configurations
        flag 1 (0x2L): null
    flag mapping end*/
}
