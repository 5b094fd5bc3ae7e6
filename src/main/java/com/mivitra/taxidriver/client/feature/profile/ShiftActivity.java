/*
 * Shows the driver's weekly shift as seven day labels, read once from the stored Shift in
 * onCreate. Both the toolbar home button and the back button close the screen through the same
 * path with a right-to-left animation, and socket responses are ignored.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.Shift;

public class ShiftActivity extends DriverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShift();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.shift_activity;
    }

    private void setShift() {
        // The shift is read only here, so changes made while the screen is open are not shown
        // until it is opened again.
        Shift shift = SqlPersistentStore.getInstance(this).getShift();
        ((TextView)findById(R.id.tvMon)).setText(shift.getMon());
        ((TextView)findById(R.id.tvTue)).setText(shift.getTue());
        ((TextView)findById(R.id.tvWed)).setText(shift.getWed());
        ((TextView)findById(R.id.tvThu)).setText(shift.getThu());
        ((TextView)findById(R.id.tvFri)).setText(shift.getFri());
        ((TextView)findById(R.id.tvSat)).setText(shift.getSat());
        ((TextView)findById(R.id.tvSun)).setText(shift.getSun());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // Only the home (up) button is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeClick();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    private void onHomeClick() {
        finish();
        // Must follow finish so the transition applies to this close: the screen underneath enters
        // with from_right_to_left, and 0 means this one leaves without an animation.
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @Override
    protected void onSocketResponse(String emitName, AppResponse response) {
    }

    @Override
    public void onBackPressed() {
        // Back uses the same path as home, so both exits animate the same way.
        onHomeClick();
    }

}
