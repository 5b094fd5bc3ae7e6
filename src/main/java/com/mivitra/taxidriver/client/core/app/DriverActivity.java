package com.mivitra.taxidriver.client.core.app;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.service.QUpListener;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.request.event.FinishEvent;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Base for the driver's activities. It lays out the screen from getLayoutResource, sets the
 * toolbar (id toolbar) as the action bar before injecting through this activity's graph, binds the
 * views, registers on the bus and binds QUPService, which carries every socket request. Socket
 * replies reach onSocketResponse on the UI thread.
 */
public abstract class DriverActivity extends AppCompatActivity implements QUpListener {

    /** String id of the mobile-network status shown in the fragments' status strip. */
    public static int current3GStatus = R.string.three_g_disconnect;
    /** String id of the GPS status shown in the fragments' status strip. */
    public static int currentGPSStatus = R.string.three_g_strong;
    /** Whether the hardware meter is connected; QUPService keeps it. */
    public static boolean currentHWStatus;
    public static boolean isShowAdd = true;
    public static boolean isProcessingHailing;
    public static boolean isProcessingDropOff;
    public static boolean isProcessingReceipt;
    /** Last car state reported by the hardware meter during a trip. */
    public static CarInfo carInfoTrip;

    private static final int REQUEST_LOCATION = 1171;

    @Inject
    protected Bus mBus;
    @Inject
    protected LifecycleTracker mAppLifecycleTracker;
    protected Toolbar mToolbar;

    /**
     * Lifecycle marker: 1 created, 2 started, 3 resumed, 5 stopped (SplashActivity restarts such
     * an activity), 6 destroyed.
     */
    private int state = -1;
    private ObjectGraph mActivityGraph;
    private ObjectGraph mFragmentGraph;
    private Unbinder unbinder;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private QUPService mService;
    private final List<RequestEvent> mPendingRequests = new ArrayList<>();
    /** Otto looks for @Subscribe only in the registered object's own class, not in this base. */
    private final Object mBaseSubscriber = new Object() {
        @Subscribe
        public void onFinishEvent(FinishEvent event) {
            DriverActivity.this.onFinishEvent(event);
        }

        @Subscribe
        public void onSocketEvent(SocketEvent event) {
            DriverActivity.this.onSocketEvent(event);
        }

        @Subscribe
        public void onCarInfo(CarInfo carInfo) {
            onMeterReport(carInfo, carInfo.getCarStatus());
        }

        @Subscribe
        public void onRideInfo(RideInfo rideInfo) {
            onMeterReport(rideInfo, CarInfo.END_TRIP);
        }
    };
    private QUpListener mLocationListener;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((QUPService.LocalService) binder).getService();
            onQUpServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    protected abstract int getLayoutResource();

    protected abstract void onSocketResponse(String action, AppResponse response);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // The action bar is set before injection, since ActivityModule provides it.
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mActivityGraph = ((DriverApplication) getApplication()).getAppGraph().plus(new ActivityModule(this));
        mActivityGraph.inject(this);
        unbinder = ButterKnife.bind(this);
        mBus.register(this);
        mBus.register(mBaseSubscriber);
        bindService(new Intent(this, QUPService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        state = 1;
        // The app works on the driver's location: a screen opened without the permission asks
        // for it (the splash goes on once it resumes with the grant).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = 3;
        mAppLifecycleTracker.onActivityResumed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        state = 5;
    }

    @Override
    protected void onDestroy() {
        state = 6;
        mAppLifecycleTracker.onActivityDestroyed(this);
        mBus.unregister(this);
        mBus.unregister(mBaseSubscriber);
        unbindService(mServiceConnection);
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    public int getState() {
        return state;
    }

    /**
     * Called once QUPService is bound: requests made before are sent, and a location asked for
     * before is answered with a "location" reply.
     */
    protected void onQUpServiceConnected() {
        List<RequestEvent> pending = new ArrayList<>(mPendingRequests);
        mPendingRequests.clear();
        for (RequestEvent event : pending) {
            callSocket(event);
        }
        if (mLocationListener != null) {
            callSocket(new RequestEvent(RequestEvent.ACTION_LOCATION, RequestEvent.LOCATION, mLocationListener));
            mLocationListener = null;
        }
    }

    /** Hands the request to QUPService, or keeps it until the service is bound. */
    public void callSocket(RequestEvent event) {
        if (mService != null) {
            mService.callSocketAbstract(event);
        } else {
            mPendingRequests.add(event);
        }
    }

    /** Posts the event on the bus once the current work on the UI thread is done. */
    public void addQueueEvent(Object event) {
        schedule(() -> mBus.post(event));
    }

    public void startServiceNotRunning() {
        if (!DeviceUtils.isMyServiceRunning(this, QUPService.class)) {
            startService(new Intent(this, QUPService.class));
        }
    }

    /** Restarts the trip's GPS track when the passenger is picked up. */
    public void wakeUpServicePickUp() {
        if (mService != null) {
            mService.onPickUp();
        }
    }

    /** Asks the server for a new map-provider token; the reply is stored by QUPService. */
    public void getMapToken() {
        String deviceToken = SqlPersistentStore.getInstance(this).getDeviceToken();
        RequestEvent event = new RequestEvent(ServiceUtils.getTokenMap(deviceToken), QUPService.ACTION_GET_TOKEN, null);
        event.setMode(RequestEvent.WITH_OUT_ON);
        callSocket(event);
    }

    public int getHardwareConnectionState() {
        return (mService != null) ? mService.getHardwareConnectionState() : 0;
    }

    public String getHardwareName() {
        return (mService != null) ? mService.getHardwareName() : null;
    }

    protected Location getCurrentLocation() {
        return (mService != null) ? mService.getCurrentLocation() : null;
    }

    /**
     * The current location, or null while the service is not bound yet; the listener then gets a
     * "location" reply once it is.
     */
    public Location getCurrentLocation(QUpListener listener) {
        if (mService == null) {
            mLocationListener = listener;
            return null;
        }
        return getCurrentLocation();
    }

    /** Injects a fragment or dialog through this activity's graph plus FragmentModule. */
    public void inject(Object object) {
        if (mFragmentGraph == null) {
            mFragmentGraph = mActivityGraph.plus(new FragmentModule());
        }
        mFragmentGraph.inject(object);
    }

    public <T extends View> T findById(int id) {
        return findViewById(id);
    }

    protected void schedule(final Action0 action) {
        disposables.add(Observable.just("").compose(Observables.<String>apply())
                .subscribe(o -> action.call(), Throwable::printStackTrace));
    }

    /** CLEAR_TOP reuses an existing instance of klass and drops the activities above it. */
    public void startActivity(Class<? extends DriverActivity> klass) {
        Intent intent = new Intent(this, klass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** As startActivity(Class), with the screen to open under the extra "event". */
    public void startActivity(Class<? extends DriverActivity> klass, FragmentEvent event) {
        Intent intent = new Intent(this, klass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", event);
        startActivity(intent);
    }

    public void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onSocketAbstractResponse(final String action, final AppResponse response) {
        runOnUiThread(() -> {
            if (state != 6) {
                onSocketResponse(action, response);
            }
        });
    }

    public void onFinishEvent(FinishEvent event) {
        if (event.getClassList().contains(getClass())) {
            finish();
        }
    }

    /**
     * The service's session events that end the session or need an update are shown by the
     * activity in front: a kick-out, another login or a server message lead back to sign-in, a
     * revision the server no longer supports to the update screen.
     */
    public void onSocketEvent(SocketEvent event) {
        if (mAppLifecycleTracker.getContext() != this) {
            return;
        }
        switch (event.status) {
            case "doAnything":
                goToSignIn(event.getData());
                break;
            case "duplicatedAccount":
                goToSignIn(null);
                break;
            case "serverMsg":
                Messages.showMessage(this, event.getData(), () -> goToSignIn(null));
                break;
            case "reconnect":
                if (event.getCode() == 7) {
                    startActivity(UpdateActivity.class);
                }
                break;
        }
    }

    /**
     * The hardware meter leads the trip (the activity in front hands its reports on, once): a hired
     * meter (car status 2 or 3) starts a hailed trip from home or picks the booked passenger up,
     * and its state is kept while the trip runs; a stopped or ended trip (4, 5) or a ride report
     * drops the passenger off with the meter's values. A step under way is not asked for again.
     */
    private void onMeterReport(Object report, int carStatus) {
        if (mAppLifecycleTracker.getContext() != this) {
            return;
        }
        Book book = SqlPersistentStore.getInstance(this).getBook();
        int status = (book != null) ? book.getStatus() : Book.NONE;
        if (carStatus == CarInfo.STAT_TRIP || carStatus == CarInfo.IN_TRIP) {
            if (book == null && !isProcessingHailing) {
                addQueueEvent(new FragmentEvent(5));
            } else if ((status == Book.BOOKED || status == Book.CONFIRM) && !isProcessingDropOff) {
                addQueueEvent(new FragmentEvent(6));
            } else if (status == Book.ENGAGED) {
                carInfoTrip = (CarInfo) report;
            }
        } else if ((carStatus == CarInfo.STOP_TRIP || carStatus == CarInfo.END_TRIP) && status == Book.ENGAGED && !isProcessingReceipt) {
            addQueueEvent(new FragmentEvent(7, report));
        }
    }

    private void goToSignIn(String code) {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra(SignInActivity.CODE, code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
