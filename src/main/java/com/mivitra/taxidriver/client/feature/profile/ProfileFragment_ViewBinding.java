/*
 * Connects ProfileFragment's layout views to its fields and click handlers. The constructor looks
 * up each required view by id, casts it where the field type needs it, and assigns it into the
 * fragment's fields. It also installs debouncing click listeners that call the fragment's
 * handlers, with both the avatar image and rvImage calling onEditAvatarClick. unbind undoes all of
 * this once, nulling the fields and removing the five listeners.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.control.RoundedImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes it the marker for bindings already cleared.
   */
  private ProfileFragment target;

  /**
   * The clickable views are kept only so that unbind can remove their listeners.
   */
  private View avatarView;
  private View btnChangePassView;
  private View shiftProfileView;
  private View plateNumberView;
  private View rvImageView;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.imvAvatarEditProfile, "field 'imgAvatar' and method 'onEditAvatarClick'");
    // castView checks the view against the field's declared type before assigning it.
    target.imgAvatar = Utils.castView(view, R.id.imvAvatarEditProfile, "field 'imgAvatar'", RoundedImageView.class);
    avatarView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open the
    // avatar dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAvatarClick();
      }
    });
    // No cast is needed here because prgAvatar is declared as a plain View.
    target.prgAvatar = Utils.findRequiredView(source, R.id.prgAvatar, "field 'prgAvatar'");
    target.imvMedal = Utils.findRequiredViewAsType(source, R.id.imvMedal, "field 'imvMedal'", ImageView.class);
    target.tvLikePF = Utils.findRequiredViewAsType(source, R.id.tvLikePF, "field 'tvLikePF'", TextView.class);
    target.tvDislike = Utils.findRequiredViewAsType(source, R.id.tvDisLikePF, "field 'tvDislike'", TextView.class);
    target.tvFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstNameProfile, "field 'tvFirstName'", TextView.class);
    target.tvLastName = Utils.findRequiredViewAsType(source, R.id.tvLastNameProfile, "field 'tvLastName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneProfile, "field 'tvPhone'", TextView.class);
    target.tvShift = Utils.findRequiredViewAsType(source, R.id.tvShiftProfile, "field 'tvShift'", TextView.class);
    target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tvCarType, "field 'tvCarType'", TextView.class);
    target.tvPlateNumber = Utils.findRequiredViewAsType(source, R.id.tvTaxiIDProfile, "field 'tvPlateNumber'", TextView.class);
    target.tvEmailProfile = Utils.findRequiredViewAsType(source, R.id.tvEmailProfile, "field 'tvEmailProfile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnChangePass, "field 'btnChangePass' and method 'onChangePassClick'");
    target.btnChangePass = Utils.castView(view, R.id.btnChangePass, "field 'btnChangePass'", Button.class);
    btnChangePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePassClick();
      }
    });
    target.llButtonChangePass = Utils.findRequiredViewAsType(source, R.id.llButtonChangePass, "field 'llButtonChangePass'", LinearLayout.class);
    target.tvCarNumber = Utils.findRequiredViewAsType(source, R.id.tvCarNumber, "field 'tvCarNumber'", TextView.class);
    // This view and the next are bound only for clicks; the fragment has no field for them.
    view = Utils.findRequiredView(source, R.id.llShiftProfile, "method 'onShiftClick'");
    shiftProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShiftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tbPlateNumber, "method 'onPlateClick'");
    plateNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlateClick();
      }
    });
    // A second trigger for the same avatar dialog as imvAvatarEditProfile.
    view = Utils.findRequiredView(source, R.id.rvImage, "method 'onEditAvatarClick'");
    rvImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAvatarClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so any later call hits the check
    // above.
    this.target = null;

    target.imgAvatar = null;
    target.prgAvatar = null;
    target.imvMedal = null;
    target.tvLikePF = null;
    target.tvDislike = null;
    target.tvFirstName = null;
    target.tvLastName = null;
    target.tvPhone = null;
    target.tvShift = null;
    target.tvCarType = null;
    target.tvPlateNumber = null;
    target.tvEmailProfile = null;
    target.btnChangePass = null;
    target.llButtonChangePass = null;
    target.tvCarNumber = null;

    // Listeners are removed so that the views no longer hold references to the fragment through
    // the anonymous classes.
    avatarView.setOnClickListener(null);
    avatarView = null;
    btnChangePassView.setOnClickListener(null);
    btnChangePassView = null;
    shiftProfileView.setOnClickListener(null);
    shiftProfileView = null;
    plateNumberView.setOnClickListener(null);
    plateNumberView = null;
    rvImageView.setOnClickListener(null);
    rvImageView = null;
  }
}
