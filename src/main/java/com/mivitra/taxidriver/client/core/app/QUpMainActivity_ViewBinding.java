/*
 * Wires QUpMainActivity's view fields: the constructor finds each required view under the source
 * view, stores it in the activity, and sends the drawer list's item clicks to onItemMenuClick.
 * unbind may run once after that; it clears the fields and the click listener.
 */
package com.mivitra.taxidriver.client.core.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds QUpMainActivity's drawer, its menu list with the item click, and the drawer panel.
 */
public class QUpMainActivity_ViewBinding implements Unbinder {
  private QUpMainActivity target;

  private View leftDrawerView;

  @UiThread
  public QUpMainActivity_ViewBinding(QUpMainActivity target) {
    // Searches the whole window from the decor view down.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QUpMainActivity_ViewBinding(final QUpMainActivity target, View source) {
    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    // The description string names the field and method in the error thrown when the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'onItemMenuClick'");
    target.mDrawerList = Utils.castView(view, R.id.left_drawer, "field 'mDrawerList'", ListView.class);
    // Kept so unbind can remove the listener after the activity's field is cleared.
    leftDrawerView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position is passed on.
        target.onItemMenuClick(p2);
      }
    });
    target.mDrawerLeft = Utils.findRequiredViewAsType(source, R.id.drawer_left, "field 'mDrawerLeft'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QUpMainActivity target = this.target;
    // A second unbind fails here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerLeft = null;

    ((AdapterView<?>) leftDrawerView).setOnItemClickListener(null);
    leftDrawerView = null;
  }
}
