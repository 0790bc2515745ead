/*
 * Declares the binding for a single-proposition item layout. It exposes only the circular
 * proposition button and the bound UIOnlyPropositionItemType. Static factories either inflate
 * item_game_step_only_proposition or attach to a view already inflated from it, and a concrete
 * subclass supplies setProposition.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter;

public abstract class ItemGameStepOnlyPropositionBinding extends ViewDataBinding {

    /**
     * The only view exposed; any proposition text or click handling goes through this button.
     */
    @NonNull
    public final ImaginaCircularButton itemGameStepPropositionButton;
    /**
     * Written by the subclass's setProposition and returned by getProposition.
     */
    @Bindable
    protected GameStepQuestionAdapter.UIOnlyPropositionItemType mProposition;

    /**
     * _localFieldCount is the number of observables the subclass watches; the button arrives
     * already cast.
     */
    protected ItemGameStepOnlyPropositionBinding(Object _bindingComponent, View _root, int
            _localFieldCount, imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
                                                         itemGameStepPropositionButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemGameStepPropositionButton = itemGameStepPropositionButton;
    }

    public static ItemGameStepOnlyPropositionBinding inflate(LayoutInflater inflater, ViewGroup
            root, boolean attachToRoot) {
        // Uses whatever default component DataBindingUtil currently holds.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepOnlyPropositionBinding inflate(LayoutInflater inflater, ViewGroup
            root, boolean attachToRoot, Object component) {
        // Inflates the fixed layout; with attachToRoot false, root only supplies layout
        // parameters.
        return ViewDataBinding.<ItemGameStepOnlyPropositionBinding>inflateInternal(inflater, R.layout.item_game_step_only_proposition, root, attachToRoot, component);
    }

    public static ItemGameStepOnlyPropositionBinding inflate(LayoutInflater inflater) {
        // No parent is given, so no container layout parameters are applied.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepOnlyPropositionBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<ItemGameStepOnlyPropositionBinding>inflateInternal(inflater, R.layout.item_game_step_only_proposition, null, false, component);
    }

    public static ItemGameStepOnlyPropositionBinding bind(View view) {
        // The view must be the root of item_game_step_only_proposition.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemGameStepOnlyPropositionBinding bind(View view, Object component) {
        // The cast relies on the layout id matching this binding type.
        return (ItemGameStepOnlyPropositionBinding) bind(component, view, R.layout.item_game_step_only_proposition);
    }

    /**
     * Implementations are expected to store the item and schedule a rebind.
     */
    public abstract void setProposition(@Nullable GameStepQuestionAdapter.UIOnlyPropositionItemType Proposition);

    /**
     * Returns the last item set, or null before any.
     */
    @Nullable
    public GameStepQuestionAdapter.UIOnlyPropositionItemType getProposition() {
        return mProposition;
    }
}
