/*
 * Declares the views and bindable values of the favorite category row layout, leaving to a
 * subclass the setters that turn new values into view updates. The constructor receives four views
 * already found in the inflated layout and keeps them in final fields. favorite and customization
 * are stored in protected fields that the getters return unchanged. The static inflate methods
 * create the layout together with its binding, and the bind methods attach a binding to a view
 * that already exists. The overloads without a component argument pass the default binding
 * component.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.content_type.module_content.FavoriteCategoryContent;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;

public abstract class AdapterFavoriteCategoryBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once in the constructor and never reassigned.
   */
  @NonNull
  public final CircleSmartImageView adapterFavoriteCategoryIvImage;

  @NonNull
  public final TextView adapterFavoriteCategoryTvDescription;

  @NonNull
  public final TextView adapterFavoriteCategoryTvTitle;

  @NonNull
  public final ConstraintLayout favoriteCategory;

  /**
   * Set only through the subclass's setFavorite; getFavorite returns it as stored, which may be
   * null.
   */
  @Bindable
  protected FavoriteCategoryContent.Favorite mFavorite;

  /**
   * Same pattern as mFavorite: written by the subclass setter, returned unchanged by the getter.
   */
  @Bindable
  protected Customization mCustomization;

  protected AdapterFavoriteCategoryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CircleSmartImageView adapterFavoriteCategoryIvImage,
      TextView adapterFavoriteCategoryTvDescription, TextView adapterFavoriteCategoryTvTitle,
      ConstraintLayout favoriteCategory) {
    // _localFieldCount tells the parent how many observable fields the subclass tracks for change
    // callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.adapterFavoriteCategoryIvImage = adapterFavoriteCategoryIvImage;
    this.adapterFavoriteCategoryTvDescription = adapterFavoriteCategoryTvDescription;
    this.adapterFavoriteCategoryTvTitle = adapterFavoriteCategoryTvTitle;
    this.favoriteCategory = favoriteCategory;
  }

  public abstract void setFavorite(@Nullable FavoriteCategoryContent.Favorite favorite);

  @Nullable
  public FavoriteCategoryContent.Favorite getFavorite() {
    return mFavorite;
  }

  public abstract void setCustomization(@Nullable Customization customization);

  @Nullable
  public Customization getCustomization() {
    return mCustomization;
  }

  /**
   * With attachToRoot true the new view is added to root; a null root yields a detached view with
   * no parent layout parameters.
   */
  @NonNull
  public static AdapterFavoriteCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterFavoriteCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates adapter_favorite_category and returns its binding cast to this type.
    return ViewDataBinding.<AdapterFavoriteCategoryBinding>inflateInternal(inflater, R.layout.adapter_favorite_category, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterFavoriteCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterFavoriteCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and false keep the created view unattached to any parent.
    return ViewDataBinding.<AdapterFavoriteCategoryBinding>inflateInternal(inflater, R.layout.adapter_favorite_category, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static AdapterFavoriteCategoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterFavoriteCategoryBinding bind(@NonNull View view, @Nullable Object component) {
    return (AdapterFavoriteCategoryBinding)bind(component, view, R.layout.adapter_favorite_category);
  }
}
