/*
 * Connects a PickUpFragment to its inflated layout. The constructor looks up each required view
 * under the source root and stores it in the fragment's fields. It also attaches debounced click
 * listeners that forward taps to the fragment's handler methods. Every view that carries a click
 * handler is also kept in one of this object's own View fields, so unbind can detach its listener
 * later. unbind clears the fragment's view fields, removes the listeners and nulls the target, so
 * only one call is allowed.
 */
package com.mivitra.taxidriver.client.feature.pickup;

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

public class PickUpFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, and that null is how a second unbind is
   * detected.
   */
  private PickUpFragment target;

  /**
   * This field and the six like it below hold the views that got a click listener, so unbind can
   * remove exactly those listeners.
   */
  private View view2131689906;

  private View view2131689901;

  private View view2131689908;

  private View view2131689894;

  private View view2131689893;

  private View view2131689892;

  private View view2131689907;

  /**
   * Runs on the UI thread after the layout exists. Each findRequired call throws if the id is
   * missing from source, and the cast variants throw if the view has another type. A layout edit
   * that drops or retypes one of these ids therefore fails here, not later. The string argument
   * only names the field or method in that error.
   */
  @UiThread
  public PickUpFragment_ViewBinding(final PickUpFragment target, View source) {
    this.target = target;

    View view;
    // btnArrived is both the mButtonArrived field and the onArrivedClick source, so one lookup
    // feeds both and castView checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.btnArrived, "field 'mButtonArrived' and method 'onArrivedClick'");
    target.mButtonArrived = Utils.castView(view, R.id.btnArrived, "field 'mButtonArrived'", Button.class);
    view2131689906 = view;
    // The debouncing listener suppresses a repeat click that arrives before the previous one has
    // been re-enabled, so a quick double tap reaches onArrivedClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArrivedClick();
      }
    });
    target.mCustomerNameView = Utils.findRequiredViewAsType(source, R.id.tvCustomerName, "field 'mCustomerNameView'", TextView.class);
    target.mTimePickUpView = Utils.findRequiredViewAsType(source, R.id.tvTimePickUp, "field 'mTimePickUpView'", TextView.class);
    target.mNoteView = Utils.findRequiredViewAsType(source, R.id.tvNote, "field 'mNoteView'", TextView.class);
    target.mMeetGreetView = Utils.findRequiredViewAsType(source, R.id.tvMeetGreet, "field 'mMeetGreetView'", TextView.class);
    target.mHourlyView = Utils.findRequiredViewAsType(source, R.id.tvHourly, "field 'mHourlyView'", TextView.class);
    target.mAddressFromView = Utils.findRequiredViewAsType(source, R.id.tvAddressFrom, "field 'mAddressFromView'", TextView.class);
    target.mFlightView = Utils.findRequiredViewAsType(source, R.id.tvFlightInfo, "field 'mFlightView'", TextView.class);
    target.llFlightInfo = Utils.findRequiredViewAsType(source, R.id.llFlightInfo, "field 'llFlightInfo'", LinearLayout.class);
    target.mContainPickUpView = Utils.findRequiredViewAsType(source, R.id.containPickUp, "field 'mContainPickUpView'", LinearLayout.class);
    // containMsg is stored as a plain View with no cast and no handler; the tap handler for
    // messages sits on the separate btnMessage id further down.
    target.mButtonMessage = Utils.findRequiredView(source, R.id.containMsg, "field 'mButtonMessage'");
    // imvInfo is stored uncast as a View and also carries the flight-info click handler.
    view = Utils.findRequiredView(source, R.id.imvInfo, "field 'imvInfo' and method 'onFlightInfoClick'");
    target.imvInfo = view;
    view2131689901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlightInfoClick();
      }
    });
    target.tvEstimatePickUp = Utils.findRequiredViewAsType(source, R.id.tvEstimatePickUp, "field 'tvEstimatePickUp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startTrip, "field 'startTrip' and method 'onStartTripClick'");
    target.startTrip = Utils.castView(view, R.id.startTrip, "field 'startTrip'", Button.class);
    view2131689908 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTripClick();
      }
    });
    target.draw_affiliate = Utils.findRequiredViewAsType(source, R.id.drawable_affiliate, "field 'draw_affiliate'", ImageView.class);
    // This id and the three after it are bound only for clicks, so no fragment field receives them
    // and unbind only removes their listeners.
    view = Utils.findRequiredView(source, R.id.btnNavigation, "method 'onNavigationClick'");
    view2131689894 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCall, "method 'onCallClick'");
    view2131689893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessage, "method 'onMessagesClick'");
    view2131689892 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessagesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPickUp, "method 'onPickUpClick'");
    view2131689907 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickUpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PickUpFragment target = this.target;
    // A null target means unbind already ran, so a double unbind fails loudly instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the fragment's view references keeps the fragment from holding on to the destroyed
    // layout.
    target.mButtonArrived = null;
    target.mCustomerNameView = null;
    target.mTimePickUpView = null;
    target.mNoteView = null;
    target.mMeetGreetView = null;
    target.mHourlyView = null;
    target.mAddressFromView = null;
    target.mFlightView = null;
    target.llFlightInfo = null;
    target.mContainPickUpView = null;
    target.mButtonMessage = null;
    target.imvInfo = null;
    target.tvEstimatePickUp = null;
    target.startTrip = null;
    target.draw_affiliate = null;

    // The anonymous listeners capture the fragment, so they are cleared from each view to break
    // the view-to-fragment reference.
    view2131689906.setOnClickListener(null);
    view2131689906 = null;
    view2131689901.setOnClickListener(null);
    view2131689901 = null;
    view2131689908.setOnClickListener(null);
    view2131689908 = null;
    view2131689894.setOnClickListener(null);
    view2131689894 = null;
    view2131689893.setOnClickListener(null);
    view2131689893 = null;
    view2131689892.setOnClickListener(null);
    view2131689892 = null;
    view2131689907.setOnClickListener(null);
    view2131689907 = null;
  }
}
