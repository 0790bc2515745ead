/*
 * Holds typed references to the views of the registration badge layout and offers static factories
 * that either inflate that layout or attach to a view already inflated from it. Every factory ends
 * in a ViewDataBinding helper called with the fragment_registration_badge layout. The overloads
 * without a component argument fill in DataBindingUtil.getDefaultComponent(). The concrete
 * subclass hands the view instances to the protected constructor, so each field is set once at
 * construction and never reassigned.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public abstract class FragmentRegistrationBadgeBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout fragmentRegistrationBadgeContainer;

  @NonNull
  public final TextView fragmentRegistrationBadgeMail;

  @NonNull
  public final ImageView fragmentRegistrationBadgeQrCode;

  @NonNull
  public final ConstraintLayout fragmentRegistrationBadgeQrCodeContainer;

  @NonNull
  public final TextView fragmentRegistrationBadgeQrCodeValue;

  @NonNull
  public final TextView fragmentRegistrationBadgeTitle;

  @NonNull
  public final TextView fragmentRegistrationBadgeUserTitle;

  /**
   * Receives the views the subclass has already looked up, in this fixed parameter order.
   * _localFieldCount is passed to ViewDataBinding, which sizes its table of observed fields from
   * it.
   */
  protected FragmentRegistrationBadgeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout fragmentRegistrationBadgeContainer,
      TextView fragmentRegistrationBadgeMail, ImageView fragmentRegistrationBadgeQrCode,
      ConstraintLayout fragmentRegistrationBadgeQrCodeContainer,
      TextView fragmentRegistrationBadgeQrCodeValue, TextView fragmentRegistrationBadgeTitle,
      TextView fragmentRegistrationBadgeUserTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentRegistrationBadgeContainer = fragmentRegistrationBadgeContainer;
    this.fragmentRegistrationBadgeMail = fragmentRegistrationBadgeMail;
    this.fragmentRegistrationBadgeQrCode = fragmentRegistrationBadgeQrCode;
    this.fragmentRegistrationBadgeQrCodeContainer = fragmentRegistrationBadgeQrCodeContainer;
    this.fragmentRegistrationBadgeQrCodeValue = fragmentRegistrationBadgeQrCodeValue;
    this.fragmentRegistrationBadgeTitle = fragmentRegistrationBadgeTitle;
    this.fragmentRegistrationBadgeUserTitle = fragmentRegistrationBadgeUserTitle;
  }

  /**
   * Inflates a fresh view tree. When attachToRoot is false, root only lends layout parameters and
   * the returned root view is not added to it.
   */
  @NonNull
  public static FragmentRegistrationBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument form, but the component is supplied explicitly and passed through
   * unchanged; null is allowed.
   */
  @Deprecated
  @NonNull
  public static FragmentRegistrationBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRegistrationBadgeBinding>inflateInternal(inflater, R.layout.fragment_registration_badge, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no container layout parameters are applied to the root.
   */
  @NonNull
  public static FragmentRegistrationBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRegistrationBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRegistrationBadgeBinding>inflateInternal(inflater, R.layout.fragment_registration_badge, null, false, component);
  }

  /**
   * Binds to a view already inflated from this layout instead of inflating a new one.
   */
  public static FragmentRegistrationBadgeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegistrationBadgeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the inherited bind helper returns the general ViewDataBinding
    // type.
    return (FragmentRegistrationBadgeBinding)bind(component, view, R.layout.fragment_registration_badge);
  }
}
