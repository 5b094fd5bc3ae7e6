/*
 * Binds the fragment's list view, swipe-refresh layout and empty view from the given root view,
 * and clears them again. Each lookup is required, so a missing view or a wrong type throws while
 * binding. unbind sets the three fields and target to null.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.selection.SectionListView;

public class MyTripsFragment_ViewBinding implements Unbinder {
  private MyTripsFragment target;

  @UiThread
  public MyTripsFragment_ViewBinding(MyTripsFragment target, View source) {
    this.target = target;

    target.mListViewBook = Utils.findRequiredViewAsType(source, R.id.lvMyBook, "field 'mListViewBook'", SectionListView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvEmpty = Utils.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTripsFragment target = this.target;
    // A second call to unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewBook = null;
    target.swipe_refresh_list = null;
    target.tvEmpty = null;
  }
}
