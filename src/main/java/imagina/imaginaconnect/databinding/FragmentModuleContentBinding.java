/*
 * Holds typed references to the views of the fragment_module_content layout, which has a
 * SwipeRefreshLayout as its root. Instances come from inflate, which inflates
 * R.layout.fragment_module_content, or from bind on a view already inflated from it; the
 * component-free overloads supply DataBindingUtil.getDefaultComponent(). The field set mirrors
 * FragmentModuleBinding minus its message label, ImaginaMessage and second Guideline. The
 * fullscreen container here carries a 2 suffix, so code that handles both bindings cannot share
 * field names.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ui.common.view.SkeletonLoader;

public abstract class FragmentModuleContentBinding extends ViewDataBinding {
    @NonNull
    public final ImageView fragmentModuleContentBack;

    @NonNull
    public final FrameLayout fragmentModuleContentContentContainer;

    /**
     * The only Guideline in this binding; it positions other views and draws nothing itself.
     */
    @NonNull
    public final Guideline fragmentModuleContentContentGuideline;

    @NonNull
    public final ImageView fragmentModuleContentFavorite;

    /**
     * Distinct from FragmentModuleBinding's fragmentModuleContentFullscreenContainer; the two live
     * in different layouts.
     */
    @NonNull
    public final FrameLayout fragmentModuleContentFullscreenContainer2;

    @NonNull
    public final ImageView fragmentModuleContentImage;

    /**
     * SkeletonLoader is a view type of this app rather than a platform widget.
     */
    @NonNull
    public final SkeletonLoader fragmentModuleContentLoader;

    @NonNull
    public final MotionLayout fragmentModuleContentMotion;

    @NonNull
    public final ImageView fragmentModuleContentParameter;

    /**
     * FragmentModuleContentBindingImpl supplies bindings[0] here, so this view is the same object
     * as getRoot().
     */
    @NonNull
    public final SwipeRefreshLayout fragmentModuleContentSwipeRefresh;

    @NonNull
    public final TextView fragmentModuleContentTitle;

    /**
     * FragmentModuleContentBindingImpl passes 0 for _localFieldCount. Four ImageView and two
     * FrameLayout parameters share types, so a swapped argument still compiles yet points a field
     * at the wrong view.
     */
    protected FragmentModuleContentBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ImageView fragmentModuleContentBack,
            FrameLayout fragmentModuleContentContentContainer,
            Guideline fragmentModuleContentContentGuideline, ImageView fragmentModuleContentFavorite,
            FrameLayout fragmentModuleContentFullscreenContainer2, ImageView fragmentModuleContentImage,
            SkeletonLoader fragmentModuleContentLoader, MotionLayout fragmentModuleContentMotion,
            ImageView fragmentModuleContentParameter, SwipeRefreshLayout fragmentModuleContentSwipeRefresh,
            TextView fragmentModuleContentTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentModuleContentBack = fragmentModuleContentBack;
        this.fragmentModuleContentContentContainer = fragmentModuleContentContentContainer;
        this.fragmentModuleContentContentGuideline = fragmentModuleContentContentGuideline;
        this.fragmentModuleContentFavorite = fragmentModuleContentFavorite;
        this.fragmentModuleContentFullscreenContainer2 = fragmentModuleContentFullscreenContainer2;
        this.fragmentModuleContentImage = fragmentModuleContentImage;
        this.fragmentModuleContentLoader = fragmentModuleContentLoader;
        this.fragmentModuleContentMotion = fragmentModuleContentMotion;
        this.fragmentModuleContentParameter = fragmentModuleContentParameter;
        this.fragmentModuleContentSwipeRefresh = fragmentModuleContentSwipeRefresh;
        this.fragmentModuleContentTitle = fragmentModuleContentTitle;
    }

    @NonNull
    public static FragmentModuleContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentModuleContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflation and attachment follow LayoutInflater.inflate semantics for root and
        // attachToRoot.
        return ViewDataBinding.<FragmentModuleContentBinding>inflateInternal(inflater, R.layout.fragment_module_content, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentModuleContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentModuleContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With no parent, the view is returned detached and must be added by the caller.
        return ViewDataBinding.<FragmentModuleContentBinding>inflateInternal(inflater, R.layout.fragment_module_content, null, false, component);
    }

    public static FragmentModuleContentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentModuleContentBinding bind(@NonNull View view, @Nullable Object component) {
        // Works only on the root of a fragment_module_content tree; otherwise the cast cannot
        // hold.
        return (FragmentModuleContentBinding)bind(component, view, R.layout.fragment_module_content);
    }
}
