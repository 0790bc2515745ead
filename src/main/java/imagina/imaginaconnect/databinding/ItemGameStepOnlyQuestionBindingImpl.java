/*
 * Maps the item's views into 9 slots, passes them to the base class, and on each rebind writes the
 * question title, the clue text and two visibility flags. setQuestion and invalidateAll set bits
 * in mDirtyFlags and request a rebind. executeBindings takes and clears those bits under the lock
 * and then reads mQuestion, and either bit leads to the same full update of all four bound views.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.utils.BindingAdapterKt;

/**
 * Binds one single-choice question: title, image and clue. Propositions are not bound here.
 */
public class ItemGameStepOnlyQuestionBindingImpl extends ItemGameStepOnlyQuestionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 5 to 8 are views found by id that take no values; slots 1 to 4 are the bound
        // views, located through their tags.
        sViewsWithIds.put(R.id.item_game_step_only_question_container, 5);
        sViewsWithIds.put(R.id.button_id, 6);
        sViewsWithIds.put(R.id.item_game_step_clue, 7);
        sViewsWithIds.put(R.id.item_game_step_only_question_questions, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemGameStepOnlyQuestionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root at 0, the bound views at 1 to 4, and the id views at 5 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemGameStepOnlyQuestionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order. For example, bindings[3] is the clue image and
        // bindings[1] is the question image, as the casts show.
        super(bindingComponent, root, 0
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.TextView) bindings[2]
            );
        // The tags that mapBindings used to locate views 1 to 4 are cleared.
        this.itemGameStepClueImage.setTag(null);
        this.itemGameStepClueText.setTag(null);
        this.itemGameStepOnlyQuestionImage.setTag(null);
        this.itemGameStepOnlyQuestionTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the bit mapped to null. It alone is enough for a full pass, because
                // executeBindings tests the mask 0x3.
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
        // Id 20 is shared with the free-question binding, but here the value must be a
        // only-question item or the cast fails.
        if (20 == variableId) {
            setQuestion((imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIOnlyQuestionItemType) variable);
        }
        else {
            // Any other id is left alone and reported as not set.
            variableSet = false;
        }
            return variableSet;
    }

    public void setQuestion(@Nullable imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIOnlyQuestionItemType Question) {
        this.mQuestion = Question;
        synchronized(this) {
            // Bit 0x1 marks the question as changed; the OR keeps any bit already pending.
            mDirtyFlags |= 0x1L;
        }
        // 20 is the same id that setVariable matches, so listeners on that property hear of the
        // change.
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
            // Copying and clearing together under the lock means a setQuestion that runs after
            // this point sets a fresh bit and requests another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String questionValue = null;
        boolean imageIsVisible = false;
        boolean clueIsVisible = false;
        java.lang.String questionTiltle = null;
        imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UIOnlyQuestionItemType question = mQuestion;
        java.lang.String questionImageValue = null;
        java.lang.String clueTextContentValue = null;
        java.lang.String clueContentValue = null;
        imagina.imaginaconnect.models.entities.module.game.GameClue questionClue = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null question every value stays null, so the title and the clue text are
                // set to null.
                if (question != null) {
                    // read question.question
                    questionValue = question.getQuestion();
                    // read question.image
                    questionImageValue = question.getImage();
                    // read question.clue
                    questionClue = question.getClue();
                }


                // read question.image.isEmpty()
                imageIsVisible = (questionImageValue) != null ? questionImageValue.isEmpty() : false;
                // read !question.image.isEmpty()
                imageIsVisible = !imageIsVisible;


                    // A missing clue leaves its text and image null, and by the same rule the clue
                    // image flag ends up true.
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



                    // read question.question
                    questionTiltle = questionValue;
        }
        // Same mask as above, so any pending bit rewrites all four views.
        if ((dirtyFlags & 0x3L) != 0) {

            // The flag goes to the clue image view only; the clue container at slot 7 is never
            // changed here.
            BindingAdapterKt.setVisibility(this.itemGameStepClueImage, clueIsVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepClueText, clueTextContentValue);
            BindingAdapterKt.setVisibility(this.itemGameStepOnlyQuestionImage, imageIsVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemGameStepOnlyQuestionTitle, questionTiltle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): question
        flag 1 (0x2L): null
    flag mapping end*/
}
