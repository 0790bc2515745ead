/*
 * Holds typed references to the three views of the item_program_part layout and the bindable
 * ProgramPart. Static factories either inflate the layout or attach to a view already built from
 * it. Overloads without a component use DataBindingUtil's default component with
 * R.layout.item_program_part. setPart is abstract and left to a subclass, which stores the part in
 * mPart; getPart reads it back.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.program.ProgramPart;

public abstract class ItemProgramPartBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout itemProgramPartClMainContainer;

  @NonNull
  public final ImageButton itemProgramPartIvFollow;

  @NonNull
  public final TextView itemProgramPartTvTitle;

  @Bindable
  protected ProgramPart mPart;

  /**
   * The subclass passes in views it has already found, so these final fields are set once.
   */
  protected ItemProgramPartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout itemProgramPartClMainContainer, ImageButton itemProgramPartIvFollow,
      TextView itemProgramPartTvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemProgramPartClMainContainer = itemProgramPartClMainContainer;
    this.itemProgramPartIvFollow = itemProgramPartIvFollow;
    this.itemProgramPartTvTitle = itemProgramPartTvTitle;
  }

  public abstract void setPart(@Nullable ProgramPart part);

  @Nullable
  public ProgramPart getPart() {
    // null before any part is set, or after null is set.
    return mPart;
  }

  @NonNull
  public static ItemProgramPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProgramPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemProgramPartBinding>inflateInternal(inflater, R.layout.item_program_part, root, attachToRoot, component);
  }

  @NonNull
  public static ItemProgramPartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProgramPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so no container layout params are applied.
    return ViewDataBinding.<ItemProgramPartBinding>inflateInternal(inflater, R.layout.item_program_part, null, false, component);
  }

  @NonNull
  public static ItemProgramPartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProgramPartBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only for a view inflated from item_program_part.
    return (ItemProgramPartBinding)bind(component, view, R.layout.item_program_part);
  }
}
