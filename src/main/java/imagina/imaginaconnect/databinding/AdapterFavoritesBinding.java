/*
 * Declares the views and the category value of the favorites row layout, and a subclass supplies
 * setCategory to schedule updates. The constructor stores the image view and title view that were
 * found in the inflated layout. inflate creates the layout and its binding, and bind wraps a view
 * that already exists; both delegate to the parent binding with this layout's resource id.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.favorite.Favorites;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;

public abstract class AdapterFavoritesBinding extends ViewDataBinding {
  @NonNull
  public final CircleSmartImageView adapterFavoritesIvImage;

  @NonNull
  public final TextView adapterFavoritesTvTitle;

  /**
   * Written only by the subclass's setCategory and returned as stored by getCategory, so it may be
   * null.
   */
  @Bindable
  protected Favorites.Category mCategory;

  /**
   * Only the image and title views are passed up; other views of the layout are not exposed by
   * this class.
   */
  protected AdapterFavoritesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircleSmartImageView adapterFavoritesIvImage, TextView adapterFavoritesTvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adapterFavoritesIvImage = adapterFavoritesIvImage;
    this.adapterFavoritesTvTitle = adapterFavoritesTvTitle;
  }

  public abstract void setCategory(@Nullable Favorites.Category category);

  @Nullable
  public Favorites.Category getCategory() {
    return mCategory;
  }

  /**
   * attachToRoot decides whether the new view joins root; root may be null.
   */
  @NonNull
  public static AdapterFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterFavoritesBinding>inflateInternal(inflater, R.layout.adapter_favorites, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Creates the view without a parent, leaving attachment to the caller.
    return ViewDataBinding.<AdapterFavoritesBinding>inflateInternal(inflater, R.layout.adapter_favorites, null, false, component);
  }

  public static AdapterFavoritesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Looks up or creates the binding for a view inflated from adapter_favorites.
   */
  @Deprecated
  public static AdapterFavoritesBinding bind(@NonNull View view, @Nullable Object component) {
    return (AdapterFavoritesBinding)bind(component, view, R.layout.adapter_favorites);
  }
}
