/*
 * Runs the fleet-code screen before sign-in. The code in edtFleetCode can be typed, or set from a
 * fixed city picker or a fixed Avis fleet list shown in dialogs. Continue sends the code to
 * checkFleetCode and stores the outcome in DeviceDB. On a 200 response for an active fleet, and
 * also on any request error, it starts SignInActivity and finishes this screen. The fleet list's
 * item-click listener and its Select button share the selectedFleetId and selectedFleetName
 * fields.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.model.AvisFleetCode;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.QUpWebServiceApi;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class FleetCodeActivity extends DriverActivity {
    /**
     * FleetCodeActivity$$InjectAdapter.injectMembers assigns this field, and onCreate dereferences
     * it.
     */
    @Inject ActionBar mActionBar;

    @BindView(R.id.edtFleetCode) EditText edtFleetCode;
    @BindView(R.id.llMain) LinearLayout llMain;
    @BindView(R.id.tvCitySelected) TextView tvCitySelected;
    @BindView(R.id.tvSelectCity) RelativeLayout tvSelectCity;
    @BindView(R.id.tvSelectFleet) TextView tvSelectFleet;

    boolean isAvisMultiFleet = false;
    /**
     * The fleet list's item clicks write these two fields and the Select button reads them. If
     * Select is pressed before any row is tapped, it writes the empty strings into both views.
     */
    String selectedFleetId = "";
    String selectedFleetName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(this.getString(R.string.fleet_code));
        mActionBar.setDisplayHomeAsUpEnabled(false);
        // This prefills the field with element 1 of getTestingInfo, so that array must have at
        // least two elements.
        edtFleetCode.setText(DeviceDB.getInstance(this).getTestingInfo()[1]);
        // The cursor is placed after the prefilled text so that typing appends to it.
        edtFleetCode.setSelection(edtFleetCode.length());
        showKeyboard(edtFleetCode);
    }

    /**
     * Socket messages are ignored on this screen.
     */
    @Override
    protected void onSocketResponse(String socketKey, AppResponse response) {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fleet_code_activity;
    }


    // show city
    @OnClick(R.id.tvSelectCity) void onSelectCityClick() {
        final AlertDialog.Builder dialogBuilder = Messages.getBuilder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View newView = inflater.inflate(R.layout.dialog_select_city, null, false);
        dialogBuilder.setView(newView);

        final NumberPicker np = newView.findViewById(R.id.np);

        // The index order matters, because the Set handler maps picker index to fleet code.
        // Picking "Calgary" gives index 1, which sets "tappcar-calgary".
        final String[] values = {"Edmonton","Calgary"};
        // With two values the picker range is 0..1, which matches the indexes of the values array.
        np.setMaxValue(values.length - 1);
        np.setMinValue(0);
        np.setDisplayedValues(values);

        // Cancel closes the picker and leaves both the city label and the code unchanged.
        dialogBuilder.setNegativeButton(this.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        dialogBuilder.setPositiveButton(this.getString(R.string.set), (dialog, which) -> {
            tvCitySelected.setText(values[np.getValue()]);
            if (np.getValue() == 0){
                edtFleetCode.setText("tappcar");
            }else if (np.getValue() == 1){
                edtFleetCode.setText("tappcar-calgary");
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    @OnClick(R.id.tvSelectFleet) void onSelectFleetClick() {
        final AlertDialog.Builder dialogBuilder = Messages.getBuilder(this);
        View rootView = this.getLayoutInflater().inflate(R.layout.fleet_code_dialog, null, false);
        dialogBuilder.setView(rootView);

        final ListView listView = rootView.findViewById(R.id.lvFleetCode);
        // Five fixed entries. The item-click listener reads each entry's getFleetId and
        // getShowName through the adapter.
        final List<AvisFleetCode> fleetCodes = new ArrayList();
        fleetCodes.add(new AvisFleetCode("Avis China","avisbudget"));
        fleetCodes.add(new AvisFleetCode("Avis India","avisindia"));
        fleetCodes.add(new AvisFleetCode("Avis Singapore","avissingapore"));
        fleetCodes.add(new AvisFleetCode("Avis South Africa","avissa"));
        fleetCodes.add(new AvisFleetCode("Avis Jordan","avisjordan"));

        final FleetCodeAdapter codeAdapter = new FleetCodeAdapter(this, R.layout.item_spinner_cab, fleetCodes);
        listView.setAdapter(codeAdapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Only the rows currently on screen exist as children, so child y stands for adapter
            // position y + first visible position. For example, if the first visible position is 2
            // and position 3 is tapped, child 1 gets the check drawable and the other children
            // have theirs cleared.
            for (int y = 0; y < listView.getChildCount(); y++) {
                if (y + listView.getFirstVisiblePosition() == position) {
                    ((TextView)listView.getChildAt(y)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent, 0);
                } else {
                    ((TextView)listView.getChildAt(y)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            // The selection is only saved here; nothing changes in edtFleetCode or tvSelectFleet
            // until Select is pressed.
            selectedFleetId = codeAdapter.getItem(position).getFleetId();
            selectedFleetName = codeAdapter.getItem(position).getShowName();
        });

        dialogBuilder.setNegativeButton(this.getString(R.string.close), (dialog, which) -> dialog.dismiss());
        dialogBuilder.setPositiveButton(this.getString(R.string.select), (dialog, which) -> {
                tvSelectFleet.setText(selectedFleetName);
                // The id is trimmed, so surrounding spaces never reach the request.
                edtFleetCode.setText(selectedFleetId.trim());

        });

        // Tapping outside or pressing Back does not close the dialog, so only Close or Select can
        // end it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    @OnClick(R.id.btnContinueFleet) void OnContinueClick() {
        // Only empty text is rejected; a code made only of spaces passes on to the request.
        if (TextUtils.isEmpty(edtFleetCode.getText().toString())) {
            Messages.showToast(this, R.string.input_fleet_code_error, false);
        } else {
            // The progress message is closed in both the success callback and the error callback.
            Messages.showProgress(this);
            hideKeyboard(edtFleetCode);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("fleetId", edtFleetCode.getText().toString());
            QUpRestAdapter.createApi(this, QUpWebServiceApi.class)
                    .checkFleetCode(hashMap)
                    .compose(Observables.apply())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( fleetResponse -> {
                        Messages.closeMessage();
                        // A response is valid only if it is non-null with return code 200;
                        // otherwise the user stays here and sees the invalid-code toast.
                        if (fleetResponse != null && fleetResponse.getReturnCode() == 200) {
                            // For an inactive fleet, nothing is stored and the screen stays open.
                            if (!fleetResponse.isActive()) {
                                Messages.showToast(this, R.string.fleet_inactive, true);
                            } else {
                                // The code is saved together with the server's password flag
                                // before navigating. finish removes this screen, so Back from
                                // sign-in does not return to it.
                                DeviceDB.getInstance(this).addFleetCodeAndPasswordSetting(edtFleetCode.getText().toString(), fleetResponse.isPassword());
                                startActivity(SignInActivity.class);
                                finish();
                            }
                        } else {
                            Messages.showToast(this, R.string.error_input_fleet_code_invalid, false);
                        }
                    }, throwable -> {
                        // request failed: keep the entered code and go on to sign-in
                        Messages.closeMessage();
                        // Unlike the success path, this path saves no password setting.
                        DeviceDB.getInstance(this).addFleetCode(edtFleetCode.getText().toString());
                        startActivity(SignInActivity.class);
                        finish();
                    });
        }
    }

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard uses the window token of the given view.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        view.requestFocus();
        // The IME request is posted to the view's queue instead of being run right after
        // requestFocus.
        view.post(mShowImeRunnable);
    }

    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // The null check skips showing the keyboard when the system service is unavailable.
            if (imm != null) {
                imm.showSoftInput(edtFleetCode, 0);
            }
        }
    };
}
