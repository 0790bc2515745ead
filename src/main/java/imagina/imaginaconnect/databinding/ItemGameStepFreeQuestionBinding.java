/*
 * Declares the eight view references and the bindable free-question item for the
 * item_game_step_free_question layout. Its static factories inflate that layout or bind an already
 * inflated view. Binding a question is left to subclasses through setQuestion, which must store
 * mQuestion; getQuestion returns that stored value.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter;

public abstract class ItemGameStepFreeQuestionBinding extends ViewDataBinding {
    /**
     * buttonId, like every view field here, is set once in the constructor and never replaced.
     */
    @NonNull
    public final ImaginaCircularButton buttonId;
    @NonNull
    public final LinearLayout itemGameStepClue;
    @NonNull
    public final ImageView itemGameStepClueImage;
    @NonNull
    public final TextView itemGameStepClueText;
    @NonNull
    public final LinearLayout itemGameStepFreeQuestionAnswerContainer;
    /**
     * The input is typed as EditText, so callers can read or edit the typed text directly through
     * this field.
     */
    @NonNull
    public final EditText itemGameStepFreeQuestionFreeInput;
    @NonNull
    public final ImageView itemGameStepFreeQuestionImage;
    @NonNull
    public final TextView itemGameStepFreeQuestionTitle;

    /**
     * Subclasses must pass the views in this exact order: button, clue container, clue image, clue
     * text, answer container, free input, question image, title.
     */
    protected ItemGameStepFreeQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImaginaCircularButton buttonId
        , LinearLayout itemGameStepClue
        , ImageView itemGameStepClueImage
        , TextView itemGameStepClueText
        , LinearLayout itemGameStepFreeQuestionAnswerContainer
        , EditText itemGameStepFreeQuestionFreeInput
        , ImageView itemGameStepFreeQuestionImage
        , TextView itemGameStepFreeQuestionTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonId = buttonId;
        this.itemGameStepClue = itemGameStepClue;
        this.itemGameStepClueImage = itemGameStepClueImage;
        this.itemGameStepClueText = itemGameStepClueText;
        this.itemGameStepFreeQuestionAnswerContainer = itemGameStepFreeQuestionAnswerContainer;
        this.itemGameStepFreeQuestionFreeInput = itemGameStepFreeQuestionFreeInput;
        this.itemGameStepFreeQuestionImage = itemGameStepFreeQuestionImage;
        this.itemGameStepFreeQuestionTitle = itemGameStepFreeQuestionTitle;
    }

    /**
     * Implementations must store the item in mQuestion so getQuestion returns it.
     */
    public abstract void setQuestion(@Nullable GameStepQuestionAdapter.UIFreeQuestionItemType Question);
    @Nullable
    public GameStepQuestionAdapter.UIFreeQuestionItemType getQuestion() {
        return mQuestion;
    }

    /**
     * Default-component inflate; attachToRoot decides whether the new view is added to root.
     */
    @NonNull
    public static ItemGameStepFreeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemGameStepFreeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal returns the binding registered for this layout, which is cast to this
        // type.
        return (ItemGameStepFreeQuestionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_game_step_free_question, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, the same as a null root with attachToRoot false.
     */
    @NonNull
    public static ItemGameStepFreeQuestionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemGameStepFreeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ItemGameStepFreeQuestionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_game_step_free_question, null, false, component);
    }
    /**
     * Wraps a view already inflated from item_game_step_free_question instead of inflating it
     * again.
     */
    @NonNull
    public static ItemGameStepFreeQuestionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemGameStepFreeQuestionBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemGameStepFreeQuestionBinding)bind(component, view, R.layout.item_game_step_free_question);
    }

    @Bindable
    protected GameStepQuestionAdapter.UIFreeQuestionItemType mQuestion;
}
