/*
 * Declares the typed view fields and the question variable for item_game_step_only_question, and
 * leaves writing values into the views to a subclass that implements setQuestion. The static
 * factories either inflate that layout or wrap a view already inflated from it, and all of them
 * defer to ViewDataBinding with this fixed layout id. The overloads without a component argument
 * pass DataBindingUtil's default component.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter;

/**
 * Holds the views of item_game_step_only_question and the question bound to them. The
 * propositions list view is exposed for the caller to fill.
 */
public abstract class ItemGameStepOnlyQuestionBinding extends ViewDataBinding {

    @NonNull
    public final ImaginaCircularButton buttonId;
    @NonNull
    public final LinearLayout itemGameStepClue;
    @NonNull
    public final ImageView itemGameStepClueImage;
    @NonNull
    public final TextView itemGameStepClueText;
    @NonNull
    public final LinearLayout itemGameStepOnlyQuestionContainer;
    @NonNull
    public final ImageView itemGameStepOnlyQuestionImage;
    @NonNull
    public final RecyclerView itemGameStepOnlyQuestionQuestions;
    @NonNull
    public final TextView itemGameStepOnlyQuestionTitle;
    /**
     * getQuestion reads this field, and the shown subclass's setQuestion writes it before marking
     * it dirty and notifying property id 20.
     */
    @Bindable
    protected GameStepQuestionAdapter.UIOnlyQuestionItemType mQuestion;

    /**
     * Each view is assigned once to a final field. The subclass casts the mapped views and passes
     * them in exactly this parameter order, so reordering the parameters must be matched there.
     */
    protected ItemGameStepOnlyQuestionBinding(Object _bindingComponent, View _root, int
            _localFieldCount, imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
                                                       buttonId, LinearLayout itemGameStepClue, ImageView itemGameStepClueImage, TextView
                                                       itemGameStepClueText, LinearLayout itemGameStepOnlyQuestionContainer, ImageView
                                                       itemGameStepOnlyQuestionImage, RecyclerView itemGameStepOnlyQuestionQuestions,
                                               TextView itemGameStepOnlyQuestionTitle) {
        // _localFieldCount is the number of observable fields the subclass tracks; the shown
        // subclass passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonId = buttonId;
        this.itemGameStepClue = itemGameStepClue;
        this.itemGameStepClueImage = itemGameStepClueImage;
        this.itemGameStepClueText = itemGameStepClueText;
        this.itemGameStepOnlyQuestionContainer = itemGameStepOnlyQuestionContainer;
        this.itemGameStepOnlyQuestionImage = itemGameStepOnlyQuestionImage;
        this.itemGameStepOnlyQuestionQuestions = itemGameStepOnlyQuestionQuestions;
        this.itemGameStepOnlyQuestionTitle = itemGameStepOnlyQuestionTitle;
    }

    /**
     * When attachToRoot is false, root only supplies layout parameters and the inflated view is
     * not added to it.
     */
    public static ItemGameStepOnlyQuestionBinding inflate(LayoutInflater inflater, ViewGroup
            root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepOnlyQuestionBinding inflate(LayoutInflater inflater, ViewGroup
            root, boolean attachToRoot, Object component) {
        // The component is taken as an Object and passed through with the fixed layout id.
        return ViewDataBinding.<ItemGameStepOnlyQuestionBinding>inflateInternal(inflater, R.layout.item_game_step_only_question, root, attachToRoot, component);
    }

    /**
     * With no parent, the new root gets no layout parameters from a container and is never
     * attached.
     */
    public static ItemGameStepOnlyQuestionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepOnlyQuestionBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<ItemGameStepOnlyQuestionBinding>inflateInternal(inflater, R.layout.item_game_step_only_question, null, false, component);
    }

    /**
     * The view must come from item_game_step_only_question, since the layout id passed on is
     * fixed.
     */
    public static ItemGameStepOnlyQuestionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepOnlyQuestionBinding bind(View view, Object component) {
        // The result is cast to this type, so it relies on the layout id mapping to this binding.
        return (ItemGameStepOnlyQuestionBinding) bind(component, view, R.layout.item_game_step_only_question);
    }

    /**
     * The shown subclass stores the value, sets dirty bit 0x1, notifies id 20 and requests a
     * rebind.
     */
    public abstract void setQuestion(@Nullable GameStepQuestionAdapter.UIOnlyQuestionItemType Question);

    @Nullable
    public GameStepQuestionAdapter.UIOnlyQuestionItemType getQuestion() {
        // Returns the value last set, or null before any setQuestion.
        return mQuestion;
    }
}
