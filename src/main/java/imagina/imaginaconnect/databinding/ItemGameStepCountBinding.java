/*
 * Holds the points text, questions text and summary button for the item_game_step_count layout,
 * along with the bindable count item. Its static factories inflate that layout or attach to an
 * existing view. The concrete subclass implements setCount, which stores mCount and triggers the
 * rebind that builds the two texts.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter;

public abstract class ItemGameStepCountBinding extends ViewDataBinding {
    /**
     * Each view is assigned once by the constructor from the slot the subclass maps for it.
     */
    @NonNull
    public final TextView itemGameStepCountPointsCount;
    @NonNull
    public final TextView itemGameStepCountQuestionsCount;
    @NonNull
    public final Button itemGameStepCountSummary;

    /**
     * Views arrive in this order: points text, questions text, summary button; the subclass must
     * cast its mapped slots to match.
     */
    protected ItemGameStepCountBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView itemGameStepCountPointsCount
        , TextView itemGameStepCountQuestionsCount
        , Button itemGameStepCountSummary
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemGameStepCountPointsCount = itemGameStepCountPointsCount;
        this.itemGameStepCountQuestionsCount = itemGameStepCountQuestionsCount;
        this.itemGameStepCountSummary = itemGameStepCountSummary;
    }

    /**
     * Implementations must store the value in mCount so that getCount reflects it.
     */
    public abstract void setCount(@Nullable GameStepContentAdapter.UIGameStepContentItem.UICountItem Count);
    @Nullable
    public GameStepContentAdapter.UIGameStepContentItem.UICountItem getCount() {
        return mCount;
    }

    /**
     * Inflates item_game_step_count with the default binding component, adding it to root only
     * when attachToRoot is true.
     */
    @NonNull
    public static ItemGameStepCountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The explicit-component variant that the rooted overload delegates to; the binding it returns
     * is cast to this type.
     */
    @NonNull
    @Deprecated
    public static ItemGameStepCountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemGameStepCountBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_game_step_count, root, attachToRoot, component);
    }
    @NonNull
    public static ItemGameStepCountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemGameStepCountBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ItemGameStepCountBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_game_step_count, null, false, component);
    }
    /**
     * Wraps a view already inflated from item_game_step_count; the view must come from that
     * layout.
     */
    @NonNull
    public static ItemGameStepCountBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemGameStepCountBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemGameStepCountBinding)bind(component, view, R.layout.item_game_step_count);
    }

    /**
     * Backing field for getCount, marked bindable so changes to it can be announced.
     */
    @Bindable
    protected GameStepContentAdapter.UIGameStepContentItem.UICountItem mCount;
}
