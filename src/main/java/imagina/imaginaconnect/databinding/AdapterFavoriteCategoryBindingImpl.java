/*
 * Binds a favorite to its row: its image URL, title and description fill the image view and two
 * text views. Each setter sets a dirty bit and asks for a rebind. executeBindings then takes the
 * bits under the lock and updates the views only when the favorite or a full invalidation is
 * pending. The customization is stored and announced but drives no view.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.BR;
import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.Customization;
import imagina.imaginaconnect.models.entities.content_type.module_content.FavoriteCategoryContent;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.utils.BindingAdapterKt;

/**
 * Binding for adapter_favorite_category: the favorite's image, title and description fill the
 * row; the customization is only kept.
 */
public class AdapterFavoriteCategoryBindingImpl extends AdapterFavoriteCategoryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }

    public AdapterFavoriteCategoryBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 4 slots: 0 is the root ConstraintLayout, 1 the image, 2 the title and 3 the
        // description. No ids are mapped, so views are found through their tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AdapterFavoriteCategoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CircleSmartImageView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (ConstraintLayout) bindings[0]
            );
        // Clears the tags once the views are mapped.
        this.adapterFavoriteCategoryIvImage.setTag(null);
        this.adapterFavoriteCategoryTvDescription.setTag(null);
        this.adapterFavoriteCategoryTvTitle.setTag(null);
        this.favoriteCategory.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first rebind fills all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit. It passes the 0x5 mask in executeBindings, so
                // every view is rebound.
                mDirtyFlags = 0x4L;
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
        if (BR.favorite == variableId) {
            setFavorite((FavoriteCategoryContent.Favorite) variable);
        }
        else if (BR.customization == variableId) {
            setCustomization((Customization) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFavorite(@Nullable FavoriteCategoryContent.Favorite Favorite) {
        this.mFavorite = Favorite;
        synchronized(this) {
            // Bit 0x1 is inside the 0x5 mask, so a new favorite rebinds all three views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.favorite);
        super.requestRebind();
    }

    public void setCustomization(@Nullable Customization Customization) {
        this.mCustomization = Customization;
        synchronized(this) {
            // Bit 0x2 is outside the 0x5 mask. For example, 0x2 & 0x5 = 0, so a customization-only
            // change updates no view.
            mDirtyFlags |= 0x2L;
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
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and cleared under the lock. A setter called during binding sets
            // them again and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FavoriteCategoryContent.Favorite favorite = mFavorite;
        String favoriteImage = null;
        String favoriteTitle = null;
        String favoriteDescription = null;

        if ((dirtyFlags & 0x5L) != 0) {
                // With a null favorite, the image URL and both texts stay null and are bound as
                // null.
                if (favorite != null) {
                    favoriteImage = favorite.getImage();
                    favoriteTitle = favorite.getTitle();
                    favoriteDescription = favorite.getDescription();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            BindingAdapterKt.setImageUrl(this.adapterFavoriteCategoryIvImage, favoriteImage);
            TextViewBindingAdapter.setText(this.adapterFavoriteCategoryTvTitle, favoriteTitle);
            TextViewBindingAdapter.setText(this.adapterFavoriteCategoryTvDescription, favoriteDescription);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): favorite
        flag 1 (0x2L): customization
        flag 2 (0x4L): null
    flag mapping end*/
}
