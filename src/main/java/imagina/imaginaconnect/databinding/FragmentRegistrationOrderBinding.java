/*
 * Exposes the single RecyclerView of the registration order layout, along with static factories
 * that inflate that layout or bind to an existing view of it. The inflate and bind forms without a
 * component argument fill in DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * overloads. Those overloads pass the layout to the ViewDataBinding helpers.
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

public abstract class FragmentRegistrationOrderBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView fragmentRegistrationOrderRv;

  /**
   * The subclass supplies the RecyclerView, which stays fixed for the binding's lifetime.
   */
  protected FragmentRegistrationOrderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView fragmentRegistrationOrderRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentRegistrationOrderRv = fragmentRegistrationOrderRv;
  }

  @NonNull
  public static FragmentRegistrationOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRegistrationOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes root and attachToRoot straight through. When attachToRoot is false, root only
    // supplies layout parameters.
    return ViewDataBinding.<FragmentRegistrationOrderBinding>inflateInternal(inflater, R.layout.fragment_registration_order, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRegistrationOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRegistrationOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the root view is returned unattached.
    return ViewDataBinding.<FragmentRegistrationOrderBinding>inflateInternal(inflater, R.layout.fragment_registration_order, null, false, component);
  }

  public static FragmentRegistrationOrderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegistrationOrderBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the general binding returned by the shared bind helper to this type.
    return (FragmentRegistrationOrderBinding)bind(component, view, R.layout.fragment_registration_order);
  }
}
