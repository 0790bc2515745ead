/*
 * Exposes the two text views of the item_interactivity_idea_header layout together with a bindable
 * InteractivityAnimationIdea.Configurations value. The inflate and bind overloads all reach
 * ViewDataBinding with that layout id. Those without a component argument supply DataBindingUtil's
 * default component. Only the description content view is driven by the configurations; the title
 * view is exposed for direct use.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea;

public abstract class ItemInteractivityIdeaHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemInteractivityIdeaHeaderDescriptionContent;

  @NonNull
  public final TextView itemInteractivityIdeaHeaderDescriptionTitle;

  /**
   * Last value passed to setConfigurations. Its description fills the content view, and a null
   * value empties it.
   */
  @Bindable
  protected InteractivityAnimationIdea.Configurations mConfigurations;

  /**
   * The subclass passes _localFieldCount as zero, since the layout watches no observable fields.
   */
  protected ItemInteractivityIdeaHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView itemInteractivityIdeaHeaderDescriptionContent,
      TextView itemInteractivityIdeaHeaderDescriptionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemInteractivityIdeaHeaderDescriptionContent = itemInteractivityIdeaHeaderDescriptionContent;
    this.itemInteractivityIdeaHeaderDescriptionTitle = itemInteractivityIdeaHeaderDescriptionTitle;
  }

  /**
   * Abstract so the subclass can mark a dirty bit and request a rebind along with storing the
   * value.
   */
  public abstract void setConfigurations(@Nullable InteractivityAnimationIdea.Configurations configurations);

  @Nullable
  public InteractivityAnimationIdea.Configurations getConfigurations() {
    return mConfigurations;
  }

  /**
   * Uses root for layout parameters, and adds the header to it only when attachToRoot is true.
   */
  @NonNull
  public static ItemInteractivityIdeaHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaHeaderBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_header, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the header's root view receives no layout parameters from a
   * container.
   */
  @NonNull
  public static ItemInteractivityIdeaHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaHeaderBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_header, null, false, component);
  }

  /**
   * Binds a view already inflated from item_interactivity_idea_header. The view must be that
   * layout's root.
   */
  public static ItemInteractivityIdeaHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemInteractivityIdeaHeaderBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemInteractivityIdeaHeaderBinding)bind(component, view, R.layout.item_interactivity_idea_header);
  }
}
