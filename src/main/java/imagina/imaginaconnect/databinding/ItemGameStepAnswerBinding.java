/*
 * Exposes the views of a game step's answer item and the UIAnswerItem from GameStepContentAdapter
 * that the item shows. The views are a title, a content text and its container, an icon, an image,
 * a next-question button and a layout barrier. Static inflate and bind overloads end in the
 * library's inflateInternal or bind with R.layout.item_game_step_answer and use the default
 * component when none is passed. A concrete subclass supplies the views through the protected
 * constructor and implements setAnswer.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter;

public abstract class ItemGameStepAnswerBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Barrier draws nothing. It only provides a constraint edge taken from the
   * views it references.
   */
  @NonNull
  public final Barrier itemGameStepAnswerBarrier;

  @NonNull
  public final TextView itemGameStepAnswerContent;

  @NonNull
  public final ConstraintLayout itemGameStepAnswerContentContainer;

  @NonNull
  public final ImageView itemGameStepAnswerIcon;

  @NonNull
  public final ImageView itemGameStepAnswerImage;

  @NonNull
  public final ImaginaCircularButton itemGameStepAnswerNextQuestion;

  @NonNull
  public final TextView itemGameStepAnswerTitle;

  /**
   * Null until setAnswer is called, and getAnswer returns it unchanged.
   */
  @Bindable
  protected GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem mAnswer;

  protected ItemGameStepAnswerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier itemGameStepAnswerBarrier, TextView itemGameStepAnswerContent,
      ConstraintLayout itemGameStepAnswerContentContainer, ImageView itemGameStepAnswerIcon,
      ImageView itemGameStepAnswerImage, ImaginaCircularButton itemGameStepAnswerNextQuestion,
      TextView itemGameStepAnswerTitle) {
    // Views are stored in the order given without checks, so each argument must already be cast to
    // its declared type.
    super(_bindingComponent, _root, _localFieldCount);
    this.itemGameStepAnswerBarrier = itemGameStepAnswerBarrier;
    this.itemGameStepAnswerContent = itemGameStepAnswerContent;
    this.itemGameStepAnswerContentContainer = itemGameStepAnswerContentContainer;
    this.itemGameStepAnswerIcon = itemGameStepAnswerIcon;
    this.itemGameStepAnswerImage = itemGameStepAnswerImage;
    this.itemGameStepAnswerNextQuestion = itemGameStepAnswerNextQuestion;
    this.itemGameStepAnswerTitle = itemGameStepAnswerTitle;
  }

  /**
   * Abstract, so the implementing class decides how the answer reaches the views and when a rebind
   * is requested.
   */
  public abstract void setAnswer(@Nullable GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem answer);

  @Nullable
  public GameStepContentAdapter.UIGameStepContentItem.UIAnswerItem getAnswer() {
    return mAnswer;
  }

  @NonNull
  public static ItemGameStepAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component. root supplies layout parameters and, when attachToRoot is
    // true, becomes the parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemGameStepAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here with the fixed item_game_step_answer layout id.
    return ViewDataBinding.<ItemGameStepAnswerBinding>inflateInternal(inflater, R.layout.item_game_step_answer, root, attachToRoot, component);
  }

  @NonNull
  public static ItemGameStepAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemGameStepAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and no layout parameters from a container.
    return ViewDataBinding.<ItemGameStepAnswerBinding>inflateInternal(inflater, R.layout.item_game_step_answer, null, false, component);
  }

  public static ItemGameStepAnswerBinding bind(@NonNull View view) {
    // Wraps an existing view instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemGameStepAnswerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from item_game_step_answer, because the base bind
    // looks the binding up by that layout id.
    return (ItemGameStepAnswerBinding)bind(component, view, R.layout.item_game_step_answer);
  }
}
