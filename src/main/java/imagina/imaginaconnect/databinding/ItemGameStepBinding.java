/*
 * Declares the view fields and the bindable step for the item_game_step layout. Its static
 * factories inflate that layout or bind an already inflated view, then cast the result to this
 * type. Subclasses supply setStep, which must store mStep and schedule the rebind; getStep only
 * returns the stored value.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.game.Game;

public abstract class ItemGameStepBinding extends ViewDataBinding {
    /**
     * The three view references are assigned once in the constructor and stay fixed for the life
     * of the binding.
     */
    @NonNull
    public final ImageView itemGameQuestionIcon;
    @NonNull
    public final ImageView itemGameQuestionImage;
    @NonNull
    public final TextView itemGameQuestionTitle;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks, passed straight to
     * ViewDataBinding.
     */
    protected ItemGameStepBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView itemGameQuestionIcon
        , ImageView itemGameQuestionImage
        , TextView itemGameQuestionTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemGameQuestionIcon = itemGameQuestionIcon;
        this.itemGameQuestionImage = itemGameQuestionImage;
        this.itemGameQuestionTitle = itemGameQuestionTitle;
    }

    public abstract void setStep(@Nullable Game.GameStep Step);
    @Nullable
    public Game.GameStep getStep() {
        return mStep;
    }

    /**
     * Uses the default binding component; attachToRoot decides whether the inflated view is added
     * to root.
     */
    @NonNull
    public static ItemGameStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemGameStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemGameStepBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_game_step, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, the same as passing a null root and attachToRoot false.
     */
    @NonNull
    public static ItemGameStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemGameStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ItemGameStepBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_game_step, null, false, component);
    }
    /**
     * Binds a view already inflated from item_game_step instead of inflating a new one.
     */
    @NonNull
    public static ItemGameStepBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemGameStepBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemGameStepBinding)bind(component, view, R.layout.item_game_step);
    }

    @Bindable
    protected Game.GameStep mStep;
}
