/*
 * Binds one AuthenticationProcess to the authentication-required screen, taking every text, image
 * URL and visibility from the process's configurations. Setting the process, or calling
 * invalidateAll, sets a bit in mDirtyFlags under the object's lock and requests a rebind.
 * executeBindings later copies and clears those bits, reads the configuration through a chain of
 * null checks and pushes the derived values to the views. The views are located once, in the
 * constructor, through a twelve-slot array that mapBindings fills from the layout and from the id
 * table below.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess;

public class FragmentAuthenticationRequiredBindingImpl extends FragmentAuthenticationRequiredBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Puts four id-only views into slots 8 to 11 of the bindings array; mapBindings fills the
     * lower slots from the layout's bound views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each slot number here must match the cast applied to the same slot in the private
        // constructor; slot 8, for example, is read back as the ConstraintLayout child container.
        sViewsWithIds.put(R.id.fragment_authentication_required_child_container, 8);
        sViewsWithIds.put(R.id.fragment_authentication_required_bt_back, 9);
        sViewsWithIds.put(R.id.fragment_authentication_required_border, 10);
        sViewsWithIds.put(R.id.fragment_authentication_required_bt_create_account, 11);
    }
    /**
     * TextView in slot 1 that has no public field; executeBindings writes the configuration title
     * into it.
     */
    @NonNull
    private final android.widget.TextView mboundView1;

    public FragmentAuthenticationRequiredBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns the 12-element array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentAuthenticationRequiredBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable local fields, which is why onFieldChange has nothing to react to.
        // Each bindings[i] is cast to the type declared for that slot, so a view of another type
        // in that slot would fail with ClassCastException.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.Button) bindings[4]
            , (imagina.imaginaconnect.ressources.classes.ImaginaCircularButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[0]
            , (imagina.imaginaconnect.ressources.classes.URLImageView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.webkit.WebView) bindings[7]
            , (android.widget.TextView) bindings[3]
            );
        this.fragmentAuthenticationRequiredBtConnect.setTag(null);
        this.fragmentAuthenticationRequiredFrame.setTag(null);
        this.fragmentAuthenticationRequiredImage.setTag(null);
        this.fragmentAuthenticationRequiredTvLabel2.setTag(null);
        this.fragmentAuthenticationRequiredTvLabel3.setTag(null);
        this.fragmentAuthenticationRequiredTvLabelCustom.setTag(null);
        this.fragmentAuthenticationRequiredTvTitle.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view, so a later lookup from that view returns this
        // instance.
        setRootTag(root);
        // Schedules a first pass before any process is supplied, so the views start from the null
        // defaults computed in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Losing a pending 0x1 costs nothing, because
                // executeBindings treats 0x1 and 0x2 alike through the 0x3 mask.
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

    /**
     * Only id 3 is accepted, the same id setAuthenticationRequired reports; false tells the caller
     * that this layout does not use the variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setAuthenticationRequired((imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAuthenticationRequired(@Nullable imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess AuthenticationRequired) {
        // The value is stored before the dirty bit is set under the lock, so a pass that sees 0x1
        // also reads this value.
        this.mAuthenticationRequired = AuthenticationRequired;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass works on one reference even if the setter replaces the
        // field meanwhile.
        imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess authenticationRequired = mAuthenticationRequired;
        java.lang.String authenticationRequiredLabelCustom = null;
        imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess.Configurations authenticationRequiredConfigurations = null;
        int androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredConfigurationsModeGetValueConnectionViewVISIBLEViewGONE = 0;
        imagina.imaginaconnect.models.entities.authentication_process.AuthenticationProcess.Configurations.Mode authenticationRequiredConfigurationsMode = null;
        java.lang.String authenticationRequiredConfigurationsImage = null;
        java.lang.String authenticationRequiredConfigurationsTitle = null;
        java.lang.String authenticationRequiredConfigurationsLabel3 = null;
        boolean authenticationRequiredLabelCustomEmpty = false;
        int androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredLabelCustomEmptyViewVISIBLEViewGONE = 0;
        java.lang.String authenticationRequiredConfigurationsLabel1 = null;
        boolean authenticationRequiredConfigurationsModeConnection = false;
        java.lang.String authenticationRequiredConfigurationsLabel2 = null;
        boolean authenticationRequiredConfigurationsLabel3Empty = false;
        int androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredConfigurationsLabel3EmptyViewVISIBLEViewGONE = 0;

        // Either bit 0x1 or bit 0x2 triggers a full recomputation of every value.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null process leaves configurations null, and that leaves every string below
                // null and every boolean false.
                if (authenticationRequired != null) {
                    // read authenticationRequired.configurations
                    authenticationRequiredConfigurations = authenticationRequired.getConfigurations();
                }


                if (authenticationRequiredConfigurations != null) {
                    // read authenticationRequired.configurations.labelCustom
                    authenticationRequiredLabelCustom = authenticationRequiredConfigurations.getLabelCustom();
                    // read authenticationRequired.configurations.mode
                    authenticationRequiredConfigurationsMode = authenticationRequiredConfigurations.getMode();
                    // read authenticationRequired.configurations.image
                    authenticationRequiredConfigurationsImage = authenticationRequiredConfigurations.getImage();
                    // read authenticationRequired.configurations.title
                    authenticationRequiredConfigurationsTitle = authenticationRequiredConfigurations.getTitle();
                    // read authenticationRequired.configurations.label3
                    authenticationRequiredConfigurationsLabel3 = authenticationRequiredConfigurations.getLabel3();
                    // read authenticationRequired.configurations.label1
                    authenticationRequiredConfigurationsLabel1 = authenticationRequiredConfigurations.getLabel1();
                    // read authenticationRequired.configurations.label2
                    authenticationRequiredConfigurationsLabel2 = authenticationRequiredConfigurations.getLabel2();
                }


                // A null labelCustom skips isEmpty and keeps the flag false. Both null and "text"
                // therefore give VISIBLE below, and only "" gives GONE.
                if (authenticationRequiredLabelCustom != null) {
                    // read authenticationRequired.configurations.labelCustom.isEmpty()
                    authenticationRequiredLabelCustomEmpty = authenticationRequiredLabelCustom.isEmpty();
                }


                // Identity compare against the enum constant. A null mode keeps the flag false, so
                // the connect button becomes GONE.
                if (authenticationRequiredConfigurationsMode != null) {
                    // read authenticationRequired.configurations.mode == CONNECTION
                    authenticationRequiredConfigurationsModeConnection = authenticationRequiredConfigurationsMode == AuthenticationProcess.Configurations.Mode.CONNECTION;
                }
            // Records the branch taken in the local copy of the flags: 0x8 for CONNECTION, 0x4 for
            // any other mode or null.
            if((dirtyFlags & 0x3L) != 0) {
                if(authenticationRequiredConfigurationsModeConnection) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // Same null rule as labelCustom: a null label3 keeps the flag false, so the label
                // stays VISIBLE.
                if (authenticationRequiredConfigurationsLabel3 != null) {
                    // read authenticationRequired.configurations.label3.isEmpty()
                    authenticationRequiredConfigurationsLabel3Empty = authenticationRequiredConfigurationsLabel3.isEmpty();
                }
            // Bit 0x80 is set when labelCustom is non-empty or null, bit 0x40 when it is "".
            if((dirtyFlags & 0x3L) != 0) {
                if(!authenticationRequiredLabelCustomEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(!authenticationRequiredConfigurationsLabel3Empty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read !(authenticationRequired.configurations.labelCustom.isEmpty())
                androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredLabelCustomEmptyViewVISIBLEViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(!(authenticationRequiredLabelCustomEmpty)) ? android.view.View.VISIBLE : android.view.View.GONE;
                // read authenticationRequired.configurations.mode == CONNECTION ? VISIBLE : GONE
                androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredConfigurationsModeGetValueConnectionViewVISIBLEViewGONE = androidx.databinding.ViewDataBinding.safeUnbox((authenticationRequiredConfigurationsModeConnection)) ? android.view.View.VISIBLE : android.view.View.GONE;
                // read !(authenticationRequired.configurations.label3.isEmpty())
                androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredConfigurationsLabel3EmptyViewVISIBLEViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(!(authenticationRequiredConfigurationsLabel3Empty)) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // The views are touched only when a dirty bit was set. A pass with no new bits leaves them
        // as they are.
        if ((dirtyFlags & 0x3L) != 0) {

            this.fragmentAuthenticationRequiredBtConnect.setVisibility(androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredConfigurationsModeGetValueConnectionViewVISIBLEViewGONE);
            // Passes the image URL, which may be null, to the project's setImageUrl adapter.
            imagina.imaginaconnect.ressources.utils.BindingAdapterKt.setImageUrl(this.fragmentAuthenticationRequiredImage, authenticationRequiredConfigurationsImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentAuthenticationRequiredTvLabel2, authenticationRequiredConfigurationsLabel2);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentAuthenticationRequiredTvLabel3, authenticationRequiredConfigurationsLabel3);
            this.fragmentAuthenticationRequiredTvLabel3.setVisibility(androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredConfigurationsLabel3EmptyViewVISIBLEViewGONE);
            this.fragmentAuthenticationRequiredTvLabelCustom.setVisibility(androidxDatabindingViewDataBindingSafeUnboxAuthenticationRequiredLabelCustomEmptyViewVISIBLEViewGONE);
            // label1 goes into the view held as the title field. The configuration title goes to
            // the slot-1 TextView on the next line.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fragmentAuthenticationRequiredTvTitle, authenticationRequiredConfigurationsLabel1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, authenticationRequiredConfigurationsTitle);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll overwrites it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
