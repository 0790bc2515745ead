/*
 * Abstract binding for the game-step information layout, exposing eleven views as final fields and
 * one bindable GameStepContentInformation. The subclass looks up and casts the views, passes them
 * through the protected constructor, and implements setInformation to store the value and request
 * a rebind. Callers get an instance through the static inflate and bind methods, and all of them
 * resolve to the fragment_game_step_information layout.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.game.GameStepContentInformation;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

public abstract class FragmentGameStepInformationBinding extends ViewDataBinding {
  /**
   * Shows the description; the subclass also ties its visibility to whether the description has
   * content.
   */
  @NonNull
  public final TextView fragmentGameStepInformationContent;

  @NonNull
  public final ConstraintLayout fragmentGameStepInformationContentContainer;

  @NonNull
  public final ConstraintLayout fragmentGameStepInformationCountContainer;

  @NonNull
  public final ImageView fragmentGameStepInformationImage;

  /**
   * The subclass shows or hides this button according to whether nextQuestionId is above 0.
   */
  @NonNull
  public final ImaginaCircularButton fragmentGameStepInformationNextStep;

  @NonNull
  public final TextView fragmentGameStepInformationPoints;

  @NonNull
  public final TextView fragmentGameStepInformationQuestionsCount;

  /**
   * The subclass builds its text from the your_score string and the point count, and ties its
   * visibility to displayScore.
   */
  @NonNull
  public final TextView fragmentGameStepInformationScore;

  @NonNull
  public final Button fragmentGameStepInformationSummary;

  @NonNull
  public final FrameLayout fragmentGameStepInformationVideoContainer;

  @NonNull
  public final TextView fragmentGameStepInformationWebLink;

  /**
   * Null until setInformation runs; getInformation reads it back.
   */
  @Bindable
  protected GameStepContentInformation mInformation;

  /**
   * The argument order must match the order in which the subclass casts its bindings slots. Two
   * views of the same type placed in the wrong order would still compile and bind the wrong view.
   */
  protected FragmentGameStepInformationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView fragmentGameStepInformationContent,
      ConstraintLayout fragmentGameStepInformationContentContainer,
      ConstraintLayout fragmentGameStepInformationCountContainer,
      ImageView fragmentGameStepInformationImage,
      ImaginaCircularButton fragmentGameStepInformationNextStep,
      TextView fragmentGameStepInformationPoints,
      TextView fragmentGameStepInformationQuestionsCount,
      TextView fragmentGameStepInformationScore, Button fragmentGameStepInformationSummary,
      FrameLayout fragmentGameStepInformationVideoContainer,
      TextView fragmentGameStepInformationWebLink) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentGameStepInformationContent = fragmentGameStepInformationContent;
    this.fragmentGameStepInformationContentContainer = fragmentGameStepInformationContentContainer;
    this.fragmentGameStepInformationCountContainer = fragmentGameStepInformationCountContainer;
    this.fragmentGameStepInformationImage = fragmentGameStepInformationImage;
    this.fragmentGameStepInformationNextStep = fragmentGameStepInformationNextStep;
    this.fragmentGameStepInformationPoints = fragmentGameStepInformationPoints;
    this.fragmentGameStepInformationQuestionsCount = fragmentGameStepInformationQuestionsCount;
    this.fragmentGameStepInformationScore = fragmentGameStepInformationScore;
    this.fragmentGameStepInformationSummary = fragmentGameStepInformationSummary;
    this.fragmentGameStepInformationVideoContainer = fragmentGameStepInformationVideoContainer;
    this.fragmentGameStepInformationWebLink = fragmentGameStepInformationWebLink;
  }

  /**
   * The subclass must store the value, mark it dirty and request a rebind.
   */
  public abstract void setInformation(@Nullable GameStepContentInformation information);

  @Nullable
  public GameStepContentInformation getInformation() {
    return mInformation;
  }

  @NonNull
  public static FragmentGameStepInformationBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses the default component; root is @NonNull in this overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGameStepInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGameStepInformationBinding>inflateInternal(inflater, R.layout.fragment_game_step_information, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGameStepInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGameStepInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGameStepInformationBinding>inflateInternal(inflater, R.layout.fragment_game_step_information, null, false, component);
  }

  @NonNull
  public static FragmentGameStepInformationBinding bind(@NonNull View view) {
    // Wraps an existing view inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGameStepInformationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the view's layout is fragment_game_step_information.
    return (FragmentGameStepInformationBinding)bind(component, view, R.layout.fragment_game_step_information);
  }
}
