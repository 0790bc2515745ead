/*
 * Fills a favorites row from a Favorites.Category: the image URL goes to the circular image, the
 * title to one text view, and a badge string built from the count to another. The constructor maps
 * four views and calls invalidateAll so a first bind is queued. setCategory stores the value, sets
 * bit 0x1 and requests a rebind. executeBindings then copies and clears mDirtyFlags under the lock
 * and writes all three views, and mDirtyFlags is the state these methods share.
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

import imagina.imaginaconnect.models.entities.module.favorite.Favorites;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.utils.BindingAdapterKt;
import imagina.imaginaconnect.ressources.utils.BindingUtil;

public class AdapterFavoritesBindingImpl extends AdapterFavoritesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null because all four slots are filled by the bound views themselves, so no id lookup
        // table is needed.
        sViewsWithIds = null;
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final TextView mboundView2;

    public AdapterFavoritesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots hold the root, the image, the badge text and the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AdapterFavoritesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The badge text view in bindings[2] is kept here as mboundView2 because the parent
        // exposes no field for it.
        super(bindingComponent, root, 0
            , (CircleSmartImageView) bindings[1]
            , (TextView) bindings[3]
            );
        this.adapterFavoritesIvImage.setTag(null);
        this.adapterFavoritesTvTitle.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 even if 0x1 was pending, which is enough because the 0x3 mask in
                // executeBindings matches either bit.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the id of the category variable; any other id returns false and changes nothing.
        if (4 == variableId) {
            setCategory((Favorites.Category) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null category is accepted and produces empty image and title on the next bind.
     */
    public void setCategory(@Nullable Favorites.Category Category) {
        this.mCategory = Category;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock lets a concurrent setCategory queue another
        // pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // String category.getImage()
        String categoryImage = null;
        // category
        Favorites.Category category = mCategory;
        // category.getTitle()
        String categoryTitle = null;
        // category != null
        boolean categoryNotNull = false;
        // BindingUtil.getBadgeCount(category.getCount())
        String categoryGetCountCategoryGetBadge = null;
        // int category.getCount()
        int categoryCount = 0;
        // category == null
        boolean categoryNull = false;

        // When category is null, image and title stay null and the count stays 0.
        categoryNull = (category) == (null);
        categoryNotNull = !categoryNull;
        if ((dirtyFlags & 0x3L) != 0) {


                // getBadgeCount still runs when category is null, so the badge shows whatever it
                // returns for a count of 0.
                if (categoryNotNull) {
                    // read category.getImage()
                    categoryImage = category.getImage();
                    // read category.getTitle()
                    categoryTitle = category.getTitle();
                    // read category.getCount()
                    categoryCount = category.getCount();
                }


                // read BindingUtil.getBadgeCount(category.getCount())
                categoryGetCountCategoryGetBadge = BindingUtil.getBadgeCount(categoryCount);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The image is set through BindingAdapterKt.setImageUrl, which receives null when
            // there is no category.
            BindingAdapterKt.setImageUrl(this.adapterFavoritesIvImage, categoryImage);
            TextViewBindingAdapter.setText(this.adapterFavoritesTvTitle, categoryTitle);
            // The badge string is derived from the count, not taken from the category directly.
            TextViewBindingAdapter.setText(this.mboundView2, categoryGetCountCategoryGetBadge);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): category
        flag 1 (0x2L): null
        flag mapping end*/
}
