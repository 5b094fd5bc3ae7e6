/*
 * Binds AddNewCardDialog's views: it finds the card list and the add-card view in the inflated
 * layout and sends clicks on the add-card view to onAddCardClick. A missing id or a wrong view
 * type fails at bind time with a message naming the field or method. unbind() clears the list
 * reference and the click listener, and throws if it is called twice.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class AddNewCardDialog_ViewBinding implements Unbinder {
  private AddNewCardDialog target;

  private View addNewCardView;

  @UiThread
  public AddNewCardDialog_ViewBinding(final AddNewCardDialog target, View source) {
    this.target = target;

    View view;
    target.lvCards = Utils.findRequiredViewAsType(source, R.id.lvCards, "field 'lvCards'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tvAddNewCard, "method 'onAddCardClick'");
    addNewCardView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so one burst of taps starts one
    // add-card flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewCardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind() call hits the exception above.
    this.target = null;

    target.lvCards = null;

    addNewCardView.setOnClickListener(null);
    addNewCardView = null;
  }
}
