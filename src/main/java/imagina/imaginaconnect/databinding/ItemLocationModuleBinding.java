/*
 * Declares the five views of the location module item (a title, a label, a description, an image
 * and a favourite icon) with no bindable variables. Callers fill and read these views directly
 * through the fields. The inflate overloads all resolve layout item_location_module, with or
 * without a parent, and bind wraps an existing view of that layout. The deprecated overloads only
 * add an explicit binding component.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public abstract class ItemLocationModuleBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemModuleDescription;

  /**
   * Favourite marker image, separate from itemModuleImage; nothing here sets its state.
   */
  @NonNull
  public final ImageView itemModuleFavorite;

  @NonNull
  public final ImageView itemModuleImage;

  @NonNull
  public final TextView itemModuleLabel;

  @NonNull
  public final TextView itemModuleTitle;

  /**
   * Stores the views handed in by the implementation and passes _localFieldCount straight to
   * ViewDataBinding.
   */
  protected ItemLocationModuleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemModuleDescription, ImageView itemModuleFavorite, ImageView itemModuleImage,
      TextView itemModuleLabel, TextView itemModuleTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemModuleDescription = itemModuleDescription;
    this.itemModuleFavorite = itemModuleFavorite;
    this.itemModuleImage = itemModuleImage;
    this.itemModuleLabel = itemModuleLabel;
    this.itemModuleTitle = itemModuleTitle;
  }

  @NonNull
  public static ItemLocationModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the row is added to root or root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLocationModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemLocationModuleBinding>inflateInternal(inflater, R.layout.item_location_module, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLocationModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLocationModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and no attachment, so the root view gets no parent layout params.
    return ViewDataBinding.<ItemLocationModuleBinding>inflateInternal(inflater, R.layout.item_location_module, null, false, component);
  }

  public static ItemLocationModuleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLocationModuleBinding bind(@NonNull View view, @Nullable Object component) {
    // Relies on the view having been inflated from item_location_module.
    return (ItemLocationModuleBinding)bind(component, view, R.layout.item_location_module);
  }
}
