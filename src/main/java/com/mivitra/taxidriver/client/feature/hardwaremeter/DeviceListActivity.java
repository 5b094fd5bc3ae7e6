/*
 * Lets the driver pick a paired Bluetooth device and returns its address. onCreate either shows
 * the list, asks to enable Bluetooth and shows it from onActivityResult, or ends at once when
 * there is no adapter.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices (name and address); the one tapped is returned to the caller
 * as RESULT_OK with its address under EXTRA_DEVICE_ADDRESS. Bluetooth is asked to be turned on
 * first when it is off.
 */
public class DeviceListActivity extends DriverActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Holds the bonded devices in the same order as the list rows, so a tapped position indexes
     * straight into it.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.device_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth.
        if (adapter == null) {
            Messages.showToast(this, R.string.bluetooth_unavailable, false);
            finish();
        } else if (!adapter.isEnabled()) {
            // The system's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            showDevices(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                showDevices(BluetoothAdapter.getDefaultAdapter());
            } else {
                // Refusing to enable Bluetooth closes the screen with no result set, which the
                // caller receives as RESULT_CANCELED.
                finish();
            }
        }
    }

    private void showDevices(BluetoothAdapter adapter) {
        // Cleared first so a repeated call does not list devices twice.
        devices.clear();
        devices.addAll(adapter.getBondedDevices());
        List<String> rows = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            rows.add(device.getName() + "\n" + device.getAddress());
        }
        ListView lvDevices = findById(R.id.lvDevices);
        // The tvNoDevice view is shown instead of the list when nothing is paired.
        lvDevices.setEmptyView(findById(R.id.tvNoDevice));
        lvDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lvDevices.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            // The address is read from devices at the row's position; the caller gets only this
            // string.
            result.putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress());
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    protected void onSocketResponse(String action, AppResponse response) {
    }
}
