/*
 * Declares the binding type for the adapter_streaming layout: it holds one bindable Streaming.Item
 * and offers static factories that either inflate that layout or attach to a view that already
 * exists. Every inflate and bind overload ends in a ViewDataBinding call that names
 * R.layout.adapter_streaming. The overloads without a component argument fill in DataBindingUtil's
 * default component. The concrete subclass supplies setAnimation and turns the stored item into
 * view updates.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.content_type.Streaming;

public abstract class AdapterStreamingBinding extends ViewDataBinding {

    /**
     * Last item passed to setAnimation, read by getAnimation and by the subclass when it binds;
     * null until an item is set.
     */
    @Bindable
    protected Streaming.Item mAnimation;

    protected AdapterStreamingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Inflates adapter_streaming under root; with attachToRoot false the root only supplies layout
     * parameters, as in LayoutInflater's contract.
     */
    public static AdapterStreamingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AdapterStreamingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<AdapterStreamingBinding>inflateInternal(inflater, R.layout.adapter_streaming, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add the returned root view
     * to a hierarchy itself.
     */
    public static AdapterStreamingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AdapterStreamingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<AdapterStreamingBinding>inflateInternal(inflater, R.layout.adapter_streaming, null, false, component);
    }

    /**
     * Wraps a view already inflated from adapter_streaming; the component overload casts the
     * result to this type.
     */
    public static AdapterStreamingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AdapterStreamingBinding bind(@NonNull View view, @Nullable Object component) {
        return (AdapterStreamingBinding)bind(component, view, R.layout.adapter_streaming);
    }

    /**
     * The subclass stores the item, raises a dirty bit and schedules a rebind.
     */
    public abstract void setAnimation(@Nullable Streaming.Item animation);

    @Nullable
    public Streaming.Item getAnimation() {
        return mAnimation;
    }
}
