/*
 * Fills the two text views of a game-count item from a Game.Count. One shows answers over
 * questions followed by a lower-cased questions label; the other shows the points with a singular
 * or plural label. setCount and invalidateAll raise bits in mDirtyFlags and request a rebind.
 * executeBindings takes a snapshot of those bits, clears them under the lock, builds both strings
 * and writes them only when bit 0x1 or 0x2 is set. A null count is treated as all zeros.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.localization.LocalizationResourcesKt;

public class ItemGameCountBindingImpl extends ItemGameCountBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemGameCountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the array size: slot 0 is the root ConstraintLayout, slot 1 the questions text and
        // slot 2 the points text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemGameCountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.itemGameCountPointsCount.setTag(null);
        this.itemGameCountQuestionsCount.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules a first pass, so both texts are filled from zero values even before a count is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the all-ones starting value and any pending bits with
                // 0x2, which executeBindings treats the same as a count change.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is routed to setCount. Other ids return false and change nothing.
        if (7 == variableId) {
            setCount((imagina.imaginaconnect.models.entities.module.game.Game.Count) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCount(@Nullable imagina.imaginaconnect.models.entities.module.game.Game.Count Count) {
        this.mCount = Count;
        synchronized(this) {
            // The OR keeps a pending invalidate bit. For example, 0x2 becomes 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 7 hear about the change before the rebind is scheduled.
        notifyPropertyChanged(7);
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
            // The bits are copied and cleared under the lock, so a setCount that runs during this
            // pass raises a new bit and causes another pass instead of being lost.
            mDirtyFlags = 0;
        }
        boolean isPointsPlural = false;
        int answers = 0;
        java.lang.String gameCountPointsCountGetResourcesGetStringR_stringPointConcatGameCountPointsCountGetResourcesGetStringR_stringPoints = null;
        int gameCount = 0;
        imagina.imaginaconnect.models.entities.module.game.Game.Count count = mCount;
        int points = 0;
        java.lang.String countAnswersDividerCountQuestionsCountQuestionsGetLowerCaseConcat = null;

        // 0x3 tests both the count bit and the invalidate bit. After only setCount, dirtyFlags is
        // 0x1 and both strings are rebuilt.
        if ((dirtyFlags & 0x3L) != 0) {



                // Example: with answers 3, questions 5 and points 2, the questions text is "3/5",
                // a newline and the lower-cased questions label, and 2 > 1 selects the plural
                // points label. With a null count, all three values stay 0, which gives "0/0" and
                // the singular label.
                if (count != null) {
                    // read count.answers
                    answers = count.getAnswers();
                    // read count.points
                    points = count.getPoints();
                    // read count.questions
                    gameCount = count.getQuestions();
                }


                // "answers/questions", then the lower-cased questions label on the next line
                countAnswersDividerCountQuestionsCountQuestionsGetLowerCaseConcat = (java.lang.String.valueOf(answers) + "/") + gameCount + "\n" + itemGameCountQuestionsCount.getResources().getString(R.string.questions).toLowerCase();
                // read (count.points) > (1)
                isPointsPlural = (points) > (1);
            if((dirtyFlags & 0x3L) != 0) {
                // Only values above 1 are plural, so 1, 0 and any negative value all take the
                // singular point string.
                if(isPointsPlural) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // points followed by the singular or plural points label
                gameCountPointsCountGetResourcesGetStringR_stringPointConcatGameCountPointsCountGetResourcesGetStringR_stringPoints = LocalizationResourcesKt.concat(java.lang.Integer.valueOf(points), "", (isPointsPlural) ? itemGameCountPointsCount.getResources().getString(R.string.points) : itemGameCountPointsCount.getResources().getString(R.string.point), "\n");
        }
        // The write uses the same 0x3 test as the computation, so every pass that builds the
        // strings also displays them.
        if ((dirtyFlags & 0x3L) != 0) {

            // The points text is whatever LocalizationResourcesKt.concat returns for the points
            // value, an empty string, the chosen label and a newline.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameCountPointsCount, gameCountPointsCountGetResourcesGetStringR_stringPointConcatGameCountPointsCountGetResourcesGetStringR_stringPoints);
            // The questions text is built by plain string concatenation, with the label
            // lower-cased using the default locale.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameCountQuestionsCount, countAnswersDividerCountQuestionsCountQuestionsGetLowerCaseConcat);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): count
        flag 1 (0x2L): null
    flag mapping end*/
}
