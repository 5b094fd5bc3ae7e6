package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareConnectionErrorEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareStateEvent;
import com.squareup.otto.Subscribe;

/**
 * The hardware-meter screen of the drawer: shows whether a meter is connected and which, lets the
 * driver pick a paired meter to connect (DeviceListActivity) and, for a Pulsar meter, disconnect
 * it. The meter type comes from the argument "is_pulsar", else from the meter used last; the driver
 * changes it with the Pulsar box, which opens the screen again through FragmentEvent 8. QUPService
 * does the work and reports through HardwareStateEvent (11 connecting, 12 connected, 13
 * disconnected) and HardwareConnectionErrorEvent.
 */
public class HardwareMeterFragment extends DriverFragment {

    private static final int REQUEST_DEVICE = 1;

    private boolean isPulsar;
    private TextView tvMeterState;
    private Button btnConnectMeter;
    private Button btnDisconnectMeter;

    @Override
    protected int getLayoutResource() {
        return R.layout.hardware_meter_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.hardware_meter);
        Bundle args = getArguments();
        isPulsar = (args != null && args.containsKey("is_pulsar")) ? args.getBoolean("is_pulsar")
                : DeviceDB.getInstance(getActivity()).isHWPulsar();
        tvMeterState = view.findViewById(R.id.tvMeterState);
        btnConnectMeter = view.findViewById(R.id.btnConnectMeter);
        btnDisconnectMeter = view.findViewById(R.id.btnDisconnectMeter);
        CheckBox cbPulsar = view.findViewById(R.id.cbPulsar);
        cbPulsar.setChecked(isPulsar);
        cbPulsar.setOnCheckedChangeListener((box, checked) -> addQueueEvent(new FragmentEvent(8, checked)));
        btnConnectMeter.setOnClickListener(v ->
                startActivityForResult(new Intent(getActivity(), DeviceListActivity.class), REQUEST_DEVICE));
        btnDisconnectMeter.setOnClickListener(v ->
                callSocket(new RequestEvent("disconnectHardware", RequestEvent.DISCONNECT_HARDWARE, null)));
        if (isPulsar) {
            int state = getHardwareConnectionState();
            showState(state == BluetoothDeviceConnector.STATE_CONNECTED ? 12
                    : state == BluetoothDeviceConnector.STATE_CONNECTING ? 11 : 13, getHardwareName());
        } else {
            // The other meter is linked by BtMeterService: 1 connecting, 2 connected.
            int state = BtMeterApplication.getAppInstance().getConnectionState();
            showState(state == 2 ? 12 : state == 1 ? 11 : 13, getString(R.string.hw_galsaren));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEVICE && resultCode == Activity.RESULT_OK) {
            // For mode 13 QUPService reads the meter type from the object and the address from the
            // action.
            RequestEvent event = new RequestEvent(isPulsar, data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS), null);
            event.setMode(RequestEvent.CONNECT_HARDWARE);
            callSocket(event);
        }
    }

    /**
     * @param state 11 connecting, 12 connected, any other not connected
     */
    private void showState(int state, String name) {
        if (state == 11) {
            tvMeterState.setText(getString(R.string.hw_connecting, name));
        } else if (state == 12) {
            tvMeterState.setText(getString(R.string.hw_connected, name));
        } else {
            tvMeterState.setText(R.string.hw_not_connected);
        }
        boolean pulsarConnected = isPulsar && state == 12;
        btnConnectMeter.setVisibility(pulsarConnected ? View.GONE : View.VISIBLE);
        btnDisconnectMeter.setVisibility(pulsarConnected ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onHardwareState(HardwareStateEvent event) {
        showState(event.getAction(), event.getData());
    }

    @Subscribe
    public void onHardwareConnectionError(HardwareConnectionErrorEvent event) {
        showState(13, null);
        Messages.showToast(getActivity(), R.string.hw_connect_failed, false);
    }

    @Override
    protected void onSocketResponse(String action, AppResponse response) {
    }
}
