/*
 * Holds the view references and view model for the activity_opencv layout as a data binding class.
 * The static inflate and bind methods pass the layout id and a binding component to
 * ViewDataBinding, which creates the concrete subclass. That subclass passes each view into the
 * constructor and implements setViewModel, which stores the model read by getViewModel. The
 * non-deprecated overloads fill the component from DataBindingUtil.getDefaultComponent().
 */
package org.torbevel.kypsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.opencv.android.CameraGLSurfaceView;
import org.torbevel.kypsdk.DDCameraViewModel;
import org.torbevel.kypsdk.R;

/**
 * Abstract: instances come from the static inflate and bind methods, not from direct construction.
 */
public abstract class ActivityOpencvBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned once in the constructor from the argument of the same
   * name.
   */
  @NonNull
  public final CameraGLSurfaceView activitySurfaceView;

  @NonNull
  public final Button attentionButton;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final FrameLayout blackOverlay;

  @NonNull
  public final TextView blurInfo;

  @NonNull
  public final ProgressBar blurRateBar;

  @NonNull
  public final Button burstCaptureButton;

  @NonNull
  public final LinearLayout burstShotGuide;

  @NonNull
  public final LinearLayout burstShotRequestButton;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ImageView guidelineImage;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout opencv;

  @NonNull
  public final ToggleButton pauseButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final RadioButton zoom10;

  @NonNull
  public final RadioButton zoom15;

  @NonNull
  public final RadioButton zoom20;

  @NonNull
  public final RadioButton zoom25;

  @NonNull
  public final RadioButton zoom30;

  @Bindable
  protected DDCameraViewModel mViewModel;

  /**
   * _bindingComponent, _root and _localFieldCount go unchanged to ViewDataBinding; the remaining
   * arguments are views of the layout, in alphabetical order of name.
   */
  protected ActivityOpencvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CameraGLSurfaceView activitySurfaceView, Button attentionButton, ImageButton back,
      FrameLayout blackOverlay, TextView blurInfo, ProgressBar blurRateBar,
      Button burstCaptureButton, LinearLayout burstShotGuide, LinearLayout burstShotRequestButton,
      LinearLayout buttons, ImageView guidelineImage, ImageView imageView, RelativeLayout opencv,
      ToggleButton pauseButton, ProgressBar progressBar, TextView textView3, TextView textView4,
      TextView textView5, RadioButton zoom10, RadioButton zoom15, RadioButton zoom20,
      RadioButton zoom25, RadioButton zoom30) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activitySurfaceView = activitySurfaceView;
    this.attentionButton = attentionButton;
    this.back = back;
    this.blackOverlay = blackOverlay;
    this.blurInfo = blurInfo;
    this.blurRateBar = blurRateBar;
    this.burstCaptureButton = burstCaptureButton;
    this.burstShotGuide = burstShotGuide;
    this.burstShotRequestButton = burstShotRequestButton;
    this.buttons = buttons;
    this.guidelineImage = guidelineImage;
    this.imageView = imageView;
    this.opencv = opencv;
    this.pauseButton = pauseButton;
    this.progressBar = progressBar;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.zoom10 = zoom10;
    this.zoom15 = zoom15;
    this.zoom20 = zoom20;
    this.zoom25 = zoom25;
    this.zoom30 = zoom30;
  }

  public abstract void setViewModel(@Nullable DDCameraViewModel viewModel);

  @Nullable
  public DDCameraViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityOpencvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOpencvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityOpencvBinding>inflateInternal(inflater, R.layout.activity_opencv, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOpencvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOpencvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the rooted form with a null root and attachToRoot false.
    return ViewDataBinding.<ActivityOpencvBinding>inflateInternal(inflater, R.layout.activity_opencv, null, false, component);
  }

  /**
   * Binds a view that was already inflated from activity_opencv instead of inflating a new one.
   */
  public static ActivityOpencvBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOpencvBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityOpencvBinding)bind(component, view, R.layout.activity_opencv);
  }
}
