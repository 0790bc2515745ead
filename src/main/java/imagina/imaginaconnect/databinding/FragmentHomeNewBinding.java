/*
 * Gives typed access to the eight views of the fragment_home_new layout, along with the static
 * factories that create or recover a binding for it. Every factory resolves through
 * ViewDataBinding. The inflate overloads inflate R.layout.fragment_home_new through
 * inflateInternal, while the bind overloads attach to a view already inflated from that layout.
 * The overloads that take no component pass DataBindingUtil.getDefaultComponent(). A subclass
 * supplies the views through the protected constructor, which sets each final field once, before
 * any caller can reach the binding.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.search.SearchBarView;
import imagina.imaginaconnect.ressources.ui.EmptyRecyclerView;
import imagina.imaginaconnect.ressources.ui.NoResultView;
import imagina.imaginaconnect.ui.common.view.HomeSkeletonLoader;

/**
 * Binding for the fragment_home_new layout. Each public field is one view from that layout.
 */
public abstract class FragmentHomeNewBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout fragmentHomeContainer;

    /**
     * Typed as a plain View, so only View methods are reachable here without a cast.
     */
    @NonNull
    public final View fragmentHomeFilterSkeletonLoader;

    @NonNull
    public final EmptyRecyclerView fragmentHomeList;

    @NonNull
    public final NoResultView fragmentHomeNoResult;

    @NonNull
    public final SwipeRefreshLayout fragmentHomeRefresh;

    @NonNull
    public final SearchBarView fragmentHomeSearchView;

    @NonNull
    public final HomeSkeletonLoader fragmentHomeSkeletonLoader;

    @NonNull
    public final TabLayout fragmentHomeTabFilters;

    /**
     * _localFieldCount goes straight to ViewDataBinding. The view arguments must come in the same
     * order as the fields they fill, because each one is assigned by position.
     */
    protected FragmentHomeNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout fragmentHomeContainer, View fragmentHomeFilterSkeletonLoader,
            EmptyRecyclerView fragmentHomeList, NoResultView fragmentHomeNoResult,
            SwipeRefreshLayout fragmentHomeRefresh, SearchBarView fragmentHomeSearchView,
            HomeSkeletonLoader fragmentHomeSkeletonLoader, TabLayout fragmentHomeTabFilters) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentHomeContainer = fragmentHomeContainer;
        this.fragmentHomeFilterSkeletonLoader = fragmentHomeFilterSkeletonLoader;
        this.fragmentHomeList = fragmentHomeList;
        this.fragmentHomeNoResult = fragmentHomeNoResult;
        this.fragmentHomeRefresh = fragmentHomeRefresh;
        this.fragmentHomeSearchView = fragmentHomeSearchView;
        this.fragmentHomeSkeletonLoader = fragmentHomeSkeletonLoader;
        this.fragmentHomeTabFilters = fragmentHomeTabFilters;
    }

    @NonNull
    public static FragmentHomeNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With a null root and attachToRoot false, the inflated view gets no parent layout params
        // and stays detached.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * When root is non-null and attachToRoot is false, root only supplies layout params; the
     * caller must add the returned root view itself.
     */
    @NonNull
    @Deprecated
    public static FragmentHomeNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeNewBinding>inflateInternal(inflater, R.layout.fragment_home_new, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentHomeNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentHomeNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and no attachment, so the root's layout_ attributes have no
        // parent to resolve against until the view is added somewhere.
        return ViewDataBinding.<FragmentHomeNewBinding>inflateInternal(inflater, R.layout.fragment_home_new, null, false, component);
    }

    @NonNull
    public static FragmentHomeNewBinding bind(@NonNull View view) {
        // Delegates with the default component so that both bind paths share one lookup.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentHomeNewBinding bind(@NonNull View view, @Nullable Object component) {
        // The lookup uses this layout id, so the view passed in must be the root of a
        // fragment_home_new inflation for the cast to hold.
        return (FragmentHomeNewBinding)bind(component, view, R.layout.fragment_home_new);
    }
}
