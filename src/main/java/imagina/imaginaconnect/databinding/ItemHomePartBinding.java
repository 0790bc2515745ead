/*
 * Declares the binding contract for the item_home_part layout: an icon view, a title view, and the
 * HomeAdapterV2.HomePartItem held in mPart. A concrete subclass sets mPart through setPart and
 * updates the views. The static inflate and bind methods build the binding from new or existing
 * views, using DataBindingUtil's default component unless one is passed.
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
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2;

public abstract class ItemHomePartBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemHomePartIcon;

  @NonNull
  public final TextView itemHomePartTitle;

  @Bindable
  protected HomeAdapterV2.HomePartItem mPart;

  protected ItemHomePartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView itemHomePartIcon, TextView itemHomePartTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemHomePartIcon = itemHomePartIcon;
    this.itemHomePartTitle = itemHomePartTitle;
  }

  /**
   * A null part is accepted; the implementation then leaves the title empty.
   */
  public abstract void setPart(@Nullable HomeAdapterV2.HomePartItem part);

  @Nullable
  public HomeAdapterV2.HomePartItem getPart() {
    return mPart;
  }

  @NonNull
  public static ItemHomePartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHomePartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Wraps the inflated item_home_part views in this binding type; attaching follows
    // LayoutInflater's root and attachToRoot rules.
    return ViewDataBinding.<ItemHomePartBinding>inflateInternal(inflater, R.layout.item_home_part, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHomePartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHomePartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemHomePartBinding>inflateInternal(inflater, R.layout.item_home_part, null, false, component);
  }

  public static ItemHomePartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHomePartBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view belonging to item_home_part, the layout id handed to bind.
    return (ItemHomePartBinding)bind(component, view, R.layout.item_home_part);
  }
}
