/*
 * Concrete binding for item_program_event that copies four string fields of a ProgramEvent into
 * four text views. The constructor locates views once via mapBindings. setEvent sets dirty bit 0x1
 * and invalidateAll sets 0x2, and both call requestRebind. executeBindings clears the mask under
 * the lock and rewrites all four texts when either bit is set. The follow button and event image
 * are exposed to callers but not written here.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.program.ProgramEvent;

public class ItemProgramEventBindingImpl extends ItemProgramEventBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Only the follow button and image are found by id; slots 0 to 4 come from binding tags in the
    // layout, which the constructor clears.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.item_program_event_iv_follow, 5);
    sViewsWithIds.put(R.id.ivImageEvent, 6);
  }

  public ItemProgramEventBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 is the bindings array size, so indexes 0 to 6 are valid below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ItemProgramEventBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields, because nothing observable is watched; onFieldChange therefore always
    // returns false.
    super(bindingComponent, root, 0
        , (TextView) bindings[4]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[1]
        , (ImageButton) bindings[5]
        , (TextView) bindings[3]
        , (ImageView) bindings[6]
        , (TextView) bindings[2]
        );
    this.itemProgramEventCategory.setTag(null);
    this.itemProgramEventClMainContainer.setTag(null);
    this.itemProgramEventDate.setTag(null);
    this.itemProgramEventLocation.setTag(null);
    this.tvTitleEvent.setTag(null);
    // Stores this binding on the root, so binding the same view again returns this instance.
    setRootTag(root);
    // Ensures the first pass writes all four texts, as null when no event has been set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assignment drops a pending 0x1, but 0x2 alone still passes the 0x3 test, so the next
        // pass rewrites everything.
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
    // 9 is the variable id of "event"
    if (9 == variableId) {
      // A non-ProgramEvent value throws ClassCastException; null clears the texts on the next
      // pass.
      setEvent((ProgramEvent) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setEvent(@Nullable ProgramEvent Event) {
    this.mEvent = Event;
    synchronized(this) {
      // OR preserves a 0x2 set earlier by invalidateAll.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(9);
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
      // Taking and clearing the mask under the lock means a setEvent during this pass triggers
      // another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // One read of mEvent keeps all four values from the same event even if setEvent runs
    // meanwhile.
    ProgramEvent event = mEvent;
    String eventCategoryValue = null;
    String eventLocationValue = null;
    String eventDateValue = null;
    String eventTitle = null;

    if ((dirtyFlags & 0x3L) != 0) {



                // Fields are read directly, not through getters. With a null event all four stay
                // null and the texts are cleared.
                if (event != null) {
                    // read Event.categoryValue
                    eventCategoryValue = event.categoryValue;
                    // read Event.locationValue
                    eventLocationValue = event.locationValue;
                    // read Event.dateValue
                    eventDateValue = event.dateValue;
                    // read Event.title
                    eventTitle = event.title;
                }
    }
    // Either bit rewrites all four views. For example, mask 0x2 after invalidateAll gives 0x2 &
    // 0x3 = 2, which is nonzero.
    if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.itemProgramEventCategory, eventCategoryValue);
            TextViewBindingAdapter.setText(this.itemProgramEventDate, eventDateValue);
            TextViewBindingAdapter.setText(this.itemProgramEventLocation, eventLocationValue);
            TextViewBindingAdapter.setText(this.tvTitleEvent, eventTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): event
      flag 1 (0x2L): null
    flag mapping end*/
}
