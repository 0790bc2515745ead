/*
 * Declares the binding for fragment_meeting_edit_profile. It holds two final view fields, set once
 * by the protected constructor, and a bindable mProfile that the subclass writes through
 * setProfile and callers read back through getProfile. All the static inflate and bind overloads
 * resolve through ViewDataBinding with R.layout.fragment_meeting_edit_profile. Those without a
 * component supply DataBindingUtil.getDefaultComponent().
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
 * Holds the list and validate button of fragment_meeting_edit_profile, plus the profile being edited.
 */
public abstract class FragmentMeetingEditProfileBinding extends ViewDataBinding {
  @NonNull
  public final imagina.imaginaconnect.ressources.classes.ImaginaCircularButton fragmentMeetingEditProfileBtValidate;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView fragmentMeetingEditProfileList;

  @Bindable
  protected imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile mProfile;

  /**
   * The arguments match the two fields in order, with the validate button first and the list
   * second.
   */
  protected FragmentMeetingEditProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, imagina.imaginaconnect.ressources.classes.ImaginaCircularButton fragmentMeetingEditProfileBtValidate, androidx.recyclerview.widget.RecyclerView fragmentMeetingEditProfileList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentMeetingEditProfileBtValidate = fragmentMeetingEditProfileBtValidate;
    this.fragmentMeetingEditProfileList = fragmentMeetingEditProfileList;
  }

  /**
   * Abstract so that the implementation can mark its dirty state and notify observers as it stores
   * the value.
   */
  public abstract void setProfile(@Nullable imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile Profile);

  @Nullable
  public imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile getProfile() {
    // Returns whatever setProfile stored last, which may be null.
    return mProfile;
  }

  @NonNull
  public static FragmentMeetingEditProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so that callers without a custom component share one path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeetingEditProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params, and the caller must add the
    // view.
    return ViewDataBinding.<FragmentMeetingEditProfileBinding>inflateInternal(inflater, R.layout.fragment_meeting_edit_profile, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMeetingEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeetingEditProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root gets no parent layout params until it is attached.
    return ViewDataBinding.<FragmentMeetingEditProfileBinding>inflateInternal(inflater, R.layout.fragment_meeting_edit_profile, null, false, component);
  }

  public static FragmentMeetingEditProfileBinding bind(@NonNull View view) {
    // Recovers the binding for a view already inflated from this layout, without inflating again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMeetingEditProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed on fragment_meeting_edit_profile, so the view must be that layout's root
    // for the cast to hold.
    return (FragmentMeetingEditProfileBinding)bind(component, view, R.layout.fragment_meeting_edit_profile);
  }
}
