/*
 * Binds a proposition item to a single circular button whose text is the proposition's title.
 * setProposition, or setVariable with id 19, stores the item, sets flag 0x1 and requests a rebind.
 * executeBindings later takes the flags under the lock and writes the title when flag 0x1 or the
 * invalidate flag 0x2 is set. Because the constructor calls invalidateAll, a first pass writes the
 * button text even before any proposition is set.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

/**
 * Every view of item_game_step_only_proposition is found by its id; the root carries the tag layout/item_game_step_only_proposition_0.
 */
public class ItemGameStepOnlyPropositionBindingImpl extends ItemGameStepOnlyPropositionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_game_step_proposition_button, 1);
    }
    @NonNull
    private final android.view.View mboundView0;

    public ItemGameStepOnlyPropositionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root at 0 and the button at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemGameStepOnlyPropositionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 must hold an ImaginaCircularButton, or the cast throws ClassCastException.
        super(bindingComponent, root, 0
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[1]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces the all-ones start value. 0x2 alone still passes the 0x3
                // mask, so the first pass writes the button.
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
        if (19 == variableId) {
            // The cast requires an only-proposition item; any other type passed under id 19 throws
            // ClassCastException.
            setProposition((imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIOnlyPropositionItemType) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProposition(@Nullable imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIOnlyPropositionItemType Proposition) {
        this.mProposition = Proposition;
        synchronized(this) {
            // ORed so that a pending invalidate flag is kept; for example, 0x2 becomes 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Tells property listeners that id 19 changed. The button itself changes only in
        // executeBindings.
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
            // Taking and clearing the flags in one locked step leaves a flag set after this point
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIOnlyPropositionItemType proposition = mProposition;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null proposition sets the button text to null, which clears any title left from an
            // earlier item.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepPropositionButton, proposition != null ? proposition.getTitle() : null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): proposition
        flag 1 (0x2L): null
    flag mapping end*/
}
