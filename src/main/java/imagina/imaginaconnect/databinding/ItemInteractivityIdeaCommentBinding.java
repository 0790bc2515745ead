/*
 * Declares the binding contract for the item_interactivity_idea_comment layout. It exposes the
 * content container, the date, user image, content and user name views, and holds an
 * InteractivityAnimationIdeaDetail.Comment in mComment. A concrete subclass implements setComment
 * to store the comment and refresh the text views. The static inflate methods create the views
 * from that layout, and the bind methods wrap a view that already exists. Both pass
 * DataBindingUtil's default component when none is given.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail;

public abstract class ItemInteractivityIdeaCommentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout itemInteractivityIdeaCommentContentContainer;

  @NonNull
  public final TextView itemInteractivityIdeaCommentDate;

  @NonNull
  public final ImageView itemInteractivityIdeaCommentIvUser;

  @NonNull
  public final TextView itemInteractivityIdeaCommentTvContent;

  @NonNull
  public final TextView itemInteractivityIdeaCommentTvUser;

  @Bindable
  protected InteractivityAnimationIdeaDetail.Comment mComment;

  /**
   * The view arguments are stored in the order given; a subclass must pass them as container,
   * date, user image, content, user name.
   */
  protected ItemInteractivityIdeaCommentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout itemInteractivityIdeaCommentContentContainer,
      TextView itemInteractivityIdeaCommentDate, ImageView itemInteractivityIdeaCommentIvUser,
      TextView itemInteractivityIdeaCommentTvContent, TextView itemInteractivityIdeaCommentTvUser) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemInteractivityIdeaCommentContentContainer = itemInteractivityIdeaCommentContentContainer;
    this.itemInteractivityIdeaCommentDate = itemInteractivityIdeaCommentDate;
    this.itemInteractivityIdeaCommentIvUser = itemInteractivityIdeaCommentIvUser;
    this.itemInteractivityIdeaCommentTvContent = itemInteractivityIdeaCommentTvContent;
    this.itemInteractivityIdeaCommentTvUser = itemInteractivityIdeaCommentTvUser;
  }

  /**
   * Null is accepted and leaves all three text views empty.
   */
  public abstract void setComment(@Nullable
  InteractivityAnimationIdeaDetail.Comment Comment);

  @Nullable
  public InteractivityAnimationIdeaDetail.Comment getComment() {
    return mComment;
  }

  @NonNull
  public static ItemInteractivityIdeaCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the inflated view to root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemInteractivityIdeaCommentBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_comment, root, attachToRoot, component);
  }

  @NonNull
  public static ItemInteractivityIdeaCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInteractivityIdeaCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller adds the returned root view to a container later.
    return ViewDataBinding.<ItemInteractivityIdeaCommentBinding>inflateInternal(inflater, R.layout.item_interactivity_idea_comment, null, false, component);
  }

  public static ItemInteractivityIdeaCommentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemInteractivityIdeaCommentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was built from item_interactivity_idea_comment.
    return (ItemInteractivityIdeaCommentBinding)bind(component, view, R.layout.item_interactivity_idea_comment);
  }
}
