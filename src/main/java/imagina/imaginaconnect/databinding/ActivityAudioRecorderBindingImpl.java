/*
 * Concrete binding for the activity_audio_recorder layout with no variables or expressions. A
 * static table maps each view id to a slot, mapBindings fills an array of nine slots with slot 0
 * as the root ConstraintLayout, and the constructor passes slots 1 to 8 to the superclass fields.
 * A single dirty-flag field guarded by synchronized blocks tracks pending rebinds; executeBindings
 * only clears it because nothing is bound.
 */
package imagina.imaginaconnect.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imagina.imaginaconnect.R;

public class ActivityAudioRecorderBindingImpl extends ActivityAudioRecorderBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.activity_audio_recorder_button_back, 1);
        sViewsWithIds.put(R.id.activity_audio_recorder_title, 2);
        sViewsWithIds.put(R.id.activity_audio_recorder_button_save, 3);
        sViewsWithIds.put(R.id.activity_audio_recorder_text_duration, 4);
        sViewsWithIds.put(R.id.activity_audio_recorder_button_record, 5);
        sViewsWithIds.put(R.id.activity_audio_recorder_button_play, 6);
        sViewsWithIds.put(R.id.guideline_horizontal_middle, 7);
        sViewsWithIds.put(R.id.guideline_vertical_middle, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityAudioRecorderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots cover the root at index 0 plus the eight ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityAudioRecorderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since this layout observes no data, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.Button) bindings[3]
            , (imagina.imaginaconnect.ressources.ui.PauseableChronometer) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root is tagged through setRootTag so this binding can later be found from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A non-zero flag marks a rebind as pending; requestRebind schedules
                // executeBindings, which clears it.
                mDirtyFlags = 0x1L;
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
        // Accepts any variable id and stores nothing, since this layout declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing to bind, so clearing the flag is all a rebind does.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
