/*
 * Declares the eleven views of the location action row. A main container holds a follow block, a
 * go-to block and a welcome-form block, the last with a circular progress indicator, its value
 * text and a label. The layout binds no variables, so these fields are the whole API. Callers read
 * the views from the fields after creating the binding through the inflate or bind factories, all
 * of which resolve layout item_location_action.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import imagina.imaginaconnect.R;

public abstract class ItemLocationActionBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout itemLocationActionFollowContainer;

  @NonNull
  public final ImageView itemLocationActionFollowImage;

  @NonNull
  public final TextView itemLocationActionFollowLabel;

  @NonNull
  public final LinearLayout itemLocationActionGoToContainer;

  @NonNull
  public final ImageView itemLocationActionGoToImage;

  @NonNull
  public final TextView itemLocationActionGoToLabel;

  /**
   * The root view of the layout, since the implementation passes binding slot 0 here.
   */
  @NonNull
  public final LinearLayout itemLocationActionMainContainer;

  @NonNull
  public final ConstraintLayout itemLocationActionWelcomeFormContainer;

  @NonNull
  public final TextView itemLocationActionWelcomeFormLabel;

  /**
   * Material circular progress indicator. Its numeric text sits in the separate
   * itemLocationActionWelcomeFormProgressValue view, and nothing here links the two.
   */
  @NonNull
  public final CircularProgressIndicator itemLocationActionWelcomeFormProgress;

  @NonNull
  public final TextView itemLocationActionWelcomeFormProgressValue;

  /**
   * Passes _localFieldCount to ViewDataBinding and stores each view once. The fields are final, so
   * they refer to the same views for the binding's whole lifetime.
   */
  protected ItemLocationActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout itemLocationActionFollowContainer, ImageView itemLocationActionFollowImage,
      TextView itemLocationActionFollowLabel, LinearLayout itemLocationActionGoToContainer,
      ImageView itemLocationActionGoToImage, TextView itemLocationActionGoToLabel,
      LinearLayout itemLocationActionMainContainer,
      ConstraintLayout itemLocationActionWelcomeFormContainer,
      TextView itemLocationActionWelcomeFormLabel,
      CircularProgressIndicator itemLocationActionWelcomeFormProgress,
      TextView itemLocationActionWelcomeFormProgressValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemLocationActionFollowContainer = itemLocationActionFollowContainer;
    this.itemLocationActionFollowImage = itemLocationActionFollowImage;
    this.itemLocationActionFollowLabel = itemLocationActionFollowLabel;
    this.itemLocationActionGoToContainer = itemLocationActionGoToContainer;
    this.itemLocationActionGoToImage = itemLocationActionGoToImage;
    this.itemLocationActionGoToLabel = itemLocationActionGoToLabel;
    this.itemLocationActionMainContainer = itemLocationActionMainContainer;
    this.itemLocationActionWelcomeFormContainer = itemLocationActionWelcomeFormContainer;
    this.itemLocationActionWelcomeFormLabel = itemLocationActionWelcomeFormLabel;
    this.itemLocationActionWelcomeFormProgress = itemLocationActionWelcomeFormProgress;
    this.itemLocationActionWelcomeFormProgressValue = itemLocationActionWelcomeFormProgressValue;
  }

  @NonNull
  public static ItemLocationActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. attachToRoot chooses whether the inflated row is added to root
    // or root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLocationActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemLocationActionBinding>inflateInternal(inflater, R.layout.item_location_action, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLocationActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent layout params are applied to the root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLocationActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemLocationActionBinding>inflateInternal(inflater, R.layout.item_location_action, null, false, component);
  }

  public static ItemLocationActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLocationActionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_location_action.
    return (ItemLocationActionBinding)bind(component, view, R.layout.item_location_action);
  }
}
