/*
 * Binds fragment_favorite_category, exposing its search bar and RecyclerView as fields. The only
 * variable, customization, is stored and announced, but no view depends on it. So executeBindings
 * only clears the dirty bits, and hasPendingBindings is true just between a setter or
 * invalidateAll and the next pass.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.BR;
import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.ressources.search.SearchBarView;

/**
 * Binding for fragment_favorite_category. The customization variable is only kept; the views are
 * exposed as fields.
 */
public class FragmentFavoriteCategoryBindingImpl extends FragmentFavoriteCategoryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, reached through its tag; slots 1 and 2 are views found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_favorite_category_search_view, 1);
        sViewsWithIds.put(R.id.fragment_favorite_category_rv_favorites, 2);
    }
    // views
    @NonNull
    private final View mboundView0;

    public FragmentFavoriteCategoryBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 3 slots: the root and the two views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentFavoriteCategoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 is the RecyclerView and slot 1 the search bar, matching the ids above.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[2]
            , (SearchBarView) bindings[1]
            );
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidation bit.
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
        // Unknown variable ids leave the state unchanged and return false.
        if (BR.customization == variableId) {
            setCustomization((Customization) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCustomization(@Nullable Customization Customization) {
        this.mCustomization = Customization;
        synchronized(this) {
            // Bit 0x1 only leaves a pass pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.customization);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expression reads the variable, so a pass only clears the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): customization
        flag 1 (0x2L): null
    flag mapping end*/
}
