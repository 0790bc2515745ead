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
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

/**
 * Binding for item_home_buttons_footer: the join and discover buttons, plus an action listener
 * that the concrete class stores.
 */
public abstract class ItemHomeButtonsFooterBinding extends ViewDataBinding {
  @NonNull
  public final ImaginaCircularButton itemHomeButtonsFooterDiscover;

  @NonNull
  public final ImaginaCircularButton itemHomeButtonsFooterJoin;

  /**
   * No binding in this layout reads this field, so changing it redraws nothing.
   */
  @Bindable
  protected HomeAdapterV2.OnActionChangeListener mListener;

  protected ItemHomeButtonsFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImaginaCircularButton itemHomeButtonsFooterDiscover,
      ImaginaCircularButton itemHomeButtonsFooterJoin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemHomeButtonsFooterDiscover = itemHomeButtonsFooterDiscover;
    this.itemHomeButtonsFooterJoin = itemHomeButtonsFooterJoin;
  }

  /**
   * Null is accepted; the implementation only keeps the reference.
   */
  public abstract void setListener(@Nullable HomeAdapterV2.OnActionChangeListener listener);

  @Nullable
  public HomeAdapterV2.OnActionChangeListener getListener() {
    return mListener;
  }

  @NonNull
  public static ItemHomeButtonsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, as the deprecated overload would with that argument.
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
  public static ItemHomeButtonsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ItemHomeButtonsFooterBinding>inflateInternal(inflater, R.layout.item_home_buttons_footer, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemHomeButtonsFooterBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ItemHomeButtonsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflated with no parent and not attached; the caller places the root.
    return ViewDataBinding.<ItemHomeButtonsFooterBinding>inflateInternal(inflater, R.layout.item_home_buttons_footer, null, false, bindingComponent);
  }

  @NonNull
  public static ItemHomeButtonsFooterBinding bind(@NonNull View view) {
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
  public static ItemHomeButtonsFooterBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view is expected to be the root of item_home_buttons_footer; the layout id selects the
    // binding class.
    return (ItemHomeButtonsFooterBinding)bind(bindingComponent, view, R.layout.item_home_buttons_footer);
  }
}
