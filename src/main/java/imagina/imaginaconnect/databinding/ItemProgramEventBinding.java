/*
 * Holds typed references to the views of the item_program_event layout and the bindable
 * ProgramEvent they display. Static factories either inflate that layout or attach to an existing
 * view. Overloads without a component pass DataBindingUtil's default component and delegate to
 * ViewDataBinding with R.layout.item_program_event. setEvent is abstract: a subclass stores the
 * event in mEvent and refreshes the views, and getEvent only reads that field back.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.program.ProgramEvent;

public abstract class ItemProgramEventBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemProgramEventCategory;

  @NonNull
  public final ConstraintLayout itemProgramEventClMainContainer;

  @NonNull
  public final TextView itemProgramEventDate;

  @NonNull
  public final ImageButton itemProgramEventIvFollow;

  @NonNull
  public final TextView itemProgramEventLocation;

  @NonNull
  public final ImageView ivImageEvent;

  @NonNull
  public final TextView tvTitleEvent;

  @Bindable
  protected ProgramEvent mEvent;

  /**
   * The views are located by the subclass before this runs, so each final field is assigned
   * exactly once.
   */
  protected ItemProgramEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemProgramEventCategory, ConstraintLayout itemProgramEventClMainContainer,
      TextView itemProgramEventDate, ImageButton itemProgramEventIvFollow,
      TextView itemProgramEventLocation, ImageView ivImageEvent, TextView tvTitleEvent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemProgramEventCategory = itemProgramEventCategory;
    this.itemProgramEventClMainContainer = itemProgramEventClMainContainer;
    this.itemProgramEventDate = itemProgramEventDate;
    this.itemProgramEventIvFollow = itemProgramEventIvFollow;
    this.itemProgramEventLocation = itemProgramEventLocation;
    this.ivImageEvent = ivImageEvent;
    this.tvTitleEvent = tvTitleEvent;
  }

  public abstract void setEvent(@Nullable ProgramEvent event);

  @Nullable
  public ProgramEvent getEvent() {
    // null until an event is set, or after null is set.
    return mEvent;
  }

  @NonNull
  public static ItemProgramEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout params; when attachToRoot is true, the inflated view is also added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProgramEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemProgramEventBinding>inflateInternal(inflater, R.layout.item_program_event, root, attachToRoot, component);
  }

  @NonNull
  public static ItemProgramEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProgramEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the root view has no container layout params until it is added to one.
    return ViewDataBinding.<ItemProgramEventBinding>inflateInternal(inflater, R.layout.item_program_event, null, false, component);
  }

  @NonNull
  public static ItemProgramEventBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProgramEventBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from item_program_event.
    return (ItemProgramEventBinding)bind(component, view, R.layout.item_program_event);
  }
}
