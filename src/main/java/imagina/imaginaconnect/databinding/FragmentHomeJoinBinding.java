/*
 * Gives typed, final references to the views of the fragment_home_join layout plus a bindable join
 * type, and offers static helpers that either inflate that layout or attach to a view already
 * inflated from it. The overloads without a component fetch DataBindingUtil's default component
 * and forward to the deprecated overloads, which pass the layout id to ViewDataBinding. A subclass
 * must implement setType so that a new type reaches the views on the next rebind.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.controllers.fragment.HomeJoinFragment;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;

/**
 * Each view field is final and set once in the constructor from the view mapped for it, so it can
 * be read at any time after construction.
 */
public abstract class FragmentHomeJoinBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout fragmentAuthenticationRequiredFrame;

    @NonNull
    public final CodeScannerView fragmentHomeJoinBadgeReader;

    @NonNull
    public final View fragmentHomeJoinBorder;

    @NonNull
    public final RecyclerView fragmentHomeJoinList;

    @NonNull
    public final ProgressBar fragmentHomeJoinLoader;

    @NonNull
    public final ImaginaCircularButton fragmentHomeJoinSubmit;

    @NonNull
    public final EditText fragmentHomeJoinTextInput;

    @NonNull
    public final TextView fragmentHomeJoinTitle;

    /**
     * Current join type, read by getType and by the subclass when it recomputes visibility; it
     * stays null until setType is called.
     */
    @Bindable
    protected HomeJoinFragment.Type mType;

    protected FragmentHomeJoinBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout fragmentAuthenticationRequiredFrame,
            CodeScannerView fragmentHomeJoinBadgeReader, View fragmentHomeJoinBorder,
            RecyclerView fragmentHomeJoinList, ProgressBar fragmentHomeJoinLoader,
            ImaginaCircularButton fragmentHomeJoinSubmit, EditText fragmentHomeJoinTextInput,
            TextView fragmentHomeJoinTitle) {
        // The base must be built before any field is assigned; the local field count tells
        // ViewDataBinding how many observable objects the subclass watches.
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentAuthenticationRequiredFrame = fragmentAuthenticationRequiredFrame;
        this.fragmentHomeJoinBadgeReader = fragmentHomeJoinBadgeReader;
        this.fragmentHomeJoinBorder = fragmentHomeJoinBorder;
        this.fragmentHomeJoinList = fragmentHomeJoinList;
        this.fragmentHomeJoinLoader = fragmentHomeJoinLoader;
        this.fragmentHomeJoinSubmit = fragmentHomeJoinSubmit;
        this.fragmentHomeJoinTextInput = fragmentHomeJoinTextInput;
        this.fragmentHomeJoinTitle = fragmentHomeJoinTitle;
    }

    /**
     * The implementation stores the value, marks it dirty and requests a rebind; null is accepted
     * and is treated like any type other than QR_CODE.
     */
    public abstract void setType(@Nullable HomeJoinFragment.Type type);

    @Nullable
    public HomeJoinFragment.Type getType() {
        return mType;
    }

    @NonNull
    public static FragmentHomeJoinBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the process-wide default component from DataBindingUtil; with attachToRoot true
        // the inflated view is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentHomeJoinBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // ViewDataBinding inflates R.layout.fragment_home_join and returns the binding for it;
        // root may be null, in which case nothing is attached.
        return ViewDataBinding.<FragmentHomeJoinBinding>inflateInternal(inflater, R.layout.fragment_home_join, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentHomeJoinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentHomeJoinBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null parent and attachToRoot false leave the inflated view detached, so the caller
        // must add binding.getRoot() to a container.
        return ViewDataBinding.<FragmentHomeJoinBinding>inflateInternal(inflater, R.layout.fragment_home_join, null, false, component);
    }

    @NonNull
    public static FragmentHomeJoinBinding bind(@NonNull View view) {
        // Same as the two-argument form, with the default component filled in.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentHomeJoinBinding bind(@NonNull View view, @Nullable Object component) {
        // The view is expected to be the root of fragment_home_join inflated through data binding;
        // otherwise the cast to this type does not hold.
        return (FragmentHomeJoinBinding)bind(component, view, R.layout.fragment_home_join);
    }
}
