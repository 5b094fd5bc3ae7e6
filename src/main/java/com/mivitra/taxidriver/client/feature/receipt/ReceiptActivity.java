/*
 * Screen that hosts the receipt list fragment. It shows the list fragment in its frame and titles
 * itself with the receipts menu label. It ignores every socket event it is given.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;

@SuppressWarnings("unused")
public class ReceiptActivity extends DriverActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        ReceiptFragment orderFragment = new ReceiptFragment();
        // Uses replace, not add, so after the activity is recreated the restored fragment in
        // receipt_frame is swapped for a new one rather than stacked under it.
        fm.beginTransaction().replace(R.id.receipt_frame, orderFragment).commit();
        this.setTitle(R.string.menuReceipts);
    }

    @Override
    protected void onSocketResponse(String ev, AppResponse res) {

    }
}
