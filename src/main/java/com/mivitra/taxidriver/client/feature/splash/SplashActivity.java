/*
 * Shows the splash screen while working out where a launching driver goes next. On create it runs
 * the network receiver once and, if the tracked context is another driver screen, reopens that
 * screen when its state is 5 and closes itself. Once location permission is granted and the
 * provider check passes, a timer runs doLogin, which verifies the stored fleet ID with the web API
 * and then either starts QUPService or opens the sign-in or fleet-code screen. onSocketResponse
 * routes by returnCode to the main, car selection, update or sign-in screens. The one disposable
 * field is shared by the timer and the fleet request, and onPause cancels it.
 */
package com.mivitra.taxidriver.client.feature.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.response.FleetResponse;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.network.QUpWebServiceApi;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.app.LocationUtils;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends DriverActivity {

    /**
     * Holds whichever is current, the login timer or the fleet verification request; doLogin
     * replaces the timer's subscription with the request's, so disposing this field always cancels
     * the pending step.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        // The receiver is called directly with a null Intent rather than registered, so its
        // handling runs once at startup.
        receiver.onReceive(this, null);
        Context instance = mAppLifecycleTracker.getContext();

        // Any other non-null tracked context is cast to DriverActivity, so the tracker must only
        // hold DriverActivity instances when it is not one of the two excluded screens.
        if (instance != null && !(instance instanceof RequestActivity) && !(instance instanceof SplashActivity)) {
            DriverActivity driverActivity = (DriverActivity) instance;
            if(driverActivity.getState() == 5) {
                startActivity(driverActivity.getIntent());
            }
            // The splash closes whether or not it reopened the other screen, so launching while
            // another driver screen is tracked skips the login flow.
            finish();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.splash_activity;
    }

    /**
     * Any pending timer or request is disposed before a new timer starts, so repeated calls leave
     * one pending doLogin; e.g. start(3000) from onResume and again from onActivityResult gives a
     * single doLogin about 3 s after the second call.
     */
    private void start(final long time) {

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The timer emits once after time milliseconds; an error is only printed and does not
        // reach doLogin.
        disposable = Observable.timer(time, TimeUnit.MILLISECONDS).subscribe(
                tick -> doLogin(),
                Throwable::printStackTrace);
    }

    private void doLogin() {

        // With no stored fleet ID the fleet check is skipped and the service is started straight
        // away, in the else branch.
        if (!TextUtils.isEmpty(DeviceDB.getInstance(this).getFleetId())) {

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("fleetId", DeviceDB.getInstance(SplashActivity.this).getFleetId());

            // This subscription replaces the finished timer in the field, so onPause can also
            // cancel an in-flight verification.
            disposable = QUpRestAdapter.createApi(this, QUpWebServiceApi.class).verifyFleetCode(hashMap)
                    .compose(Observables.apply())
                    .subscribe(fleetResponse -> {

                        if (fleetResponse != null && fleetResponse.getReturnCode() == 200) {

                            final UserInfo userInfo = SqlPersistentStore.getInstance(this).getUserInfo();
                            // The password setting stored so far is read before the fleet's
                            // current one is stored, so a changed setting can be seen below.
                            final boolean passwordRequire = DeviceDB.getInstance(this).isPasswordRequire();
                            DeviceDB.getInstance(this).addPasswordSetting(fleetResponse.isPassword());

                            // The service starts only if a user is stored and the fleet's password
                            // rule matches the stored one; e.g. stored false and fleet now true
                            // leads to sign-in with password set to true.
                            if (userInfo != null && passwordRequire == fleetResponse.isPassword()) {

                                // No finish on this path: the splash stays open until a socket
                                // reply or a dialog closes it.
                                final Intent intent = new Intent(this, QUPService.class);
                                intent.putExtra("startByUser", true);
                                startService(intent);

                            } else {

                                final Intent intent = new Intent(this, SignInActivity.class);
                                intent.putExtra("password", fleetResponse.isPassword());
                                // With CLEAR_TOP, if a SignInActivity is already in the task, the
                                // activities above it are removed.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }

                        } else {
                            // Any non-200 code, or a null response, shows a toast and sends the
                            // driver to fleet code entry.
                            Messages.showToast(this, R.string.error_input_fleet_code_invalid, false);
                            startActivity(FleetCodeActivity.class);
                            finish();
                        }

                    }, error -> Messages.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again, () -> {
                        // Cancel closes the splash, while try again calls start(1000) so doLogin
                        // runs again after one second.
                        finish();
                    }, () -> {
                        start(1000);
                    }));

        } else {
            // Same start as the verified path, without a fleet check.
            final Intent intent = new Intent(this, QUPService.class);
            intent.putExtra("startByUser", true);
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without fine-location permission nothing starts here, and login waits for a later resume
        // with the permission granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 1170 is the request code that onActivityResult checks; the callback starts the 3 s
            // login delay.
            LocationUtils.isProviderEnabled(this, 1170, () -> start(3000));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1170) {

            // Cancelling the location request ends the app: the splash finishes, the service is
            // stopped and System.exit(0) ends the process; any other result starts the 3 s delay.
            if (resultCode == Activity.RESULT_CANCELED) {

                finish();
                stopService(new Intent(this, QUPService.class));
                System.runFinalization();
                System.exit(0);

            } else {
                start(3000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels a pending timer or fleet request so doLogin cannot run in the background; the
        // next onResume starts it again.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Sends a DISCONNECT event over the socket; every onSocketResponse case except -1 and 1 calls
     * it before leaving or stopping.
     */
    private void disconnect() {
        RequestEvent event = new RequestEvent("disconnect", RequestEvent.DISCONNECT, null);
        callSocket(event);
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        try {

            // The model is cast to JSONObject; a missing returnCode throws JSONException, which
            // the catch only prints, leaving the splash open.
            Object data = response.getModel();
            int returnCode = ((JSONObject) data).getInt("returnCode");

            switch (returnCode) {
                case -1:
                    // Only this case posts to the UI thread with runOnUiThread before showing its
                    // dialog.
                    runOnUiThread(this::showMessageNetworkError);
                    break;
                case 0: // server not available
                    disconnect();

                    Messages.showMessage(SplashActivity.this, R.string.server_unavailable, () -> finish());
                    break;
                case 1:

                    String currentRev = ((JSONObject) data).getString("currentRev");
                    // If NumberUtils reports currentRev as older than the fixed revision and no
                    // update reminder is stored, UpdateActivity opens with from=2; otherwise an
                    // empty plate number leads to car selection and a stored one to the main
                    // screen with FragmentEvent(1).
                    boolean isOlder = NumberUtils.isOlderVersion(currentRev, "4.6.1602");

                    if (isOlder && !DeviceDB.getInstance(this).isUpdateAppReminded()) {

                        final Intent intent = new Intent(this, UpdateActivity.class);
                        intent.putExtra("from", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else {
                        String plateNumber = SqlPersistentStore.getInstance(this).getPlateNumber();
                        if (TextUtils.isEmpty(plateNumber)) {
                            startActivity(SelectCarActivity.class);
                        } else {
                            startActivity(QUpMainActivity.class, new FragmentEvent(1));
                        }
                    }

                    finish();
                    break;
                case 6: // server maintenance
                    disconnect();

                    Messages.showMessage(SplashActivity.this, R.string.server_maintenance, () -> {
                        finish();
                    });

                    break;
                // Unlike case 1, the update screen opens with no extras and no version or reminder
                // check.
                case 7:
                    disconnect();
                    startActivity(UpdateActivity.class);
                    finish();
                    break;
                // Only disconnects; no screen is opened and the splash stays open.
                case 8:
                    disconnect();
                    break;
                case 10:
                    disconnect();
                    // Shows the server's own msg text; a missing msg throws JSONException after
                    // the disconnect has already been sent.
                    final String msg = ((JSONObject) data).getString("msg");
                    Messages.showMessage(this, msg, () -> finish());
                    break;
                case 11: // require password
                    disconnect();

                    // Storing true here makes the password comparison in the next doLogin match a
                    // fleet that requires a password.
                    DeviceDB.getInstance(this).addPasswordSetting(true);
                    final Intent intent = new Intent(this, SignInActivity.class);
                    intent.putExtra("password", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                    break;
                // Any unlisted code clears the stored user info, then opens fleet-code entry or
                // sign-in depending on whether a fleet ID is still stored.
                default:
                    disconnect();

                    QUPService.clearAllUserInfo(SplashActivity.this);
                    String fleetId = DeviceDB.getInstance(SplashActivity.this).getFleetId();
                    if (TextUtils.isEmpty(fleetId)) {
                        startActivity(FleetCodeActivity.class);
                    } else {
                        startActivity(SignInActivity.class);
                    }
                    finish();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel disconnects and closes the splash; try again resends the authorisation over the
     * socket.
     */
    final void showMessageNetworkError() {
        Messages.showMessageConfirm(SplashActivity.this, R.string.error_connection, R.string.cancel, R.string.try_again, (new Messages.Listener() {
            @Override
            public void onClick() {
                disconnect();
                finish();
            }
        }), new Messages.Listener() {
            @Override
            public void onClick() {
                UserInfo userInfo = SqlPersistentStore.getInstance(SplashActivity.this).getUserInfo();
                JSONObject obj = ServiceUtils.getJSONAuthorise(userInfo, SplashActivity.this);
                try {
                    obj.put("verifyCode", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Retry sends a fresh "register" authorisation built from the stored user, with the
                // stored session's verifyCode "1" as QUPService sends it, instead of restarting the
                // login timer.
                RequestEvent event = new RequestEvent(obj, "register", SplashActivity.this);
                event.setMode(RequestEvent.CONNECT);
                callSocket(event);
            }
        });
    }

    /**
     * Back only finishes; the pending timer or request is disposed in onPause, which runs as the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
