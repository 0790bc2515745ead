/*
 * Shows one game step row: the step title, a title color that is medium gray when the step is
 * disabled and black otherwise, and an icon that is visible when the step is answered or disabled
 * and gone otherwise. setStep and invalidateAll set dirty bits under the lock and request a
 * rebind. executeBindings snapshots and clears them, reads the step once and applies the three
 * view updates together. The question image has an id but gets no bound value.
 */
package imagina.imaginaconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.game.Game;

public class ItemGameStepBindingImpl extends ItemGameStepBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the question image is listed: it has an id but no binding expression, so
        // mapBindings places it at slot 3 by id.
        sViewsWithIds.put(R.id.item_game_question_image, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ItemGameStepBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root 0, title 1, icon 2, question image 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemGameStepBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (TextView) bindings[1]
            );
        // Tags are cleared only on the views that receive bound values; the image at slot 3 is
        // left as it is.
        this.itemGameQuestionIcon.setTag(null);
        this.itemGameQuestionTitle.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Ensures the first pass sets the title, color and icon even if no step is ever supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 requests a full rebind and 0x1, set by setStep, marks a new step;
                // executeBindings acts when either one is set.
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
        // 21 is the variable id for step; any other id is refused with false.
        if (21 == variableId) {
            setStep((Game.GameStep) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setStep(@Nullable Game.GameStep Step) {
        this.mStep = Step;
        synchronized(this) {
            // ORed in so an outstanding full-rebind bit survives.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never make this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and zero under the lock so bits set by a concurrent setStep are handled in the next
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // step.answered || step.disabled
        boolean stepAnsweredOrDisabled = false;
        // step.answered
        boolean stepAnswered = false;
        // step
        Game.GameStep step = mStep;
        // step.title
        String stepTitle = null;
        // step.disabled
        boolean stepDisabled = false;
        // step.disabled ? R.color.colorMediumGray : android.R.color.black
        int stepDisabledColorColorMediumGrayColorAndroidBlack = 0;


        if ((dirtyFlags & 0x3L) != 0) {

                // A null step leaves answered and disabled false and the title null, which gives a
                // black title and a gone icon.
                if (step != null) {
                    // read step.answered
                    stepAnswered = step.isAnswered();
                    // read step.title
                    stepTitle = step.getTitle();
                    // read step.disabled
                    stepDisabled = step.isDisabled();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(stepAnswered) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(stepDisabled) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read step.disabled ? R.color.colorMediumGray : android.R.color.black
                stepDisabledColorColorMediumGrayColorAndroidBlack = ((stepDisabled) ? (getColorFromResource(itemGameQuestionTitle, R.color.colorMediumGray)) : (getColorFromResource(itemGameQuestionTitle, android.R.color.black)));

                // the icon is shown for answered steps and for disabled steps
                stepAnsweredOrDisabled = stepAnswered || stepDisabled;
            if((dirtyFlags & 0x3L) != 0) {
                if(stepAnsweredOrDisabled) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
        }
        // Example: answered and not disabled gives a visible icon and a black title; disabled and
        // not answered gives a visible icon and a medium gray title; neither hides the icon with
        // GONE, so it takes no space. Colors are resolved through the title view's resources, so
        // setTextColor gets a color value and not a resource id.
        if ((dirtyFlags & 0x3L) != 0) {
            this.itemGameQuestionIcon.setVisibility(((stepAnsweredOrDisabled) ? (View.VISIBLE) : (View.GONE)));
            TextViewBindingAdapter.setText(this.itemGameQuestionTitle, stepTitle);
            this.itemGameQuestionTitle.setTextColor(stepDisabledColorColorMediumGrayColorAndroidBlack);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
