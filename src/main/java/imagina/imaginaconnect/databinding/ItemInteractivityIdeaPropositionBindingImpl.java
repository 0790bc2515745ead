/*
 * Fills one idea-proposition row. The bound Proposition's description, user title and status label
 * go into three TextViews, and its status colour string, parsed with Color.parseColor, becomes the
 * status text colour. setProposition stores the value, sets dirty bit 0x1 and requests a rebind,
 * while invalidateAll sets bit 0x2 instead. executeBindings later takes and clears those bits
 * under the object lock and writes the views only when bit 0x1 or 0x2 was pending. A null
 * proposition leaves the texts null and paints the status white.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imagina.imaginaconnect.R;

public class ItemInteractivityIdeaPropositionBindingImpl extends ItemInteractivityIdeaPropositionBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views reached by resource id rather than by binding tag, each mapped to its slot in the
     * bindings array that mapBindings fills.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.item_interactivity_idea_proposition_iv_user, 4);
        sViewsWithIds.put(R.id.item_interactivity_idea_proposition_barrier, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemInteractivityIdeaPropositionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root ConstraintLayout at index 0, the three TextViews at 1 to 3, and the
        // two id-mapped views at 4 and 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemInteractivityIdeaPropositionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Tags are reset to null once the views are captured, so later code finds no tag on these
        // views.
        this.itemInteractivityIdeaPropositionDescription.setTag(null);
        this.itemInteractivityIdeaPropositionStatus.setTag(null);
        this.itemInteractivityIdeaPropositionUserTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the row is written even if setProposition is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything. It replaces any pending bits rather than adding
                // to them, and executeBindings tests 0x1 and 0x2 together, so either bit triggers
                // the same writes.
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
            setProposition((imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea.Proposition) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProposition(@Nullable imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea.Proposition Proposition) {
        this.mProposition = Proposition;
        synchronized(this) {
            // Bit 0x1 marks the proposition as changed; the OR keeps a pending 0x2 intact.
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
            // Snapshot and reset under the lock, so a setter running during this pass sets fresh
            // bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String proposition2StatusLabel = null;
        int propositionStatusColorColor = 0;
        int propositionStatusColorColorItemInteractivityIdeaPropositionStatusAndroidColorWhite = 0;
        java.lang.String propositionDescription = null;
        java.lang.String propositionStatusColor = null;
        imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea.Proposition proposition = this.mProposition;
        java.lang.String propositionUserTitle = null;
        boolean propositionNotNull = false;

        // Mask 0x3: continue if the proposition changed (0x1) or a full rebind was requested
        // (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                    // read proposition != null
                    propositionNotNull = (proposition) != (null);
                if ((dirtyFlags & 0x3L) != 0) {
                    if(propositionNotNull) {
                            // Local bits only: 0x8 selects the parsed-colour path below and 0x4
                            // the white fallback. They never reach mDirtyFlags.
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                if (propositionNotNull) {
                    // read proposition.getDescription()
                    propositionDescription = proposition.getDescription();
                    // read proposition.getUserTitle()
                    propositionUserTitle = proposition.getUserTitle();
                    // read proposition.getStatusLabel()
                    proposition2StatusLabel = proposition.getStatusLabel();
                    // read proposition.getStatusColor()
                    propositionStatusColor = proposition.getStatusColor();
                }
        }
        // Runs only when bit 0x8 was set above, that is, for a non-null proposition.
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on an unknown colour. For example, "#FF0000" yields 0xFFFF0000.
        if ((dirtyFlags & 0x8L) != 0) {

                if (propositionNotNull) {


                    // read Color.parseColor(proposition.getStatusColor())
                    propositionStatusColorColor = android.graphics.Color.parseColor(propositionStatusColor);
                }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            if(propositionNotNull) {
                propositionStatusColorColorItemInteractivityIdeaPropositionStatusAndroidColorWhite = propositionStatusColorColor;
            }
            else {
                // fall back to white when there is no proposition
                propositionStatusColorColorItemInteractivityIdeaPropositionStatusAndroidColorWhite = getColorFromResource(itemInteractivityIdeaPropositionStatus, R.color.white);
            }
        }
        // All four writes happen together, so a null proposition sets null texts and the white
        // colour in the same pass.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemInteractivityIdeaPropositionDescription, propositionDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemInteractivityIdeaPropositionStatus, proposition2StatusLabel);
            this.itemInteractivityIdeaPropositionStatus.setTextColor(propositionStatusColorColorItemInteractivityIdeaPropositionStatusAndroidColorWhite);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemInteractivityIdeaPropositionUserTitle, propositionUserTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
