/*
 * Binds one HomeLocation to a home-location row: the title, the formatted distance, and a lock
 * icon. The icon is shown only for private locations and shows an open or closed lock depending on
 * whether the location is authenticated. setLocation and invalidateAll set bits in mDirtyFlags and
 * ask for a rebind. executeBindings later takes and clears those bits under the object lock, reads
 * the location once and writes its values into the views. The constructor locates the views once
 * through mapBindings and keeps them for later passes.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.home.HomeLocation;

public class ItemHomeLocationBindingImpl extends ItemHomeLocationBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots in the bindings array for views that carry no expression (cover
        // 4, cover filter 5, image 6); slots 0 to 3 hold the root and the views written in
        // executeBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_home_location_cover, 4);
        sViewsWithIds.put(R.id.item_home_location_cover_filter, 5);
        sViewsWithIds.put(R.id.item_home_location_image, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemHomeLocationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, slots 0 to 6, so it must be one more than the
        // highest slot index used here and in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemHomeLocationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange returns false.
        // Casts follow the base constructor's parameter order: access icon 1, cover 4, filter 5,
        // distance 3, image 6, title 2.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        // Only the views written by executeBindings, plus the root, have their tags cleared here
        // once they have been found.
        this.itemHomeLocationAccess.setTag(null);
        this.itemHomeLocationDistance.setTag(null);
        this.itemHomeLocationTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass fills the views even if setLocation is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit and 0x1 is the location bit; executeBindings tests
                // the mask 0x3, so either one causes a full update.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, including the all-ones starting value before the
        // constructor runs invalidateAll.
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
        // 14 is the variable id for location, the same id setLocation reports to
        // notifyPropertyChanged; any other id returns false and leaves the binding unchanged.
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
            // Sets the location bit before the rebind request, so the next executeBindings pass
            // sees the new value.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is never a
        // field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags inside the lock means a setLocation during a pass sets
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        imagina.imaginaconnect.models.entities.home.HomeLocation location = mLocation;
        boolean locationAuthenticated = false;
        android.graphics.drawable.Drawable androidxAppCompatResourcesGetDrawableItemHomeLocationAccessContextIdDrawableIcLockOpenIdDrawableIcLock = null;
        boolean locationPrivate = false;
        int locationPrivateVISIBLEVISIBLEGONE = 0;
        java.lang.String locationTitle = null;
        java.lang.String locationDistanceFormatted = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null location the defaults stay: private false gives GONE, authenticated
                // false gives the closed lock, and a null title and distance leave empty text. For
                // example, private true with authenticated false gives a VISIBLE icon showing
                // ic_lock.
                if (location != null) {
                    // read location.private
                    locationPrivate = location.isPrivate();
                    // read location.title
                    locationTitle = location.getTitle();
                    // read location.authenticated
                    locationAuthenticated = location.isAuthenticated();
                    // read location.distanceFormatted
                    locationDistanceFormatted = location.getDistanceFormatted();
                }


                if((dirtyFlags & 0x3L) != 0) {
                    if(locationPrivate) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(locationAuthenticated) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                // read locationPrivate ? VISIBLE : GONE
                locationPrivateVISIBLEVISIBLEGONE = ((locationPrivate) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read locationAuthenticated ? getDrawable(itemHomeLocationAccess.getContext(), R.drawable.ic_lock_open) : getDrawable(itemHomeLocationAccess.getContext(), R.drawable.ic_lock)
                androidxAppCompatResourcesGetDrawableItemHomeLocationAccessContextIdDrawableIcLockOpenIdDrawableIcLock = ((locationAuthenticated) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(itemHomeLocationAccess.getContext(), R.drawable.ic_lock_open)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(itemHomeLocationAccess.getContext(), R.drawable.ic_lock)));
        }
        // Views are written only when bit 0x1 or 0x2 was set. After the constructor that is 0x2,
        // so every view gets a value on the first pass.
        if ((dirtyFlags & 0x3L) != 0) {

            // The drawable is set even when the visibility below hides the icon, so it is already
            // correct if the location later turns private.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.itemHomeLocationAccess, androidxAppCompatResourcesGetDrawableItemHomeLocationAccessContextIdDrawableIcLockOpenIdDrawableIcLock);
            this.itemHomeLocationAccess.setVisibility(locationPrivateVISIBLEVISIBLEGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemHomeLocationDistance, locationDistanceFormatted);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemHomeLocationTitle, locationTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
