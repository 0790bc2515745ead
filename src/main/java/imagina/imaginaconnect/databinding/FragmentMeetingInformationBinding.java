/*
 * Declares the binding for fragment_meeting_information. It holds three final views, set once by
 * the protected constructor, and a bindable mMeetingInformation that the subclass's
 * setMeetingInformation writes and getMeetingInformation returns. Every inflate and bind overload
 * resolves through ViewDataBinding with R.layout.fragment_meeting_information. The component-less
 * overloads fill in DataBindingUtil.getDefaultComponent().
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
 * Holds the views of fragment_meeting_information; the title and the HTML message come from the bound information.
 */
public abstract class FragmentMeetingInformationBinding extends ViewDataBinding {
  @NonNull
  public final androidx.core.widget.NestedScrollView fragmentMeetingInformationScroll;

  /**
   * Receives the information's title during each binding pass.
   */
  @NonNull
  public final android.widget.TextView fragmentMeetingInformationTitle;

  /**
   * Receives the information's message through setupHtmlText rather than a plain setText.
   */
  @NonNull
  public final android.widget.TextView fragmentMeetingInformationDescription;

  /**
   * Stays null until setMeetingInformation runs, and the binding pass writes null text to both
   * views in that case.
   */
  @Bindable
  protected imagina.imaginaconnect.models.entities.module.networking.NetworkingInformation mMeetingInformation;

  /**
   * The argument order is scroll, title, then description, which matches mapped slots 1, 2 and 3.
   */
  protected FragmentMeetingInformationBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.core.widget.NestedScrollView fragmentMeetingInformationScroll, android.widget.TextView fragmentMeetingInformationTitle, android.widget.TextView fragmentMeetingInformationDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentMeetingInformationScroll = fragmentMeetingInformationScroll;
    this.fragmentMeetingInformationTitle = fragmentMeetingInformationTitle;
    this.fragmentMeetingInformationDescription = fragmentMeetingInformationDescription;
  }

  /**
   * Abstract so that the implementation can set its dirty bit, notify observers and schedule a
   * rebind along with storing the value.
   */
  public abstract void setMeetingInformation(@Nullable imagina.imaginaconnect.models.entities.module.networking.NetworkingInformation MeetingInformation);

  @Nullable
  public imagina.imaginaconnect.models.entities.module.networking.NetworkingInformation getMeetingInformation() {
    // Returns whatever was stored last, which may be null.
    return mMeetingInformation;
  }

  @NonNull
  public static FragmentMeetingInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so that callers without a custom component share one path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeetingInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only lends layout params, and the caller adds the view.
    return ViewDataBinding.<FragmentMeetingInformationBinding>inflateInternal(inflater, R.layout.fragment_meeting_information, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMeetingInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeetingInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root gets no parent layout params until it is attached.
    return ViewDataBinding.<FragmentMeetingInformationBinding>inflateInternal(inflater, R.layout.fragment_meeting_information, null, false, component);
  }

  public static FragmentMeetingInformationBinding bind(@NonNull View view) {
    // Looks up the binding for a view that is already inflated, without inflating again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMeetingInformationBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed on fragment_meeting_information, so the view must be that layout's root
    // for the cast to hold.
    return (FragmentMeetingInformationBinding)bind(component, view, R.layout.fragment_meeting_information);
  }
}
