/*
 * Implements the comment header binding by copying a proposition's description, user title, status
 * label and status colour into three text views. setProposition and invalidateAll set bits in
 * mDirtyFlags under the object lock and ask for a rebind. executeBindings later takes and clears
 * those bits, reads mProposition once, and writes the views. The status colour comes from parsing
 * the proposition's colour string, or from the white colour resource when there is no proposition.
 * Two extra bits on the local flag copy record which of those two branches was taken.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class ItemInteractivityIdeaCommentHeaderBindingImpl extends ItemInteractivityIdeaCommentHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Assigns slots in the bindings array to views that have an id but no bound expression, so
        // mapBindings can place them. Slots 1 to 3 hold the text views found by their binding
        // tags, and slot 0 holds the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_interactivity_idea_comment_header_for, 4);
        sViewsWithIds.put(R.id.item_interactivity_idea_comment_header_against, 5);
        sViewsWithIds.put(R.id.item_interactivity_idea_comment_container, 6);
        sViewsWithIds.put(R.id.item_interactivity_idea_comment_header_iv_user, 7);
        sViewsWithIds.put(R.id.item_interactivity_idea_comment_header_barrier, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemInteractivityIdeaCommentHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects nine views, the root plus slots 1 to 8, into an array before delegating to the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemInteractivityIdeaCommentHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each array index must match the slot chosen above for that view. A wrong index would
        // hand the superclass the wrong view or fail on the cast.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[5]
            , (androidx.constraintlayout.widget.Barrier) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Once the views located by tag are mapped, their tags and the root's tag are reset to
        // null.
        this.itemInteractivityIdeaCommentHeaderDescription.setTag(null);
        this.itemInteractivityIdeaCommentHeaderTvStatus.setTag(null);
        this.itemInteractivityIdeaCommentHeaderUserTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root, so a later bind or DataBindingUtil.getBinding on that
        // view returns this instance.
        setRootTag(root);
        // Schedules a first pass, so the views show the empty state even before any proposition is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than OR-ing into them. Bit 1 alone passes the 0x3 mask
                // in executeBindings, so every view is rewritten.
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
        // 19 is the generated id of the proposition variable
        if (19 == variableId) {
            setProposition((imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProposition(@Nullable imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail Proposition) {
        // Bit 0 marks the proposition as changed. notifyPropertyChanged(19) informs listeners
        // registered on this binding, and requestRebind schedules executeBindings.
        this.mProposition = Proposition;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the local field count is zero, so this never
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the bits in one locked step means a setter call made during the
        // rest of this pass sets fresh bits and causes another pass, instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String proposition1Description = null;
        java.lang.String propositionUserTitle = null;
        imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail Proposition = mProposition;
        java.lang.String propositionStatusColor = null;
        java.lang.String propositionStatusLabel = null;
        int PropositionStatusColorInt = 0;
        boolean propositionNotNull = false;

        // Bit 0 or bit 1 means the proposition, or everything, changed. With a null proposition
        // the three strings stay null, which clears the text views.
        if ((dirtyFlags & 0x3L) != 0) {



                if (Proposition != null) {
                    // read Proposition.description
                    proposition1Description = Proposition.getDescription();
                    // read Proposition.userTitle
                    propositionUserTitle = Proposition.getUserTitle();
                    // read Proposition.statusLabel
                    propositionStatusLabel = Proposition.getStatusLabel();
                }


                // read Proposition != null
                propositionNotNull = (Proposition) != (null);
            // Picks the colour branch: bit 3 (0x8) when a proposition exists, bit 2 (0x4) when it
            // is null. These bits are set only on the local copy and never stored in mDirtyFlags.
            if((dirtyFlags & 0x3L) != 0) {
                if(propositionNotNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }

        // Runs only for a non-null proposition. statusColor must be a string Color.parseColor
        // accepts; for example, "#FF8800" becomes the opaque int 0xFFFF8800.
        if ((dirtyFlags & 0x8L) != 0) {

                if (Proposition != null) {
                    // read Proposition.statusColor
                    propositionStatusColor = Proposition.getStatusColor();
                }


                // read Color.parseColor(Proposition.statusColor)
                PropositionStatusColorInt = android.graphics.Color.parseColor(propositionStatusColor);
        }

        // For a null proposition, the colour is read from R.color.white through the status view
        // instead of from the parsed string.
        if ((dirtyFlags & 0x3L) != 0) {

                // read Proposition != null ? Color.parseColor(Proposition.statusColor) : @android:color/white
                PropositionStatusColorInt = (propositionNotNull) ? (PropositionStatusColorInt) : (getColorFromResource(itemInteractivityIdeaCommentHeaderTvStatus, R.color.white));
        }
        // The three texts and the status colour are written together whenever bit 0 or bit 1 was
        // set. A pass with neither bit leaves the views untouched.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemInteractivityIdeaCommentHeaderDescription, proposition1Description);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemInteractivityIdeaCommentHeaderTvStatus, propositionStatusLabel);
            this.itemInteractivityIdeaCommentHeaderTvStatus.setTextColor(PropositionStatusColorInt);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemInteractivityIdeaCommentHeaderUserTitle, propositionUserTitle);
        }
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll narrows it to 0x2 right away.
     * Afterwards only bits 0 and 1 are ever stored here.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): proposition
        flag 1 (0x2L): null
        flag 2 (0x4L): Proposition != null ? Color.parseColor(Proposition.statusColor) : @android:color/white
        flag 3 (0x8L): Proposition != null ? Color.parseColor(Proposition.statusColor) : @android:color/white
    flag mapping end*/
}
