/*
 * Binds a HomeAdapterV2.HomePartItem to a row by putting its capitalized title into the title
 * view; the icon is only located, never written. setPart and invalidateAll set bits in mDirtyFlags
 * and request a rebind. executeBindings copies and clears those bits under the lock, then updates
 * the title.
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
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2;

public class ItemHomePartBindingImpl extends ItemHomePartBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the icon is located by id, in slot 2; the root and title fill slots 0 and 1.
    sViewsWithIds.put(R.id.item_home_part_icon, 2);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;

  public ItemHomePartBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 3 slots: root 0, title 1, icon 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ItemHomePartBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[2]
        , (TextView) bindings[1]
        );
    this.itemHomePartTitle.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 means rebind everything; setPart adds 0x1, and executeBindings acts on either bit.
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
    // 16 is the variable id for part, matching the value setPart gives notifyPropertyChanged;
    // other ids return false.
    if (16 == variableId) {
      setPart((HomeAdapterV2.HomePartItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPart(@Nullable HomeAdapterV2.HomePartItem Part) {
    this.mPart = Part;
    synchronized(this) {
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
        dirtyFlags = mDirtyFlags;
        // Reset under the lock so a setPart made during this pass marks the next one dirty.
        mDirtyFlags = 0;
    }
    java.lang.String partCapitalizedTitle = null;
    imagina.imaginaconnect.controllers.adapter.HomeAdapterV2.HomePartItem part = mPart;

    if ((dirtyFlags & 0x3L) != 0) {



      // A null part leaves partCapitalizedTitle null, so the title view shows empty text.
      if (part != null) {
        // read part.capitalizedTitle
        partCapitalizedTitle = part.getCapitalizedTitle();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // Runs only when bit 0x1 or 0x2 was set, such as the first pass after the constructor's
      // invalidateAll.
      TextViewBindingAdapter.setText(this.itemHomePartTitle, partCapitalizedTitle);
    }
  }
}
