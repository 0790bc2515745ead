/*
 * Gives typed access to the three views of the word-cloud layout: a text input, its LinearLayout
 * container and a validate button. It also offers static entry points that inflate
 * fragment_word_cloud or wrap a view already inflated from it. No data variable is declared, so
 * the binding only exposes views and nothing is pushed into them. Each overload delegates to the
 * library's inflateInternal or bind with that layout id and supplies the default component when
 * none is given.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

public abstract class FragmentWordCloudBinding extends ViewDataBinding {
  @NonNull
  public final ImaginaCircularButton fragmentWordCloudBtValidate;

  @NonNull
  public final EditText fragmentWordCloudEtWord;

  @NonNull
  public final LinearLayout fragmentWordCloudLlEdit;

  protected FragmentWordCloudBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImaginaCircularButton fragmentWordCloudBtValidate, EditText fragmentWordCloudEtWord,
      LinearLayout fragmentWordCloudLlEdit) {
    // _localFieldCount goes straight to the base class. The three views are stored as they were
    // passed in.
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentWordCloudBtValidate = fragmentWordCloudBtValidate;
    this.fragmentWordCloudEtWord = fragmentWordCloudEtWord;
    this.fragmentWordCloudLlEdit = fragmentWordCloudLlEdit;
  }

  @NonNull
  public static FragmentWordCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters and, when attachToRoot is true, becomes the parent. The
    // default component is filled in before delegating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWordCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here with the fixed fragment_word_cloud layout id.
    return ViewDataBinding.<FragmentWordCloudBinding>inflateInternal(inflater, R.layout.fragment_word_cloud, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWordCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWordCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false, so the returned view is detached and has no layout parameters
    // from a container.
    return ViewDataBinding.<FragmentWordCloudBinding>inflateInternal(inflater, R.layout.fragment_word_cloud, null, false, component);
  }

  public static FragmentWordCloudBinding bind(@NonNull View view) {
    // Wraps an existing view instead of inflating one, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWordCloudBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds when the view was inflated from fragment_word_cloud, because the base
    // bind resolves the binding from that layout id.
    return (FragmentWordCloudBinding)bind(component, view, R.layout.fragment_word_cloud);
  }
}
