/*
 * Wires up the edit-profile binding. A three-entry mapBindings pass yields the root and the two
 * views that have ids. Two dirty bits track state: 0x1 for the profile variable and 0x2 for a full
 * invalidation. setVariable routes id 18 to setProfile, which stores the profile, sets 0x1,
 * notifies property 18 and schedules a rebind. executeBindings then takes the flags and clears
 * them under the lock.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

/**
 * Every view of fragment_meeting_edit_profile is found by its id; the root carries the tag layout/fragment_meeting_edit_profile_0.
 */
public class FragmentMeetingEditProfileBindingImpl extends FragmentMeetingEditProfileBinding {

    /**
     * The layout has no include tags, so none are passed to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fragment_meeting_edit_profile_bt_validate, 1);
        sViewsWithIds.put(R.id.fragment_meeting_edit_profile_list, 2);
    }
    @NonNull
    private final android.view.View mboundView0;

    public FragmentMeetingEditProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count is 3: the root in slot 0 and the two registered ids in slots 1 and 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentMeetingEditProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        // Clears the plain tag after mapping; the binding itself is stored separately by
        // setRootTag.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so that the first scheduled pass runs even before any profile is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for the whole binding, apart from the profile's own bit 0x1.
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
        // 18 is the same id that setProfile notifies. Any other id returns false, which tells the
        // caller the variable does not belong to this layout.
        if (18 == variableId) {
            setProfile((imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProfile(@Nullable imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile Profile) {
        this.mProfile = Profile;
        synchronized(this) {
            // OR keeps any pending 0x2 bit. For example, right after construction the flags are
            // 0x2, and a setProfile call makes them 0x3 rather than 0x1.
            mDirtyFlags |= 0x1L;
        }
        // Observers hear about the change at once, while the view pass only runs later, when the
        // scheduled rebind fires.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and the reset happen in one synchronized block. A bit set by setProfile is
        // therefore either taken in this pass or left for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): profile
        flag 1 (0x2L): null
    flag mapping end*/
}
