/*
 * Declares the binding for a multi-proposition item layout. It holds public references to the
 * check box and the title view, the bound UIMultiPropositionItemType, and static factories that
 * either inflate item_game_step_multi_proposition or attach to a view already inflated from it.
 * Subclasses supply setProposition.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter;

public abstract class ItemGameStepMultiPropositionBinding extends ViewDataBinding {

    /**
     * No expression writes to the check box; the binding sets only the title, so checked state is
     * handled by whoever holds this reference.
     */
    @NonNull
    public final com.animsh.animatedcheckbox.AnimatedCheckBox itemGameStepMultiPropositionCheckBox;
    @NonNull
    public final TextView itemGameStepMultiPropositionTitle;
    /**
     * Written by the subclass's setProposition and returned unchanged by getProposition.
     */
    @Bindable
    protected GameStepQuestionAdapter.UIMultiPropositionItemType mProposition;

    /**
     * _localFieldCount is the number of observables the subclass watches. The views arrive already
     * cast from mapBindings.
     */
    protected ItemGameStepMultiPropositionBinding(Object _bindingComponent, View _root, int
            _localFieldCount, com.animsh.animatedcheckbox.AnimatedCheckBox
                                                          itemGameStepMultiPropositionCheckBox, TextView itemGameStepMultiPropositionTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemGameStepMultiPropositionCheckBox = itemGameStepMultiPropositionCheckBox;
        this.itemGameStepMultiPropositionTitle = itemGameStepMultiPropositionTitle;
    }

    public static ItemGameStepMultiPropositionBinding inflate(LayoutInflater inflater, ViewGroup
            root, boolean attachToRoot) {
        // Uses whatever default component DataBindingUtil currently holds.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepMultiPropositionBinding inflate(LayoutInflater inflater, ViewGroup
            root, boolean attachToRoot, Object component) {
        // Inflates the fixed layout; with attachToRoot false, root only supplies layout
        // parameters.
        return ViewDataBinding.<ItemGameStepMultiPropositionBinding>inflateInternal(inflater, R.layout.item_game_step_multi_proposition, root, attachToRoot, component);
    }

    public static ItemGameStepMultiPropositionBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the inflated root has no container layout parameters until it is
        // added somewhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepMultiPropositionBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<ItemGameStepMultiPropositionBinding>inflateInternal(inflater, R.layout.item_game_step_multi_proposition, null, false, component);
    }

    public static ItemGameStepMultiPropositionBinding bind(View view) {
        // The view must be the root of item_game_step_multi_proposition.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepMultiPropositionBinding bind(View view, Object component) {
        // The cast relies on the layout id matching this binding type.
        return (ItemGameStepMultiPropositionBinding) bind(component, view, R.layout.item_game_step_multi_proposition);
    }

    /**
     * Implementations store the item, mark it dirty and schedule a rebind.
     */
    public abstract void setProposition(@Nullable GameStepQuestionAdapter.UIMultiPropositionItemType Proposition);

    @Nullable
    public GameStepQuestionAdapter.UIMultiPropositionItemType getProposition() {
        return mProposition;
    }
}
