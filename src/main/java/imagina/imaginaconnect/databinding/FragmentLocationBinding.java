/*
 * Exposes the eleven views of fragment_location as final fields, along with the static factories
 * that create or recover a binding for that layout. Each inflate overload routes to
 * inflateInternal with R.layout.fragment_location. Each bind overload looks up a binding for a
 * view already inflated from it. The overloads that take no component fill in
 * DataBindingUtil.getDefaultComponent(). A subclass passes the views through the protected
 * constructor, which sets each field exactly once.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.ui.ImaginaMessage;

/**
 * Binding for the fragment_location layout. Each public field is one view from that layout; the
 * root is the MotionLayout.
 */
public abstract class FragmentLocationBinding extends ViewDataBinding {
    @NonNull
    public final ImageView fragmentLocationBack;

    @NonNull
    public final ImageView fragmentLocationCover;

    /**
     * Typed as a plain View, so any kind of container fits; cast it before calling subclass
     * methods.
     */
    @NonNull
    public final View fragmentLocationErrorContainer;

    @NonNull
    public final ImageView fragmentLocationImage;

    /**
     * Also a plain View, so the layout may declare any widget for this id.
     */
    @NonNull
    public final View fragmentLocationLoader;

    @NonNull
    public final ImaginaMessage fragmentLocationMessage;

    /**
     * This is the layout's root, so it is the same object that getRoot() returns.
     */
    @NonNull
    public final MotionLayout fragmentLocationMotion;

    @NonNull
    public final ImageView fragmentLocationOffline;

    /**
     * A plain RecyclerView, so the owner must attach an adapter and layout manager before it shows
     * anything.
     */
    @NonNull
    public final RecyclerView fragmentLocationRecyclerView;

    @NonNull
    public final SwipeRefreshLayout fragmentLocationSwipeRefresh;

    @NonNull
    public final TextView fragmentLocationTitle;

    /**
     * The arguments follow alphabetical field order, not the slot numbers used when mapping the
     * views. A subclass must therefore reorder its mapped views to match these positions.
     */
    protected FragmentLocationBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView fragmentLocationBack, ImageView fragmentLocationCover,
            View fragmentLocationErrorContainer, ImageView fragmentLocationImage,
            View fragmentLocationLoader, ImaginaMessage fragmentLocationMessage,
            MotionLayout fragmentLocationMotion, ImageView fragmentLocationOffline,
            RecyclerView fragmentLocationRecyclerView, SwipeRefreshLayout fragmentLocationSwipeRefresh,
            TextView fragmentLocationTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentLocationBack = fragmentLocationBack;
        this.fragmentLocationCover = fragmentLocationCover;
        this.fragmentLocationErrorContainer = fragmentLocationErrorContainer;
        this.fragmentLocationImage = fragmentLocationImage;
        this.fragmentLocationLoader = fragmentLocationLoader;
        this.fragmentLocationMessage = fragmentLocationMessage;
        this.fragmentLocationMotion = fragmentLocationMotion;
        this.fragmentLocationOffline = fragmentLocationOffline;
        this.fragmentLocationRecyclerView = fragmentLocationRecyclerView;
        this.fragmentLocationSwipeRefresh = fragmentLocationSwipeRefresh;
        this.fragmentLocationTitle = fragmentLocationTitle;
    }

    @NonNull
    public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component so that callers without a custom binding component share one
        // path.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * When attachToRoot is true, the view is added to root during inflation, so root must not be
     * null in that case.
     */
    @NonNull
    @Deprecated
    public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentLocationBinding>inflateInternal(inflater, R.layout.fragment_location, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with a null parent, so the root MotionLayout gets no parent layout params until
        // the caller attaches it.
        return ViewDataBinding.<FragmentLocationBinding>inflateInternal(inflater, R.layout.fragment_location, null, false, component);
    }

    @NonNull
    public static FragmentLocationBinding bind(@NonNull View view) {
        // Recovers or creates the binding for a view that is already inflated, without inflating
        // again.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLocationBinding bind(@NonNull View view, @Nullable Object component) {
        // The lookup is keyed on fragment_location, so the view must be that layout's root for the
        // cast to succeed.
        return (FragmentLocationBinding)bind(component, view, R.layout.fragment_location);
    }
}
