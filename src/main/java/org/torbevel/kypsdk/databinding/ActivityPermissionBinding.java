/*
 * Binds the activity_permission layout to typed, final references: its CoordinatorLayout root,
 * eight EditText fields and fourteen TextView fields. Data flows one way: inflate builds the view
 * tree from the layout resource, bind finds each required child by ID, and the private constructor
 * stores the results. bind can also be called on a tree inflated elsewhere, as long as it holds
 * every required ID under a CoordinatorLayout root. No lookup happens after construction, so the
 * fields keep pointing at these view instances even if the tree is later changed.
 */
package org.torbevel.kypsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.torbevel.kypsdk.R;

/**
 * Instances exist only through bind, because the constructor is private, so every instance has
 * passed the missing-view checks.
 */
public final class ActivityPermissionBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the narrower CoordinatorLayout
   * type instead of plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EditText etPopupPetID;

  @NonNull
  public final EditText etPopupUserID;

  /**
   * Each colour channel is its own field looked up by its own ID; nothing here reads, parses or
   * range-checks the text the user types.
   */
  @NonNull
  public final EditText etPrimaryColorBlue;

  @NonNull
  public final EditText etPrimaryColorGreen;

  @NonNull
  public final EditText etPrimaryColorRed;

  @NonNull
  public final EditText etPrimaryTextColorBlue;

  @NonNull
  public final EditText etPrimaryTextColorGreen;

  @NonNull
  public final EditText etPrimaryTextColorRed;

  @NonNull
  public final TextView tvBtnCameraZoomDown;

  @NonNull
  public final TextView tvBtnCameraZoomUp;

  @NonNull
  public final TextView tvBtnGoOpenCV;

  @NonNull
  public final TextView tvBtnMinus;

  @NonNull
  public final TextView tvBtnPlus;

  @NonNull
  public final TextView tvBtnVerifyOrRegisterOff;

  @NonNull
  public final TextView tvBtnVerifyOrRegisterOn;

  @NonNull
  public final TextView tvTitleCameraZoom;

  @NonNull
  public final TextView tvTitlePetID;

  @NonNull
  public final TextView tvTitlePrimaryColor;

  @NonNull
  public final TextView tvTitleSensitivity;

  @NonNull
  public final TextView tvTitleTextColor;

  @NonNull
  public final TextView tvTitleUserID;

  @NonNull
  public final TextView tvTitleVerifyOrRegister;

  /**
   * Stores the references exactly as given, with no checks of its own; the non-null contract holds
   * because bind rejects any missing view before calling this.
   */
  private ActivityPermissionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EditText etPopupPetID, @NonNull EditText etPopupUserID,
      @NonNull EditText etPrimaryColorBlue, @NonNull EditText etPrimaryColorGreen,
      @NonNull EditText etPrimaryColorRed, @NonNull EditText etPrimaryTextColorBlue,
      @NonNull EditText etPrimaryTextColorGreen, @NonNull EditText etPrimaryTextColorRed,
      @NonNull TextView tvBtnCameraZoomDown, @NonNull TextView tvBtnCameraZoomUp,
      @NonNull TextView tvBtnGoOpenCV, @NonNull TextView tvBtnMinus, @NonNull TextView tvBtnPlus,
      @NonNull TextView tvBtnVerifyOrRegisterOff, @NonNull TextView tvBtnVerifyOrRegisterOn,
      @NonNull TextView tvTitleCameraZoom, @NonNull TextView tvTitlePetID,
      @NonNull TextView tvTitlePrimaryColor, @NonNull TextView tvTitleSensitivity,
      @NonNull TextView tvTitleTextColor, @NonNull TextView tvTitleUserID,
      @NonNull TextView tvTitleVerifyOrRegister) {
    this.rootView = rootView;
    this.etPopupPetID = etPopupPetID;
    this.etPopupUserID = etPopupUserID;
    this.etPrimaryColorBlue = etPrimaryColorBlue;
    this.etPrimaryColorGreen = etPrimaryColorGreen;
    this.etPrimaryColorRed = etPrimaryColorRed;
    this.etPrimaryTextColorBlue = etPrimaryTextColorBlue;
    this.etPrimaryTextColorGreen = etPrimaryTextColorGreen;
    this.etPrimaryTextColorRed = etPrimaryTextColorRed;
    this.tvBtnCameraZoomDown = tvBtnCameraZoomDown;
    this.tvBtnCameraZoomUp = tvBtnCameraZoomUp;
    this.tvBtnGoOpenCV = tvBtnGoOpenCV;
    this.tvBtnMinus = tvBtnMinus;
    this.tvBtnPlus = tvBtnPlus;
    this.tvBtnVerifyOrRegisterOff = tvBtnVerifyOrRegisterOff;
    this.tvBtnVerifyOrRegisterOn = tvBtnVerifyOrRegisterOn;
    this.tvTitleCameraZoom = tvTitleCameraZoom;
    this.tvTitlePetID = tvTitlePetID;
    this.tvTitlePrimaryColor = tvTitlePrimaryColor;
    this.tvTitleSensitivity = tvTitleSensitivity;
    this.tvTitleTextColor = tvTitleTextColor;
    this.tvTitleUserID = tvTitleUserID;
    this.tvTitleVerifyOrRegister = tvTitleVerifyOrRegister;
  }

  /**
   * Returns the same root view that was passed to bind, already cast, so callers can use
   * CoordinatorLayout methods without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater cannot create layout params for the root, so the root's own
   * layout_ attributes are dropped until it is added to a container.
   */
  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater never attaches the view itself; a non-null parent is
    // still used to build matching layout params for the root.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly; the
    // root is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a CoordinatorLayout, or the cast in the return statement throws
   * ClassCastException even when every child is found.
   */
  @NonNull
  public static ActivityPermissionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error.
    int id;
    // The success path returns from inside this block, so control only falls out of it through a
    // break, which means one lookup returned null.
    missingId: {
      // The order of these lookups decides which ID is reported: if both etPopupPetID and
      // tvTitleUserID are absent, only etPopupPetID is named.
      id = R.id.etPopupPetID;
      // findChildViewById searches the descendants of rootView but not rootView itself; if a view
      // of another type carries this ID, the assignment throws ClassCastException instead of
      // returning null.
      EditText etPopupPetID = ViewBindings.findChildViewById(rootView, id);
      if (etPopupPetID == null) {
        break missingId;
      }

      id = R.id.etPopupUserID;
      EditText etPopupUserID = ViewBindings.findChildViewById(rootView, id);
      if (etPopupUserID == null) {
        break missingId;
      }

      id = R.id.etPrimaryColorBlue;
      EditText etPrimaryColorBlue = ViewBindings.findChildViewById(rootView, id);
      if (etPrimaryColorBlue == null) {
        break missingId;
      }

      id = R.id.etPrimaryColorGreen;
      EditText etPrimaryColorGreen = ViewBindings.findChildViewById(rootView, id);
      if (etPrimaryColorGreen == null) {
        break missingId;
      }

      id = R.id.etPrimaryColorRed;
      EditText etPrimaryColorRed = ViewBindings.findChildViewById(rootView, id);
      if (etPrimaryColorRed == null) {
        break missingId;
      }

      id = R.id.etPrimaryTextColorBlue;
      EditText etPrimaryTextColorBlue = ViewBindings.findChildViewById(rootView, id);
      if (etPrimaryTextColorBlue == null) {
        break missingId;
      }

      id = R.id.etPrimaryTextColorGreen;
      EditText etPrimaryTextColorGreen = ViewBindings.findChildViewById(rootView, id);
      if (etPrimaryTextColorGreen == null) {
        break missingId;
      }

      id = R.id.etPrimaryTextColorRed;
      EditText etPrimaryTextColorRed = ViewBindings.findChildViewById(rootView, id);
      if (etPrimaryTextColorRed == null) {
        break missingId;
      }

      id = R.id.tvBtnCameraZoomDown;
      TextView tvBtnCameraZoomDown = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnCameraZoomDown == null) {
        break missingId;
      }

      id = R.id.tvBtnCameraZoomUp;
      TextView tvBtnCameraZoomUp = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnCameraZoomUp == null) {
        break missingId;
      }

      id = R.id.tvBtnGoOpenCV;
      TextView tvBtnGoOpenCV = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnGoOpenCV == null) {
        break missingId;
      }

      id = R.id.tvBtnMinus;
      TextView tvBtnMinus = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnMinus == null) {
        break missingId;
      }

      id = R.id.tvBtnPlus;
      TextView tvBtnPlus = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnPlus == null) {
        break missingId;
      }

      id = R.id.tvBtnVerifyOrRegisterOff;
      TextView tvBtnVerifyOrRegisterOff = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnVerifyOrRegisterOff == null) {
        break missingId;
      }

      id = R.id.tvBtnVerifyOrRegisterOn;
      TextView tvBtnVerifyOrRegisterOn = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnVerifyOrRegisterOn == null) {
        break missingId;
      }

      id = R.id.tvTitleCameraZoom;
      TextView tvTitleCameraZoom = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCameraZoom == null) {
        break missingId;
      }

      id = R.id.tvTitlePetID;
      TextView tvTitlePetID = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePetID == null) {
        break missingId;
      }

      id = R.id.tvTitlePrimaryColor;
      TextView tvTitlePrimaryColor = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePrimaryColor == null) {
        break missingId;
      }

      id = R.id.tvTitleSensitivity;
      TextView tvTitleSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSensitivity == null) {
        break missingId;
      }

      id = R.id.tvTitleTextColor;
      TextView tvTitleTextColor = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTextColor == null) {
        break missingId;
      }

      id = R.id.tvTitleUserID;
      TextView tvTitleUserID = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleUserID == null) {
        break missingId;
      }

      id = R.id.tvTitleVerifyOrRegister;
      TextView tvTitleVerifyOrRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleVerifyOrRegister == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded, so every constructor argument is non-null.
      return new ActivityPermissionBinding((CoordinatorLayout) rootView, etPopupPetID,
          etPopupUserID, etPrimaryColorBlue, etPrimaryColorGreen, etPrimaryColorRed,
          etPrimaryTextColorBlue, etPrimaryTextColorGreen, etPrimaryTextColorRed,
          tvBtnCameraZoomDown, tvBtnCameraZoomUp, tvBtnGoOpenCV, tvBtnMinus, tvBtnPlus,
          tvBtnVerifyOrRegisterOff, tvBtnVerifyOrRegisterOn, tvTitleCameraZoom, tvTitlePetID,
          tvTitlePrimaryColor, tvTitleSensitivity, tvTitleTextColor, tvTitleUserID,
          tvTitleVerifyOrRegister);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, which makes the error
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a missing view surfaces as a crash during binding, not
    // later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
