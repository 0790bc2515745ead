/*
 * Concrete binding for the welcome-form layout: it finds the views, keeps a bit set of pending
 * changes in mDirtyFlags and writes the form's title into the title TextView when bindings run.
 * setWelcomeForm and invalidateAll raise a bit and request a rebind. executeBindings later takes a
 * snapshot of the bits, clears them under the lock and rewrites the title if either bit is set. In
 * executeBindings the title is the only view that depends on the bound form; the other views are
 * only exposed as fields.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;

public class FragmentWelcomeFormBindingImpl extends FragmentWelcomeFormBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fragment_welcome_form_loader, 3);
        sViewsWithIds.put(R.id.fragment_welcome_form_header_container, 4);
        sViewsWithIds.put(R.id.fragment_welcome_form_bt_back, 5);
        sViewsWithIds.put(R.id.fragment_welcome_form_rv_form, 6);
        sViewsWithIds.put(R.id.fragment_welcome_form_bt_validate, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentWelcomeFormBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array, one slot for each index from 0 to 7 that the
        // private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentWelcomeFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (imagina.imaginaconnect.ui.common.view.CircularLoadingButton) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.view.View) bindings[3]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        this.fragmentWelcomeFormRefresher.setTag(null);
        this.fragmentWelcomeFormTvTitle.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules a first pass, so the title is bound once even
        // before any form is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR. 0x2 replaces the initial all-ones value and
                // any pending bits, which is enough because executeBindings treats both bits the
                // same way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 24 is routed to setWelcomeForm. Any other id returns false and leaves
        // the binding unchanged.
        if (24 == variableId) {
            setWelcomeForm((imagina.imaginaconnect.models.entities.content_type.WelcomeForm) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setWelcomeForm(@Nullable imagina.imaginaconnect.models.entities.content_type.WelcomeForm WelcomeForm) {
        this.mWelcomeForm = WelcomeForm;
        synchronized(this) {
            // The OR keeps a pending invalidate bit. For example, pending 0x2 becomes 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 24 are notified before the rebind is requested.
        notifyPropertyChanged(24);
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
            // The bits are copied and cleared under the same lock that the setters use, so a
            // setter that runs during this pass sets a fresh bit and causes another pass instead
            // of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String welcomeFormTitle = null;
        // The form is read once into a local, so the whole pass uses a single value even if the
        // field changes meanwhile.
        imagina.imaginaconnect.models.entities.content_type.WelcomeForm welcomeForm = mWelcomeForm;

        // 0x3 covers the form bit and the invalidate bit. After invalidateAll, dirtyFlags is 0x2,
        // 0x2 & 0x3 is nonzero, and the title is recomputed.
        if ((dirtyFlags & 0x3L) != 0) {



                welcomeFormTitle = null;
            // A null form leaves welcomeFormTitle null, and that null is what reaches the
            // TextView.
            if (welcomeForm != null) {
                // read welcomeForm.title
                welcomeFormTitle = welcomeForm.getTitle();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentWelcomeFormTvTitle, welcomeFormTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): welcomeForm
        flag 1 (0x2L): null
    flag mapping end*/
}
