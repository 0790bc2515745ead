/*
 * Holds typed references to the views of the item_map_point layout and the bindable MapPoint shown
 * in them. It also offers static factories that either inflate that layout or attach to a view
 * that is already inflated. Overloads without a component pass DataBindingUtil's default component
 * and delegate to ViewDataBinding.inflateInternal or bind with R.layout.item_map_point. setPoint
 * is abstract, so a subclass must store the point in mPoint and refresh the views; getPoint only
 * reads that field back.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.map.MapPoint;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;

public abstract class ItemMapPointBinding extends ViewDataBinding {
  @NonNull
  public final ImageView fragmentMapIconItinerary;

  @NonNull
  public final CircleSmartImageView fragmentMapPointBeaconIndicator;

  @NonNull
  public final ConstraintLayout fragmentMapPointContainer;

  @NonNull
  public final LinearLayout fragmentMapPointContainerDistance;

  @NonNull
  public final TextView fragmentMapPointDistance;

  @NonNull
  public final ImageButton fragmentMapPointIbFavorites;

  @NonNull
  public final CircleSmartImageView fragmentMapPointImage;

  @NonNull
  public final TextView fragmentMapPointLabel;

  @NonNull
  public final TextView fragmentMapPointLevel;

  @NonNull
  public final TextView fragmentMapPointTitle;

  @NonNull
  public final Barrier mapBottomBarrier;

  @NonNull
  public final Barrier mapTopBarrier;

  @Bindable
  protected MapPoint mPoint;

  /**
   * The views arrive already located by the subclass constructor, so every final field is set
   * exactly once here and never reassigned.
   */
  protected ItemMapPointBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView fragmentMapIconItinerary, CircleSmartImageView fragmentMapPointBeaconIndicator,
      ConstraintLayout fragmentMapPointContainer,
      LinearLayout fragmentMapPointContainerDistance, TextView fragmentMapPointDistance,
      ImageButton fragmentMapPointIbFavorites, CircleSmartImageView fragmentMapPointImage,
      TextView fragmentMapPointLabel, TextView fragmentMapPointLevel,
      TextView fragmentMapPointTitle, Barrier mapBottomBarrier, Barrier mapTopBarrier) {
    // _localFieldCount tells ViewDataBinding how many observable fields it must be ready to watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentMapIconItinerary = fragmentMapIconItinerary;
    this.fragmentMapPointBeaconIndicator = fragmentMapPointBeaconIndicator;
    this.fragmentMapPointContainer = fragmentMapPointContainer;
    this.fragmentMapPointContainerDistance = fragmentMapPointContainerDistance;
    this.fragmentMapPointDistance = fragmentMapPointDistance;
    this.fragmentMapPointIbFavorites = fragmentMapPointIbFavorites;
    this.fragmentMapPointImage = fragmentMapPointImage;
    this.fragmentMapPointLabel = fragmentMapPointLabel;
    this.fragmentMapPointLevel = fragmentMapPointLevel;
    this.fragmentMapPointTitle = fragmentMapPointTitle;
    this.mapBottomBarrier = mapBottomBarrier;
    this.mapTopBarrier = mapTopBarrier;
  }

  public abstract void setPoint(@Nullable MapPoint point);

  @Nullable
  public MapPoint getPoint() {
    // Returns null until a point has been set, and again after null is set.
    return mPoint;
  }

  @NonNull
  public static ItemMapPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // As with LayoutInflater, root only supplies layout params when attachToRoot is false; when it
    // is true, the inflated view is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMapPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both the layout id and the returned type are fixed, so the cast inside inflateInternal holds
    // for this layout.
    return ViewDataBinding.<ItemMapPointBinding>inflateInternal(inflater, R.layout.item_map_point, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMapPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMapPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout params from a container until it is
    // added to one.
    return ViewDataBinding.<ItemMapPointBinding>inflateInternal(inflater, R.layout.item_map_point, null, false, component);
  }

  @NonNull
  public static ItemMapPointBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMapPointBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only succeeds if the view was inflated from item_map_point; other layouts yield a
    // different binding type.
    return (ItemMapPointBinding)bind(component, view, R.layout.item_map_point);
  }
}
