/*
 * Abstract data binding for the activity_game_answer layout that exposes its views as final,
 * non-null fields: a circular end button, a guideline, an icon and an image, and state and title
 * texts. It also holds one bindable variable, a GameAnswerActivity.UIGameAnswer, whose setter is
 * left to a subclass and whose getter returns the stored field. The static inflate and bind
 * overloads without a component argument forward to the deprecated ones using DataBindingUtil's
 * default component, which then inflate or bind the activity_game_answer layout.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.GameAnswerActivity;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

abstract public class ActivityGameAnswerBinding extends ViewDataBinding {
  @NonNull
  public final ImaginaCircularButton activityGameAnswerEnd;

  @NonNull
  public final Guideline activityGameAnswerGuideline;

  @NonNull
  public final ImageView activityGameAnswerIcon;

  @NonNull
  public final ImageView activityGameAnswerImage;

  @NonNull
  public final TextView activityGameAnswerState;

  @NonNull
  public final TextView activityGameAnswerTitle;

  /**
   * Current answer shown by the layout; null until a subclass stores one through setAnswer.
   */
  @Bindable
  protected GameAnswerActivity.UIGameAnswer mAnswer;

  /**
   * Each view reference is assigned once here; _localFieldCount is passed to ViewDataBinding for
   * observable fields.
   */
  protected ActivityGameAnswerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImaginaCircularButton activityGameAnswerEnd, Guideline activityGameAnswerGuideline,
      ImageView activityGameAnswerIcon, ImageView activityGameAnswerImage,
      TextView activityGameAnswerState, TextView activityGameAnswerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityGameAnswerEnd = activityGameAnswerEnd;
    this.activityGameAnswerGuideline = activityGameAnswerGuideline;
    this.activityGameAnswerIcon = activityGameAnswerIcon;
    this.activityGameAnswerImage = activityGameAnswerImage;
    this.activityGameAnswerState = activityGameAnswerState;
    this.activityGameAnswerTitle = activityGameAnswerTitle;
  }

  /**
   * Implemented by the concrete binding, which stores the answer in mAnswer; null is allowed.
   */
  public abstract void setAnswer(@Nullable GameAnswerActivity.UIGameAnswer Answer);

  @Nullable
  public GameAnswerActivity.UIGameAnswer getAnswer() {
    // Returns the last answer given to setAnswer, or null if none was set.
    return mAnswer;
  }

  @NonNull
  public static ActivityGameAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGameAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the activity_game_answer layout into root when attachToRoot is true; otherwise root
    // only supplies layout parameters.
    return ViewDataBinding.<ActivityGameAnswerBinding>inflateInternal(inflater, R.layout.activity_game_answer, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityGameAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGameAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is used, so the layout root gets no parent-derived layout parameters.
    return ViewDataBinding.<ActivityGameAnswerBinding>inflateInternal(inflater, R.layout.activity_game_answer, null, false, component);
  }

  public static ActivityGameAnswerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGameAnswerBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_game_answer layout; the result is cast to
    // this binding type.
    return (ActivityGameAnswerBinding)bind(component, view, R.layout.activity_game_answer);
  }
}
