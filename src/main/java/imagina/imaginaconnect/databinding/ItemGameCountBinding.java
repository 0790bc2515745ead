/*
 * Binds the game-count item layout: two TextViews, one for points and one for questions, plus the
 * Game.Count they display. Inflate and bind overloads delegate to the library with
 * R.layout.item_game_count and fill in the default component when none is passed. The concrete
 * subclass implements setCount and builds both texts from the count.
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
import imagina.imaginaconnect.models.entities.module.game.Game;

public abstract class ItemGameCountBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemGameCountPointsCount;

  @NonNull
  public final TextView itemGameCountQuestionsCount;

  /**
   * Null until setCount runs, and getCount returns it unchanged.
   */
  @Bindable
  protected Game.Count mCount;

  protected ItemGameCountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemGameCountPointsCount, TextView itemGameCountQuestionsCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemGameCountPointsCount = itemGameCountPointsCount;
    this.itemGameCountQuestionsCount = itemGameCountQuestionsCount;
  }

  /**
   * The shown implementation accepts null and then renders the texts from zero values.
   */
  public abstract void setCount(@Nullable Game.Count count);

  @Nullable
  public Game.Count getCount() {
    return mCount;
  }

  @NonNull
  public static ItemGameCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root gives layout parameters and, if attachToRoot is true, becomes the parent of the
    // inflated item.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemGameCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here with the fixed item_game_count layout id.
    return ViewDataBinding.<ItemGameCountBinding>inflateInternal(inflater, R.layout.item_game_count, root, attachToRoot, component);
  }

  @NonNull
  public static ItemGameCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemGameCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and no container layout parameters.
    return ViewDataBinding.<ItemGameCountBinding>inflateInternal(inflater, R.layout.item_game_count, null, false, component);
  }

  public static ItemGameCountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemGameCountBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from item_game_count.
    return (ItemGameCountBinding)bind(component, view, R.layout.item_game_count);
  }
}
