/*
 * Declares the typed view handles and the single bindable value for the comment header row built
 * from the item_interactivity_idea_comment_header layout. Callers get an instance from an inflate
 * overload, or from bind on a view that already exists. Every overload reaches ViewDataBinding
 * with that layout id, and those without a component argument supply DataBindingUtil's default
 * component. The caller then passes an InteractivityAnimationIdeaDetail to setProposition, whose
 * subclass stores it in mProposition and schedules a refresh of the views.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

public abstract class ItemInteractivityIdeaCommentHeaderBinding extends ViewDataBinding {
  /**
   * All eight view fields are final and assigned once by the constructor. The container, the two
   * circular buttons, the barrier and the user image take no value from the proposition and are
   * exposed for code to handle directly. Only the three text views are filled from mProposition.
   */
  @NonNull
  public final ConstraintLayout itemInteractivityIdeaCommentContainer;

  @NonNull
  public final ImaginaCircularButton itemInteractivityIdeaCommentHeaderAgainst;

  @NonNull
  public final Barrier itemInteractivityIdeaCommentHeaderBarrier;

  @NonNull
  public final TextView itemInteractivityIdeaCommentHeaderDescription;

  @NonNull
  public final ImaginaCircularButton itemInteractivityIdeaCommentHeaderFor;

  @NonNull
  public final ImageView itemInteractivityIdeaCommentHeaderIvUser;

  @NonNull
  public final TextView itemInteractivityIdeaCommentHeaderTvStatus;

  @NonNull
  public final TextView itemInteractivityIdeaCommentHeaderUserTitle;

  /**
   * Holds the last value given to setProposition. It is null until then, or when null is passed;
   * in that case the text views are cleared and the status colour falls back to white.
   */
  @Bindable
  protected InteractivityAnimationIdeaDetail mProposition;

  /**
   * Receives views the subclass has already located. _localFieldCount is the number of observable
   * fields the binding watches, which the subclass passes as zero.
   */
  protected ItemInteractivityIdeaCommentHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout itemInteractivityIdeaCommentContainer,
      ImaginaCircularButton itemInteractivityIdeaCommentHeaderAgainst, Barrier itemInteractivityIdeaCommentHeaderBarrier,
      TextView itemInteractivityIdeaCommentHeaderDescription,
      ImaginaCircularButton itemInteractivityIdeaCommentHeaderFor,
      ImageView itemInteractivityIdeaCommentHeaderIvUser, TextView itemInteractivityIdeaCommentHeaderTvStatus,
      TextView itemInteractivityIdeaCommentHeaderUserTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemInteractivityIdeaCommentContainer = itemInteractivityIdeaCommentContainer;
    this.itemInteractivityIdeaCommentHeaderAgainst = itemInteractivityIdeaCommentHeaderAgainst;
    this.itemInteractivityIdeaCommentHeaderBarrier = itemInteractivityIdeaCommentHeaderBarrier;
    this.itemInteractivityIdeaCommentHeaderDescription = itemInteractivityIdeaCommentHeaderDescription;
    this.itemInteractivityIdeaCommentHeaderFor = itemInteractivityIdeaCommentHeaderFor;
    this.itemInteractivityIdeaCommentHeaderIvUser = itemInteractivityIdeaCommentHeaderIvUser;
    this.itemInteractivityIdeaCommentHeaderTvStatus = itemInteractivityIdeaCommentHeaderTvStatus;
    this.itemInteractivityIdeaCommentHeaderUserTitle = itemInteractivityIdeaCommentHeaderUserTitle;
  }

  /**
   * Left abstract so the subclass can record a dirty bit and request a rebind along with storing
   * the value.
   */
  public abstract void setProposition(@Nullable InteractivityAnimationIdeaDetail proposition);

  @Nullable
  public InteractivityAnimationIdeaDetail getProposition() {
    return mProposition;
  }

  /**
   * Uses root only for layout parameters unless attachToRoot is true. With false, the row is
   * returned without being added to root, so the caller attaches it.
   */
  @NonNull
  public static ItemInteractivityIdeaCommentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaCommentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaCommentHeaderBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_comment_header, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the root view gets no layout parameters
   * from a container.
   */
  @NonNull
  public static ItemInteractivityIdeaCommentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaCommentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaCommentHeaderBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_comment_header, null, false, component);
  }

  /**
   * Wraps a view already inflated from item_interactivity_idea_comment_header. The view must be
   * that layout's root.
   */
  public static ItemInteractivityIdeaCommentHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemInteractivityIdeaCommentHeaderBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemInteractivityIdeaCommentHeaderBinding)bind(component, view, R.layout.item_interactivity_idea_comment_header);
  }
}
