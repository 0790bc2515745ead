/*
 * Gives typed access to the views of the fragment_meeting_profile layout, here a single
 * RecyclerView. Callers get an instance either by inflating the layout through one of the static
 * inflate overloads or by wrapping an already inflated view with bind. Each overload without a
 * component argument forwards to its twin using DataBindingUtil.getDefaultComponent(), and the
 * twins pass the layout id to ViewDataBinding, which creates the concrete subclass.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;

public abstract class FragmentMeetingProfileBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView fragmentMeetingProfileFields;

    protected FragmentMeetingProfileBinding(Object _bindingComponent, View _root,
            int _localFieldCount, RecyclerView fragmentMeetingProfileFields) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentMeetingProfileFields = fragmentMeetingProfileFields;
    }

    @NonNull
    public static FragmentMeetingProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentMeetingProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout parameters to the new view, following
        // LayoutInflater.inflate.
        return ViewDataBinding.<FragmentMeetingProfileBinding>inflateInternal(inflater, R.layout.fragment_meeting_profile, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentMeetingProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentMeetingProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passing null and false inflates a detached view with no parent layout parameters.
        return ViewDataBinding.<FragmentMeetingProfileBinding>inflateInternal(inflater, R.layout.fragment_meeting_profile, null, false, component);
    }

    public static FragmentMeetingProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentMeetingProfileBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from fragment_meeting_profile.
        return (FragmentMeetingProfileBinding)bind(component, view, R.layout.fragment_meeting_profile);
    }
}
