/*
 * Binds one HomeLocation to a grid cell. It writes the title and shows the offline marker only
 * when the location is offline. setLocation and invalidateAll set bits in mDirtyFlags and request
 * a rebind, and executeBindings takes and clears them under the lock before writing the views. The
 * constructor locates the views once through mapBindings.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.home.HomeLocation;

public class ItemHomeLocationGridBindingImpl extends ItemHomeLocationGridBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The cover, cover filter and image carry no expression and are located by id into slots 3, 4
    // and 5; the root, title and offline marker fill slots 0, 1 and 2.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.item_home_location_grid_cover, 3);
    sViewsWithIds.put(R.id.item_home_location_grid_cover_filter, 4);
    sViewsWithIds.put(R.id.item_home_location_grid_image, 5);
  }

  // views
  @NonNull
  private final FrameLayout mboundView0;

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;

  public ItemHomeLocationGridBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 slots, indices 0 to 5, covering the root and the five views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ItemHomeLocationGridBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Order must match the base constructor: cover 3, filter 4, image 5, offline marker 2, title
    // 1; a wrong index would cast the wrong view or fail the cast.
    super(bindingComponent, root, 0
        , (ImageView) bindings[3]
        , (View) bindings[4]
        , (ImageView) bindings[5]
        , (ImageView) bindings[2]
        , (TextView) bindings[1]
        );
    this.itemHomeLocationGridOffline.setTag(null);
    this.itemHomeLocationGridTitle.setTag(null);
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 marks every binding as stale; together with the location bit 0x1 it forms the mask
        // 0x3 tested in executeBindings.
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
    // Uses variable id 14 for location, the same value setLocation passes to
    // notifyPropertyChanged.
    if (14 == variableId) {
      setLocation((HomeLocation) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setLocation(@Nullable HomeLocation Location) {
    this.mLocation = Location;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(14);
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
        // Clearing inside the lock lets a location set during this pass mark the next pass dirty.
        mDirtyFlags = 0;
    }
    imagina.imaginaconnect.models.entities.home.HomeLocation location = mLocation;
    boolean locationOffline = false;
    int locationOfflineVISIBLEGONE = 0;
    String locationTitle = null;

    if ((dirtyFlags & 0x3L) != 0) {



      // A null location leaves offline false, so the marker is GONE, and the title null, so the
      // text is empty.
      if (location != null) {
        // read location.offline
        locationOffline = location.isOffline();
        // read location.title
        locationTitle = location.getTitle();
      }


      if((dirtyFlags & 0x3L) != 0) {
        if(locationOffline) {
          dirtyFlags |= 0x8L;
        }
        else {
          dirtyFlags |= 0x4L;
        }
      }


      // read locationOffline ? VISIBLE : GONE
      locationOfflineVISIBLEGONE = ((locationOffline) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // Both views are written only when bit 0x1 or 0x2 was set.
    if ((dirtyFlags & 0x3L) != 0) {

      this.itemHomeLocationGridOffline.setVisibility(locationOfflineVISIBLEGONE);
      TextViewBindingAdapter.setText(this.itemHomeLocationGridTitle, locationTitle);
    }
  }
}
