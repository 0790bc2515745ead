/*
 * Base type for a selected-proposition item. It holds an icon image and a title text view, and
 * keeps the bound selected-proposition value in a @Bindable field that a subclass writes through
 * setProposition. Static factories either inflate item_game_step_proposition_answered or wrap an
 * existing view. Each factory passes through inflateInternal or the base bind, and uses
 * DataBindingUtil's default component when none is given.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

/**
 * Holds the icon and title of item_game_step_proposition_answered, for one selected proposition.
 */
public abstract class ItemGameStepPropositionAnsweredBinding extends ViewDataBinding {
  /**
   * Only located, not written, by the binding subclass below.
   */
  @NonNull
  public final android.widget.ImageView itemGameStepAnswerIcon;

  @NonNull
  public final android.widget.TextView itemGameStepPropositionAnsweredTitle;

  /**
   * Protected so the subclass's setProposition can assign it; it stays null until then.
   */
  @Bindable
  protected imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UISelectedPropositionItemType mProposition;

  /**
   * The icon comes before the title. A caller that passes them in the wrong order fails to
   * compile, because the types differ.
   */
  protected ItemGameStepPropositionAnsweredBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView itemGameStepAnswerIcon, android.widget.TextView itemGameStepPropositionAnsweredTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemGameStepAnswerIcon = itemGameStepAnswerIcon;
    this.itemGameStepPropositionAnsweredTitle = itemGameStepPropositionAnsweredTitle;
  }

  /**
   * In ItemGameStepPropositionAnsweredBindingImpl this stores the value, marks it dirty and
   * requests a rebind. The title changes only in a later executeBindings pass.
   */
  public abstract void setProposition(@Nullable imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UISelectedPropositionItemType Proposition);

  @Nullable
  public imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter.UISelectedPropositionItemType getProposition() {
    // Returns the last value set, which may be null.
    return mProposition;
  }

  @NonNull
  public static ItemGameStepPropositionAnsweredBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component and delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemGameStepPropositionAnsweredBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated item is added to root. With a null root, nothing is
    // attached.
    return ViewDataBinding.<ItemGameStepPropositionAnsweredBinding>inflateInternal(inflater, R.layout.item_game_step_proposition_answered, root, attachToRoot, component);
  }

  @NonNull
  public static ItemGameStepPropositionAnsweredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemGameStepPropositionAnsweredBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false return a detached root, as needed when a list adapter attaches the
    // item itself.
    return ViewDataBinding.<ItemGameStepPropositionAnsweredBinding>inflateInternal(inflater, R.layout.item_game_step_proposition_answered, null, false, component);
  }

  public static ItemGameStepPropositionAnsweredBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemGameStepPropositionAnsweredBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_game_step_proposition_answered.
    return (ItemGameStepPropositionAnsweredBinding)bind(component, view, R.layout.item_game_step_proposition_answered);
  }
}
