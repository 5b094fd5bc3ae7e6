/*
 * Looks up the QR dialog's name text, QR image and progress view by id, assigns them to the
 * dialog's fields, and sets those fields back to null on unbind.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class QRCodeDialog_ViewBinding implements Unbinder {
    private QRCodeDialog target;

    @UiThread
    public QRCodeDialog_ViewBinding(QRCodeDialog target, View source) {
        this.target = target;

        target.tvQrName = Utils.findRequiredViewAsType(source, R.id.tvQrName, "field 'tvQrName'", TextView.class);
        target.imvQRcode = Utils.findRequiredViewAsType(source, R.id.imvQRcode, "field 'imvQRcode'", ImageView.class);
        target.prg = Utils.findRequiredView(source, R.id.prg, "field 'prg'");
    }

    @Override
    @CallSuper
    public void unbind() {
        QRCodeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvQrName = null;
        target.imvQRcode = null;
        target.prg = null;
    }
}
