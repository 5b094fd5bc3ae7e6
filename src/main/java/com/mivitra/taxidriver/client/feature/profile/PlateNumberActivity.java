/*
 * Lets the driver choose which vehicle to drive from a list loaded over the socket, save that
 * choice and book in. onCreate sets up a PlateNumberAdapter and sends "getCars". The reply fills
 * the list and pre-checks the current vehicle. The save menu item sends "setVehicle" with the
 * checked plate's id, and a successful reply stores the vehicle, posts the plate on the bus and
 * chains a "bookIn" request. The bookIn reply closes the screen, and when it was opened with from
 * 1 it also closes SelectCarActivity and opens the main screen. Every reply comes back through
 * onSocketResponse, which dispatches on the action string, and typing in the search view filters
 * the adapter.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.request.event.FinishEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlateNumberActivity extends DriverActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Intent extra key under which getIntent stores the caller code that onCreate reads into from.
     */
    private static final String FROM = "from";
    @BindView(R.id.lvPlateNumber) ListView lvPlateNumber;
    private PlateNumberAdapter adapter;
    /**
     * Caller code: 1 makes handleSocketResponse close SelectCarActivity and open QUpMainActivity
     * before finishing, and any other value just finishes.
     */
    private int from = 0;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if an instance is already in the task, the activities
     * above it are cleared rather than a second copy being stacked.
     */
    public static Intent getIntent(Context context, int from) {
        Intent intent = new Intent(context, PlateNumberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FROM, from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so such a caller gets the plain finish-only behaviour.
        from = getIntent().getIntExtra(FROM, 0);
        adapter = new PlateNumberAdapter(this);
        lvPlateNumber.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        schedule(this::callCars);
    }

    /**
     * The reply arrives in onSocketResponse under action "getCars" and is passed to
     * onGetCarsResponse as a JSONArray.
     */
    final void callCars() {
        callSocket(new RequestEvent("getCars", this));
    }

    /**
     * Gson needs the TypeToken to recover the element type List<PlateNumber>. An empty or null
     * result adds nothing to the list and shows the none_veh toast.
     */
    private void onGetCarsResponse(JSONArray object) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<PlateNumber>>() {
        }.getType();
        List<PlateNumber> plateNumbers = gson.fromJson(object.toString(), type);
        if (plateNumbers != null && !plateNumbers.isEmpty())  {
            // Uses the vehicle id from SqlPersistentStore, or the DeviceDB copy when that is
            // empty; the adapter checks the row whose _id equals it.
            String plateNumber = SqlPersistentStore.getInstance(this).getVehicle().getVehicleId();
            if (TextUtils.isEmpty(plateNumber)) {
                plateNumber = DeviceDB.getInstance(this).getVehicle().getVehicleId();
            }
            // setIdDefault must come before addAll, because addAll triggers the redraw that binds
            // rows against this id.
            adapter.setIdDefault(plateNumber);
            adapter.addAll(plateNumbers);
            // Scrolling is scheduled because mSelectedPosition is set only when getView binds the
            // matching row, so reading it right after addAll could still give -1.
            schedule(() -> {
                int position = adapter.getSelectedPosition();
                lvPlateNumber.smoothScrollToPosition(position);
            });
        } else {
            Messages.showToast(this, getString(R.string.none_veh), true);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.plate_number_activity;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the save and search actions, and the search view reports to this
        // activity's query and close callbacks.
        getMenuInflater().inflate(R.menu.action_save_search, menu);
        MenuItem menuItem = menu.findItem(R.id.actionSearch);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconified(true);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item triggers onSaveChoice, and any other item, including the home button,
        // closes the screen; returning true consumes every item.
        switch (item.getItemId()) {
            case R.id.action_save_plate:
                onSaveChoice();
                break;
            default:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    /**
     * Needs a plate that getView has marked as selected, otherwise it shows the
     * deselected_plate_number message. The progress shown here is closed by a later reply.
     */
    private void onSaveChoice() {
        if (adapter != null && adapter.getSelectedPlate() != null) {
            Messages.showProgress(this);
            String id = adapter.getSelectedPlate().get_id();
            callSocket(new RequestEvent(id, "setVehicle", this));
        } else {
            Messages.showMessage(this, getString(R.string.deselected_plate_number));
        }
    }

    /**
     * Only successful responses are acted on, and unknown actions are ignored.
     */
    @Override
    public void onSocketResponse(String action, AppResponse response) {
        if (response.isSuccess()) {
            switch (action) {
                case "bookIn": {
                    // The bookIn model's string form is parsed as an int: 1 sets driver status 1
                    // in the store, and any other number skips that but still finishes the screen.
                    if (Integer.parseInt(response.getModel().toString()) == 1) {
                        SqlPersistentStore.getInstance(this).updateStatusDriver(1);
                    }
                    handleSocketResponse();
                }
                break;
                case "setVehicle": {
                    // Code 1 saves the returned vehicle in both stores, resets the join-queue
                    // flag, posts the checked plate and chains bookIn, leaving the progress open
                    // until that reply arrives. Any other code or a JSON error closes the progress
                    // and keeps the screen open.
                    JSONObject object = (JSONObject) response.getModel();
                    try {
                        if (object.getInt("code") == 1) {
                            PlateNumber plateNumber = adapter.getSelectedPlate();
                            Vehicle vehicle = new Gson().fromJson(object.getString("vehicle"), Vehicle.class);
                            DeviceDB.getInstance(this).addVehicle(vehicle);
                            SqlPersistentStore.getInstance(this).addVehicle(vehicle);
                            SqlPersistentStore.getInstance(this).setJoinQueue(false);
                            mBus.post(plateNumber);
                            callSocket(new RequestEvent("bookIn", this));
                        } else {
                            Messages.closeMessage();
                        }
                    } catch (JSONException e) {
                        Messages.closeMessage();
                        e.printStackTrace();
                    }
                }
                break;
                case "getCars": {
                    onGetCarsResponse((JSONArray)response.getModel());
                }
                break;
            }
        }
    }

    /**
     * Always closes the progress and finishes. With from 1 it first posts a FinishEvent naming
     * SelectCarActivity and opens QUpMainActivity with FragmentEvent(1).
     */
    private void handleSocketResponse() {
        Messages.closeMessage();
        if (from == 1) {
            List<Class<? extends DriverActivity>> classes = new ArrayList<>();
            classes.add(SelectCarActivity.class);
            mBus.post(new FinishEvent(classes));
            startActivity(QUpMainActivity.class, new FragmentEvent(1));
        }
        finish();
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return false;
    }
}
