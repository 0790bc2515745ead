/*
 * Drives the meeting-information views from one variable. setVariable routes id 15 to
 * setMeetingInformation, which stores the value, sets dirty bit 0x1, notifies property 15 and
 * schedules a rebind. invalidateAll sets bit 0x2 instead. executeBindings takes the flags and
 * clears them under the lock. If either bit is set, it writes the title through
 * TextViewBindingAdapter.setText and the message through setupHtmlText.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

/**
 * Every view of fragment_meeting_information is found by its id; the root carries the tag layout/fragment_meeting_information_0.
 */
public class FragmentMeetingInformationBindingImpl extends FragmentMeetingInformationBinding {

    /**
     * The layout has no include tags, so none are passed to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fragment_meeting_information_scroll, 1);
        sViewsWithIds.put(R.id.fragment_meeting_information_title, 2);
        sViewsWithIds.put(R.id.fragment_meeting_information_description, 3);
    }
    @NonNull
    private final android.view.View mboundView0;

    public FragmentMeetingInformationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count is 4: the root in slot 0 and the three registered ids in slots 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentMeetingInformationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.core.widget.NestedScrollView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        // Clears the plain tag after mapping; setRootTag then stores the binding under its own
        // key.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x2, so the first pass writes both texts even if no information has been set
        // yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 15 matches the id that setMeetingInformation notifies. Any other id returns false to
        // signal that it is not a variable of this layout.
        if (15 == variableId) {
            setMeetingInformation((imagina.imaginaconnect.models.entities.module.networking.NetworkingInformation) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMeetingInformation(@Nullable imagina.imaginaconnect.models.entities.module.networking.NetworkingInformation MeetingInformation) {
        this.mMeetingInformation = MeetingInformation;
        synchronized(this) {
            // OR keeps a pending 0x2 bit, so a full invalidation is not lost when a new value
            // arrives first.
            mDirtyFlags |= 0x1L;
        }
        // Observers learn of the change immediately, while the views only update on the scheduled
        // pass.
        notifyPropertyChanged(15);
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
            // Taking the snapshot and clearing it in one block means that a bit raised afterwards
            // triggers a fresh pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read outside the lock. A value set after the snapshot raises its own bit and schedules
        // another pass, which picks it up.
        imagina.imaginaconnect.models.entities.module.networking.NetworkingInformation meetingInformation = mMeetingInformation;
        // Worked cases: after construction the flags are 0x2, and 0x2 & 0x3 = 0x2, so the texts
        // are written. After only setMeetingInformation the flags are 0x1, which is also nonzero.
        // Both bits share one block because both views depend on the same variable.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null information gives null text instead of throwing.
            // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentMeetingInformationTitle, meetingInformation != null ? meetingInformation.getTitle() : null);
            // With no information bound, setupHtmlText receives null.
            imagina.imaginaconnect.ressources.ExtensionsKt.setupHtmlText(this.fragmentMeetingInformationDescription, meetingInformation != null ? meetingInformation.getMessage() : null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): meetingInformation
        flag 1 (0x2L): null
    flag mapping end*/
}
