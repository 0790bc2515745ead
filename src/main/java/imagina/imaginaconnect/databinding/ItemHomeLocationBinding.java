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
import imagina.imaginaconnect.models.entities.home.HomeLocation;

/**
 * Binding for item_home_location. It exposes the access, cover and location images, the cover
 * filter view, the title and distance texts, and the bound HomeLocation.
 */
public abstract class ItemHomeLocationBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemHomeLocationAccess;

  @NonNull
  public final ImageView itemHomeLocationCover;

  @NonNull
  public final View itemHomeLocationCoverFilter;

  @NonNull
  public final TextView itemHomeLocationDistance;

  @NonNull
  public final ImageView itemHomeLocationImage;

  @NonNull
  public final TextView itemHomeLocationTitle;

  /**
   * Set it through setLocation so the subclass can schedule a rebind. The getter returns the last
   * stored value, which may be null.
   */
  @Bindable
  protected HomeLocation mLocation;

  /**
   * Each view parameter is stored in the field of the same name, so callers must pass them in this
   * declared order.
   */
  protected ItemHomeLocationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView itemHomeLocationAccess, ImageView itemHomeLocationCover,
      View itemHomeLocationCoverFilter, TextView itemHomeLocationDistance,
      ImageView itemHomeLocationImage, TextView itemHomeLocationTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemHomeLocationAccess = itemHomeLocationAccess;
    this.itemHomeLocationCover = itemHomeLocationCover;
    this.itemHomeLocationCoverFilter = itemHomeLocationCoverFilter;
    this.itemHomeLocationDistance = itemHomeLocationDistance;
    this.itemHomeLocationImage = itemHomeLocationImage;
    this.itemHomeLocationTitle = itemHomeLocationTitle;
  }

  /**
   * Null is accepted by this contract.
   */
  public abstract void setLocation(@Nullable HomeLocation location);

  @Nullable
  public HomeLocation getLocation() {
    return mLocation;
  }

  @NonNull
  public static ItemHomeLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component.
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
  public static ItemHomeLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates item_home_location and returns the binding that matches that layout id; the
    // component may be null.
    return ViewDataBinding.<ItemHomeLocationBinding>inflateInternal(inflater, R.layout.item_home_location, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemHomeLocationBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ItemHomeLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent is given and nothing is attached, so the caller places the root.
    return ViewDataBinding.<ItemHomeLocationBinding>inflateInternal(inflater, R.layout.item_home_location, null, false, bindingComponent);
  }

  @NonNull
  public static ItemHomeLocationBinding bind(@NonNull View view) {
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
  public static ItemHomeLocationBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The view is expected to be the root of item_home_location; the layout id selects which
    // binding class wraps it.
    return (ItemHomeLocationBinding)bind(bindingComponent, view, R.layout.item_home_location);
  }
}
