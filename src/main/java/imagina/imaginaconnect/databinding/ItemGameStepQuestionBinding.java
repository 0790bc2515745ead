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

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuizQuestionAdapter;

/**
 * Binding for item_game_step_question. It exposes the six views as final fields and holds the
 * question item; a concrete subclass supplies setQuestion and the view updates.
 */
public abstract class ItemGameStepQuestionBinding extends ViewDataBinding {
  @NonNull
  public final ImaginaCircularButton buttonId;

  @NonNull
  public final LinearLayout itemGameStepClue;

  @NonNull
  public final ImageView itemGameStepClueImage;

  @NonNull
  public final TextView itemGameStepClueText;

  @NonNull
  public final ImageView itemGameStepQuestionImage;

  @NonNull
  public final TextView itemGameStepQuestionTitle;

  /**
   * The subclass reads this when it rebinds. Set it through setQuestion so a rebind is scheduled;
   * writing the field directly leaves the views stale.
   */
  @Bindable
  protected GameStepQuizQuestionAdapter.UIQuestionItem mQuestion;

  protected ItemGameStepQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImaginaCircularButton buttonId, LinearLayout itemGameStepClue, ImageView itemGameStepClueImage,
      TextView itemGameStepClueText, ImageView itemGameStepQuestionImage,
      TextView itemGameStepQuestionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonId = buttonId;
    this.itemGameStepClue = itemGameStepClue;
    this.itemGameStepClueImage = itemGameStepClueImage;
    this.itemGameStepClueText = itemGameStepClueText;
    this.itemGameStepQuestionImage = itemGameStepQuestionImage;
    this.itemGameStepQuestionTitle = itemGameStepQuestionTitle;
  }

  /**
   * Null is accepted, and the subclass then clears the title and clue texts on the next rebind.
   */
  public abstract void setQuestion(@Nullable GameStepQuizQuestionAdapter.UIQuestionItem question);

  @Nullable
  public GameStepQuizQuestionAdapter.UIQuestionItem getQuestion() {
    return mQuestion;
  }

  @NonNull
  public static ItemGameStepQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, using the process-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout using the given binding component, passed as an Object.
   * @param inflater The LayoutInflater used to inflate the binding layout.
   * @param root The view group to inflate the binding layout into.
   * @param attachToRoot Whether or not to attach the view to the root view group.
   * @param bindingComponent The component to bind the view to.
   * @return The binding for the inflated layout.
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
   */
  @NonNull
  @Deprecated
  public static ItemGameStepQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates item_game_step_question and returns the binding class that matches that layout id.
    return ViewDataBinding.<ItemGameStepQuestionBinding>inflateInternal(inflater, R.layout.item_game_step_question, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemGameStepQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout using the given binding component, passed as an Object.
   * @param inflater The LayoutInflater used to inflate the binding layout.
   * @param bindingComponent The component to bind the view to.
   * @return The binding for the inflated layout.
   * @deprecated use {@link #inflate(LayoutInflater)} instead.
   */
  @NonNull
  @Deprecated
  public static ItemGameStepQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent is given and nothing is attached, so the caller adds the root to a container.
    return ViewDataBinding.<ItemGameStepQuestionBinding>inflateInternal(inflater, R.layout.item_game_step_question, null, false, bindingComponent);
  }

  @NonNull
  public static ItemGameStepQuestionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an already inflated view using the given binding component, passed as an Object.
   * @param view The root view of the inflated binding layout.
   * @param bindingComponent The component to bind the view to.
   * @return A binding instance for the View provided.
   * @deprecated use {@link #bind(View)} instead.
   */
  @NonNull
  @Deprecated
  public static ItemGameStepQuestionBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view is expected to be the root of an inflated item_game_step_question; the layout id
    // selects the binding class.
    return (ItemGameStepQuestionBinding)bind(bindingComponent, view, R.layout.item_game_step_question);
  }
}
