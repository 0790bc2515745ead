/*
 * Exposes the idea list RecyclerView and the nested binding of the included publication bar for
 * the fragment_interactivity_animation_idea layout, with static helpers to inflate that layout or
 * bind an existing view. The overloads without a component fill in DataBindingUtil's default
 * component and forward to the deprecated ones, which call ViewDataBinding with this layout id.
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

public abstract class FragmentInteractivityAnimationIdeaBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView fragmentInteractivityAnimationIdeaList;

    /**
     * This is a child binding rather than a view; its views are reached through its own fields.
     */
    @NonNull
    public final ItemInteractivityIdeaPublicationBarBinding fragmentInteractivityAnimationIdeaPublicationBar;

    protected FragmentInteractivityAnimationIdeaBinding(Object _bindingComponent, View _root,
            int _localFieldCount, RecyclerView fragmentInteractivityAnimationIdeaList,
            ItemInteractivityIdeaPublicationBarBinding fragmentInteractivityAnimationIdeaPublicationBar) {
        // The base must be built before the two fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentInteractivityAnimationIdeaList = fragmentInteractivityAnimationIdeaList;
        this.fragmentInteractivityAnimationIdeaPublicationBar = fragmentInteractivityAnimationIdeaPublicationBar;
    }

    @NonNull
    public static FragmentInteractivityAnimationIdeaBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInteractivityAnimationIdeaBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        // attachToRoot decides whether the inflated view is added to root; root may be null.
        return ViewDataBinding.<FragmentInteractivityAnimationIdeaBinding>inflateInternal(inflater, R.layout.fragment_interactivity_animation_idea, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentInteractivityAnimationIdeaBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInteractivityAnimationIdeaBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and attachToRoot false return the view detached.
        return ViewDataBinding.<FragmentInteractivityAnimationIdeaBinding>inflateInternal(inflater, R.layout.fragment_interactivity_animation_idea, null, false, component);
    }

    @NonNull
    public static FragmentInteractivityAnimationIdeaBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentInteractivityAnimationIdeaBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The view is expected to be the root of this layout inflated through data binding;
        // otherwise the cast to this type does not hold.
        return (FragmentInteractivityAnimationIdeaBinding)bind(component, view, R.layout.fragment_interactivity_animation_idea);
    }
}
