/*
 * Binds InboxFragment's three view fields from the inflated layout and sends row clicks on the
 * inbox list to its onItemClick with the row position. The findRequired calls fail when an id is
 * missing or the view has the wrong type. unbind nulls the fields and removes the click listener
 * so the views can be released. It works once per binding.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class InboxFragment_ViewBinding implements Unbinder {
  private InboxFragment target;

  private View lvInboxView;

  @UiThread
  public InboxFragment_ViewBinding(final InboxFragment target, View source) {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    View view;
    // The list view is kept in lvInboxView so unbind can remove the listener later.
    view = Utils.findRequiredView(source, R.id.lvInbox, "field 'mListViewInbox' and method 'onItemClick'");
    target.mListViewInbox = Utils.castView(view, R.id.lvInbox, "field 'mListViewInbox'", ListView.class);
    lvInboxView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is passed on; the fragment looks the item up in its adapter.
        target.onItemClick(p2);
      }
    });
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InboxFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.mListViewInbox = null;
    target.mWebView = null;

    ((AdapterView<?>) lvInboxView).setOnItemClickListener(null);
    lvInboxView = null;
  }
}
