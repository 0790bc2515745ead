/*
 * Fills one answer row from a UIAnswerItem: the title and content texts, an image view shown
 * unless the answer's image string is empty, and a next-question button shown only when
 * nextQuestionId is above zero. setAnswer and invalidateAll set a dirty bit under the object lock
 * and ask for a rebind. executeBindings later snapshots and clears those bits, reads the answer
 * once and pushes the values into the views. The answer is the only input; no observable fields
 * are watched.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ressources.utils.BindingAdapterKt;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter;

public class ItemGameStepAnswerBindingImpl extends ItemGameStepAnswerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression, mapped to their slots in the bindings
     * array; slots 5 to 7 plus the bound views at 0 to 4 make up the eight entries passed to
     * mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_game_step_answer_content_container, 5);
        sViewsWithIds.put(R.id.item_game_step_answer_icon, 6);
        sViewsWithIds.put(R.id.item_game_step_answer_barrier, 7);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ItemGameStepAnswerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and returns an eight-slot array; the private
        // constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemGameStepAnswerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 0 because nothing observable is tracked, which is why onFieldChange
        // always returns false. Slot order: barrier 7, content 3, content container 5, icon 6,
        // image 1, next-question button 4, title 2.
        super(bindingComponent, root, 0
            , (Barrier) bindings[7]
            , (TextView) bindings[3]
            , (ConstraintLayout) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[1]
            , (ImaginaCircularButton) bindings[4]
            , (TextView) bindings[2]
            );
        // Tags are cleared only on the views that receive bound values; the id-only views at slots
        // 5 to 7 are left untouched.
        this.itemGameStepAnswerContent.setTag(null);
        this.itemGameStepAnswerImage.setTag(null);
        this.itemGameStepAnswerNextQuestion.setTag(null);
        this.itemGameStepAnswerTitle.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links this binding to the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view, even if setAnswer
        // is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags; 0x2 alone means a full rebind, and
                // executeBindings tests 0x3, so either this bit or the answer bit triggers the
                // update.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the variable id for answer. Any other id is refused by returning false, and an
        // object of the wrong type makes the cast throw.
        if (2 == variableId) {
            setAnswer((GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAnswer(@Nullable GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem Answer) {
        this.mAnswer = Answer;
        synchronized(this) {
            // 0x1 marks a new answer; it is ORed in so a pending full-rebind bit is kept.
            mDirtyFlags |= 0x1L;
        }
        // Observers of the bindable answer property are told before the view update is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a setAnswer arriving during this pass
        // sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // answer
        GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem answer = mAnswer;
        // answer.nextQuestionId
        long answerNextQuestionId = 0;
        // answer.image
        String answerImage = null;
        // answer.image.empty
        boolean answerImageEmpty = false;
        // !answer.image.empty
        boolean answerImageNotEmpty = false;
        // answer.title
        String answerTitle = null;
        // answer.nextQuestionId > 0L
        boolean answerNextQuestionIdLongZero = false;
        // answer.content
        String answerContent = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null answer every value keeps its default: null texts, nextQuestionId 0
                // so the button is hidden, and a null image so the image view is shown.
                if (answer != null) {
                    // read answer.nextQuestionId
                    answerNextQuestionId = answer.getNextQuestionId();
                    // read answer.image
                    answerImage = answer.getImage();
                    // read answer.title
                    answerTitle = answer.getTitle();
                    // read answer.content
                    answerContent = answer.getContent();
                }

                // read answer.nextQuestionId > 0L
                answerNextQuestionIdLongZero = (answerNextQuestionId) > (0L);

                // read answer.image.empty; a missing image counts as not empty
                if (answerImage != null) {
                    // Example: image "" gives empty true, so the image view is hidden; image
                    // "a.png" gives false and it is shown.
                    answerImageEmpty = answerImage.isEmpty();
                }

                // read (!answer.image.empty)
                answerImageNotEmpty = (!answerImageEmpty);
        }
        // Example: nextQuestionId 12 shows the next-question button, while 0 or any negative id
        // hides it; visibility goes through the app's BindingAdapterKt helper, which takes a
        // boolean.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.itemGameStepAnswerContent, answerContent);
            BindingAdapterKt.setVisibility(this.itemGameStepAnswerImage, (answerImageNotEmpty));
            BindingAdapterKt.setVisibility(this.itemGameStepAnswerNextQuestion, (answerNextQuestionIdLongZero));
            TextViewBindingAdapter.setText(this.itemGameStepAnswerTitle, answerTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
