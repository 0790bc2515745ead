/*
 * Binds one free-question game step item to its views. A single UIFreeQuestionItemType held in
 * mQuestion drives the title text and its enabled state, the free input's visibility and content,
 * the question image's visibility, and the clue image and clue text. setQuestion and invalidateAll
 * only set bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those
 * bits under the object lock, reads every value from the item and pushes all of them to the views.
 * No observable is watched, so a change inside the item shows only after setQuestion or
 * invalidateAll is called again.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.utils.BindingAdapterKt;

public class ItemGameStepFreeQuestionBindingImpl extends ItemGameStepFreeQuestionBinding {

    /**
     * No included layouts, so mapBindings has nothing extra to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Puts the views that carry no binding expression into slots 6 to 8 by id. Slots 1 to 5 are
     * the views with expressions, and slot 0 is the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.item_game_step_free_question_answer_container, 6);
        sViewsWithIds.put(R.id.button_id, 7);
        sViewsWithIds.put(R.id.item_game_step_clue, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemGameStepFreeQuestionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 9 must cover every slot index the constructor below reads, 0 through
        // 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemGameStepFreeQuestionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing observable is tracked, which is why
        // onFieldChange returns false. Each cast must match the view type in the layout for that
        // slot, or the cast fails here.
        super(bindingComponent, root, 0
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The tags on the expression-bearing views served only to locate them during mapping, so
        // they are cleared once the references are held.
        this.itemGameStepClueImage.setTag(null);
        this.itemGameStepClueText.setTag(null);
        this.itemGameStepFreeQuestionFreeInput.setTag(null);
        this.itemGameStepFreeQuestionImage.setTag(null);
        this.itemGameStepFreeQuestionTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view; invalidateAll then schedules the first full
        // bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x2 alone means rebind everything, and
                // executeBindings treats it like a new question because both bits fall inside mask
                // 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero value counts as pending, including the all-ones starting value that is held
        // until the constructor's invalidateAll narrows it to 0x2.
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
        // Only the question variable is accepted. The id 20 is the same one setQuestion passes to
        // notifyPropertyChanged, and any other id returns false without changing state.
        if (20 == variableId) {
            setQuestion((imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIFreeQuestionItemType) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setQuestion(@Nullable imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIFreeQuestionItemType Question) {
        // Null is accepted. The next bind then sets the title, input and clue texts to null, hides
        // the input and disables the title.
        this.mQuestion = Question;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners are told first; the views themselves change later, in executeBindings, not
        // within this call.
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
            // Copying and clearing under the lock means a setQuestion that arrives during a bind
            // sets its bit again and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String questionValue = null;
        boolean imageIsVisible = false;
        boolean questionEditable = false;
        java.lang.String freeInputValue = null;
        boolean clueIsVisible = false;
        java.lang.String questionTiltle = null;
        // The field is read once into a local, so every view in this pass reflects the same item.
        imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIFreeQuestionItemType question = mQuestion;
        java.lang.String questionImageValue = null;
        java.lang.String clueTextContentValue = null;
        java.lang.String clueContentValue = null;
        imagina.imaginaconnect.models.entities.module.game.GameClue questionClue = null;
        java.lang.String inputContentValue = null;

        // Mask 0x3 covers both the question bit 0x1 and the invalidate-all bit 0x2.
        if ((dirtyFlags & 0x3L) != 0) {



                // The image is shown when its string is non-empty. For example, "a.png" gives
                // isEmpty false, which is negated to true, while "" gives false.
                if (question != null) {
                    // read question.editable
                    questionEditable = question.getEditable();
                    // read question.question
                    questionValue = question.getQuestion();
                    // read question.image
                    questionImageValue = question.getImage();
                    // read question.clue
                    questionClue = question.getClue();
                    // read question.value
                    inputContentValue = question.getValue();
                }


                // read question.image.isEmpty()
                imageIsVisible = (questionImageValue) != null ? questionImageValue.isEmpty() : false;
                // read !question.image.isEmpty()
                imageIsVisible = !imageIsVisible;


                    // A null clue leaves both clue text and clue image null. The clue image shows
                    // when its string is non-empty. The clue text is set whatever the image holds.
                    if (questionClue != null) {
                        // read questionClue.text
                        clueTextContentValue = questionClue.getText();
                        // read questionClue.image
                        clueContentValue = questionClue.getImage();
                    }


                    // read questionClue.image.isEmpty()
                    clueIsVisible = (clueContentValue) != null ? clueContentValue.isEmpty() : false;
                    // read !questionClue.image.isEmpty()
                    clueIsVisible = !clueIsVisible;

                    // The title simply mirrors the question text.
                    questionTiltle = questionValue;
        }
        // Uses the same mask as the block above, so values are computed and applied in the same
        // pass.
        if ((dirtyFlags & 0x3L) != 0) {

            // Only the clue image and text are bound here; the clue container in slot 8 is left as
            // the layout sets it.
            BindingAdapterKt.setVisibility(this.itemGameStepClueImage, clueIsVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepClueText, clueTextContentValue);
            // The editable flag both shows the input and enables the title, so a non-editable item
            // hides the input and disables the title.
            BindingAdapterKt.setVisibility(this.itemGameStepFreeQuestionFreeInput, questionEditable);
            // Writes the item's stored value into the input on every bind.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepFreeQuestionFreeInput, inputContentValue);
            BindingAdapterKt.setVisibility(this.itemGameStepFreeQuestionImage, imageIsVisible);
            this.itemGameStepFreeQuestionTitle.setEnabled(questionEditable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepFreeQuestionTitle, questionTiltle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): question
        flag 1 (0x2L): null
    flag mapping end*/
}
