/*
 * Shows a UIGameAnswer on the game answer screen by copying its title and content into two text
 * views. The constructor maps the view tree into a seven-slot array and hands six slots to the
 * parent binding. It then calls invalidateAll so a first bind is queued. setAnswer stores the
 * value, sets a dirty bit and requests a rebind. executeBindings later reads and clears the bits
 * and writes the text, with mDirtyFlags shared between these paths and guarded by synchronizing on
 * this.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.GameAnswerActivity;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

public class ActivityGameAnswerBindingImpl extends ActivityGameAnswerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Views reached only by id get fixed slots 3 to 6 in the bindings array, while slots 0, 1
        // and 2 hold the root layout and the two text views that receive values.
        sViewsWithIds.put(R.id.activity_game_answer_guideline, 3);
        sViewsWithIds.put(R.id.activity_game_answer_icon, 4);
        sViewsWithIds.put(R.id.activity_game_answer_image, 5);
        sViewsWithIds.put(R.id.activity_game_answer_end, 6);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityGameAnswerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the bindings array size, covering slots 0 through 6, so it must exceed the highest
        // index stored in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityGameAnswerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable local fields are tracked; the casts must follow the parent
        // constructor's parameter order, so bindings[1] becomes the state view and bindings[2] the
        // title view.
        super(bindingComponent, root, 0
            , (ImaginaCircularButton) bindings[6]
            , (Guideline) bindings[3]
            , (ImageView) bindings[4]
            , (ImageView) bindings[5]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        // Tags on the bound views are cleared once mapping has used them.
        this.activityGameAnswerState.setTag(null);
        this.activityGameAnswerTitle.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the root view to this binding so a later bind on the same view can find it.
        setRootTag(root);
        // Queues the first executeBindings even if setAnswer is never called, in which case both
        // text views get null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is dropped, but the 0x3 mask in
                // executeBindings still matches 0x2 and the full rebind runs.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the answer variable; for example, setVariable(2, x) calls setAnswer(x)
        // and returns true, while setVariable(4, x) leaves the binding unchanged and returns
        // false.
        if (2 == variableId) {
            setAnswer((GameAnswerActivity.UIGameAnswer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null answer is accepted and clears both text views on the next bind.
     */
    public void setAnswer(@Nullable GameAnswerActivity.UIGameAnswer Answer) {
        this.mAnswer = Answer;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 2 as setVariable so listeners for the answer property are told of the
        // change.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock means a setAnswer arriving during the bind
        // sets a fresh bit and queues another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // UIGameAnswer answer == null
        boolean answerNull = false;
        // answer.title
        String answerTitle = null;
        // answer != null
        boolean answerNotNull = false;
        // answer.content
        String answerContent = null;
        // answer
        GameAnswerActivity.UIGameAnswer answer = mAnswer;

        // With a null answer, title and content stay null, so both views are cleared rather than
        // keeping old text.
        answerNull = (answer) == (null);
        answerNotNull = !answerNull;
        // Mask 0x3 covers bit 0x1 from setAnswer and bit 0x2 from invalidateAll, so either one
        // causes both text views to be rewritten.
        if ((dirtyFlags & 0x3L) != 0) {


                if (answerNotNull) {
                    answerTitle = answer.getTitle();
                    answerContent = answer.getContent();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The answer's title goes to activityGameAnswerState and its content to
            // activityGameAnswerTitle.
            TextViewBindingAdapter.setText(this.activityGameAnswerState, answerTitle);
            TextViewBindingAdapter.setText(this.activityGameAnswerTitle, answerContent);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): answer
        flag 1 (0x2L): null
        flag mapping end*/
}
