/*
 * Exposes the eight views of the fragment_registration layout as final fields and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with the layout id, and every bind overload
 * ends in the base bind. Overloads without a component argument take the default component from
 * DataBindingUtil. A subclass hands the views in through the protected constructor, in its
 * parameter order.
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

import imagina.imaginaconnect.R;

/**
 * Holds the views of fragment_registration: the included badge, its scroll view, the button bar and the list.
 */
public abstract class FragmentRegistrationBinding extends ViewDataBinding {
  /**
   * Holds the binding object of the included badge layout rather than a plain view, so the badge's
   * own views are reached through it.
   */
  @NonNull
  public final imagina.imaginaconnect.databinding.FragmentRegistrationBadgeBinding fragmentRegistrationBadge;

  @NonNull
  public final androidx.core.widget.NestedScrollView fragmentRegistrationBadgeScrollView;

  @NonNull
  public final imagina.imaginaconnect.ressources.ui.ButtonBarItem fragmentRegistrationButtonBadge;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout fragmentRegistrationButtonBarContainer;

  @NonNull
  public final imagina.imaginaconnect.ressources.ui.ButtonBarItem fragmentRegistrationButtonInscription;

  @NonNull
  public final imagina.imaginaconnect.ressources.ui.ButtonBarItem fragmentRegistrationButtonMyTickets;

  @NonNull
  public final android.widget.FrameLayout fragmentRegistrationFrameLayout;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView fragmentRegistrationRecyclerView;

  /**
   * Views are assigned by position. Three parameters share the ButtonBarItem type, so swapping
   * them in a caller still compiles but mixes up the badge, inscription and my-tickets buttons.
   */
  protected FragmentRegistrationBinding(Object _bindingComponent, View _root, int _localFieldCount, imagina.imaginaconnect.databinding.FragmentRegistrationBadgeBinding fragmentRegistrationBadge, androidx.core.widget.NestedScrollView fragmentRegistrationBadgeScrollView, imagina.imaginaconnect.ressources.ui.ButtonBarItem fragmentRegistrationButtonBadge, androidx.constraintlayout.widget.ConstraintLayout fragmentRegistrationButtonBarContainer, imagina.imaginaconnect.ressources.ui.ButtonBarItem fragmentRegistrationButtonInscription, imagina.imaginaconnect.ressources.ui.ButtonBarItem fragmentRegistrationButtonMyTickets, android.widget.FrameLayout fragmentRegistrationFrameLayout, androidx.recyclerview.widget.RecyclerView fragmentRegistrationRecyclerView) {
    // The local field count is passed to the base unchanged; it sizes the observable fields the
    // base tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentRegistrationBadge = fragmentRegistrationBadge;
    this.fragmentRegistrationBadgeScrollView = fragmentRegistrationBadgeScrollView;
    this.fragmentRegistrationButtonBadge = fragmentRegistrationButtonBadge;
    this.fragmentRegistrationButtonBarContainer = fragmentRegistrationButtonBarContainer;
    this.fragmentRegistrationButtonInscription = fragmentRegistrationButtonInscription;
    this.fragmentRegistrationButtonMyTickets = fragmentRegistrationButtonMyTickets;
    this.fragmentRegistrationFrameLayout = fragmentRegistrationFrameLayout;
    this.fragmentRegistrationRecyclerView = fragmentRegistrationRecyclerView;
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // This overload uses DataBindingUtil's default component and delegates to the four-argument
    // form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated layout is added to root. With a null root, nothing is
    // attached.
    return ViewDataBinding.<FragmentRegistrationBinding>inflateInternal(inflater, R.layout.fragment_registration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false leave the returned root detached, with no layout params taken from a
    // parent.
    return ViewDataBinding.<FragmentRegistrationBinding>inflateInternal(inflater, R.layout.fragment_registration, null, false, component);
  }

  public static FragmentRegistrationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegistrationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_registration.
    return (FragmentRegistrationBinding)bind(component, view, R.layout.fragment_registration);
  }
}
