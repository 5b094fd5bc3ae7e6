/*
 * Wires a MessagesActivity's views into its fields, sends the send button's clicks and the text
 * field's edits to the activity, and undoes all of it in unbind. The constructor looks each view
 * up under the given root. The click source and the text watcher are kept in fields because unbind
 * must detach exactly those objects. Each binding can be unbound once.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds MessagesActivity's message list, send button and text field, with the send click and the
 * text watcher that swaps the send icon.
 */
public class MessagesActivity_ViewBinding implements Unbinder {
  private MessagesActivity target;

  private View btnSendMessageView;
  private View edtContentMessageView;
  private TextWatcher edtContentMessageTextWatcher;

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target) {
    // Views are looked up under the window's decor view, so the activity's content must already be
    // set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessagesActivity_ViewBinding(final MessagesActivity target, View source) {
    this.target = target;

    View view;
    target.mListViewMessage = Utils.findRequiredViewAsType(source, R.id.lvMessage, "field 'mListViewMessage'", ListView.class);
    // This view is both a field and a click source, so it is found once as a plain View and then
    // cast. A missing id or a wrong type throws IllegalStateException, quoting this description.
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onSendClick'");
    target.btnSendMessage = Utils.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'", ImageButton.class);
    btnSendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edtContentMessage, "field 'edtContentMessage' and method 'onTextChanged'");
    target.edtContentMessage = Utils.castView(view, R.id.edtContentMessage, "field 'edtContentMessage'", EditText.class);
    edtContentMessageView = view;
    // Only onTextChanged forwards, passing the current text; the edit position and counts are
    // dropped, and the other two callbacks do nothing.
    edtContentMessageTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(edtContentMessageTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewMessage = null;
    target.btnSendMessage = null;
    target.edtContentMessage = null;

    btnSendMessageView.setOnClickListener(null);
    btnSendMessageView = null;
    ((TextView) edtContentMessageView).removeTextChangedListener(edtContentMessageTextWatcher);
    edtContentMessageTextWatcher = null;
    edtContentMessageView = null;
  }
}
