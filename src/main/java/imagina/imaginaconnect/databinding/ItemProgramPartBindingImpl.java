/*
 * Concrete binding for item_program_part that shows a ProgramPart's title in one text view.
 * mapBindings locates the views once in the constructor. setPart sets dirty bit 0x1, invalidateAll
 * sets 0x2, and each schedules executeBindings. That method clears the mask under the lock and
 * rewrites the title when either bit is set. The follow button is exposed but never written here.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.program.ProgramPart;

public class ItemProgramPartBindingImpl extends ItemProgramPartBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the follow button is found by id; slots 0 and 1 come from binding tags cleared in the
    // constructor.
    sViewsWithIds.put(R.id.item_program_part_iv_follow, 2);
  }

  public ItemProgramPartBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 is the bindings array size, covering indexes 0 to 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ItemProgramPartBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (ImageButton) bindings[2]
        , (TextView) bindings[1]
        );
    this.itemProgramPartClMainContainer.setTag(null);
    this.itemProgramPartTvTitle.setTag(null);
    // Lets a later bind on this root view return this same instance.
    setRootTag(root);
    // Guarantees a first pass that writes the title, as null if no part has been set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites any pending 0x1, which is harmless because 0x2 also passes the 0x3 check.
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
    // 16 is the variable id of "part"
    if (16 == variableId) {
      // Throws ClassCastException for a non-ProgramPart value; null is allowed.
      setPart((ProgramPart) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPart(@Nullable ProgramPart Part) {
    this.mPart = Part;
    synchronized(this) {
      // OR keeps an earlier 0x2 intact.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(16);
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
      // Clearing under the lock lets a concurrent setPart mark the mask again and get its own
      // pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String partTitle = null;
    ProgramPart part = mPart;

    if ((dirtyFlags & 0x3L) != 0) {



                // A null part leaves the title null, so the text view is cleared.
                if (part != null) {
                    // read Part.title
                    partTitle = part.title;
                }
    }
    // Any nonzero result of mask & 0x3 rewrites the title; for example, 0x1 after setPart.
    if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.itemProgramPartTvTitle, partTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): part
      flag 1 (0x2L): null
    flag mapping end*/
}
