/*
 * Drives vehicle choice through AppRun: from SelectCarActivity the driver opens the fleet's car
 * list in PlateNumberActivity, ticks a car and saves. The first test starts with no vehicle, so
 * sign-in lands on the picker, and then checks what was sent, stored and shown. The second pushes
 * a fleet setting without the driver's car type, which books him off and sends him back to pick
 * again.
 */
package com.mivitra.taxidriver.client.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.host.AppRun;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectCarActivityTest {

    /** Settles until the condition holds (the server's reply has been dealt with), at most 10 s. */
    private static void until(AppRun run, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run.host.settle(50);
        }
    }

    /** From the car picker in front: the vehicle list, once the fleet's cars have arrived. */
    private static ListView openCars(AppRun run) {
        run.tap(R.id.btnSelectCar);
        assertTrue(run.host.waitFor(PlateNumberActivity.class, 5000));
        ListView cars = run.host.top().findViewById(R.id.lvPlateNumber);
        // The list stays empty until the fleet's cars come back, so the caller gets rows it can
        // tap.
        until(run, () -> cars.getChildCount() > 0);
        return cars;
    }

    /** The driver ticks the car in row `row` of the list on screen and saves. */
    private static void pickAndSave(AppRun run, ListView cars, int row) {
        // getChildAt counts rows on screen, so row is a visible position, not an adapter index.
        cars.getChildAt(row).findViewById(R.id.rdbPlate).performClick();
        run.host.settle(500);
        shadowOf(run.host.top()).clickMenuItem(R.id.action_save_plate);
    }

    @Test
    public void driverWithoutACarPicksOneOfTheFleetsAndIsBookedInOnTheMainScreen() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            ((ObjectNode) run.server.data().get("driver")).putNull("vehicleId");
            run.signIn();
            assertTrue(run.host.waitFor(SelectCarActivity.class, 10000));
            // Kept so the test can check later that it finishes once a car is saved.
            Activity selectCar = run.host.top();
            ListView cars = openCars(run);
            assertEquals(2, cars.getCount());
            assertEquals("veh2-SGU 102", ((TextView) cars.getChildAt(1).findViewById(R.id.tvPlt)).getText().toString());

            // Saving with nothing ticked shows the deselected_plate_number dialog and stays on the
            // list.
            shadowOf(run.host.top()).clickMenuItem(R.id.action_save_plate);
            assertEquals(run.app.getString(R.string.deselected_plate_number), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            Toolbar toolbar = run.host.top().findViewById(R.id.toolbar);
            ((SearchView) toolbar.getMenu().findItem(R.id.actionSearch).getActionView()).setQuery("102", false);
            until(run, () -> cars.getCount() == 1);
            assertEquals(1, cars.getCount());
            pickAndSave(run, cars, 0);

            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            assertTrue(selectCar.isFinishing());
            // The single pick reaches the server as "V-102" and is stored there as veh2.
            assertEquals("V-102", run.server.received("setVehicle").get(0).asText());
            assertEquals("veh2", run.server.data().path("driver").path("vehicleId").asText());
            Vehicle vehicle = SqlPersistentStore.getInstance(run.app).getVehicle();
            assertEquals("Van", vehicle.getType());
            assertEquals("SGU 102", SqlPersistentStore.getInstance(run.app).getPlateNumber());
            // Saving a car also books the driver in, giving status 1.
            assertEquals(1, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertEquals("Van - SGU 102", ((TextView) run.host.top().findViewById(R.id.tvCarTypeHome)).getText().toString());
            // the fleet's vans take no street hails
            assertFalse(run.host.top().findViewById(R.id.btnHailing).isShown());
        }
    }

    @Test
    public void aCarTypeTheFleetDropsBooksTheDriverOffAndSendsHimToPickAnotherCar() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            shadowOf(run.host.top()).clickMenuItem(R.id.action_bookIn);
            until(run, () -> SqlPersistentStore.getInstance(run.app).getStatusDriver() == 1);

            // the fleet now runs vans only
            run.server.push("changeSettingVT", "[" + run.server.data().withArray("fleets").get(0).get("listVTConfig").get(1) + "]");
            assertTrue(run.host.waitFor(SelectCarActivity.class, 5000));
            // Waits both for the dialog and for exactly one bookOff request.
            until(run, () -> run.dialogText() != null && run.server.received("bookOff").size() == 1);
            assertEquals(run.app.getString(R.string.car_type_do_not_setup), run.dialogText());
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertEquals("bookOff", run.server.data().path("driver").path("status").asText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            ListView cars = openCars(run);
            // the car he drove is the one ticked
            assertTrue(((RadioButton) cars.getChildAt(0).findViewById(R.id.rdbPlate)).isChecked());
            // Row 1 is the van; saving it books the driver in again.
            pickAndSave(run, cars, 1);
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            assertEquals("Van", SqlPersistentStore.getInstance(run.app).getVehicle().getType());
            assertEquals("bookIn", run.server.data().path("driver").path("status").asText());
        }
    }
}
