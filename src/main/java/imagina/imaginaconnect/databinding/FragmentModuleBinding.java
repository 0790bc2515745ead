/*
 * Holds the views of the fragment_module layout as final typed fields, so fragment code reaches
 * them without findViewById. An instance comes from the static inflate overloads, which inflate
 * R.layout.fragment_module, or from bind, which wraps a view already inflated from it. Overloads
 * lacking a component fill in DataBindingUtil.getDefaultComponent(). The abstract class only
 * stores views: a subclass maps the inflated tree to the constructor's arguments, and
 * ViewDataBinding then drives rebinding.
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
import imagina.imaginaconnect.ressources.ui.ImaginaMessage;
import imagina.imaginaconnect.ui.common.view.SkeletonLoader;

public abstract class FragmentModuleBinding extends ViewDataBinding {
    @NonNull
    public final ImageView fragmentModuleBack;

    @NonNull
    public final FrameLayout fragmentModuleContentContainer;

    @NonNull
    public final FrameLayout fragmentModuleContentFullscreenContainer;

    /**
     * The two Guideline fields draw nothing; they are invisible anchors that other views in a
     * ConstraintLayout constrain against.
     */
    @NonNull
    public final Guideline fragmentModuleContentGuideline;

    @NonNull
    public final Guideline fragmentModuleContentGuideline2;

    @NonNull
    public final ImageView fragmentModuleFavorite;

    @NonNull
    public final ImageView fragmentModuleImage;

    @NonNull
    public final ImaginaMessage fragmentModuleImaginaMessage;

    @NonNull
    public final SkeletonLoader fragmentModuleLoader;

    @NonNull
    public final TextView fragmentModuleMessageLabel;

    /**
     * MotionLayout is a ConstraintLayout that can animate between constraint sets.
     */
    @NonNull
    public final MotionLayout fragmentModuleMotion;

    @NonNull
    public final ImageView fragmentModuleParameter;

    /**
     * In FragmentModuleBindingImpl this is bindings[0], the root view of the layout, so getRoot()
     * returns the same object.
     */
    @NonNull
    public final SwipeRefreshLayout fragmentModuleSwipeRefresh;

    @NonNull
    public final TextView fragmentModuleTitle;

    /**
     * _localFieldCount is the number of observable fields the subclass watches;
     * FragmentModuleBindingImpl passes 0. Four ImageView, two FrameLayout, two Guideline and two
     * TextView parameters share types, so passing them out of order still compiles but wires the
     * wrong view to a field.
     */
    protected FragmentModuleBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView fragmentModuleBack, FrameLayout fragmentModuleContentContainer,
            FrameLayout fragmentModuleContentFullscreenContainer, Guideline fragmentModuleContentGuideline,
            Guideline fragmentModuleContentGuideline2, ImageView fragmentModuleFavorite,
            ImageView fragmentModuleImage, ImaginaMessage fragmentModuleImaginaMessage,
            SkeletonLoader fragmentModuleLoader, TextView fragmentModuleMessageLabel,
            MotionLayout fragmentModuleMotion, ImageView fragmentModuleParameter,
            SwipeRefreshLayout fragmentModuleSwipeRefresh, TextView fragmentModuleTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentModuleBack = fragmentModuleBack;
        this.fragmentModuleContentContainer = fragmentModuleContentContainer;
        this.fragmentModuleContentFullscreenContainer = fragmentModuleContentFullscreenContainer;
        this.fragmentModuleContentGuideline = fragmentModuleContentGuideline;
        this.fragmentModuleContentGuideline2 = fragmentModuleContentGuideline2;
        this.fragmentModuleFavorite = fragmentModuleFavorite;
        this.fragmentModuleImage = fragmentModuleImage;
        this.fragmentModuleImaginaMessage = fragmentModuleImaginaMessage;
        this.fragmentModuleLoader = fragmentModuleLoader;
        this.fragmentModuleMessageLabel = fragmentModuleMessageLabel;
        this.fragmentModuleMotion = fragmentModuleMotion;
        this.fragmentModuleParameter = fragmentModuleParameter;
        this.fragmentModuleSwipeRefresh = fragmentModuleSwipeRefresh;
        this.fragmentModuleTitle = fragmentModuleTitle;
    }

    @NonNull
    public static FragmentModuleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, with the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentModuleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_module under root, attaching it only if attachToRoot
        // is true, and returns the binding ViewDataBinding built for that layout.
        return ViewDataBinding.<FragmentModuleBinding>inflateInternal(inflater, R.layout.fragment_module, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentModuleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentModuleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null parent and false give a view with no parent layout parameters, for callers that
        // attach it themselves.
        return ViewDataBinding.<FragmentModuleBinding>inflateInternal(inflater, R.layout.fragment_module, null, false, component);
    }

    public static FragmentModuleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentModuleBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of a fragment_module tree for the cast to succeed.
        return (FragmentModuleBinding)bind(component, view, R.layout.fragment_module);
    }
}
