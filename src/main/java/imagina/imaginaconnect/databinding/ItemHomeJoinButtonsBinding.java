package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.home.HomeAccess;

/**
 * Binding for item_home_join_buttons: an image, a text and the HomeAccess whose label fills the
 * text.
 */
public abstract class ItemHomeJoinButtonsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemHomeJoinButtonImage;

  @NonNull
  public final TextView itemHomeJoinButtonText;

  /**
   * Set it through setAccess so a rebind is scheduled; writing it directly leaves the text stale.
   */
  @Bindable
  protected HomeAccess mAccess;

  protected ItemHomeJoinButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView itemHomeJoinButtonImage, TextView itemHomeJoinButtonText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemHomeJoinButtonImage = itemHomeJoinButtonImage;
    this.itemHomeJoinButtonText = itemHomeJoinButtonText;
  }

  /**
   * Null is accepted, and the label text is then emptied on the next rebind.
   */
  public abstract void setAccess(@Nullable HomeAccess access);

  @Nullable
  public HomeAccess getAccess() {
    return mAccess;
  }

  @NonNull
  public static ItemHomeJoinButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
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
  public static ItemHomeJoinButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates item_home_join_buttons and returns the binding that matches that layout id.
    return ViewDataBinding.<ItemHomeJoinButtonsBinding>inflateInternal(inflater, R.layout.item_home_join_buttons, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemHomeJoinButtonsBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ItemHomeJoinButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflated with no parent and not attached; the caller adds the root to a container.
    return ViewDataBinding.<ItemHomeJoinButtonsBinding>inflateInternal(inflater, R.layout.item_home_join_buttons, null, false, bindingComponent);
  }

  @NonNull
  public static ItemHomeJoinButtonsBinding bind(@NonNull View view) {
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
  public static ItemHomeJoinButtonsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view is expected to be the root of item_home_join_buttons.
    return (ItemHomeJoinButtonsBinding)bind(bindingComponent, view, R.layout.item_home_join_buttons);
  }
}
