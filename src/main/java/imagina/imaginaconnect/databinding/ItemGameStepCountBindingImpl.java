/*
 * Turns a UICountItem into two labels: the points count with a singular or plural label, and an
 * answered-out-of-total line followed by the lowercased questions string. setCount and
 * invalidateAll set dirty bits under the lock. executeBindings then snapshots them, reads the
 * counts once, builds both strings from the views' resources and sets them. The summary button is
 * only located by id; nothing is bound to it.
 */
package imagina.imaginaconnect.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.localization.LocalizationResourcesKt;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter;

public class ItemGameStepCountBindingImpl extends ItemGameStepCountBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The summary button has an id but no binding expression, so it is mapped into slot 3 by
        // id.
        sViewsWithIds.put(R.id.item_game_step_count_summary, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ItemGameStepCountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root 0, questions text 1, points text 2, summary button 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemGameStepCountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (Button) bindings[3]
            );
        // Tags are cleared only on the two views that receive text.
        this.itemGameStepCountPointsCount.setTag(null);
        this.itemGameStepCountQuestionsCount.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Guarantees a first pass, so with no count set both labels show zero values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 means a full rebind and 0x1 a new count; either one makes executeBindings
                // rebuild the texts.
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
        // 7 is the count variable id; other ids return false.
        if (7 == variableId) {
            setCount((GameStepContentAdapter.UIGameStepContentItem.UICountItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCount(@Nullable GameStepContentAdapter.UIGameStepContentItem.UICountItem Count) {
        this.mCount = Count;
        synchronized(this) {
            // ORed in so a pending full rebind is not lost.
            mDirtyFlags |= 0x1L;
        }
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
            // Snapshot and reset under the lock so a concurrent setCount schedules a fresh pass
            // rather than being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // count.points > 1
        boolean countPointsGtOne = false;
        // count.answers
        int countAnswers = 0;
        // count.points
        int countPoints = 0;
        // count
        GameStepContentAdapter.UIGameStepContentItem.UICountItem count = mCount;
        // count.questions
        int countQuestions = 0;
        // text of the points view
        String countPointsText = null;
        // text of the questions view
        String countQuestionsText = null;


        if ((dirtyFlags & 0x3L) != 0) {

                // A null count leaves answers, points and questions at 0, giving "0/0" for the
                // questions line.
                if (count != null) {
                    // read count.answers
                    countAnswers = count.getAnswers();
                    // read count.points
                    countPoints = count.getPoints();
                    // read count.questions
                    countQuestions = count.getQuestions();
                }

                // read count.points > 1
                countPointsGtOne = (countPoints) > (1);
            if((dirtyFlags & 0x3L) != 0) {
                if(countPointsGtOne) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // plural or singular label for the points
                Resources resources = itemGameStepCountPointsCount.getResources();
                // Only strictly more than one point takes the plural string: 3 points uses
                // R.string.points, while 1 and 0 both use R.string.point.
                String pointLabel = resources.getString(countPointsGtOne ? R.string.points : R.string.point);
                countPointsText = LocalizationResourcesKt.concat(countPoints, "", pointLabel, "\n");
                // Example: answers 2 and questions 5 give "2/5", a line break, then the questions
                // string in lower case; toLowerCase uses the default locale.
                countQuestionsText = countAnswers + "/" + countQuestions + "\n"
                        + itemGameStepCountQuestionsCount.getResources().getString(R.string.questions).toLowerCase();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Both strings are set together, after the lock has been released.
            TextViewBindingAdapter.setText(this.itemGameStepCountPointsCount, (countPointsText));
            TextViewBindingAdapter.setText(this.itemGameStepCountQuestionsCount, (countQuestionsText));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
