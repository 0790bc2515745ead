/*
 * Exposes the five views of the item_interactivity_idea_proposition layout and a bindable
 * InteractivityAnimationIdea.Proposition for a proposition row. Instances come from the inflate
 * overloads, or from bind on an existing view. Each reaches ViewDataBinding with that layout id,
 * using DataBindingUtil's default component when none is given. setProposition is abstract, so a
 * subclass decides how the value reaches the views, while getProposition returns whatever
 * mProposition holds.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdea;

public abstract class ItemInteractivityIdeaPropositionBinding extends ViewDataBinding {
  /**
   * All five view fields are final and assigned once by the constructor, from views a subclass has
   * located.
   */
  @NonNull
  public final Barrier itemInteractivityIdeaPropositionBarrier;

  @NonNull
  public final TextView itemInteractivityIdeaPropositionDescription;

  @NonNull
  public final ImageView itemInteractivityIdeaPropositionIvUser;

  @NonNull
  public final TextView itemInteractivityIdeaPropositionStatus;

  @NonNull
  public final TextView itemInteractivityIdeaPropositionUserTitle;

  /**
   * Holds an InteractivityAnimationIdea.Proposition, not the InteractivityAnimationIdeaDetail used
   * by the comment header binding, so the two rows are fed by different model types.
   */
  @Bindable
  protected InteractivityAnimationIdea.Proposition mProposition;

  /**
   * The views arrive already located. _localFieldCount tells the superclass how many observable
   * fields to track.
   */
  protected ItemInteractivityIdeaPropositionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Barrier itemInteractivityIdeaPropositionBarrier, TextView itemInteractivityIdeaPropositionDescription,
      ImageView itemInteractivityIdeaPropositionIvUser, TextView itemInteractivityIdeaPropositionStatus,
      TextView itemInteractivityIdeaPropositionUserTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemInteractivityIdeaPropositionBarrier = itemInteractivityIdeaPropositionBarrier;
    this.itemInteractivityIdeaPropositionDescription = itemInteractivityIdeaPropositionDescription;
    this.itemInteractivityIdeaPropositionIvUser = itemInteractivityIdeaPropositionIvUser;
    this.itemInteractivityIdeaPropositionStatus = itemInteractivityIdeaPropositionStatus;
    this.itemInteractivityIdeaPropositionUserTitle = itemInteractivityIdeaPropositionUserTitle;
  }

  public abstract void setProposition(@Nullable InteractivityAnimationIdea.Proposition proposition);

  @Nullable
  public InteractivityAnimationIdea.Proposition getProposition() {
    return mProposition;
  }

  /**
   * Uses root for layout parameters, and adds the row to it only when attachToRoot is true.
   */
  @NonNull
  public static ItemInteractivityIdeaPropositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaPropositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaPropositionBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_proposition, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the row's root view gets no layout parameters from a container.
   */
  @NonNull
  public static ItemInteractivityIdeaPropositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaPropositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaPropositionBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_proposition, null, false, component);
  }

  /**
   * Binds a view already inflated from item_interactivity_idea_proposition. The view must be that
   * layout's root.
   */
  public static ItemInteractivityIdeaPropositionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemInteractivityIdeaPropositionBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemInteractivityIdeaPropositionBinding)bind(component, view, R.layout.item_interactivity_idea_proposition);
  }
}
