/*
 * Abstract data binding for the activity_audio_recorder layout that exposes its views as final,
 * non-null fields: back and save buttons, record and play image buttons, a PauseableChronometer
 * for the duration, a title and two guidelines. A subclass receives the views already looked up
 * and passes them to the protected constructor. The static inflate and bind overloads without a
 * component argument forward to the deprecated ones using DataBindingUtil's default component,
 * which then inflate or bind the activity_audio_recorder layout.
 */
package imagina.imaginaconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.ui.PauseableChronometer;

public abstract class ActivityAudioRecorderBinding extends ViewDataBinding {
  @NonNull
  public final Button activityAudioRecorderButtonBack;

  @NonNull
  public final ImageButton activityAudioRecorderButtonPlay;

  @NonNull
  public final ImageButton activityAudioRecorderButtonRecord;

  @NonNull
  public final Button activityAudioRecorderButtonSave;

  @NonNull
  public final PauseableChronometer activityAudioRecorderTextDuration;

  @NonNull
  public final TextView activityAudioRecorderTitle;

  @NonNull
  public final Guideline guidelineHorizontalMiddle;

  @NonNull
  public final Guideline guidelineVerticalMiddle;

  /**
   * The view references are stored once here and never reassigned; _localFieldCount is handed to
   * ViewDataBinding for observable fields.
   */
  protected ActivityAudioRecorderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button activityAudioRecorderButtonBack, ImageButton activityAudioRecorderButtonPlay,
      ImageButton activityAudioRecorderButtonRecord, Button activityAudioRecorderButtonSave,
      PauseableChronometer activityAudioRecorderTextDuration, TextView activityAudioRecorderTitle,
      Guideline guidelineHorizontalMiddle, Guideline guidelineVerticalMiddle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityAudioRecorderButtonBack = activityAudioRecorderButtonBack;
    this.activityAudioRecorderButtonPlay = activityAudioRecorderButtonPlay;
    this.activityAudioRecorderButtonRecord = activityAudioRecorderButtonRecord;
    this.activityAudioRecorderButtonSave = activityAudioRecorderButtonSave;
    this.activityAudioRecorderTextDuration = activityAudioRecorderTextDuration;
    this.activityAudioRecorderTitle = activityAudioRecorderTitle;
    this.guidelineHorizontalMiddle = guidelineHorizontalMiddle;
    this.guidelineVerticalMiddle = guidelineVerticalMiddle;
  }

  /**
   * Inflates into root when attachToRoot is true; otherwise root only supplies layout parameters.
   */
  @NonNull
  public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAudioRecorderBinding>inflateInternal(inflater, R.layout.activity_audio_recorder, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attaching, so the layout root gets no parent-derived layout
   * parameters.
   */
  @NonNull
  public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAudioRecorderBinding>inflateInternal(inflater, R.layout.activity_audio_recorder, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_audio_recorder layout, since binding is done
   * against that layout id.
   */
  public static ActivityAudioRecorderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAudioRecorderBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of ViewDataBinding.bind is cast to this type because it is tied to the
    // activity_audio_recorder layout.
    return (ActivityAudioRecorderBinding)bind(component, view, R.layout.activity_audio_recorder);
  }
}
