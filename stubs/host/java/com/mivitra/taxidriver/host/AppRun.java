/*
 * Part of the host stand-in: one run of the app under Robolectric as a device would have it, with
 * the dispatch server stand-in on 127.0.0.1 and the app's server setting pointing at it (what the
 * sign-in screen's passcode server dialog stores), the location permission granted, QUPService
 * ready to be bound and the device's calendar (CalendarProvider) there. Used by the start command
 * and by the tests.
 */
package com.mivitra.taxidriver.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import dispatch.DispatchServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

public class AppRun implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final DispatchServer server;
    public final AndroidHost host = new AndroidHost(app);

    /** A fresh install (no fleet stored) pointed at a new dispatch stand-in. */
    public AppRun() throws IOException {
        this("");
    }

    /** An install that already holds the given fleet code, pointed at a new dispatch stand-in. */
    public AppRun(String fleetId) throws IOException {
        // the stores are process-wide singletons; a run gets them on its own application
        ReflectionHelpers.setStaticField(DeviceDB.class, "instance", null);
        ReflectionHelpers.setStaticField(SqlPersistentStore.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationDB.class, "instance", null);
        // as do the app's other process-wide states, which a new process starts without
        ReflectionHelpers.setStaticField(NetworkChangeReceiver.class, "listener", null);
        ReflectionHelpers.setStaticField(QUpNotificationManager.class, "isDisconnected", false);
        HandleServerAction.reset();
        DriverActivity.currentHWStatus = false;
        DriverActivity.isProcessingHailing = DriverActivity.isProcessingDropOff = DriverActivity.isProcessingReceipt = false;
        // a run that failed may leave its dialog (of a dead window) and ButterKnife's clicks turned
        // off (they come back by a post to the main looper that it never ran)
        ReflectionHelpers.setStaticField(Messages.class, "mAlertDialog", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // the main screen's banner shows once per process until the driver closes it
        DriverActivity.isShowAdd = true;
        server = new DispatchServer().start();
        DeviceDB.getInstance(app).addTestingInfo(server.url(), fleetId, 0, false, server.url());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.bindable(QUPService.class);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /** The stand-in's driver stored as an earlier sign-in leaves it (a relaunch logs in again). */
    public AppRun signedIn() {
        ObjectNode driver = server.data().with("driver");
        ObjectNode info = driver.with("info").deepCopy();
        info.put("fleetId", driver.path("fleetId").asText());
        info.set("phone", driver.get("phone"));
        info.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
        info.put("password", "");
        SqlPersistentStore.getInstance(app).addDriverInfo(new Gson().fromJson(info.toString(), UserInfo.class));
        return this;
    }

    /** Starts the app from its launcher activity. */
    public Activity launch() {
        return host.launch(SplashActivity.class);
    }

    /**
     * The stand-in's driver signs in from the launcher of an install that knows its fleet: phone,
     * terms, confirm, then the SMS code; the app then goes on to its next screen.
     */
    public void signIn() {
        launch();
        host.waitFor(SignInActivity.class, 10000);
        sendPhone("2025550143");
        // a loaded machine may answer later than sendPhone waits: the code goes in once asked for
        host.until(() -> host.top().findViewById(R.id.edtVerifyCode).isShown(), 10000);
        type(R.id.edtVerifyCode, "4321");
    }

    /** On the sign-in screen the driver enters the phone number, ticks the terms, sends and confirms. */
    public void sendPhone(String phone) {
        type(R.id.phone, phone);
        ((CheckBox) host.top().findViewById(R.id.cbTerm)).setChecked(true);
        tap(R.id.btn_send);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.settle(1500);
    }

    /** The driver types into the view of the screen in front. */
    public void type(int viewId, String text) {
        ((TextView) host.top().findViewById(viewId)).setText(text);
        host.settle(0);
    }

    /** On the main screen the driver taps the drawer's item of the given menu id (QUpMainActivity.initMenu). */
    public void drawer(int menuId) {
        ListView drawer = host.top().findViewById(R.id.left_drawer);
        int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(menuId);
        drawer.performItemClick(null, position, position);
        host.settle(0);
    }

    /** The driver taps the view of the screen in front. */
    public void tap(int viewId) {
        host.top().findViewById(viewId).performClick();
        host.settle(0);
    }

    /** The driver answers the dialog on screen (DialogInterface.BUTTON_POSITIVE, ...). */
    public void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        host.settle(0);
    }

    /** The driver allows the permissions the screen in front asked for last. */
    public void grantAsked() {
        Activity activity = host.top();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        host.covered(() -> {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            // answered, the request is no longer pending (Android refuses a second one meanwhile)
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        });
    }

    /** The text of the dialog on screen, or null when none shows. */
    public String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.tv_content_mess);
        return message == null ? null : message.getText().toString();
    }

    @Override
    public void close() {
        QUPService service = QUPService.getInstance();
        if (service != null) {
            service.disconnect();
        }
        // the process ends: its services go, with what they registered beyond the run
        host.destroyServices();
        server.stop();
    }
}
