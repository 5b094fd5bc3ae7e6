/*
 * Screen for a closed receipt. Its Done menu action and the back button both return to
 * QUpMainActivity with a FragmentEvent(1), finish this screen and play the right-to-left slide;
 * socket responses are ignored.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;

public class ClosedReceiptActivity extends DriverActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource(){return R.layout.closed_receipt_activity;}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // Same exit path as onBackPressed; the transition override comes after startActivity
            // and finish so it applies to leaving this screen.
            case R.id.actionDone:
                startActivity(QUpMainActivity.class, new FragmentEvent(1));
                finish();
                overridePendingTransition(R.anim.from_right_to_left, 0);
                break;
            default:
                // Any other item falls to the base class, whose result is returned.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    @Override
    protected void onSocketResponse(String action ,AppResponse response) {

    }
    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen; it always restarts the main screen, and the
        // default back handling is never called.
        startActivity(QUpMainActivity.class, new FragmentEvent(1));
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
