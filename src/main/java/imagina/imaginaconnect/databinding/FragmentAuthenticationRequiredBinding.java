/*
 * Declares the eleven views and the single bindable AuthenticationProcess of the
 * authentication-required fragment layout, and a subclass implements setAuthenticationRequired.
 * The constructor stores each view passed in from the inflated layout into a final field. The
 * static inflate methods create the layout with its binding, and the bind methods attach a binding
 * to a view already inflated from fragment_authentication_required. The overloads without a
 * component argument use the default binding component.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ressources.classes.URLImageView;

public abstract class FragmentAuthenticationRequiredBinding extends ViewDataBinding {
  /**
   * fragmentAuthenticationRequiredBorder is held as a plain View, so only View methods are
   * available on it.
   */
  @NonNull
  public final View fragmentAuthenticationRequiredBorder;

  @NonNull
  public final ImageView fragmentAuthenticationRequiredBtBack;

  /**
   * Held as a standard Button, while the create-account control below uses ImaginaCircularButton.
   */
  @NonNull
  public final Button fragmentAuthenticationRequiredBtConnect;

  @NonNull
  public final ImaginaCircularButton fragmentAuthenticationRequiredBtCreateAccount;

  @NonNull
  public final ConstraintLayout fragmentAuthenticationRequiredChildContainer;

  @NonNull
  public final FrameLayout fragmentAuthenticationRequiredFrame;

  /**
   * Held as a URLImageView rather than a plain ImageView.
   */
  @NonNull
  public final URLImageView fragmentAuthenticationRequiredImage;

  @NonNull
  public final TextView fragmentAuthenticationRequiredTvLabel2;

  @NonNull
  public final TextView fragmentAuthenticationRequiredTvLabel3;

  /**
   * A WebView, not a TextView, so code that fills it must load content instead of setting text.
   */
  @NonNull
  public final WebView fragmentAuthenticationRequiredTvLabelCustom;

  @NonNull
  public final TextView fragmentAuthenticationRequiredTvTitle;

  /**
   * Written only by the subclass setter and returned unchanged by getAuthenticationRequired, so it
   * may be null.
   */
  @Bindable
  protected AuthenticationProcess mAuthenticationRequired;

  /**
   * The eleven view parameters must stay in this order because subclasses pass views positionally.
   */
  protected FragmentAuthenticationRequiredBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View fragmentAuthenticationRequiredBorder,
      ImageView fragmentAuthenticationRequiredBtBack, Button fragmentAuthenticationRequiredBtConnect,
      ImaginaCircularButton fragmentAuthenticationRequiredBtCreateAccount,
      ConstraintLayout fragmentAuthenticationRequiredChildContainer,
      FrameLayout fragmentAuthenticationRequiredFrame, URLImageView fragmentAuthenticationRequiredImage,
      TextView fragmentAuthenticationRequiredTvLabel2,
      TextView fragmentAuthenticationRequiredTvLabel3,
      WebView fragmentAuthenticationRequiredTvLabelCustom,
      TextView fragmentAuthenticationRequiredTvTitle) {
    // _localFieldCount is how many observable fields the subclass registers with the parent.
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentAuthenticationRequiredBorder = fragmentAuthenticationRequiredBorder;
    this.fragmentAuthenticationRequiredBtBack = fragmentAuthenticationRequiredBtBack;
    this.fragmentAuthenticationRequiredBtConnect = fragmentAuthenticationRequiredBtConnect;
    this.fragmentAuthenticationRequiredBtCreateAccount = fragmentAuthenticationRequiredBtCreateAccount;
    this.fragmentAuthenticationRequiredChildContainer = fragmentAuthenticationRequiredChildContainer;
    this.fragmentAuthenticationRequiredFrame = fragmentAuthenticationRequiredFrame;
    this.fragmentAuthenticationRequiredImage = fragmentAuthenticationRequiredImage;
    this.fragmentAuthenticationRequiredTvLabel2 = fragmentAuthenticationRequiredTvLabel2;
    this.fragmentAuthenticationRequiredTvLabel3 = fragmentAuthenticationRequiredTvLabel3;
    this.fragmentAuthenticationRequiredTvLabelCustom = fragmentAuthenticationRequiredTvLabelCustom;
    this.fragmentAuthenticationRequiredTvTitle = fragmentAuthenticationRequiredTvTitle;
  }

  /**
   * Implementations store the value in mAuthenticationRequired and are responsible for scheduling
   * the view update.
   */
  public abstract void setAuthenticationRequired(@Nullable AuthenticationProcess authenticationRequired);

  @Nullable
  public AuthenticationProcess getAuthenticationRequired() {
    return mAuthenticationRequired;
  }

  /**
   * attachToRoot decides whether the created view is added to root, and root may be null.
   */
  @NonNull
  public static FragmentAuthenticationRequiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAuthenticationRequiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_authentication_required and returns its binding cast to this type.
    return ViewDataBinding.<FragmentAuthenticationRequiredBinding>inflateInternal(inflater, R.layout.fragment_authentication_required, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAuthenticationRequiredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAuthenticationRequiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and false leave the created view detached for the caller to place.
    return ViewDataBinding.<FragmentAuthenticationRequiredBinding>inflateInternal(inflater, R.layout.fragment_authentication_required, null, false, component);
  }

  /**
   * Uses the default binding component to wrap an existing view.
   */
  public static FragmentAuthenticationRequiredBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAuthenticationRequiredBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from fragment_authentication_required.
    return (FragmentAuthenticationRequiredBinding)bind(component, view, R.layout.fragment_authentication_required);
  }
}
