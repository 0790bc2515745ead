/*
 * Abstract binding for the favorites layout that exposes its RecyclerView and SearchBarView as
 * final fields. It declares no bindable variable, so it has no data to push into the views. Its
 * static methods create a binding either by inflating the layout or by wrapping an existing view.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.search.SearchBarView;

public abstract class FragmentFavoritesBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView fragmentFavoritesRvFavorites;

  @NonNull
  public final SearchBarView fragmentFavoritesSearchView;

  protected FragmentFavoritesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView fragmentFavoritesRvFavorites, SearchBarView fragmentFavoritesSearchView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentFavoritesRvFavorites = fragmentFavoritesRvFavorites;
    this.fragmentFavoritesSearchView = fragmentFavoritesSearchView;
  }

  /**
   * Unlike the favorite-category variant, root may be null here; with a null root the view is
   * returned unattached.
   */
  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFavoritesBinding>inflateInternal(inflater, R.layout.fragment_favorites, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, using the given component or, through the
    // one-argument overload, the default one.
    return ViewDataBinding.<FragmentFavoritesBinding>inflateInternal(inflater, R.layout.fragment_favorites, null, false, component);
  }

  @NonNull
  public static FragmentFavoritesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFavoritesBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_favorites layout for the returned binding to be this
    // type.
    return (FragmentFavoritesBinding)bind(component, view, R.layout.fragment_favorites);
  }
}
