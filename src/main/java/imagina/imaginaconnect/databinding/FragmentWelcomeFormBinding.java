/*
 * Holds typed references to the views of the welcome-form screen and the WelcomeForm it shows, and
 * offers static entry points that either inflate that layout or wrap a view already inflated from
 * it. Every inflate and bind overload ends in the library's inflateInternal or bind with
 * R.layout.fragment_welcome_form, and uses the default binding component when none is passed. A
 * concrete subclass finds the views, hands them to the protected constructor and implements
 * setWelcomeForm, which stores into mWelcomeForm.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.content_type.WelcomeForm;
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton;

public abstract class FragmentWelcomeFormBinding extends ViewDataBinding {
  @NonNull
  public final ImageView fragmentWelcomeFormBtBack;

  @NonNull
  public final CircularLoadingButton fragmentWelcomeFormBtValidate;

  @NonNull
  public final ConstraintLayout fragmentWelcomeFormHeaderContainer;

  @NonNull
  public final View fragmentWelcomeFormLoader;

  @NonNull
  public final SwipeRefreshLayout fragmentWelcomeFormRefresher;

  @NonNull
  public final RecyclerView fragmentWelcomeFormRvForm;

  @NonNull
  public final TextView fragmentWelcomeFormTvTitle;

  /**
   * The subclass's setWelcomeForm writes this field and getWelcomeForm returns it unchanged, so it
   * is null until a form is set.
   */
  @Bindable
  protected WelcomeForm mWelcomeForm;

  protected FragmentWelcomeFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView fragmentWelcomeFormBtBack, CircularLoadingButton fragmentWelcomeFormBtValidate,
      ConstraintLayout fragmentWelcomeFormHeaderContainer, View fragmentWelcomeFormLoader,
      SwipeRefreshLayout fragmentWelcomeFormRefresher, RecyclerView fragmentWelcomeFormRvForm,
      TextView fragmentWelcomeFormTvTitle) {
    // Each view argument goes into a final field without checks, so the caller must pass every
    // view already cast to the declared type.
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentWelcomeFormBtBack = fragmentWelcomeFormBtBack;
    this.fragmentWelcomeFormBtValidate = fragmentWelcomeFormBtValidate;
    this.fragmentWelcomeFormHeaderContainer = fragmentWelcomeFormHeaderContainer;
    this.fragmentWelcomeFormLoader = fragmentWelcomeFormLoader;
    this.fragmentWelcomeFormRefresher = fragmentWelcomeFormRefresher;
    this.fragmentWelcomeFormRvForm = fragmentWelcomeFormRvForm;
    this.fragmentWelcomeFormTvTitle = fragmentWelcomeFormTvTitle;
  }

  /**
   * The shown implementation accepts null, stores the form, raises a dirty bit and requests a
   * rebind.
   */
  public abstract void setWelcomeForm(@Nullable WelcomeForm welcomeForm);

  @Nullable
  public WelcomeForm getWelcomeForm() {
    return mWelcomeForm;
  }

  @NonNull
  public static FragmentWelcomeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component to the four-argument overload. root supplies layout parameters
    // and, when attachToRoot is true, becomes the parent of the inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWelcomeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here with the fixed layout id, so this class always inflates
    // fragment_welcome_form.
    return ViewDataBinding.<FragmentWelcomeFormBinding>inflateInternal(inflater, R.layout.fragment_welcome_form, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWelcomeFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWelcomeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view comes back detached and gets no layout parameters from
    // a container.
    return ViewDataBinding.<FragmentWelcomeFormBinding>inflateInternal(inflater, R.layout.fragment_welcome_form, null, false, component);
  }

  public static FragmentWelcomeFormBinding bind(@NonNull View view) {
    // Wraps a view that already exists instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWelcomeFormBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds when the view was inflated from fragment_welcome_form, because the base
    // bind looks the binding up by that layout id.
    return (FragmentWelcomeFormBinding)bind(component, view, R.layout.fragment_welcome_form);
  }
}
