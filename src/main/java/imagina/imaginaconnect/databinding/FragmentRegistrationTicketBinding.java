/*
 * Declares the views of the registration ticket layout plus one bindable ticket value, and
 * provides static factories that inflate the layout or bind to an existing view of it. The ticket
 * is held in mTicket and read through getTicket. Setting it is left to a subclass, which also
 * schedules the views for a refresh. Factories without a component argument use
 * DataBindingUtil.getDefaultComponent() and then call the overloads that take one.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicket;

public abstract class FragmentRegistrationTicketBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout fragmentRegistrationBadgeContainer;

  @NonNull
  public final TextView fragmentRegistrationTicketMail;

  @NonNull
  public final ImageView fragmentRegistrationTicketQrCode;

  @NonNull
  public final ConstraintLayout fragmentRegistrationTicketQrCodeContainer;

  @NonNull
  public final TextView fragmentRegistrationTicketQrCodeValue;

  @NonNull
  public final RecyclerView fragmentRegistrationTicketRecycler;

  @NonNull
  public final TextView fragmentRegistrationTicketTitle;

  @NonNull
  public final TextView fragmentRegistrationTicketUserTitle;

  /**
   * Protected so the subclass can assign it in setTicket. It stays null until a ticket is set.
   */
  @Bindable
  protected RegistrationOrderTicket mTicket;

  /**
   * Views are supplied by the subclass in this fixed parameter order. _localFieldCount goes to
   * ViewDataBinding to size its table of observed fields.
   */
  protected FragmentRegistrationTicketBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout fragmentRegistrationBadgeContainer,
      TextView fragmentRegistrationTicketMail, ImageView fragmentRegistrationTicketQrCode,
      ConstraintLayout fragmentRegistrationTicketQrCodeContainer,
      TextView fragmentRegistrationTicketQrCodeValue,
      RecyclerView fragmentRegistrationTicketRecycler, TextView fragmentRegistrationTicketTitle,
      TextView fragmentRegistrationTicketUserTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentRegistrationBadgeContainer = fragmentRegistrationBadgeContainer;
    this.fragmentRegistrationTicketMail = fragmentRegistrationTicketMail;
    this.fragmentRegistrationTicketQrCode = fragmentRegistrationTicketQrCode;
    this.fragmentRegistrationTicketQrCodeContainer = fragmentRegistrationTicketQrCodeContainer;
    this.fragmentRegistrationTicketQrCodeValue = fragmentRegistrationTicketQrCodeValue;
    this.fragmentRegistrationTicketRecycler = fragmentRegistrationTicketRecycler;
    this.fragmentRegistrationTicketTitle = fragmentRegistrationTicketTitle;
    this.fragmentRegistrationTicketUserTitle = fragmentRegistrationTicketUserTitle;
  }

  /**
   * Accepts null.
   */
  public abstract void setTicket(@Nullable RegistrationOrderTicket ticket);

  @Nullable
  public RegistrationOrderTicket getTicket() {
    // Returns the value last assigned to mTicket, or null if none has been assigned.
    return mTicket;
  }

  @NonNull
  public static FragmentRegistrationTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only lends layout parameters and the view is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRegistrationTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated forms call inflateInternal directly with the ticket layout. The form without
    // a parent passes null and false.
    return ViewDataBinding.<FragmentRegistrationTicketBinding>inflateInternal(inflater, R.layout.fragment_registration_ticket, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRegistrationTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRegistrationTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRegistrationTicketBinding>inflateInternal(inflater, R.layout.fragment_registration_ticket, null, false, component);
  }

  public static FragmentRegistrationTicketBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegistrationTicketBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the general binding from the shared bind helper to this type.
    return (FragmentRegistrationTicketBinding)bind(component, view, R.layout.fragment_registration_ticket);
  }
}
