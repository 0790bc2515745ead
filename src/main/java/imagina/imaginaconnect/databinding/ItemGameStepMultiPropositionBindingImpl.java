/*
 * Binds one multi-proposition item. setProposition stores the item, sets dirty bit 0x1 and
 * requests a rebind. executeBindings then copies the item's title into the title view when bit 0x1
 * or the invalidate-all bit 0x2 is set. The check box is only looked up by id and handed to the
 * base class; nothing here binds it.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class ItemGameStepMultiPropositionBindingImpl extends ItemGameStepMultiPropositionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only the check box is found by id, at slot 2. The title in slot 1 is found through its
        // binding tag, and the root is slot 0.
        sViewsWithIds.put(R.id.item_game_step_multi_proposition_check_box, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemGameStepMultiPropositionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 3 matches slots 0 to 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemGameStepMultiPropositionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.animsh.animatedcheckbox.AnimatedCheckBox) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The title's tag served only for mapping and is cleared afterwards.
        this.itemGameStepMultiPropositionTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A full-rebind request. From the constructor, the first bind uses whatever
                // proposition is set by the time it runs, or null if none is.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending also covers the all-ones starting value that is held before the constructor
            // runs invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 19 matches the one setProposition passes to notifyPropertyChanged; any other id
        // returns false.
        if (19 == variableId) {
            setProposition((imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIMultiPropositionItemType) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProposition(@Nullable imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIMultiPropositionItemType Proposition) {
        // Null is accepted and leads to a null title text on the next bind.
        this.mProposition = Proposition;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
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
            // Snapshot and clear under the lock, so a setProposition that comes in during the bind
            // marks the binding dirty again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String propositionTitleValue = null;
        imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIMultiPropositionItemType proposition = mProposition;

        // Mask 0x3 covers both the proposition bit and the invalidate-all bit.
        if ((dirtyFlags & 0x3L) != 0) {



                if (proposition != null) {
                    // read proposition.title
                    propositionTitleValue = proposition.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null title value clears the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepMultiPropositionTitle, propositionTitleValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): proposition
        flag 1 (0x2L): null
    flag mapping end*/
}
