/*
 * Abstract binding for the favorite-category layout. It holds that layout's RecyclerView and
 * SearchBarView plus one bindable Customization, and its static inflate and bind methods create or
 * attach the concrete binding for that layout. The setter is abstract, so storing the value and
 * requesting a rebind are left to the subclass.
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
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.ressources.search.SearchBarView;

public abstract class FragmentFavoriteCategoryBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView fragmentFavoriteCategoryRvFavorites;

  @NonNull
  public final SearchBarView fragmentFavoriteCategorySearchView;

  /**
   * Null until the subclass's setCustomization stores a value; getCustomization reads it back.
   */
  @Bindable
  protected Customization mCustomization;

  /**
   * The subclass passes in views it has already looked up; this constructor only stores them.
   */
  protected FragmentFavoriteCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView fragmentFavoriteCategoryRvFavorites, SearchBarView fragmentFavoriteCategorySearchView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentFavoriteCategoryRvFavorites = fragmentFavoriteCategoryRvFavorites;
    this.fragmentFavoriteCategorySearchView = fragmentFavoriteCategorySearchView;
  }

  public abstract void setCustomization(@Nullable Customization customization);

  @Nullable
  public Customization getCustomization() {
    return mCustomization;
  }

  @NonNull
  public static FragmentFavoriteCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; attachToRoot decides whether the inflated view is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFavoriteCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFavoriteCategoryBinding>inflateInternal(inflater, R.layout.fragment_favorite_category, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFavoriteCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so no parent layout params are applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFavoriteCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentFavoriteCategoryBinding>inflateInternal(inflater, R.layout.fragment_favorite_category, null, false, component);
  }

  @NonNull
  public static FragmentFavoriteCategoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFavoriteCategoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from fragment_favorite_category; the view must come from that
    // layout for the result to be this type.
    return (FragmentFavoriteCategoryBinding)bind(component, view, R.layout.fragment_favorite_category);
  }
}
