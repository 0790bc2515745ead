/*
 * Binds a Streaming.Item to two views of adapter_streaming: the root ConstraintLayout gets a
 * rounded background in the item's color, and the TextView shows the item's title. Setting the
 * item raises a dirty bit under the object's lock and requests a rebind. executeBindings later
 * takes and clears the bits and, when a relevant bit is set, recomputes both view values from the
 * current item. invalidateAll runs once from the constructor, so the first pass binds even before
 * any item is set.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.content_type.Streaming;

public class AdapterStreamingBindingImpl extends AdapterStreamingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    /**
     * Dirty bits: 0x1 marks a new item and 0x2 marks invalidateAll; executeBindings acts when
     * either is set (mask 0x3).
     */
    private long mDirtyFlags = -1L;

    public AdapterStreamingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's 2 views into an array, indexed as the private
        // constructor casts them: 0 for the ConstraintLayout and 1 for the TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AdapterStreamingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings fills both views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces a pending 0x1 bit; the 0x3 mask still
                // covers the result.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings has work pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the animation variable, the same id that setAnimation sends through
        // notifyPropertyChanged; any other id returns false and leaves state unchanged.
        if (2 == variableId) {
            setAnimation((Streaming.Item) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAnimation(@Nullable Streaming.Item Animation) {
        // The item is stored first, then flagged and rebound; repeated calls before a binding pass
        // collapse into one pass that uses the last item.
        this.mAnimation = Animation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is nothing to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits in one locked step, so a setAnimation that arrives during
        // binding raises a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String animationTitle = null;
        int animationColor = 0;
        java.lang.String animationColorGetColor = null;
        // The local copy means both views are computed from the same item even if the field
        // changes during the pass.
        imagina.imaginaconnect.models.entities.content_type.Streaming.Item Animation = mAnimation;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves the title null and the color 0.
                if (Animation != null) {
                    // read Animation.title
                    animationTitle = Animation.getTitle();
                    // read Animation.color
                    animationColorGetColor = Animation.getColor();
                }


                // read android.graphics.Color.parseColor(Animation.color)
                if (animationColorGetColor != null) {
                    // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000"
                    // yields 0xFFFF0000; a malformed string throws, and the color falls back to 0,
                    // which is fully transparent.
                    try {
                        animationColor = android.graphics.Color.parseColor(animationColorGetColor);
                    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                        animationColor = 0;
                    }
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs after invalidateAll as well as after item changes; the corner radius comes from
            // the default_radius dimension resource, which getDimension converts to pixels.
            imagina.imaginaconnect.ressources.utils.BindingAdapterKt.setBackgroundCorner(this.mboundView0, this.mboundView0.getResources().getDimension(R.dimen.default_radius), animationColor, 0.0f, 0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, animationTitle);
        }
    }
}
