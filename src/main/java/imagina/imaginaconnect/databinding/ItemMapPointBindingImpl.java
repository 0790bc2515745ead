/*
 * Concrete binding for item_map_point that copies a MapPoint's image URL and title into two views.
 * The constructor locates views once via mapBindings. Changes are tracked in the mDirtyFlags bit
 * mask: setPoint sets 0x1 and invalidateAll sets 0x2. requestRebind then schedules
 * executeBindings, which clears the mask under the lock and rewrites both views if either bit was
 * set. The remaining views are exposed to callers but never written here.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.map.MapPoint;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.utils.BindingAdapterKt;

public class ItemMapPointBindingImpl extends ItemMapPointBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps view ids to slots in the bindings array. Slots 0 to 2 are not listed because
    // mapBindings finds those views by their binding tags, which the constructor later clears.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fragment_map_point_beacon_indicator, 3);
    sViewsWithIds.put(R.id.fragment_map_point_container_distance, 4);
    sViewsWithIds.put(R.id.fragment_map_icon_itinerary, 5);
    sViewsWithIds.put(R.id.fragment_map_point_distance, 6);
    sViewsWithIds.put(R.id.fragment_map_point_level, 7);
    sViewsWithIds.put(R.id.fragment_map_point_label, 8);
    sViewsWithIds.put(R.id.fragment_map_point_ib_favorites, 9);
    sViewsWithIds.put(R.id.map_top_barrier, 10);
    sViewsWithIds.put(R.id.map_bottom_barrier, 11);
  }

  public ItemMapPointBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 is the size of the bindings array, so slots 0 to 11 are valid indexes in the private
    // constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private ItemMapPointBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields, because no observable field is watched; that is why onFieldChange always
    // returns false.
    super(bindingComponent, root, 0
        , (ImageView) bindings[5]
        , (CircleSmartImageView) bindings[3]
        , (ConstraintLayout) bindings[0]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[6]
        , (ImageButton) bindings[9]
        , (CircleSmartImageView) bindings[1]
        , (TextView) bindings[8]
        , (TextView) bindings[7]
        , (TextView) bindings[2]
        , (Barrier) bindings[11]
        , (Barrier) bindings[10]
        );
    // Removes the binding tags from the three tagged views so they do not keep markers used only
    // during lookup.
    this.fragmentMapPointContainer.setTag(null);
    this.fragmentMapPointImage.setTag(null);
    this.fragmentMapPointTitle.setTag(null);
    // Stores this binding on the root view, so a later bind on the same view returns this
    // instance.
    setRootTag(root);
    // Forces the first executeBindings to write the views even if setPoint is never called; with
    // no point, both views receive null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment rather than OR: a pending 0x1 is dropped, but 0x2 alone still passes
        // the 0x3 test in executeBindings, so no update is lost.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True from any setter or invalidateAll call until the next executeBindings clears the
        // mask.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Unknown ids return false, letting a caller learn that this layout has no such variable.
    boolean variableSet = true;
    // 17 is the variable id of "point"
    if (17 == variableId) {
      // null is accepted; an object that is not a MapPoint throws ClassCastException here.
      setPoint((MapPoint) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPoint(@Nullable MapPoint Point) {
    this.mPoint = Point;
    synchronized(this) {
      // OR keeps a 0x2 already set by invalidateAll.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(17);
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
      // Snapshot and clear under the lock. A setPoint arriving during the pass then sets a fresh
      // bit and causes another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String pointTitle = null;
    // Read once into a local, so image and title in one pass come from the same point.
    MapPoint point = mPoint;
    String pointImage = null;

    // 0x3 covers both bits. After setPoint alone the mask is 0x1, and 0x1 & 0x3 = 1, so both views
    // are rewritten.
    if ((dirtyFlags & 0x3L) != 0) {



                // A null point leaves both values null, which clears the views rather than keeping
                // old content.
                if (point != null) {
                    // read Point.image
                    pointImage = point.getImage();
                    // read Point.title
                    pointTitle = point.getTitle();
                }
    }
    if ((dirtyFlags & 0x3L) != 0) {

            BindingAdapterKt.setImageUrl(this.fragmentMapPointImage, pointImage);
            // TextViewBindingAdapter.setText skips the write when the new text equals the current
            // text.
            TextViewBindingAdapter.setText(this.fragmentMapPointTitle, pointTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): point
      flag 1 (0x2L): null
    flag mapping end*/
}
