package com.mivitra.taxidriver.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;

/**
 * Offers the app's update. Started after a sign-in with extra "from" (1 from SignInActivity, 2
 * from SplashActivity) when the server knows a newer revision: the driver may update, be reminded
 * later (not asked again for this revision) or decline, and then goes on to where the sign-in
 * leads. Started without "from" when the server no longer accepts this revision: only the update
 * is offered.
 */
public class UpdateActivity extends DriverActivity {

    @BindView(R.id.btn_remind)
    Button btnRemind;
    @BindView(R.id.btn_no)
    Button btnNo;
    @BindView(R.id.txtUpdate)
    TextView txtUpdate;

    @Override
    protected int getLayoutResource() {
        return R.layout.update_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("from", 0) == 0) {
            txtUpdate.setText(R.string.update_required);
            btnRemind.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_remind)
    void onRemindClick() {
        DeviceDB.getInstance(this).setAppUpdateReminded();
        goOn();
    }

    @OnClick(R.id.btn_no)
    void onNoThanksClick() {
        goOn();
    }

    @OnClick(R.id.btn_update_now)
    void onUpdateClick() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Where a sign-in goes without an update: the car picker when no plate is stored, else the
     * current job.
     */
    private void goOn() {
        if (TextUtils.isEmpty(SqlPersistentStore.getInstance(this).getPlateNumber())) {
            startActivity(SelectCarActivity.class);
        } else {
            startActivity(QUpMainActivity.class, new FragmentEvent(1));
        }
        finish();
    }

    @Override
    protected void onSocketResponse(String action, AppResponse response) {
    }
}
