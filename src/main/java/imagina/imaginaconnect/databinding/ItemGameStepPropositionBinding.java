/*
 * Declares the binding of item_game_step_proposition: it holds the layout's button and the bound
 * UIPropositionItem. The static inflate and bind methods all lead to
 * ViewDataBinding.inflateInternal or bind with that layout id, which return the concrete subclass.
 * The setter is abstract. The subclass stores the value, marks it dirty and schedules the rebind
 * that writes the title onto the button.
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
 * Holds the button of item_game_step_proposition, whose text is the bound quiz proposition title.
 */
public abstract class ItemGameStepPropositionBinding extends ViewDataBinding {
  /**
   * Set once in the constructor from the mapped views and never reassigned, so it always points at
   * the same button.
   */
  @NonNull
  public final imagina.imaginaconnect.ressources.classes.ImaginaCircularButton itemGameStepPropositionButton;

  /**
   * Written only by the subclass's setProposition. The getter returns whatever was last set, null
   * until then.
   */
  @Bindable
  protected imagina.imaginaconnect.ui.module.game.adapter.GameStepQuizQuestionAdapter.UIPropositionItem mProposition;

  /**
   * The local field count is passed through unchanged. The subclass passes 0, since it observes no
   * fields.
   */
  protected ItemGameStepPropositionBinding(Object _bindingComponent, View _root, int _localFieldCount, imagina.imaginaconnect.ressources.classes.ImaginaCircularButton itemGameStepPropositionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemGameStepPropositionButton = itemGameStepPropositionButton;
  }

  /**
   * Setting a value schedules a rebind rather than updating the button at once.
   */
  public abstract void setProposition(@Nullable imagina.imaginaconnect.ui.module.game.adapter.GameStepQuizQuestionAdapter.UIPropositionItem Proposition);

  @Nullable
  public imagina.imaginaconnect.ui.module.game.adapter.GameStepQuizQuestionAdapter.UIPropositionItem getProposition() {
    return mProposition;
  }

  @NonNull
  public static ItemGameStepPropositionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemGameStepPropositionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id picks which layout is inflated and which binding is built for it.
    return ViewDataBinding.<ItemGameStepPropositionBinding>inflateInternal(inflater, R.layout.item_game_step_proposition, root, attachToRoot, component);
  }

  @NonNull
  public static ItemGameStepPropositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemGameStepPropositionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller adds the root to its container
    // later.
    return ViewDataBinding.<ItemGameStepPropositionBinding>inflateInternal(inflater, R.layout.item_game_step_proposition, null, false, component);
  }

  public static ItemGameStepPropositionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemGameStepPropositionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of this layout inflated for data binding. Its tag decides the
    // binding class, so the cast holds only for that layout.
    return (ItemGameStepPropositionBinding)bind(component, view, R.layout.item_game_step_proposition);
  }
}
