/*
 * Binds one quiz question item: the question title, the clue text and the clue image's visibility
 * are filled from a UIQuestionItem. Setting the item marks a dirty bit and asks for a rebind, and
 * executeBindings later snapshots the bits, reads the item and its clue with null checks, and
 * writes all three views in one pass. The button, clue container and question image get no values
 * here and are only located so the base class can expose them.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.utils.BindingAdapterKt;

public class ItemGameStepQuestionBindingImpl extends ItemGameStepQuestionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 4 to 6 of the bindings array; slots 0 to 3 hold the root, the
     * title, the clue image and the clue text, which are found through their layout tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_game_step_question_image, 4);
        sViewsWithIds.put(R.id.button_id, 5);
        sViewsWithIds.put(R.id.item_game_step_clue, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemGameStepQuestionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots cover the root, the three views with expressions and the three id-only
        // views, so the count has to match the indices used in the constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemGameStepQuestionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        // The tags used to find these views during mapping are cleared once the views are held in
        // fields, and setRootTag then marks the root with this binding.
        this.itemGameStepClueImage.setTag(null);
        this.itemGameStepClueText.setTag(null);
        this.itemGameStepQuestionTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with a full pass so the views are written even before any question is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing the all-ones start value with the single
                // full-rebind bit.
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
        // Only this id is handled, the same one setQuestion reports through notifyPropertyChanged;
        // any other id returns false to tell the caller the variable does not belong to this
        // layout.
        if (20 == variableId) {
            setQuestion((imagina.imaginaconnect.ui.module.game.adapter.GameStepQuizQuestionAdapter.UIQuestionItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setQuestion(@Nullable imagina.imaginaconnect.ui.module.game.adapter.GameStepQuizQuestionAdapter.UIQuestionItem Question) {
        this.mQuestion = Question;
        synchronized(this) {
            // Bit 0x1 records a question change under the same lock executeBindings uses to read
            // and clear the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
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
            // Reading and zeroing the flags in one locked step means a setQuestion arriving during
            // the pass sets a fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // question
        imagina.imaginaconnect.ui.module.game.adapter.GameStepQuizQuestionAdapter.UIQuestionItem question = mQuestion;
        // question != null
        boolean questionJavaLangObjectNull = false;
        // question.question
        java.lang.String questionTitle = null;
        // question.clue.image.isEmpty()
        boolean questionImageIsEmpty = false;
        // question.clue
        imagina.imaginaconnect.models.entities.module.game.GameClue questionClue = null;
        // question.clue != null
        boolean questionClueJavaLangObjectNull = false;
        // question.clue.image
        java.lang.String questionImage = null;
        // question.clue.text
        java.lang.String questionClueText = null;

        // Mask 0x3 covers both the question bit and the full-rebind bit, so either one refreshes
        // every bound view.
        if ((dirtyFlags & 0x3L) != 0) {
            questionJavaLangObjectNull = (question) != (null);
            if (questionJavaLangObjectNull) {
                questionTitle = question.getQuestion();
                questionClue = question.getClue();
            }

            // A null question leaves questionClue null, so the title, clue text and image all stay
            // null and the text views receive null.
            questionClueJavaLangObjectNull = (questionClue) != (null);
            if (questionClueJavaLangObjectNull) {
                questionImage = questionClue.getImage();
                questionClueText = questionClue.getText();
            }

            // For a null image the flag stays false and becomes true after the inversion below, so
            // setVisibility gets false only when isEmpty returns true.
            if (questionImage != null) {
                questionImageIsEmpty = questionImage.isEmpty();
            }

            // the clue image is shown unless its image is an empty string
            questionImageIsEmpty = !questionImageIsEmpty;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            BindingAdapterKt.setVisibility(this.itemGameStepClueImage, questionImageIsEmpty);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepClueText, questionClueText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepQuestionTitle, questionTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): question
        flag 1 (0x2L): null
    flag mapping end*/
}
