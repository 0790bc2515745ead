/*
 * Binds one InteractivityAnimationIdeaDetail.Comment to a comment row, writing its date, content
 * and user title into three text views. The user image and content container are only located,
 * never written. setComment and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings copies and clears the bits under the lock, reads the comment once and writes the
 * text.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail;

public class ItemInteractivityIdeaCommentBindingImpl extends ItemInteractivityIdeaCommentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The user image and content container carry no expression and are located by id into slots 4
    // and 5; the root and the three text views fill slots 0 to 3.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.item_interactivity_idea_comment_iv_user, 4);
    sViewsWithIds.put(R.id.item_interactivity_idea_comment_content_container, 5);
  }

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;

  public ItemInteractivityIdeaCommentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 slots, indices 0 to 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ItemInteractivityIdeaCommentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Order follows the base constructor: container 5, date 3, user image 4, content 2, user name
    // 1.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[5]
        , (TextView) bindings[3]
        , (ImageView) bindings[4]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        );
    this.itemInteractivityIdeaCommentDate.setTag(null);
    this.itemInteractivityIdeaCommentTvContent.setTag(null);
    this.itemInteractivityIdeaCommentTvUser.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 means everything is stale, 0x1 means the comment changed; executeBindings checks
        // both through the mask 0x3.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 5 is the variable id for comment, the same value setComment passes to notifyPropertyChanged;
    // other ids return false.
    if (5 == variableId) {
      setComment((InteractivityAnimationIdeaDetail.Comment) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setComment(@Nullable InteractivityAnimationIdeaDetail.Comment Comment) {
    this.mComment = Comment;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // Cleared under the lock so a comment set during this pass is picked up by the next.
        mDirtyFlags = 0;
    }
    imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationIdeaDetail.Comment comment = mComment;
    java.lang.String commentDate = null;
    java.lang.String commentContent = null;
    java.lang.String commentUserTitle = null;

    if ((dirtyFlags & 0x3L) != 0) {



      // A null comment leaves date, content and user title null, so all three text views show
      // empty text.
      if (comment != null) {
        // read comment.date
        commentDate = comment.getDate();
        // read comment.content
        commentContent = comment.getContent();
        // read comment.userTitle
        commentUserTitle = comment.getUserTitle();
      }
    }
    // The three text views are written only when bit 0x1 or 0x2 was set.
    if ((dirtyFlags & 0x3L) != 0) {

      TextViewBindingAdapter.setText(this.itemInteractivityIdeaCommentDate, commentDate);
      TextViewBindingAdapter.setText(this.itemInteractivityIdeaCommentTvContent, commentContent);
      TextViewBindingAdapter.setText(this.itemInteractivityIdeaCommentTvUser, commentUserTitle);
    }
  }
}
