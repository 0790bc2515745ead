/*
 * Declares the views of the idea publication bar (a send button, a comment EditText and a user
 * image) plus a bindable input label. The implementation turns that label into view updates
 * through setInputLabel. Every inflate overload ends in inflateInternal with layout
 * item_interactivity_idea_publication_bar. Each bind overload casts the binding of an existing
 * view, so instances come only from these factories.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

public abstract class ItemInteractivityIdeaPublicationBarBinding extends ViewDataBinding {
  @NonNull
  public final ImaginaCircularButton itemInteractivityIdeaHeaderBtSend;

  @NonNull
  public final EditText itemInteractivityIdeaHeaderEtComment;

  @NonNull
  public final ImageView itemInteractivityIdeaHeaderIvUser;

  /**
   * Holds the last value passed to setInputLabel. getInputLabel returns it unchanged, null
   * included.
   */
  @Bindable
  protected String mInputLabel;

  protected ItemInteractivityIdeaPublicationBarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImaginaCircularButton itemInteractivityIdeaHeaderBtSend,
      EditText itemInteractivityIdeaHeaderEtComment, ImageView itemInteractivityIdeaHeaderIvUser) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemInteractivityIdeaHeaderBtSend = itemInteractivityIdeaHeaderBtSend;
    this.itemInteractivityIdeaHeaderEtComment = itemInteractivityIdeaHeaderEtComment;
    this.itemInteractivityIdeaHeaderIvUser = itemInteractivityIdeaHeaderIvUser;
  }

  /**
   * The implementation stores the label, marks it dirty and requests a rebind, and that rebind
   * copies the label to the comment field's hint.
   */
  public abstract void setInputLabel(@Nullable String InputLabel);

  @Nullable
  public String getInputLabel() {
    return mInputLabel;
  }

  @NonNull
  public static ItemInteractivityIdeaPublicationBarBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. attachToRoot decides whether the inflated bar is added
    // to root or root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaPublicationBarBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaPublicationBarBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_publication_bar, root, attachToRoot, component);
  }

  @NonNull
  public static ItemInteractivityIdeaPublicationBarBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so no parent layout params are applied to the
    // root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaPublicationBarBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaPublicationBarBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_publication_bar, null, false, component);
  }

  public static ItemInteractivityIdeaPublicationBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemInteractivityIdeaPublicationBarBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from item_interactivity_idea_publication_bar.
    return (ItemInteractivityIdeaPublicationBarBinding)bind(component, view, R.layout.item_interactivity_idea_publication_bar);
  }
}
