/*
 * Declares the binding contract for the item_home_location_grid layout. It exposes its five views
 * as final fields and holds the bound HomeLocation in mLocation, which concrete subclasses write
 * through setLocation. The static inflate methods create the views from that layout and return a
 * binding. The bind methods attach a binding to a view that already exists. The overloads without
 * a component pass DataBindingUtil's default component.
 */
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

public abstract class ItemHomeLocationGridBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemHomeLocationGridCover;

  @NonNull
  public final View itemHomeLocationGridCoverFilter;

  @NonNull
  public final ImageView itemHomeLocationGridImage;

  @NonNull
  public final ImageView itemHomeLocationGridOffline;

  @NonNull
  public final TextView itemHomeLocationGridTitle;

  @Bindable
  protected HomeLocation mLocation;

  /**
   * _localFieldCount goes to ViewDataBinding unchanged. The view arguments are stored as given,
   * and a subclass supplies them in this exact order.
   */
  protected ItemHomeLocationGridBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView itemHomeLocationGridCover, View itemHomeLocationGridCoverFilter,
      ImageView itemHomeLocationGridImage, ImageView itemHomeLocationGridOffline,
      TextView itemHomeLocationGridTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemHomeLocationGridCover = itemHomeLocationGridCover;
    this.itemHomeLocationGridCoverFilter = itemHomeLocationGridCoverFilter;
    this.itemHomeLocationGridImage = itemHomeLocationGridImage;
    this.itemHomeLocationGridOffline = itemHomeLocationGridOffline;
    this.itemHomeLocationGridTitle = itemHomeLocationGridTitle;
  }

  /**
   * Implementations store the value and schedule a rebind; null is allowed and shows empty
   * content.
   */
  public abstract void setLocation(@Nullable HomeLocation location);

  @Nullable
  public HomeLocation getLocation() {
    return mLocation;
  }

  @NonNull
  public static ItemHomeLocationGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater's rules: when it is true, the inflated view is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHomeLocationGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemHomeLocationGridBinding>inflateInternal(inflater, R.layout.item_home_location_grid, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHomeLocationGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHomeLocationGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller decides where the root view goes.
    return ViewDataBinding.<ItemHomeLocationGridBinding>inflateInternal(inflater, R.layout.item_home_location_grid, null, false, component);
  }

  public static ItemHomeLocationGridBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHomeLocationGridBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_home_location_grid, since that layout id is
    // what bind is asked to look up.
    return (ItemHomeLocationGridBinding)bind(component, view, R.layout.item_home_location_grid);
  }
}
