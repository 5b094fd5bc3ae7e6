/*
 * Runs as a long-lived Android Service that holds the driver app's Socket.IO session with the
 * dispatch server, streams the driver's position and links Bluetooth taximeters to the rest of the
 * app. Screens send RequestEvent objects through callSocketAbstract, which picks a send strategy
 * from the event's mode. Requests made while the socket is down or unauthenticated wait in
 * mQueueRequest, and callQueueRequest replays them once registration or reAuthorize succeeds.
 * Per-action timers turn missing replies into retries or errors. Server pushes wired in connect()
 * are acknowledged, saved through SqlPersistentStore and announced on the Otto Bus or as
 * notifications. Fused or Tencent location readings pass a jitter filter before they are sent and
 * tracked, and a buzz ping every 15 seconds forces a reconnect when the server stops answering.
 */
package com.mivitra.taxidriver.client.core.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import ca.galsaren.meter.BtMessageFactory;
import ca.galsaren.meter.BtMeterApplication;
import ca.galsaren.meter.enums.MeterState;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.maps.model.LatLng;
import com.mivitra.analytics.Constants;
import com.mivitra.analytics.ReportManager;
import com.mivitra.analytics.utils.TLSSocketFactory;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.MathUtils;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Mail;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.hardwaremeter.BluetoothDeviceConnector;
import com.mivitra.taxidriver.client.feature.hardwaremeter.MessageHandlerImpl;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareActionEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareConnectionErrorEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareStateEvent;
import com.mivitra.taxidriver.client.feature.home.event.ChangeConfigEvent;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.CancelResultEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.request.event.FinishEvent;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.IKingcomListener;
import com.mivitra.taximeter.Kingcom.KingcomDevice;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Bus;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fused and Tencent location listeners, the GoogleApiClient callbacks and
 * IKingcomListener, so this one instance receives location, connection and KingcomDevice callbacks
 * directly; deprecated calls such as Date.toGMTString in onDropOff are why the warning is
 * silenced.
 */
@SuppressWarnings("deprecation")
public class QUPService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, IKingcomListener, TencentLocationListener {
    @Inject protected LifecycleTracker mAppLifecycleTracker;
    @Inject protected QUpNotificationManager mNotificationManager;
    @Inject protected Bus mBus;

    private Socket socket;
    private boolean mInjected;
    /**
     * Returned by onBind, so clients bound in the same process can call getService() and work with
     * this instance directly.
     */
    private final IBinder mIBinder = this.new LocalService();
    /**
     * Metres. This and the interval and priority constants below configure mLocationRequest;
     * onLocationChanged repeats the 3 m and 5000 ms thresholds as literals.
     */
    private static final int SMALLEST_DISPLACEMENT = 3;
    private static final int SMALLEST_AGE_LOCATION = 5000;
    private static final long UPDATE_INTERVAL = 700;
    private static final long FASTEST_INTERVAL = 500;
    /**
     * Metres. A step longer than this from the last accepted reading is treated as a suspect jump
     * by onLocationChanged. It is only accepted after three accurate readings have reported such a
     * jump.
     */
    private static final int LARGEST_DISPLACEMENT = 700;
    private final LocationRequest mLocationRequest = LocationRequest.create()
                                                             .setFastestInterval(FASTEST_INTERVAL)
                                                             .setInterval(UPDATE_INTERVAL)
                                                             .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
                                                             .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Used only as the fallback in onConnectionFailed; it shares the 700 ms interval of the fused
     * request.
     */
    private final TencentLocationRequest request = TencentLocationRequest.create().setInterval(UPDATE_INTERVAL).setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);

    /**
     * timeCreate and timeDestroy are only turned into strings for the diagnostic text of timeout
     * errors and metric reports.
     */
    private Date timeCreate;
    private Date timeDestroy;

    /**
     * True only for a connection started with isForeConnect set, meaning a user start or a mode-4
     * replay. While it is true, onError and onClose tear the socket down and send returnCode -1 to
     * the waiting listener. Both of them, and a successful registration, reset it to false.
     */
    private boolean isForeConnect;

    private RVSSetting rvsSetting;

    private GoogleApiClient mGoogleApiClient;

    /**
     * previousLocation is the last reading accepted by the filter, previousLocationXMPP the last
     * one sent to the server, and previousLocationCD the last one stored as trip tracking. Each
     * drives its own distance test in onLocationChanged.
     */
    private Location previousLocation;
    private Location previousLocationXMPP;
    private Location previousLocationCD;

    /**
     * Payload of the buzz ping. getBuzzObject builds it lazily, and logout clears it so the next
     * session rebuilds it with the current phone and token.
     */
    private JSONObject buzzObject;

    private UserInfo loginInfo;

    /**
     * Set after a successful register or agreement. While it is false, callSocket,
     * callSocketWithoutError and callSocketWithoutOn queue requests instead of sending them.
     * Errors, disconnects and duplicate-account pushes clear it.
     */
    public boolean isAuthenticate;
    /**
     * Three-character prefix of the last command sent by requestHardware; mHandler pairs it with
     * the reply in HardwareActionEvent.
     */
    private String requestCommand;

    private final String TAG = QUPService.class.getSimpleName();

    /**
     * Replaced by the server's currentRev from a successful register reply and returned to the
     * login listener with returnCode 1.
     */
    private String currentRev = "4.6.1602";

    /**
     * 100 000 ms, i.e. 100 s. This is the delay before a socket error becomes a user-visible
     * no-connection state, and the gap that gates the reconnecting event in onPacket.
     */
    private static final long mTimeToError = 1000 * 100;
    /**
     * Zero means the next connect event runs a full registration; any later connect event
     * re-authorises instead. connect() resets it when isForeConnect is true.
     */
    private long mLastTimeConnect;
    private long mLastTimeDisconnect;
    private long mLastTimeError;
    /**
     * Null until the first accepted location, so the first reading always writes the region flag
     * to LocationDB.
     */
    private Boolean isInChina;
    /**
     * Null until the first Pulsar-type connect; connectHardware replaces it whenever the existing
     * connector is not in state 3.
     */
    private BluetoothDeviceConnector mDeviceConnector;

    /**
     * Last Tencent reading. Once set, getCurrentLocation returns it ahead of the fused provider,
     * and no code here ever clears it.
     */
    private Location lastLocationTencent;

    /**
     * Set when connectHardware starts a BtMeterApplication connection, so a following disconnected
     * state (0 or 3) is reported as HardwareStateEvent 13 rather than a connection error. State 2
     * clears it.
     */
    private boolean isCallGalsarenConenct;

    /**
     * Reservation bookings (those with a pickup time) offered to the driver, mapped to the
     * System.currentTimeMillis() at which their request screen was shown. onRequestJob uses that
     * start time to work out how much offer time is left.
     */
    private final HashMap<Book, Long> mQueuesRV = new HashMap<>();
    /**
     * Holds at most one pending timeout per action name. setupTimeout cancels any earlier timer
     * for the same action, so requests with equal actions share one slot, and cancelTimer(null)
     * disposes all of them.
     */
    private final HashMap<String, Disposable> timers = new HashMap<>();
    /**
     * Chat message id mapped to delivery state: 0 waits for an ack, 1 means acknowledged and -1
     * means timed out. Whichever of onAck or the 8 s timer sees 0 first decides the final status.
     */
    private final HashMap<String,Integer> requestChatStack = new HashMap<>();
    /**
     * Timer of the running meter-disable sequence; mHandler cancels it when "|AK" arrives.
     */
    private Timer timerHardware;

    /**
     * Accepted readings collected while the stored booking has status 3. onPickUp starts a new
     * list, and onDropOff writes the list into the GPS report.
     */
    private ArrayList<Location> trackLocation = new ArrayList<>();


    /**
     * The 15 s ping interval. buzz and reTry are the 12 s and 5 s answer timers it arms, and
     * stopPing disposes all three together.
     */
    private Disposable mPingFuture;

    /**
     * Immediate bookings (empty pickUpTime) that are shown or waiting behind the booking in
     * RequestActivity.
     */
    private final Set<Book> mQueuesNow = new HashSet<>();
    /**
     * Set in onCreate, onBind and onRebind; getInstance() returns null until the service has been
     * created.
     */
    private static QUPService instance;

    /**
     * Creates a default socket so this.socket is non-null before connect() replaces it.
     * registration, callSocket and disconnect dereference it without a null check. A malformed URI
     * leaves it null.
     */
    public QUPService() {
        try {
            socket = IO.socket("https://dispatch.example:443");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static QUPService getInstance()
    {
        return instance;
    }

    /**
     * Set during logout and on server-forced logouts so that onClose does not fail pending
     * requests. onClose and a failed logout reset it.
     */
    private boolean isLogout;


    /**
     * Resets the SqlPersistentStore for the given context. The logout, duplicate-account and
     * kick-out paths call it before dropping the socket.
     */
    public static void clearAllUserInfo(Context context) {
        SqlPersistentStore.getInstance(context).reset(context);

    }

    /**
     * Treats data as hundredths, splitting it into whole and hundredth parts and recombining them.
     * For example, 1234 gives 12 + 34 * 0.01 = 12.34, and -150 gives -1 + -50 * 0.01 = -1.5.
     */
    public static double convertDataFromGalsarenMeter(int data){
        int DEVICE_dataC = data;
        int intData = DEVICE_dataC / 100;
        int floatData = DEVICE_dataC % 100;
        return intData + floatData * 0.01;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Set here as well as in onCreate, so getInstance() returns this service to code that runs
        // after a client binds.
        instance = this;
        return this.mIBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent)
    {
        instance = this;
        super.onRebind(intent);
    }
    /*
     * register action
     * */
    public void  registration(RequestEvent event) {

        // Sends the login request itself, so unlike callSocket it needs only a connected socket,
        // not isAuthenticate. The RequestEvent is also handed to emit as its acknowledgement
        // callback. If the socket is down, the listener gets an error at once and nothing is
        // queued.
        final String action = event.getAction();
        final Object obj = event.getObject();
        final QUpListener callBack = event.getListener();
        if (this.socket.connected()) {

            // One-shot listener on the action name. It removes itself, cancels the 20 s timeout
            // and passes the reply, together with the login JSON that was sent, to
            // registrationResponse. It is attached before emit, so a fast reply cannot beat it.
            this.socket.on(action, args -> {
                socket.off(action);
                Object reply = (args != null && args.length > 0) ? args[0] : null;
                cancelTimer(action);

                registrationResponse(reply, action, callBack, (JSONObject) obj);
            });
            setupTimeout(event, 20000);
            this.socket.emit(action, new Object[]{obj}, event);


        } else if (callBack != null) {
            Throwable error = new Throwable("Socket not connected");
            AppResponse response = AppResponse.error(action,error);
            callBack.onSocketAbstractResponse(action, response);
        }
    }

    /**
     * Handles the register reply. returnCode 1 means success: user info, settings, revision, image
     * URL, map token and the current operation are stored, the service becomes authenticated and
     * queued requests are replayed. 19 (licence not agreed yet) stores the same and answers 19, so
     * acceptLicence has the login info. Any other code is passed to the listener unchanged. A
     * JSONException, for example from a missing info or rvsSetting key, is only printed. Because
     * the timeout was already cancelled, the listener then hears nothing.
     */
    private void registrationResponse(@NonNull Object obj,final String action,final QUpListener callBack,final JSONObject loginObj){
        JSONObject returnedObj;
        returnedObj = (JSONObject) obj;
        try {
            if (returnedObj.getInt("returnCode") == 1 || returnedObj.getInt("returnCode") == 19) {
                this.isForeConnect = false;
                Gson gson = new Gson();
                UserInfo info = gson.fromJson(returnedObj.getJSONObject("info").toString(), UserInfo.class);
                this.loginInfo = info;
                // The device token and password are copied from the login JSON that was sent, not
                // read from the reply. The password is copied only when the request carried one.
                this.loginInfo.setDeviceToken(loginObj.getString("deviceToken"));
                if(loginObj.has("password")){
                    this.loginInfo.setPassword(loginObj.getString("password"));
                }
                this.rvsSetting = gson.fromJson(returnedObj.getJSONObject("rvsSetting").toString(), RVSSetting.class);
                this.currentRev = returnedObj.getString("currentRev");
                String imageUrl = null;
                String tokenMap = null;
                if(returnedObj.has("imagesUrl")){
                    imageUrl = returnedObj.getString("imagesUrl");
                }
                if(returnedObj.has("tokenMapProvider")){
                    tokenMap = returnedObj.getString("tokenMapProvider");
                }
                boolean useDriverPwd = false;
                // loginPw.driver is optional. When it is absent or malformed, the exception is
                // swallowed and useDriverPwd stays false.
                try{
                    useDriverPwd = returnedObj.getJSONObject("loginPw").getBoolean("driver");
                }catch (Exception e){
                    e.printStackTrace();
                }
                DeviceDB.getInstance(this).addPasswordSettingAndImageUrl(imageUrl, useDriverPwd, tokenMap);

                if (returnedObj.has("operation")){
                    JSONObject object = returnedObj.getJSONObject("operation");
                    // When currentBook is present, the stored book and receipt are cleared first,
                    // so an empty currentBook object leaves no local booking. A parsed book is
                    // stored only when its status is not 1. The operation status is saved either
                    // way.
                    if (object.has("currentBook")) {
                        SqlPersistentStore.getInstance(this).clearBook();
                        SqlPersistentStore.getInstance(this).clearReceipt();

                        JSONObject objectBook = object.getJSONObject("currentBook");
                        if (objectBook.length() > 0){
                            Gson gsonBook = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
                            Book requestBooking = gsonBook.fromJson(objectBook.toString(), Book.class);

                            if (requestBooking != null){
                                requestBooking.setStatus(object.getString("status"));
                                if (requestBooking.getStatus() != Book.OFFERED)
                                    SqlPersistentStore.getInstance(this).addBook(requestBooking);
                            }
                        }

                        Operation operation = new Operation();
                        operation.setStatus(object.getString("status"));

                        SqlPersistentStore.getInstance(this).updateStatusDriver(operation.getStatus());
                    }
                    if (object.has("vehicle")) {
                        Vehicle vehicle = new Gson().fromJson(object.getJSONObject("vehicle").toString(), Vehicle.class);
                        SqlPersistentStore.getInstance(this).addVehicle(vehicle);
                    }
                    if (object.has("queueId")) {
                        String queueId = object.getString("queueId");
                        SqlPersistentStore.getInstance(this).addQueueId(queueId);
                    }
                    if (object.has("time")) {
                        int time = object.getInt("time");
                        SqlPersistentStore.getInstance(this).addTime(time);
                    }
                    if (object.has("position")) {
                        String position = object.getString("position");
                        SqlPersistentStore.getInstance(this).addPosition(position);
                    }
                }

                // Compares the settings just received with the copy stored at an earlier login, to
                // decide whether the full driver info must be fetched again.
                RVSSetting storedRvsSetting = SqlPersistentStore.getInstance(this).getRVSSetting();
                if(storedRvsSetting == null){
                    if(returnedObj.getInt("returnCode") == 19 || !this.loginInfo.isAgreement() && "examplefleet".equalsIgnoreCase("examplemoto")){
                        if (callBack != null) {
                            JSONObject objectNewResult = new JSONObject();
                            objectNewResult.put("returnCode", 19);
                            AppResponse response = AppResponse.success(objectNewResult);
                            callBack.onSocketAbstractResponse(action, response);
                        }
                    }else{
                        this.isAuthenticate = true;
                        callQueueRequest();

                        getAllUserInfo(this.loginInfo, this.rvsSetting, callBack);
                    }
                }else{
                    this.isAuthenticate = true;
                    callQueueRequest();

                    // The info is fetched again when the settings changed or no payment methods
                    // are stored. Otherwise the cached data is kept and the new settings are
                    // saved. The listener is then answered here with returnCode 1 and currentRev,
                    // followed by the location and meter-status upload.
                    if(this.rvsSetting.isChanged(storedRvsSetting) || SqlPersistentStore.getInstance(this).getListPaymentMethod() == null){
                        getAllUserInfo(this.loginInfo, this.rvsSetting, callBack);
                    }else{
                        SqlPersistentStore.getInstance(this).addRVSSetting(this.rvsSetting);
                        if (callBack != null) {
                            JSONObject objectNewResult = new JSONObject();
                            objectNewResult.put("returnCode", 1);
                            objectNewResult.put("currentRev", this.currentRev);
                            AppResponse response = AppResponse.success(objectNewResult);
                            callBack.onSocketAbstractResponse(action, response);
                        }
                        sendDataAfterLogin();

                        // Reconnects the meter used before. A stored address flagged by isHWPulsar
                        // goes through connectHardware; otherwise an already connected
                        // BtMeterApplication meter is simply enabled again.
                        if (SqlPersistentStore.getInstance(this).getHardwareMeter())
                        {
                            if (DeviceDB.getInstance(this).isHWPulsar()) {
                                String address = DeviceDB.getInstance(this).getHWAddress();
                                if (!TextUtils.isEmpty(address))
                                    connectHardware(true, address);
                            } else {
                                if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                                    BtMessageFactory.enableMeter();
                                }
                            }
                        }
                    }


                }

                // Trip history is fetched after a sign-in from SignInActivity, or whenever the
                // store already holds data.
                if ((callBack != null && (callBack instanceof SignInActivity)) || SqlPersistentStore.getInstance(this).isNotEmpty()) {
                    getListMyTrips();
                }

            } else if (callBack != null) {
                AppResponse response = AppResponse.success(returnedObj);
                callBack.onSocketAbstractResponse(action, response);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void getListMyTrips() {
        // Requests the trip list with arguments 20 and 0. A successful reply's model is parsed as
        // a Book list with the Book type adapter and added to the store; failed replies are
        // ignored.
        final JSONObject object = ServiceUtils.getJSONGetListTrip(20, 0);

        callSocket(new RequestEvent(object, ACTION_GET_MY_TRIPS, (action, response) -> {
            if(response.isSuccess()) {
                Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
                List<Book> listBooking = gson.fromJson(response.getModel().toString(), new TypeToken<List<Book>>(){}.getType());
                SqlPersistentStore.getInstance(QUPService.this).addListBooking(listBooking);
            }
        }));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        // Runs when the app's task is removed. It clears every notification, records the
        // disconnect metric (which also stops the ping timers) and stops the service.
        super.onTaskRemoved(rootIntent);
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
        onDisconnectedMetric();
        this.stopSelf();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    /**
     * Hook for meter-status broadcasts. It is empty here, so those intents have no effect in this
     * class.
     */
    protected void onReportMeterStatus(Intent intent)
    {
    }

    private final BroadcastReceiver meterStatusReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            QUPService.this.onReportMeterStatus(intent);
        }
    };

    /**
     * Maps the BtMeterApplication state from the CONNECTION_STATE extra onto the
     * HardwareStateEvent codes that mHandler also posts. 1 gives 11 and 2 gives 12. 0 or 3 gives
     * 13 when connectHardware started the attempt, and a connection error otherwise. A missing
     * extra reads as -1 and matches no case.
     */
    protected void onConnectionStateChanged(Intent intent)
    {
        int connectionState = intent.getIntExtra("CONNECTION_STATE", -1);
        switch (connectionState)
        {
            case 0:
            case 3:
                if (this.isCallGalsarenConenct)
                {
                    mBus.post(new HardwareStateEvent(MessageHandlerImpl.STATE_DISCONNECTED));
                }
                else
                {
                    DriverActivity.currentHWStatus = false;
                    mBus.post(new HardwareConnectionErrorEvent(false));
                }

                break;
            case 1:
                mBus.post(new HardwareStateEvent(MessageHandlerImpl.STATE_CONNECTING, getString(R.string.hw_galsaren)));
                break;
            case 2:

                DriverActivity.currentHWStatus = true;
                this.isCallGalsarenConenct = false;

                // The false here, and the true in mHandler case 12, record which connector owns
                // the stored address. registrationResponse and getAllUserInfo read it back through
                // isHWPulsar to choose the reconnect path.
                DeviceDB.getInstance(this).addHWAddress(
                        BtMeterApplication.getAppInstance().getStoredMeterAddress(), false);
                mBus.post(new HardwareStateEvent(MessageHandlerImpl.STATE_CONNECTED, getString(R.string.hw_galsaren)));
                // The enable and status requests run 500 ms after the connected state, on a
                // Handler bound to the receiving thread's Looper.
                new Handler().postDelayed(() -> {
                    BtMessageFactory.enableMeter();
                    BtMessageFactory.getMeterStatus();
                    }, 500);
                break;
        }
        // The server is told when the meter's link changed.
        updateHardwareStatus();
    }

    private final BroadcastReceiver connectionChangedReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            QUPService.this.onConnectionStateChanged(intent);
        }
    };

    private final BroadcastReceiver meterStateReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            QUPService.this.onMeterStateChanged(intent);
        }
    };

    /**
     * Turns the meter-state broadcast into a CarInfo on the bus. TOTAL_FARE and EXTRAS are
     * hundredths converted by convertDataFromGalsarenMeter; for example, TOTAL_FARE 2550 posts
     * money 25.5. ACTIVE_STATE HIRED, TIME_OFF and VACANT map to car status 3, 4 and 5. Any other
     * state leaves the status unset while the amounts are still posted.
     */
    private void onMeterStateChanged(Intent intent)
    {
        int active = intent.getIntExtra("ACTIVE_STATE", 0);
        int total = intent.getIntExtra("TOTAL_FARE", 0);
        int rate = intent.getIntExtra("RATE", 0);
        int fare = intent.getIntExtra("FARE", 0);
        int extras = intent.getIntExtra("EXTRAS", 0);

        CarInfo carInfo = new CarInfo();
        carInfo.setMoney(convertDataFromGalsarenMeter(total));
        carInfo.setExtra(convertDataFromGalsarenMeter(extras));

        if (active == MeterState.HIRED.getValue())
        {
            carInfo.setCarStatus(CarInfo.IN_TRIP);
        }
        else if (active == MeterState.TIME_OFF.getValue())
        {
            carInfo.setCarStatus(CarInfo.STOP_TRIP);
        }
        else if (active == MeterState.VACANT.getValue())
        {
            carInfo.setCarStatus(CarInfo.END_TRIP);
        }

        mBus.post(carInfo);
    }

    /**
     * Registers a local, LocalBroadcastManager-based BroadcastReceiver, once: a receiver registered
     * again (onConnected, connectHardware) would get each broadcast once more.
     */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        unregisterLocalReceiver(receiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
    }

    /**
     * Unregisters a local, LocalBroadcastManager-based BroadcastReceiver.
     */
    public void unregisterLocalReceiver(BroadcastReceiver receiver)
    {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timeCreate = new Date();
        // Injection runs once per instance. The QUpServiceModule from getModule() is added to the
        // application graph, which fills the @Inject fields used by every other method.
        if (!this.mInjected) {
            DriverApplication parent = (DriverApplication)getApplicationContext();
            parent.getAppGraph().plus(this.getModule()).inject(this);
            this.mInjected = true;
        }
        this.mBus.register(this);
        // Location updates are requested in onConnected once this client connects. If the
        // connection fails, onConnectionFailed may switch to Tencent updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        QUPService.instance = this;
    }

    @NonNull
    protected Object getModule() {
        return new QUpServiceModule();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, and it then
        // delivers a null intent. That is why a missing intent counts as a start not made by the
        // user.
        super.onStartCommand(intent, flags, startId);
        final UserInfo userLogInfo = SqlPersistentStore.getInstance(this).getUserInfo();
        final Context context = mAppLifecycleTracker.getContext();

        QUpListener callBackSocket = null;
        // The DriverActivity in front, if any, becomes the listener for the registration result;
        // other foreground contexts get no callback.
        if (context != null && (context instanceof DriverActivity))
        {
            callBackSocket = (QUpListener) context;
        }
        if(userLogInfo != null) {

            // The register request uses verifyCode "1" and mode 4, so a timeout retry goes through
            // callSocketAbstract back into connect with isForeConnect true.
            JSONObject objectLogin = ServiceUtils.getJSONAuthorise(userLogInfo, QUPService.this);
            try {
                objectLogin.put("verifyCode", "1");
            } catch (Exception e){
                e.printStackTrace();
            }

            boolean startByUser = false;
            if(intent != null){
                startByUser = intent.getBooleanExtra("startByUser", false);
            }
            RequestEvent eventReconnect = new RequestEvent(objectLogin, QUPService.ACTION_REGISTER, callBackSocket);
            eventReconnect.setMode(RequestEvent.CONNECT);
            connect(eventReconnect, startByUser);
        }else{
            try {
                // Without a stored user, only a SplashActivity in front is told returnCode 2; any
                // exception here is swallowed.
                if(context instanceof SplashActivity){
                    JSONObject objectError = new JSONObject();
                    objectError.put("returnCode", 2);
                    AppResponse response = AppResponse.success(objectError);
                    callBackSocket.onSocketAbstractResponse(QUPService.ACTION_REGISTER, response);
                }
            }catch (Exception e){
            }
        }

        animation();
        return Service.START_STICKY;
    }

    private KingcomDevice device;

    /**
     * Replaces any existing KingcomDevice with a new one that reports back through
     * IKingcomListener, then starts and resumes its connection. Failures are only printed.
     */
    private void openHardware() {
        try
        {
            if (this.device != null)
            {
                this.device.destroyConnection();
            }
            this.device = new KingcomDevice(this, this);
            this.device.startConnection();
            this.device.resumeConnection();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        timeDestroy = new Date();
        this.mBus.unregister(this);
        // The current location is saved to LocationDB when one is available, before the three
        // meter receivers are unregistered.
        Location location = this.getCurrentLocation();
        if (location != null) {
            LocationDB.getInstance(this).addLastKnowLocation(location);
        }

        if ("examplefleet".equalsIgnoreCase("examplegroup") || "examplefleet".equalsIgnoreCase("examplegroupmobile"))
        {
            try
            {
                this.device.destroyConnection();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        unregisterLocalReceiver(this.meterStatusReceiver);
        unregisterLocalReceiver(this.connectionChangedReceiver);
        unregisterLocalReceiver(this.meterStateReceiver);
        super.onDestroy();
    }

    /**
     * True only for an existing socket that reports connected; it says nothing about
     * isAuthenticate.
     */
    public boolean isConnectToServer() {
        return (this.socket != null && this.socket.connected());
    }

    /**
     * Lifecycle dispatcher. connect() routes connect and reconnect events to the connect case, and
     * all three error events to the error case. Connect and error handling are each limited to one
     * event per 1000 ms.
     */
    private void onPacket(String action, RequestEvent event)
    {
        Log.d(TAG, "action: " + action);
        switch (action) {
            case Socket.EVENT_CONNECT: {
                long currentTimeConnect = System.currentTimeMillis();
                // Example: a forced connect with mLastTimeConnect 0 registers at t=0. A reconnect
                // at t=60 s calls reAuthorize, and another connect event at t=60.5 s is dropped by
                // the 1000 ms check.
                if (currentTimeConnect - mLastTimeConnect >= 1000)
                {
                    // A successful connect disposes the pending 100 s error timer, so an outage
                    // shorter than that never shows the no-connection state.
                    if (mTimeOutConnect != null && !mTimeOutConnect.isDisposed())
                    {
                        mTimeOutConnect.dispose();
                    }
                    if (mLastTimeConnect > 0)
                    {
                        reAuthorize();
                    } else {
                        registration(event);
                    }
                    onConnectedMetric();
                    mLastTimeConnect = currentTimeConnect;
                    mLastTimeError = 0;
                }
                break;
            }
            case Socket.EVENT_DISCONNECT:
                onClose(event);
                break;
            case Socket.EVENT_ERROR: {
                long currentTimeError = System.currentTimeMillis();
                // Each accepted error fails a forced connect through onError(event). The first
                // error also arms a 100 s timer; unless a connect disposes it, that timer clears
                // isAuthenticate, notifies when the app is hidden and posts a disconnect event.
                if (currentTimeError - mLastTimeError >= 1000)
                {
                    mLastTimeError = currentTimeError;
                    onError(event);
                    if (mTimeOutConnect == null || mTimeOutConnect.isDisposed())
                    {
                        mTimeOutConnect = io.reactivex.Observable.timer(mTimeToError, TimeUnit.MILLISECONDS)
                                .subscribe(aLong -> onError());
                    }
                }
                break;
            }
            case Socket.EVENT_RECONNECTING:
                // "reconnecting" is posted only when the last error came more than 100 s after the
                // last disconnect. For example, a disconnect at 0 with an error at 150 s posts it,
                // while an error at 30 s does not.
                if (mLastTimeError - mLastTimeDisconnect > mTimeToError)
                {
                    mBus.post(new SocketEvent("reconnecting"));
                }

                break;
        }
    }

    /**
     * For a forced connect, the socket is torn down and the waiting listener receives a success
     * response carrying returnCode -1; background reconnects fail without a callback. In both
     * cases isAuthenticate and isForeConnect end up false.
     */
    public void onError(RequestEvent event) {
        isAuthenticate = false;
        if(isForeConnect) {
            this.disconnect();

            String action = event.getAction();
            cancelTimer(action);
            try {
                final QUpListener callback = event.getListener();
                if(callback != null) {
                    JSONObject objectError = new JSONObject();
                    objectError.put("returnCode", -1);
                    AppResponse response = AppResponse.success(objectError);
                    callback.onSocketAbstractResponse(action, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        isForeConnect = false;
    }

    private Disposable mTimeOutConnect;
    private void onError()
    {
        // Run by the 100 s timer armed in onPacket. It leaves the socket alone and only updates
        // state and the user-facing signals.
        isAuthenticate = false;
        if (!DeviceUtils.isAppVisible(this))
        {
            mNotificationManager.pushNotificationConnection(getString(R.string.no_connection));
        }

        mBus.post(new SocketEvent("disconnect"));

    }

    /**
     * Handles disconnects raised by the socket. disconnect() removes all listeners first, so
     * explicit disconnects never reach this method. When no logout is running and a timeout is
     * pending, the connect event's action is failed with "Socket disconnect". A forced connect
     * additionally tears the socket down and reports returnCode -1.
     */
    private void onClose(RequestEvent event){
        onDisconnectedMetric();
        isAuthenticate = false;
        QUpListener callBack = event.getListener();

        if(!isLogout && !timers.isEmpty()){
            String action = event.getAction();
            cancelTimer(action);
            AppResponse response = AppResponse.error(action, "Socket disconnect");
            if(callBack != null) {
                callBack.onSocketAbstractResponse(action, response);
            }
        }

        if(isForeConnect) {
            this.disconnect();

            String action = event.getAction();
            cancelTimer(action);
            try {
                AppResponse response = AppResponse.success(new JSONObject().put("returnCode", -1));
                if(callBack != null) {
                    callBack.onSocketAbstractResponse(action, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        isLogout = false;
        isForeConnect = false;
    }

    /**
     * Discards the old socket with all its listeners and builds a new one for the server stored in
     * DeviceDB. multiplex false makes IO.socket create a new Manager instead of reusing a cached
     * one for the same URL. rememberUpgrade lets later connections go straight to the websocket
     * transport after one success. The same RequestEvent is captured by every lifecycle listener,
     * so its listener receives this connection's registration and error results.
     */
    public void connect(RequestEvent event, boolean isForeConnect)
    {
        this.isForeConnect = isForeConnect;
        if (this.isForeConnect)
        {
            mLastTimeConnect = 0;
        }
        if (this.socket != null)
        {
            this.socket.off();
            this.socket.disconnect();
            this.socket = null;
        }
        try {

            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            IO.Options opt = new IO.Options();
            opt.rememberUpgrade = true;
            opt.multiplex = false;
            this.socket = IO.socket(DeviceDB.getInstance(this).getServer(),opt);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Cleared so that updateHardwareStatus treats the server's copy as unknown and sends the
        // meter status again after the next login.
        currentHWStatus = null;
        // Reconnect events reuse the connect branch of onPacket; by then mLastTimeConnect is
        // non-zero, so they re-authorise instead of registering again.
        this.socket.on(Socket.EVENT_CONNECT, args -> {
            onPacket(Socket.EVENT_CONNECT, event);
        }).on(Socket.EVENT_RECONNECT, args -> onPacket(Socket.EVENT_CONNECT, event))
                .on(Socket.EVENT_DISCONNECT,args -> onPacket(Socket.EVENT_DISCONNECT, event))
                .on(Socket.EVENT_CONNECT_ERROR, args -> {
                    onPacket(Socket.EVENT_ERROR, event);
                }).on(Socket.EVENT_ERROR, args -> {
                    onPacket(Socket.EVENT_ERROR, event);
                }).on(Socket.EVENT_RECONNECT_ERROR, args -> {
                    onPacket(Socket.EVENT_ERROR, event);
                }).on(Socket.EVENT_RECONNECTING, args -> {
                    onPacket(Socket.EVENT_RECONNECTING, event);
                }).on(QUPService.ACTION_REQUEST_JOB, args -> {
                    // rqJob and rqJobPre carry the booking itself and are not acknowledged. The
                    // other pushes below mostly carry an id, acknowledged with sendAckToServer,
                    // and an info object holding the payload.
                    onRequestJob(args[0], false);
                }).on(QUPService.ACTION_REQUEST_JOB_PRE, args -> {
                    onRequestJob(args[0], false);
                }).on(QUPService.ACTION_ASSIGNED_JOB, args -> {
                    // Dispatcher assignments are acknowledged first, then handled like a job
                    // request with assignedByCC true.
                    JSONObject objectAssign = (JSONObject) args[0];
                    try {
                        sendAckToServer(objectAssign.getString("id"));
                        JSONObject obj = objectAssign.getJSONObject("info");
                        onRequestJob(obj, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_CANCEL_JOB, args -> {
                    try {
                        JSONObject objectAssign = (JSONObject) args[0];
                        sendAckToServer(objectAssign.getString("id"));
                        JSONObject obj = objectAssign.getJSONObject("info");
                        HandleServerAction.onCancelJob(obj, this, mNotificationManager);
                        // After HandleServerAction handles the cancel, the booking is also dropped
                        // from the reservation offer queue.
                        removeBookCancelOnQueue(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_CANCEL_RESULT, args -> {
                    onCancelResult(args[0]);
                }).on(QUPService.ACTION_SEND_MESSAGE, args -> {
                    onMessageReceiver(args[0]);
                }).on(QUPService.ACTION_UPDATE_DESTINATION_PSG, args -> {
                    onUpdateDestinationPsg(args[0], true);
                }).on(QUPService.ACTION_UPDATE_DESTINATION_MD, args -> {
                    onUpdateDestinationPsg(args[0], false);
                }).on(QUPService.ACTION_RATING, args -> {
                    onRating(args[0]);
                }).on(QUPService.ACTION_COMPLETE_CC, args -> {
                    try {
                        JSONObject obj = (JSONObject) args[0];
                        JSONObject object = obj.getJSONObject("info");
                        HandleServerAction.onCompleteCC(object, QUPService.this, mNotificationManager);
                        sendAckToServer(obj.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_INCIDENT, args -> {
                    try {
                        JSONObject obj = (JSONObject) args[0];
                        JSONObject object = obj.getJSONObject("info");
                        HandleServerAction.onIncident(object, QUPService.this, mNotificationManager);
                        sendAckToServer(obj.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_EDIT_BOOK_CC, args -> {
                    onEditBookCC(args[0]);
                }).on(QUPService.ACTION_COMPLETE_RESULT, args -> {
                    // A payment result cancels every pending timeout, not only the complete
                    // request's. The event code is 1 when InputCCActivity is in front and 2
                    // otherwise.
                    cancelTimer(null);
                    final Context context = mAppLifecycleTracker.getContext();
                    if (context instanceof InputCCActivity) {
                        mBus.post(new PaymentCompleteEvent(args[0], 1));
                    }else{
                        mBus.post(new PaymentCompleteEvent(args[0], 2));
                    }
                })
                .on(QUPService.ACTION_COMPLETED_PAY_INPUT3DS, args -> {
                    cancelTimer(null);
                    final Context context = mAppLifecycleTracker.getContext();
                    if (context instanceof InputCCActivity) {
                        ((InputCCActivity) context).onPaymentComplete(new PaymentCompleteEvent(args[0], 2));
                    }
                })
                .on(QUPService.ACTION_DUPLICATED_ACCOUNT, args -> {
                    // Another login took over this account. Authentication is dropped, isLogout is
                    // set and the store is wiped before the socket is disconnected.
                    this.isAuthenticate = false;
                    this.isLogout = true;
                    mBus.post(new SocketEvent("duplicatedAccount"));
                    clearAllUserInfo(QUPService.this);
                    this.disconnect();
                }).on(QUPService.ACTION_ACK, args -> {
                    onAck(args[0]);
                }).on(QUPService.ACTION_NEW_INBOX, args -> {
                    try {
                        JSONObject obj = (JSONObject) args[0];
                        sendAckToServer(obj.getString("id"));
                        HandleServerAction.handelPushNewInbox(args[0], QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_END_SHIFT, args -> {
                    onEndShift();
                }).on(QUPService.ACTION_FORCE_UPDATE, args -> {
                    onForceUpdate(args[0]);
                }).on(QUPService.ACTION_CONTINUE, args -> {
                    JSONObject obj = (JSONObject) args[0];
                    try {
                        sendAckToServer(obj.getString("id"));
                        HandleServerAction.onContinueBook(obj, this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_ACCEPTED, args -> {
                    JSONObject obj = (JSONObject) args[0];
                    try {
                        sendAckToServer(obj.getString("id"));
                        onAccepted(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_DO_ANY_THING, args -> {
                    JSONObject obj = (JSONObject) args[0];
                    try {
                        // Only the kickOut action is handled. The code inActive first tries to
                        // disable a connected meter, and disableHardwareMeter deactivates the
                        // driver afterwards. Any other code, or none, deactivates at once.
                        if(obj.getString("action").equals("kickOut")){
                            this.isLogout = true;
                            if (obj.has("code"))
                            {
                                String code = obj.getString("code");
                                if (code.equals("inActive"))
                                {
                                    disableHardwareMeter();
                                }
                                else
                                {
                                    inactiveDriver(code);
                                }
                            }
                            else
                            {
                                inactiveDriver(null);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_CHANGE_CONFIG_DRV, args ->
                    handelChangeConfigDrv(args[0])
                ).on(QUPService.ACTION_KICK_OUT_QUEUE, args ->{
                    onKickOutQueue(args[0]);
                }).on(QUPService.ACTION_EDIT_NOTE, args -> {
                    onEditNote(args[0]);
                }).on(QUPService.ACTION_CHANGE_SETTING_VT, args -> {
               onChangeSettingVT(args[0].toString());
                }).on(QUPService.ACTION_UNAVAILABLE, args -> {
                    // Marks the driver booked off locally with the ignore-job flag; nothing is
                    // sent to the server.
                    changeDriverStatus(QUPService.ACTION_BOOK_OFF, true);
                })
                .on(QUPService.ACTION_GET_TOKEN, args -> {
                    try {
                        JSONObject obj = (JSONObject) args[0];
                        // Only code 1 carries a token to store; any other code or a malformed
                        // payload is ignored.
                        int code = obj.getInt("code");
                        if(code == 1){
                            DeviceDB.getInstance(this).addMapToken(obj.getString("tokenMapProvider"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).on(QUPService.CHANGE_SETTING_PAYMENT, args -> {
                    FleetInfo fleetInfo = new Gson().fromJson(args[0].toString(), FleetInfo.class);
                    SqlPersistentStore.getInstance(QUPService.this).addPaymentMethods(fleetInfo.getPaymentClearanceHouses());
                }).on(QUPService.ACTION_NOT_ME, args -> {
                    try {
                        JSONObject obj = (JSONObject) args[0];
                        sendAckToServer(obj.getString("id"));
                        HandleServerAction.onWrongPax(obj.getJSONObject("info"), this, mNotificationManager);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }).on(QUPService.ACTION_AIRLINE_NOTIFICATION, args -> {
                    try {
                        JSONObject obj = (JSONObject) args[0];
                        sendAckToServer(obj.getString("id"));
                        HandleServerAction.onNotificationFlight(obj, this, mNotificationManager);

                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                });
        // All listeners are attached before connecting, so the first connect event cannot be
        // missed.
        this.socket.connect();
    }

    private void inactiveDriver(String code)
    {
        // Tells the UI through a doAnything SocketEvent carrying the code and wipes the store.
        // When no code was given, it adds the password toggle setting, then drops the socket.
        mBus.post(new SocketEvent("doAnything", code));
        clearAllUserInfo(QUPService.this);
        if (TextUtils.isEmpty(code))
        {
            DeviceDB.getInstance(this).addPasswordToggleSetting();
        }
        this.disconnect();
    }

    private void handelChangeConfigDrv(Object arg){
        JSONObject obj = (JSONObject) arg;
        // Every field is required: if one key is missing, getBoolean or getInt throws and nothing
        // is saved or posted. When standInQueue is off, the driver also leaves the queue locally.
        // The whole config is then stored, and ChangeConfigEvent tells screens to reload.
        try {
            boolean carHailing = obj.getBoolean("carHailing");
            boolean plateNumber = obj.getBoolean("licensePlate");
            boolean standInQueue = obj.getBoolean("standInQueue");
            boolean hardwareMeter = obj.getBoolean("hardwareMeter");
            boolean format24Hour = obj.getBoolean("format24Hour");
            int multipleOptions = obj.getInt("multipleOptions");
            int googleAddress = obj.getInt("googleAddress");
            JSONObject arriveObj = obj.getJSONObject("arrive");
            int valueArrive = arriveObj.getInt("value");
            boolean isLimit = arriveObj.getBoolean("isLimited");
            boolean showEnterCard = obj.getBoolean("showEnterCard");

            if(!standInQueue){
                SqlPersistentStore.getInstance(this).setJoinQueue(false);
            }

            SqlPersistentStore.getInstance(this).updateConfigDrv(carHailing, plateNumber,
                    standInQueue, hardwareMeter, multipleOptions,
                    valueArrive, isLimit, googleAddress, format24Hour, showEnterCard);



            final ChangeConfigEvent event = new ChangeConfigEvent();

            mBus.post(event);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onForceUpdate(Object arg){
        try {
            JSONObject object = (JSONObject) arg;
            // Compares the server's minRevSupport with the literal revision string, not with the
            // currentRev field. When NumberUtils.isOlderVersion reports true, the UI gets a
            // reconnect event with code 7.
            if(NumberUtils.isOlderVersion(object.getString("minRevSupport"), "4.6.1602")){
                mBus.post(new SocketEvent("reconnect", 7));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logOut(QUpListener callBack){
        // isLogout is set before sending, so a disconnect during the request is not reported by
        // onClose. On success, queues and timers are cleared, the socket is dropped and the store
        // is wiped; on failure the flag is reset. callBack is invoked in both cases, so it must
        // not be null.
        isLogout = true;
        callSocket(new RequestEvent(new JSONObject(), ACTION_LOG_OUT, (action, response) -> {
            if (response.isSuccess()) {
                buzzObject = null;
                mQueueRequest.clear();
                mQueuesNow.clear();
                mQueuesRV.clear();
                cancelTimer(null);
                this.disconnect();
                clearAllUserInfo(QUPService.this);
            } else {
                isLogout = false;
            }
            callBack.onSocketAbstractResponse(action, response);
        }));
    }

    private void reAuthorize(){
        // Runs for every connect event after the first. It sends register again from the stored
        // credentials on the new socket, with a fresh x-request-id, and ignores the emit
        // acknowledgement. The reply handler marks the service authenticated and replays queued
        // requests only when returnCode is 1.
        try {
            final UserInfo userLogInfo = SqlPersistentStore.getInstance(this).getUserInfo();
            if(userLogInfo != null) {

                JSONObject obj = ServiceUtils.getJSONAuthorise(userLogInfo, this);
                obj.put("verifyCode", "1");

                socket.on(ACTION_REGISTER, args -> {
                    socket.off(ACTION_REGISTER);

                    try{
                        JSONObject reply = (JSONObject) args[0];
                        final int returnCode = reply.getInt("returnCode");
                        // returnCode 1 resynchronises the booking, driver status and settings.
                        // Code 10 shows msg through a serverMsg event, wipes the store and
                        // disconnects. Any other code reaches the UI as a reconnect event carrying
                        // that code.
                        switch (returnCode) {
                            case 1:
                                isAuthenticate = true;

                                callQueueRequest();

                                if (reply.has("operation")){
                                    JSONObject objOperator = reply.getJSONObject("operation");
                                    if (objOperator.has("currentBook")){
                                        JSONObject object = objOperator.getJSONObject("currentBook");
                                        // A non-empty currentBook is stored unless its status is
                                        // 1. An empty one clears the local book and receipt and
                                        // closes MessagesActivity. TripEvent 6 is posted whenever
                                        // a book is stored or cleared.
                                        if (object.length() > 0){
                                            Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
                                            Book requestBooking = gson.fromJson(object.toString(), Book.class);
                                            if (requestBooking != null){
                                                requestBooking.setStatus(objOperator.getString("status"));
                                                if (requestBooking.getStatus() != Book.OFFERED){
                                                    SqlPersistentStore.getInstance(QUPService.this).addBook(requestBooking);
                                                    mBus.post(new TripEvent(6));
                                                }
                                            }
                                        }else{
                                            SqlPersistentStore.getInstance(QUPService.this).clearBook();
                                            SqlPersistentStore.getInstance(QUPService.this).clearReceipt();

                                            List<Class<? extends DriverActivity> > listType = new ArrayList<>();
                                            listType.add(MessagesActivity.class);
                                            mBus.post(new FinishEvent(listType));

                                            mBus.post(new TripEvent(6));
                                        }

                                        Operation operation = new Operation();
                                        operation.setStatus(objOperator.getString("status"));
                                        SqlPersistentStore.getInstance(QUPService.this).updateStatusDriver(operation.getStatus());

                                    }
                                }

                                this.rvsSetting = new Gson().fromJson(reply.getJSONObject("rvsSetting").toString(), RVSSetting.class);

                                RVSSetting storedRvsSetting = SqlPersistentStore.getInstance(this).getRVSSetting();
                                // Driver info is fetched again only when no settings are stored,
                                // the settings changed or no payment methods are stored. The empty
                                // listener means no screen waits for the result.
                                if(storedRvsSetting == null|| rvsSetting.isChanged(storedRvsSetting) || SqlPersistentStore.getInstance(QUPService.this).getListPaymentMethod() == null){
                                    getAllUserInfo(this.loginInfo, this.rvsSetting, (action1, response) -> {
                                    });

                                }

                                mBus.post(new SocketEvent("reconnect"));
                                if ((SqlPersistentStore.getInstance(QUPService.this).isNotEmpty()))
                                    getListMyTrips();
                                break;
                            case 10:
                                isLogout = true;
                                mBus.post(new SocketEvent("serverMsg", reply.getString("msg")));
                                clearAllUserInfo(QUPService.this);
                                this.disconnect();
                                break;
                            default:
                                mBus.post(new SocketEvent("reconnect", returnCode));
                                break;

                        }
                    }catch (Exception e){
                        // Any parse failure in the reply still tells the UI to reconnect;
                        // authentication is granted only once returnCode 1 has been read.
                        mBus.post(new SocketEvent("reconnect"));
                        e.printStackTrace();
                    }
                });


                try {
                    obj.put("x-request-id", UUID.randomUUID().toString());
                } catch (Throwable ignored) {
                }
                socket.emit(ACTION_REGISTER, new Object[]{obj}, args -> {

                });
            } else {
                mBus.post(new SocketEvent("reconnect"));
            }
        }catch (Exception we){
            we.printStackTrace();
        }
    }

    private void changeDriverStatus(String action, boolean isIgnore){
        // Updates the stored driver status and posts the Operation on the bus; nothing is sent to
        // the server.
        Operation op = new Operation();
        op.setStatus(action);
        op.setIsIgnoeJob(isIgnore);
        SqlPersistentStore.getInstance(this).updateStatusDriver(op.getStatus());
        mBus.post(op);
    }

    /**
     * Arms the reply timeout for one request and files it in timers under the action name. The
     * delay is timeoutMillis on the first attempt and the event's own retry time afterwards. When
     * it fires and the event is over retry, the event leaves the queue and the listener gets an
     * error holding the payload and socket diagnostics. Otherwise the retry is counted and the
     * request is sent again through callSocketAbstract, which queues it again if the socket is
     * still unavailable.
     */
    private synchronized void setupTimeout(RequestEvent event, long timeoutMillis) {
        final QUpListener callBack = event.getListener();
        final String action = event.getAction();
        cancelTimer(action);
        long timeout = event.hasRetry() ? event.getTimeRetry() : timeoutMillis;

        Disposable subscribe = io.reactivex.Observable.timer(timeout, TimeUnit.MILLISECONDS)
                                       .compose(Observables.apply())
                                       .subscribe(aLong -> {
                                           if (event.isOverRetry()) {
                                               this.mQueueRequest.remove(event);
                                               // Mode-1 events never add a listener, and
                                               // socket.off(action) removes every listener for the
                                               // name. That would include permanent push handlers
                                               // from connect(), such as cancel or ack, so mode-1
                                               // events are skipped here.
                                               if (event.getMode() != RequestEvent.WITH_OUT_ON) {
                                                   this.socket.off(action);
                                               }
                                               String data = event.getObject().toString();
                                               String create = null;
                                               if (this.timeCreate != null)
                                               {
                                                   create = this.timeCreate.toString();
                                               }

                                               String destroy = null;
                                               if (this.timeDestroy != null){
                                                   destroy = this.timeDestroy.toString();
                                               }

                                               AppResponse response = AppResponse.error(action, "Socket timeout $data: "+ data +" $status " + this.socket.connected() + " $id " + this.socket.id() + " $create: "+create+" $destroy: "+destroy);
                                               if (callBack != null) {
                                                   callBack.onSocketAbstractResponse(action, response);
                                               }


                                           } else {
                                               event.setRetry();
                                               callSocketAbstract(event);

                                           }

                                       }, throwable -> {
                                           AppResponse response = AppResponse.error(action, throwable);
                                           if (callBack != null) {
                                               callBack.onSocketAbstractResponse(action, response);
                                           }
                                       });
        timers.put(action,subscribe);

    }

    /**
     * With an action, it disposes and removes only that action's timer; with null, it disposes and
     * clears them all. A non-null action without a timer does nothing, and any exception is
     * swallowed.
     */
    public void cancelTimer(String action) {
        boolean isEmpty = timers.isEmpty();
        try{
            if (!isEmpty) {
                Disposable future = timers.get(action);
                if (future != null) {
                    future.dispose();
                    timers.remove(action);
                } else if (action == null) {
                    Observable.fromIterable(timers.values()).forEachWhile(d -> {
                        d.dispose();
                        return true;
                    }, Throwable::printStackTrace);
                    timers.clear();
                }
            }
        }catch (Throwable e){
        }
    }

    private void onEndShift() {
        // Sets driver status 2 in the store and on the bus, the same value onCancelResult uses
        // when the server reports onShift false.
        SqlPersistentStore.getInstance(this).updateStatusDriver(2);
        mBus.post(new Operation(2));
    }

    /**
     * Same one-shot listener, 20 s timeout and acknowledgement as callSocket, but it needs only a
     * connected socket, so it works before login. The listener is called inside the try without a
     * null check, so a null listener only produces an error report. When offline, it answers with
     * an error at once instead of queueing.
     */
    public void callSocketWithOutAuthenticate(RequestEvent event) {
        final QUpListener callBack = event.getListener();
        final String action = event.getAction();
        if (this.socket.connected()) {
            this.socket.on(action, args -> {
                socket.off(action);
                cancelTimer(action);
                try{
                    callBack.onSocketAbstractResponse(action, AppResponse.success((args != null && args.length > 0) ? args[0] : null));
                }catch (Throwable e){
                    ReportManager.writeEventReport(action, e);
                }
            });
            setupTimeout(event, 20000);
            Object object = event.getObject();
            this.socket.emit(action, new Object[]{object}, event);
        } else if (callBack != null) {
            Throwable error = new Throwable("Socket not connected");
            AppResponse response = AppResponse.error(action,error);
            callBack.onSocketAbstractResponse(action, response);
        }
    }

    public void callSocketAbstract(RequestEvent event){
        // Dispatch point for screens and for retries. The event's mode chooses the strategy: 1
        // sends without a reply listener, 2 skips the login check, 3 sends without a timeout, and
        // the default uses the full callSocket. Other modes are service commands: reconnect (4),
        // logout (7), agreement (10), hardware connect, send and disconnect (13 to 15), location
        // start (16) and cancel all timeouts (17). Queued events keep their mode, so a replay
        // reaches the same strategy.
        switch (event.getMode()){
            case RequestEvent.WITH_OUT_ON:
                final String action = event.getAction();
                // Outgoing chat messages are tracked by id before sending, so onAck or the 8 s
                // timer can later mark them delivered or failed.
                if (ACTION_SEND_MESSAGE.equals(action))
                {
                    try
                    {
                        JSONObject obj = (JSONObject) event.getObject();
                        String id = obj.getString("id");
                        saveWaitingAckForChat(id);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                callSocketWithoutOn(event);
                break;
            case RequestEvent.WITH_OUT_AUTHOR:
                callSocketWithOutAuthenticate(event);
                break;
            case RequestEvent.WITH_OUT_ERROR:
                callSocketWithoutError(event);
                break;
            case RequestEvent.CONNECT:
                connect(event, true);
                break;
            case RequestEvent.DISCONNECT:
                disconnect();
                break;
            case RequestEvent.REGISTRATION:
                registration(event);
                break;
            case RequestEvent.LOG_OUT:
                logOut(event.getListener());
                break;
            case RequestEvent.AGREEMENT:
                acceptLicence(event.getListener());
                break;
            case RequestEvent.LOCATION:
                event.getListener().onSocketAbstractResponse("location", AppResponse.success(null));
                break;
            case RequestEvent.CALL_QUEUE_BOOK:
                Object obj = event.getObject();
                if (obj instanceof Book)
                {
                    callRemoveQueue((Book) obj);
                }
                break;
            case RequestEvent.CONNECT_HARDWARE:
                // For mode 13 the event object is the isPulsar flag and the action field carries
                // the Bluetooth address; for mode 15 the object is the command string.
                connectHardware((Boolean) event.getObject(), event.getAction());
                break;
            case RequestEvent.DISCONNECT_HARDWARE:
                disconnectHardware();
                break;
            case RequestEvent.REQUEST_HARDWARE:
                requestHardware((String)event.getObject(), event.getAction());
                break;
            case RequestEvent.CONNECTED_LOCATION:
                onConnectLocation();
                break;
            case RequestEvent.CANCEL_TIMEOUT: cancelTimer(null);
                break;
            default:
                callSocket(event);
                break;
        }
    }

    /**
     * Replays waiting requests after authentication. It iterates over a snapshot because replays
     * add and remove entries in mQueueRequest; the remove filter takes each event out of the queue
     * as it is replayed (one still offline queues itself again) and skips events that left the
     * queue meanwhile. Each event's pending timer is cancelled first, so it cannot trigger a
     * second send.
     */
    private synchronized void callQueueRequest() {

        if(!mQueueRequest.isEmpty()){
            Set<RequestEvent> localEvent = new HashSet<>(mQueueRequest);
            Observable.fromIterable(localEvent).filter(mQueueRequest::remove).forEach(event -> {
                cancelTimer(event.getAction());
                callSocketAbstract(event);
            });

        }
    }

    /**
     * Default request path. When connected and authenticated, it listens once on the action name,
     * since the reply arrives as an event of that name, arms a 20 s timeout and emits with the
     * event as acknowledgement. Otherwise the event is queued and given a 5 s timeout, whose retry
     * comes back through callSocketAbstract. Exceptions thrown by the listener are written to
     * ReportManager.
     */
    public void callSocket(RequestEvent event) {
        final QUpListener callBack = event.getListener(); //get callback interface
        final String action = event.getAction();// get action
        final Object obj = event.getObject(); // get object to send
        if (this.socket.connected() && isAuthenticate) // check connect socket
        {
            this.socket.on(action, args -> {
                // Removing every listener for the name makes this handler one-shot. It would also
                // remove a push handler from connect() under the same name, so complete, cancel
                // and ack are sent through callSocketWithoutOn instead.
                socket.off(action);
                cancelTimer(action);

                if (callBack != null){
                    try{
                        callBack.onSocketAbstractResponse(action, AppResponse
                                .success((args != null && args.length > 0) ? args[0] : null));
                    }catch (Throwable e){
                        ReportManager.writeEventReport(action, e);
                    }
                }
                try {
                    JSONObject jsonObject = (JSONObject) obj;
                    // Logs the x-request-id of the sent object; payloads without one, or that are
                    // not JSONObjects, are skipped silently.
                    ReportManager.writeEventReport(action, "Socket receive $data " + jsonObject.getString("x-request-id"));
                    Log.i(TAG, "Receive $action: " + action);
                } catch (Throwable ignored) {
                }
            });
            //setup timeout
            setupTimeout(event,20000);

            this.socket.emit(action, new Object[]{obj}, event);
            try {
                ReportManager.writeEventReport(action, "Socket sent $data "+ obj.toString());
                Log.i(TAG, "Sent $action: " + action);
            } catch (Throwable ignored) {
            }
        } else{
            // Remove-then-add replaces an equal queued event with this instance, so repeated sends
            // of an equal request do not pile up in the set.
            mQueueRequest.remove(event);
            mQueueRequest.add(event);
            setupTimeout(event, 5000);
        }
    }

    /**
     * Like callSocket but with no timeout, so a missing reply produces no error. When the socket
     * is not ready, the event is queued with mode 3 and waits for the next callQueueRequest; no
     * timer retries it sooner.
     */
    public void callSocketWithoutError(RequestEvent event) {
        final QUpListener callBack = event.getListener();
        final String action = event.getAction();
        final Object obj = event.getObject();
        if (this.socket.connected() && isAuthenticate) {
            this.socket.on(action, args -> {
                socket.off(action);
                cancelTimer(action);
                if (callBack != null){
                    try{
                        callBack.onSocketAbstractResponse(action, AppResponse
                                .success((args != null && args.length > 0) ? args[0] : null));
                    }catch (Throwable e){
                        ReportManager.writeEventReport(action, e);
                    }
                }
                Log.i(TAG, "Receive $action: " + action);
            });
            this.socket.emit(action, new Object[]{obj}, event);

            Log.i(TAG, "Sent $action: " + action);
        } else {
            event.setMode(RequestEvent.WITH_OUT_ERROR);
            mQueueRequest.remove(event);
            mQueueRequest.add(event);

        }
    }

    /**
     * Sends without a reply listener, for acks, busy and received replies and the job actions
     * below. Only payForHardWare, cancel and complete get a timeout, which retries through
     * callSocketAbstract until the event is over retry; every other action is sent once. When
     * offline, the event is queued as mode 1 with a 5 s timeout.
     */
    public void callSocketWithoutOn(RequestEvent event) {


        final Object obj = event.getObject();
        final String action = event.getAction();
        if (this.socket.connected() && isAuthenticate ) {
            switch (action)
            {
                case ACTION_PAY_HARDWARE:
                    setupTimeout(event, 20000);
                    break;
                case ACTION_CANCEL_JOB:
                    setupTimeout(event, 20000);
                    break;
                case ACTION_COMPLETE:
                    try
                    {
                        JSONObject jsonObject = (JSONObject) obj;
                        int paymentType = jsonObject.getInt("paymentType");
                        // The complete timeout depends on paymentType: 2 waits 120 000 ms (2
                        // minutes), 7 waits 600 000 ms (10 minutes) and any other type 20 s. A
                        // payload without paymentType throws, which skips the timeout, but the
                        // request is still sent.
                        switch (paymentType)
                        {
                            case 2:
                                //add 20s add 20s*6
                                setupTimeout(event, 120000);
                                break;
                            case 7:
                                // add 20s add 20s*30
                                setupTimeout(event, 600000);
                                break;
                            default:
                                setupTimeout(event, 20000);
                                break;
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }

            this.socket.emit(action, new Object[]{obj}, event);
            Log.i(TAG, "Sent $action: " + action);
        } else {
            event.setMode(RequestEvent.WITH_OUT_ON);
            mQueueRequest.remove(event);
            mQueueRequest.add(event);
            setupTimeout(event, 5000);
        }
    }

    /**
     * Requests waiting for an authenticated socket. It is a HashSet, so RequestEvent equality
     * decides what counts as the same request, and replay order is not defined.
     */
    private final Set<RequestEvent> mQueueRequest = new HashSet<>();

    /*
    Accept the driver agreement
     */
    public void acceptLicence(final QUpListener callback) {
        // Marks the session authenticated and replays waiting requests before the agreement is
        // sent. The agreement listener reports only failures. Success reaches the caller through
        // getAllUserInfo, which fetches and stores the driver data with the caller's listener.
        this.isAuthenticate = true;
        callQueueRequest();
        RequestEvent event = new RequestEvent(new Object(), QUPService.ACTION_AGREEMENT, (action, response) -> {
            if(!response.isSuccess()) {
                callback.onSocketAbstractResponse(action, response);
            }
        });
        callSocket(event);
        try {
            getAllUserInfo(this.loginInfo, this.rvsSetting, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after login and after getAllUserInfo. It sends the current position, and the meter
     * status when it differs from the server's copy.
     */
    private void sendDataAfterLogin(){
        updateDriverLocation();
        updateHardwareStatus();
    } // send location and status hardware after login or reconnect

    /**
     * Sends [latitude, longitude] without a booking id through callSocketWithoutError. When
     * getCurrentLocation returns null, the exception is swallowed and nothing is sent.
     */
    private void updateDriverLocation(){
        try {
            final JSONArray objectLocation = new JSONArray();
            objectLocation.put(getCurrentLocation().getLatitude());
            objectLocation.put(getCurrentLocation().getLongitude());
            RequestEvent requestEvent = new RequestEvent(objectLocation, ACTION_UPDATE_LOCATION, null);
            callSocketWithoutError(requestEvent);
        } catch (Exception e) {

        }
    }

    /**
     * buzz is the 12 s wait for an answer to a ping, and reTry the 5 s wait after the second ping;
     * any answer disposes both.
     */
    private Disposable reTry, buzz;
    /*
    * Fetches and stores the driver info,
    * used after driver login and after accepting the agreement
    * */
    private void getAllUserInfo(final UserInfo info, final RVSSetting rvsSettings, final QUpListener callback) throws JSONException
    {
        // Fetches the driver info for the user and fleet; info must not be null. On failure the
        // listener gets the error unchanged. On success, the operation, fleet info, vehicle types,
        // user info and settings are stored only when an operation was parsed, and only then does
        // the listener get returnCode 1 with currentRev. Location and meter status are sent either
        // way.
        JSONObject object = new JSONObject();
        object.put("userId", info.getUserId());
        object.put("fleetId", info.getFleetId());
        RequestEvent event = new RequestEvent(object, QUPService.ACTION_DRIVER_INFO, (action, response) -> {
            if (!response.isSuccess())
            {
                callback.onSocketAbstractResponse(action, response);
            }
            else
            {
                socket.off(action);
                try {
                    JSONObject responseObj = (JSONObject) response.getModel();
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Operation.class, new Operation.OperationTypeAdapter()).create();
                    JSONObject fleetInfoObject = responseObj.getJSONObject("fleetInfo");

                    Type operationType = new TypeToken<Operation>(){}.getType();
                    Operation operation = gson.fromJson(responseObj.getString("operation"), operationType);

                    FleetInfo fleetInfo = gson.fromJson(fleetInfoObject.toString(), FleetInfo.class);

                    if (responseObj.has("driverDeposit")){
                        JSONObject driverDeposit = responseObj.getJSONObject("driverDeposit");
                        fleetInfo.setDriverDeposit(driverDeposit);
                    }

                    // fleetDeduction is stored as the transaction fee. The generalSetting flags
                    // default to false, and the stripe keys to null, when their keys are absent.
                    if (fleetInfoObject.has("fleetDeduction")){
                        JSONObject fleetDeduction = fleetInfoObject.getJSONObject("fleetDeduction");
                        fleetInfo.setTransactionFee(fleetDeduction);
                    }

                    if(fleetInfoObject.has("generalSetting")){
                        JSONObject generalSetting = fleetInfoObject.getJSONObject("generalSetting");

                        fleetInfo.setSwitchMap(generalSetting.has("switchMapProvider") && generalSetting.getBoolean("switchMapProvider"));
                        fleetInfo.setShowPromo(generalSetting.has("showPromo") && generalSetting.getBoolean("showPromo"));
                    }

                    if(fleetInfoObject.has("stripe")){
                        JSONObject stripe = fleetInfoObject.getJSONObject("stripe");
                        fleetInfo.setPublicKey(stripe.has("publicKey") ? stripe.getString("publicKey"): null);
                        fleetInfo.setPublicKeyQUp(stripe.has("publicKeyQUp") ? stripe.getString("publicKeyQUp"): null);
                    }
                    // Same meter reconnect as in registrationResponse, driven here by the fleet's
                    // hardware-meter setting rather than the stored one.
                    if (fleetInfo.isHardwareMeter())
                    {
                        if (DeviceDB.getInstance(this).isHWPulsar())
                        {
                            String address = DeviceDB.getInstance(this).getHWAddress();
                            if (!TextUtils.isEmpty(address))
                                connectHardware(true, address);
                        } else {
                            if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                                BtMessageFactory.enableMeter();
                            }
                        }
                    }

                    if(responseObj.has("maskedPhoneNumber")){
                        fleetInfo.setMaskedPhoneNumber(responseObj.getString("maskedPhoneNumber"));
                    }

                    List<VehicleType> vehicleTypes = null;
                    if (responseObj.has("listVTConfig")){
                        vehicleTypes = gson.fromJson(responseObj.getString("listVTConfig"), new TypeToken<List<VehicleType>>(){}.getType());
                    }

                    // User id, device token, password, fleet id and phone format are copied from
                    // the info passed in, overriding whatever the reply held for them.
                    UserInfo userInfo = gson.fromJson(responseObj.getString("userInfo"), UserInfo.class);
                    userInfo.setUserId(info.getUserId());
                    userInfo.setDeviceToken(info.getDeviceToken());
                    userInfo.setPassword(info.getPassword());
                    userInfo.setFleetId(info.getFleetId());
                    userInfo.setPhoneFormat(info.getPhoneFormat());
                    // Without a parsed operation nothing is stored and the listener gets no
                    // answer, although location and meter status are still sent below.
                    if (operation != null) {
                        SqlPersistentStore.getInstance(this).addOperation(operation);

                        if (vehicleTypes != null && !vehicleTypes.isEmpty()){
                            SqlPersistentStore.getInstance(this).addVehicleType(vehicleTypes);
                        }

                        SqlPersistentStore.getInstance(this).addFleetInfo(fleetInfo);
                        SqlPersistentStore.getInstance(this).addDriverInfo(userInfo);
                        SqlPersistentStore.getInstance(this).addRVSSetting(rvsSettings);
                        if (callback != null)
                        {
                            AppResponse successResult = AppResponse.success(new JSONObject().put("returnCode", 1).put("currentRev", currentRev));
                            callback.onSocketAbstractResponse(action, successResult);
                        }
                    }
                    sendDataAfterLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        callSocket(event);
    }

    public void onDropOff(String timeStart, String timeEnd, List<LatLng> listLatLng,String error) {
        // Runs only when the stored server equals the default address the constructor also uses.
        // The emailed report lists each tracked reading with its elapsed-realtime timestamp and
        // accuracy. When nothing was tracked, it lists the supplied LatLng points instead. Any
        // failure, such as no current location or no stored booking, is caught and printed.
        if ("https://dispatch.example:443".equals(DeviceDB.getInstance(this).getServer())) {
            try {
                StringBuilder location = new StringBuilder();

                Book requestBooking = SqlPersistentStore.getInstance(this).getBook();

                Location current = getCurrentLocation();
                String startGPSTime = "GPS Tracking : " + new Date().toGMTString() + " , CurrentLocation: " + current.getLatitude() + "," + current.getLongitude();
                String rev = "Revision : 25040";
                String user = "User: " + SqlPersistentStore.getInstance(this).getUserInfo().getUserId() + ", Book Id: " + requestBooking.getBookId();
                user += "\n";
                user += "From :" + requestBooking.getPickup().getAddress() + ", Start: " + timeStart + ", End: " + timeEnd;

                if (trackLocation != null && !trackLocation.isEmpty())
                {
                    for (Location item : trackLocation) {
                        location.append(item.getLatitude())
                                .append(",")
                                .append(item.getLongitude())
                                .append(" | Age :")
                                .append(age_ms_for_track(item))
                                .append(" | Accuracy:")
                                .append(item.getAccuracy())
                                .append(" \n");
                    }
                } else if (listLatLng != null && listLatLng.size() > 0) {
                    for (LatLng latLng : listLatLng) {
                        location.append(latLng.toString()).append("\n");
                    }
                }
                Mail mail = new Mail("[TaxiDriver 2.0] GPS Tracking BookId #" + requestBooking.getBookId() + " -" + error);
                mail.sendEmail(rev + ";\n" + user + ";\n" + startGPSTime + ";\n" + location, "gps_report@mail.example", this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Number of accurate jumps over 700 m seen since the last accepted reading; it goes back to 0
     * whenever a reading is accepted.
     */
    private int numOfLargestLocation = 0;

    public void onPickUp()
    {
        try
        {
            // Stores the current position as the booking's pickup point and starts a fresh track
            // list. With no location, the exception is printed and the old list is kept.
            previousLocation = getCurrentLocation();
            SqlPersistentStore.getInstance(this).updatePickUpLocation(previousLocation.getLatitude(), previousLocation.getLongitude());
            trackLocation = new ArrayList<>();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onRequestJob(Object arg, boolean assignedByCC) {

        // Decides whether a new offer opens RequestActivity, waits in a queue or is refused.
        // Assigned jobs are first given a reminder and posted as an UpdateBookEvent with update
        // status 2. Immediate bookings queue behind an open request screen. Reservations not
        // already stored are answered with rqJob and shown unless another request screen is open.
        JSONObject objBooking = (JSONObject) arg;
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
        Book requestBooking = gson.fromJson(objBooking.toString(), Book.class);
        if (requestBooking != null) {
            /* metric */
            onRqJobMetric(requestBooking.getBookId());
            /* end metric logic */
            requestBooking.setAssignedJob(assignedByCC);
            if (assignedByCC) {
                HandleServerAction.addRemind(this, requestBooking);
                requestBooking.setUpdateStatus(Book.ADD);
                final UpdateBookEvent eventAdd = new UpdateBookEvent(requestBooking);
                mBus.post(eventAdd);
            }
            final Context context = mAppLifecycleTracker.getContext();
            if (TextUtils.isEmpty(requestBooking.getPickUpTime())) {
                if (mQueuesRV.isEmpty()){
                    if (mQueuesNow.isEmpty()){
                        startRequestActivity(requestBooking, true);
                    } else {
                        // If the request screen is no longer in front, the queue is stale: it is
                        // cleared and this booking is shown at once.
                        if (!(context instanceof RequestActivity)) {
                            mQueuesNow.clear();
                            startRequestActivity(requestBooking, true);
                        } else {
                            mQueuesNow.add(requestBooking);
                        }
                    }
                } else {
                    if (!(context instanceof RequestActivity))
                    {
                        mQueuesRV.clear();
                        startRequestActivity(requestBooking, true);
                    } else {
                        // Example: a reservation offered with offerInterval 30000 and shown 12000
                        // ms ago has 18000 ms left. A new offer of 25000 leaves 25000 - 18000 =
                        // 7000, which is at most 10000, so busy is sent. A new offer of 40000
                        // leaves 22000, so its interval becomes "22000" and it waits in
                        // mQueuesNow. Entries with a zero start time are skipped.
                        final long currentTime = System.currentTimeMillis();
                        Observable.fromIterable(mQueuesRV.entrySet()).filter(bookLongEntry -> bookLongEntry.getValue() != 0)
                                .forEachWhile(bookLongEntry -> {
                                    long totalTime = Long.parseLong(bookLongEntry.getKey().getOfferInterval());
                                    long elapsedTime = currentTime - bookLongEntry.getValue();
                                    long remainTime = totalTime - elapsedTime;
                                    long intervalTimeBookNext = Long.parseLong(requestBooking.getOfferInterval());
                                    if ((intervalTimeBookNext - remainTime) <= 10000) {
                                        RequestEvent event = new RequestEvent(requestBooking.getBookId(), QUPService.ACTION_BUSY, null);
                                        callSocketWithoutOn(event);
                                    } else {
                                        requestBooking.setOfferInterval(String.valueOf(intervalTimeBookNext - remainTime));
                                        mQueuesNow.add(requestBooking);
                                    }
                                    return true;
                                }, throwable -> {
                                    AppResponse.error(QUPService.ACTION_REQUEST_JOB, throwable);});
                    }
                }
            } else {
                // A reservation already in the store is ignored, so a repeated push does not
                // reopen the screen.
                if (!SqlPersistentStore.getInstance(this).hasBook(requestBooking.getBookId())) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("bookId", requestBooking.getBookId());
                        RequestEvent resultReceivedBook = new RequestEvent(obj, QUPService.ACTION_REQUEST_JOB, null);
                        callSocketWithoutOn(resultReceivedBook);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mQueuesRV.isEmpty() && mQueuesNow.isEmpty()){
                        startRequestActivity(requestBooking,false);
                    } else {
                        // While another offer is on screen, a reservation is neither shown nor
                        // queued; only the received reply above has been sent.
                        if (!(context instanceof RequestActivity)) {
                            mQueuesRV.clear();
                            mQueuesNow.clear();
                            startRequestActivity(requestBooking, false);
                        }
                    }
                }
            }
        }
    }

    public void callRemoveQueue(Book book) {
        // Removes the booking from its queue, or clears both queues when it was in neither, then
        // shows the next waiting offer, immediate bookings first. startRequestActivity puts the
        // shown booking back into its queue; a reservation gets a new start time.
        boolean result = false;
        if (TextUtils.isEmpty(book.getPickUpTime()))
        {
            if (mQueuesNow.remove(book))
            {
                result = true;
            }
        }
        else
        {
            if (mQueuesRV.remove(book) != null)
            {
                result = true;
            }
        }

        if (!result)
        {
            this.mQueuesRV.clear();
            this.mQueuesNow.clear();
        }

        if (!mQueuesNow.isEmpty())
        {
            // HashSet iteration order is unspecified, so which waiting immediate booking comes
            // next is not defined.
            Iterator<Book> iterator = mQueuesNow.iterator();
            if (iterator.hasNext())
            {
                Book next = iterator.next();
                startRequestActivity(next, true);
            }
        }
        else if (!mQueuesRV.isEmpty())
        {
            Set<Map.Entry<Book, Long>> entries = this.mQueuesRV.entrySet();
            // Only the first entry is used. The loop breaks right after removing it, so the
            // iterator is not advanced after the map changed.
            for (Map.Entry<Book, Long> m : entries)
            {
                mQueuesRV.remove(m.getKey());

                startRequestActivity(m.getKey(), false);

                break;
            }
        }
    }

    private void startRequestActivity(Book book, boolean isBool) {

        // Stores the booking and records it in mQueuesNow when isBool is true, or in mQueuesRV
        // with the current time otherwise. It then closes MessagesActivity and opens
        // RequestActivity with the booking under the extra "rq".
        SqlPersistentStore.getInstance(this).addBook(book); //insert booking

        if(isBool){
            mQueuesNow.add(book);
        } else {
            mQueuesRV.put(book, System.currentTimeMillis());
        }

        List<Class<? extends DriverActivity> > listType = new ArrayList<>();
        listType.add(MessagesActivity.class);

        mBus.post(new FinishEvent(listType));

        Intent intent = new Intent(this,RequestActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rq", book);

        startActivity(intent);
    }

    private void onCancelResult(Object arg) {
        // Any cancel result cancels every pending timeout. If onShift is false, the driver is set
        // to status 2. Code 1 updates the booking with values 0 and 1, code 2 deletes it with its
        // reminder, code 3 only posts the event, and any other code posts -1.
        cancelTimer(null);
        JSONObject objCancel = (JSONObject) arg;
        try {
            int code = objCancel.getInt("code");
            if (objCancel.has("onShift")){
                if (!objCancel.getBoolean("onShift")){
                    SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                    mBus.post(new Operation(2));
                }
            }
            switch (code) {
                case 1:
                    String bookId = objCancel.getString("bookId");
                    SqlPersistentStore.getInstance(this).updateStatusAndCancel(bookId, Book.NONE, 1);
                    mBus.post(new CancelResultEvent(1));
                    break;
                case 2:
                    String bookIDCancel = objCancel.getString("bookId");
                    SqlPersistentStore.getInstance(this).deleteBook(bookIDCancel);
                    HandleServerAction.deleteRemind(QUPService.this, bookIDCancel);
                    mBus.post(new CancelResultEvent(2));
                    break;
                case 3:
                    mBus.post(new CancelResultEvent(3));
                    break;
                default:
                    mBus.post(new CancelResultEvent(-1));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRating(Object arg) {
        JSONObject object = (JSONObject) arg;
        try {
            boolean like = object.getBoolean("like");
            SqlPersistentStore.getInstance(this).updateLike(like);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onEditBookCC(Object arg){
        JSONObject object = (JSONObject) arg;
        try {
            // Acknowledges first, so unknown booking ids are acknowledged but otherwise ignored.
            // Only fields present under dt.request are applied. Even without a request object the
            // booking is saved again, TripEvent 4 is posted and a notification shown.
            sendAckToServer(object.getString("id"));
            JSONObject obj = object.getJSONObject("info");
            String bookId = obj.getString("bookId");
            Book requestBooking = SqlPersistentStore.getInstance(this).getBooking(bookId);
            if (requestBooking != null){
                JSONObject dt = obj.getJSONObject("dt");
                if (dt.has("request")) {
                    JSONObject request = dt.getJSONObject("request");
                    if (request.has("destination")){
                        BookingLocation destination = new Gson().fromJson(request.getJSONObject("destination").toString(), BookingLocation.class);
                        requestBooking.setDestination(destination);
                    }
                    if (request.has("pickup")){
                        BookingLocation pickup = new Gson().fromJson(request.getJSONObject("pickup").toString(), BookingLocation.class);
                        requestBooking.setPickup(pickup);
                    }

                    if (request.has("pickUpTime")){
                        requestBooking.setPickUpTime(request.getString("pickUpTime"));
                    }

                    if(request.has("vehicleTypeRequest")){
                        requestBooking.setVehicleType(request.getString("vehicleTypeRequest"));
                    }

                    if(request.has("note")){
                        requestBooking.setNote(request.getString("note"));
                    }
                }
                String notification = getString(R.string.edit_booking_by_cc, bookId);
                SqlPersistentStore.getInstance(this).updateBook(requestBooking);
                mBus.post(new TripEvent(requestBooking, 4));

                mNotificationManager.pushNotificationBook(notification, requestBooking);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onEditNote(Object arg){

        JSONObject object = (JSONObject) arg;
        try {
            // Updates the note on both the loaded book and the stored row, then posts an
            // UpdateBookEvent with isContinue 4.
            String bookId = object.getString("bookId");

            Book requestBooking = SqlPersistentStore.getInstance(this).getBooking(bookId);
            if (requestBooking != null){
                requestBooking.setNote(object.getString("note"));
                SqlPersistentStore.getInstance(this).updateNote(bookId, object.getString("note"));
                UpdateBookEvent event = new UpdateBookEvent(requestBooking);
                event.setIsContinue(4);
                mBus.post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onAccepted(JSONObject obj) throws JSONException
    {
        HandleServerAction.onAccepted(obj, this, mNotificationManager);
        removeBookCancelOnQueue(obj);
    }

    private void removeBookCancelOnQueue(JSONObject obj) throws JSONException
    {
        // Iterates over a copy so entries can be removed from mQueuesRV during the loop; every
        // reservation whose bookId matches is dropped. Immediate bookings in mQueuesNow are left
        // alone.
        if (!mQueuesRV.isEmpty())
        {
            HashMap<Book, Long> localQueue = new HashMap<>(this.mQueuesRV);
            for (Map.Entry<Book, Long> bookEntry : localQueue.entrySet())
            {
                if (bookEntry.getKey().getBookId().equals(obj.getString("bookId")))
                {
                    this.mQueuesRV.remove(bookEntry.getKey());
                }
            }
        }
    }

    private void onAck(Object object){
        JSONObject obj = (JSONObject) object;
        try{
            // The part of the ack id before the first hyphen names the acknowledged action; an id
            // such as "chat-..." is a chat message. Only chat acks have an effect: a message still
            // waiting is marked delivered (status 1), and one that already timed out stays failed.
            String id = obj.getString("id");
            String[] splitId = id.split("-");
            switch (splitId[0]){
                case ACTION_SEND_MESSAGE:
                    if(checkExistedPacketForChat(id) == 1){
                        SqlPersistentStore.getInstance(this).updateMessageStatus(id, 1);
                        com.mivitra.taxidriver.client.core.model.book.Message mess = new com.mivitra.taxidriver.client.core.model.book.Message(id, true, null,null,1);
                        mBus.post(mess);
                    }
                    break;
                default:
                    break;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    public Location getCurrentLocation()
    {
        // Returns null without fine-location permission. A Tencent reading, once one exists,
        // always wins. Otherwise the fused last location is read only when the client is
        // connected. A disconnected client is asked to connect, and this call still returns null,
        // as it does while the client is connecting.
        Location location = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            if (lastLocationTencent != null)
            {
                location = lastLocationTencent;
            } else {
                if (!mGoogleApiClient.isConnecting())
                {
                    if (!mGoogleApiClient.isConnected())
                    {
                        mGoogleApiClient.connect();
                    } else {
                        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    }
                }
            }
        }
        return location;
    }

    private void onUpdateDestinationPsg(Object arg, boolean isPsg) {
        JSONObject object = (JSONObject) arg;
        try {
            String bookId = object.getString("bookId");
            // Only known bookings are updated. isPsg chooses the customer or dispatcher wording,
            // and the new destination is stored and posted as TripEvent 2.
            Book requestBooking = SqlPersistentStore.getInstance(this).getBooking(bookId);
            if (requestBooking != null){
                BookingLocation destination = new Gson().fromJson(object.getJSONObject("destination").toString(), BookingLocation.class);
                SqlPersistentStore.getInstance(this).updateDestination(bookId, destination);

                mBus.post(new TripEvent(destination, 2));

                String notification;

                if(isPsg){
                    notification = getString(R.string.destination_changed_by_customer);
                }else{
                    notification = getString(R.string.destination_changed_by_dispatcher);
                }

                mNotificationManager.pushNotificationBook(notification, requestBooking);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onMessageReceiver(Object arg) {

        JSONObject object = (JSONObject) arg;
        try {
            final String bookId = object.getString("bookId");

            // Incoming chat for a known booking is stored and posted on the bus. When the app is
            // visible and the device is locked, MessagesActivity is opened unless it is already in
            // front; in every other case a notification is pushed. An ack naming the message id is
            // then sent with the booking's passenger details.
            Book requestBooking = SqlPersistentStore.getInstance(this).getBooking(bookId);
            if (requestBooking != null){
                final String contentText = object.getString("body");

                final String id = object.getString("id");
                String date = DateUtils.formatDatePickUpTime(new Date());
                date = DateUtils.formatDate(date, this);
                com.mivitra.taxidriver.client.core.model.book.Message message = new com.mivitra.taxidriver.client.core.model.book.Message(id, false, contentText, date, 1);

                SqlPersistentStore.getInstance(this).addMessageReceiver(message, bookId);


                mBus.post(message);

                if (DeviceUtils.isAppVisible(this) && DeviceUtils.isDeviceLocked(this))
                {
                    Context context = mAppLifecycleTracker.getContext();
                    if (!(context instanceof MessagesActivity)) {
                        Intent intent = new Intent(this, MessagesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {

                    mNotificationManager.pushNotificationMessage(contentText);
                }

                JSONObject datas = ServiceUtils.getJSONSendMessage(requestBooking.getPsgUserId(), requestBooking.getPsgFleetId(), requestBooking.getBookId(), requestBooking.getPsgPhone(), null, id, requestBooking.getBookFrom());
                callSocketWithoutOn(new RequestEvent(datas, ACTION_ACK,null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onKickOutQueue(Object object){
        // The payload is ignored. The driver is marked as out of the queue, and ChangeConfigEvent
        // tells screens to reload.
        SqlPersistentStore.getInstance(this).setJoinQueue(false);
        final ChangeConfigEvent event = new ChangeConfigEvent();
        mBus.post(event);
    }

    private void onChangeSettingVT(String obj){
        // Stores the pushed vehicle types, parsed from the payload's string form, then asks
        // screens to reload through ChangeConfigEvent.
        List<VehicleType> vehicleTypes = new Gson().fromJson(obj, new TypeToken<List<VehicleType>>(){}.getType());
        SqlPersistentStore.getInstance(this).addVehicleType(vehicleTypes);

        final ChangeConfigEvent event = new ChangeConfigEvent();
        mBus.post(event);
    }

    private void sendAckToServer(String id){
        // Sent through callSocketWithoutOn, so no "ack" listener is added or removed and the
        // permanent ack push handler from connect() stays in place; no timeout is armed.
        RequestEvent event = new RequestEvent(id, ACTION_ACK, null);
        callSocketWithoutOn(event);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Starts fused updates with the 700 ms, 500 ms and 3 m settings when permission is held.
        // When the hardware meter setting is on, the meter service starts only for a stored meter
        // address. The message factory and the three local meter receivers are set up either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }

        if ("examplefleet".equalsIgnoreCase("examplegroup") || "examplefleet".equalsIgnoreCase("examplegroupmobile"))
        {
            openHardware();
        }

        if (SqlPersistentStore.getInstance(this).getHardwareMeter())
        {
            if (BtMeterApplication.getAppInstance().getStoredMeterAddress() != null && BtMeterApplication.getAppInstance().getStoredMeterAddress().length() > 0)
            {
                BtMeterApplication.getAppInstance().startMeterService();
            }
            BtMessageFactory.init(this);
            this.registerLocalReceiver(this.meterStatusReceiver, new IntentFilter("galsaren.receivedMeterStatus"));
            this.registerLocalReceiver(this.connectionChangedReceiver, new IntentFilter("galsaren.connectionChanged"));
            this.registerLocalReceiver(this.meterStateReceiver, new IntentFilter("galsaren.receivedMeterState"));
        }

    }

    public void onConnectLocation() {
        // Mode-16 entry point. When connected, it requests updates directly; otherwise it
        // connects, and onConnected then requests them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }else{
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; onConnected requests the updates again after the connection returns.
        mGoogleApiClient.connect();
    }


    @Override
    public void onLocationChanged(Location location) {

        // Filter and fan-out for every reading, fused or Tencent. Accepted readings feed the trip
        // track, the server position update and the stored tracking list, each with its own
        // distance threshold.
        Book requestBooking = SqlPersistentStore.getInstance(this).getBook();

        // A reading is accepted when there is no previous one, or when it moved more than 3 m and
        // is under 5000 ms old. For example, 2 m from the last accepted reading is rejected, while
        // 5 m and 1200 ms old passes.
        if (previousLocation == null || (previousLocation.distanceTo(location) > 3 && age_ms(location) < 5000)) {
            if (requestBooking != null && requestBooking.getStatus() == Book.ENGAGED) {
                // The reading is recorded for the trip before the jump check, so a jump rejected
                // just below still appears in trackLocation.
                trackLocation.add(location);
            }

            // Jump guard. Example: after a reading at A, three readings 800 m away with accuracy
            // 10 m arrive. The first two return (count 1 and 2), and the third reaches 3 and is
            // accepted, which resets the count. Jumps with accuracy worse than 20 m are rejected
            // without being counted.
            if (previousLocation != null && previousLocation.distanceTo(location) > LARGEST_DISPLACEMENT) {
                if (location.getAccuracy() <= 20) {
                    numOfLargestLocation++;
                }
                if (numOfLargestLocation < 3) {
                    return;
                }

            }
            numOfLargestLocation = 0;
            previousLocation = location;
            try {
                // The server gets a new position only after 20 m of movement since the last one
                // sent. For booking status 2 or 3, the booking id is appended as a third element.
                if (previousLocationXMPP == null || previousLocationXMPP.distanceTo(location) > 20) {
                    try {
                        JSONArray obj = new JSONArray();

                        obj.put(location.getLatitude());
                        obj.put(location.getLongitude());

                        if (requestBooking != null && ((requestBooking.getStatus() == Book.ENGAGED) || requestBooking.getStatus() == Book.BOOKED)) {
                            obj.put(requestBooking.getBookId());
                        }

                        RequestEvent requestEvent = new RequestEvent(obj, ACTION_UPDATE_LOCATION, null);
                        callSocketWithoutError(requestEvent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    previousLocationXMPP = location;
                    mBus.post(location);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            try {
                // A tracking point is stored only after 20 m since the last stored point, with
                // booking status 3 and accuracy under 50 m.
                if ((previousLocationCD == null || previousLocationCD.distanceTo(location) > 20) && requestBooking != null && (requestBooking.getStatus() == Book.ENGAGED) && location.getAccuracy() < 50) {
                    previousLocationCD = location;
                    SqlPersistentStore.getInstance(this).addTrackingLocation(location.getLatitude(), location.getLongitude(), requestBooking.getBookId());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The region test runs for every accepted reading, but LocationDB is written only on
            // the first reading or when the result flips.
            boolean isInChina = MathUtils.contains(this, new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
            if (this.isInChina == null || this.isInChina != isInChina)
            {
                this.isInChina = isInChina;
                LocationDB.getInstance(this).setIsInChina(isInChina);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Switches to Tencent updates only when map switching is enabled and GoogleApiAvailability
        // reports the error as not user-resolvable. Otherwise only a Tencent reading already held
        // can serve as the location.
        boolean mIsSwitchMap = SqlPersistentStore.getInstance(this).isSwitchMap();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        if(mIsSwitchMap && !googleAPI.isUserResolvableError(connectionResult.getErrorCode())){
            TencentLocationManager manager = TencentLocationManager.getInstance(this);
            manager.requestLocationUpdates(request, this); // fall back to Tencent location updates
        }
    }

    /*
        Get age track location
    */
    public long age_ms_for_track(Location last)
    {
        // location retrieval time since boot, including any time spent in sleep
        long locationNanosSinceBoot = last.getElapsedRealtimeNanos();
        // Returns the reading's elapsed-realtime timestamp in milliseconds since boot, not an age;
        // for example, 5 000 000 000 ns gives 5000.
        long locationMillisSinceBoot = locationNanosSinceBoot / 1000000;

        return locationMillisSinceBoot;
    }


    /*
    get age time of  location
    * */
    public long age_ms(Location last){
        // Age of a reading in milliseconds, always taken from the elapsed-realtime clock.
        return age_ms_api_17(last);
    }

    /**
     * Both values come from the elapsed-realtime clock, so wall-clock changes do not affect the
     * age. Example: a reading at 10 000 000 000 ns since boot, with now at 12 500 000 000 ns,
     * gives 2 500 000 000 ns, i.e. 2500 ms, within the 5000 ms limit of onLocationChanged.
     */
    @TargetApi(17)
    private long age_ms_api_17(Location last) {
        // location retrieval time since boot, including any time spent in sleep
        long locationNanosSinceBoot = last.getElapsedRealtimeNanos();

        // current time since boot, including time spent in sleep
        long nowNanosSinceBoot = SystemClock.elapsedRealtimeNanos();
        long ageNanos = (nowNanosSinceBoot - locationNanosSinceBoot);
        return ageNanos / 1000000;
    }

    private long age_ms_api_pre_17(Location last) {
        return System.currentTimeMillis() - last.getTime();
    }


    public void disconnect()
    {
        // Removes every listener before disconnecting, so the disconnect event never reaches
        // onClose and no error callbacks fire. The socket object is kept; only connect() builds a
        // new one.
        this.socket.off();
        this.socket.disconnect();
    }

    public void saveWaitingAckForChat(String id){
        // Marks the message as waiting (0) and schedules RequestTimerTaskForChat about 8000 ms
        // later, on a Timer thread of its own.
        requestChatStack.put(id, 0);
        long timeSavePacket = System.currentTimeMillis();
        long realTimeout = 8000 - (System.currentTimeMillis() - timeSavePacket);
        if(realTimeout < 0){
            realTimeout = 0;
        }
        final Timer timerSend = new Timer();
        final TimerTask timerSendTask = new RequestTimerTaskForChat(id);
        timerSend.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    timerSendTask.run();
                } finally {
                    timerSend.cancel();
                }
            }
        }, realTimeout);
    }

    /**
     * Fires once per chat message. If no ack has arrived, it marks the message failed (-1 in the
     * map, status 0 in the store) and posts that status.
     */
    private class RequestTimerTaskForChat extends TimerTask {
        String id;

        RequestTimerTaskForChat(String messageId) {
            id = messageId;
        }

        @Override
        public void run() {
            if (checkPacketTimeoutForChat(id)) {
                SqlPersistentStore.getInstance(QUPService.this).updateMessageStatus(id, 0);
                com.mivitra.taxidriver.client.core.model.book.Message mess = new com.mivitra.taxidriver.client.core.model.book.Message(id, true, null, null, 0);
                mBus.post(mess);
            }
        }
    }

    /**
     * Returns 1 and moves the state to acknowledged only for a message still waiting (0). An
     * unknown, already acknowledged or timed-out id returns 0. The id is found by scanning every
     * entry.
     */
    public synchronized int checkExistedPacketForChat(String packetID) {
        try {
            for (Map.Entry<String, Integer> entries : requestChatStack.entrySet()) {
                if (entries.getKey().equals(packetID)) {
                    if (entries.getValue() == 0) {
                        entries.setValue(1);
                        return 1;
                    }else{
                        return 0;
                    }
                }
            }
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Timer-side counterpart: returns true and sets -1 only when the message is still waiting, so
     * a late ack after a timeout changes nothing.
     */
    public synchronized boolean checkPacketTimeoutForChat(String packetID) {
        try {
            for (Map.Entry<String,Integer> entries : requestChatStack.entrySet()) {
                if (entries.getKey().equals(packetID)) {
                    if (entries.getValue() == 0) {
                        entries.setValue(-1);
                        return true;
                    }else{
                        return false;
                    }
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {

        // Rebuilds the Tencent reading as an android Location. Its elapsed realtime is converted
        // from milliseconds to the nanoseconds Location expects, so 2500 ms becomes 2 500 000 000
        // ns. The Location is kept as the preferred current location and passed through the same
        // filter as fused readings.
        lastLocationTencent = new Location(tencentLocation.getProvider());
        lastLocationTencent.setAccuracy(tencentLocation.getAccuracy());
        lastLocationTencent.setLatitude(tencentLocation.getLatitude());
        lastLocationTencent.setLongitude(tencentLocation.getLongitude());
        lastLocationTencent.setBearing(tencentLocation.getBearing());
        lastLocationTencent.setAltitude(tencentLocation.getAltitude());
        lastLocationTencent.setElapsedRealtimeNanos(tencentLocation.getElapsedRealtime() * 1000000);

        onLocationChanged(lastLocationTencent);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    /**
     * Meter status last confirmed by the server. It is null until confirmed, and after every
     * connect(), which forces the next updateHardwareStatus to send.
     */
    private Boolean currentHWStatus;

    /**
     * Tick counter of the disable sequence. 0 means no sequence is running, which mHandler checks
     * before treating "|AK" as the disable answer.
     */
    private int timeDisableHardware = 0;

    private void disableHardwareMeter()
    {
        // With the meter setting on and a connected meter, a connector in state 3 is sent "|CD"
        // repeatedly while mHandler waits for "|AK", and a BtMeterApplication meter is disabled
        // directly. Without a connected meter, the driver is deactivated at once.
        if (SqlPersistentStore.getInstance(this).getHardwareMeter() && (getHardwareConnectionState() == BluetoothDeviceConnector.STATE_CONNECTED || BtMeterApplication.getAppInstance().isMeterConnected()))
        {
            if (getHardwareConnectionState() == BluetoothDeviceConnector.STATE_CONNECTED)
            {
                timeDisableHardware = 1;
                timerHardware = new Timer();
                timerHardware.scheduleAtFixedRate(new TimerTask() {


                    @Override
                    public synchronized void run() {
                        try
                        {
                            // The counter starts at 1. The ticks at 0.5 s, 2.5 s and 4.5 s send
                            // the command (counter 2, 3 and 4). The tick at 6.5 s sees 4, reports
                            // the disable as failed and deactivates the driver.
                            if (timeDisableHardware == 4)
                            {
                                sendDisableMeterAndDeactive(false);
                                timerHardware.cancel();
                            }
                            else {
                                requestHardware("|CD", null);
                                timeDisableHardware++;
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },500, 2000);
            }
            else
            {
                try
                {
                    BtMessageFactory.disableMeter();
                    sendDisableMeterAndDeactive(true);
                }
                catch (Exception e)
                {
                    sendDisableMeterAndDeactive(false);
                }
            }
        }
        else
        {
            inactiveDriver("inActive");
        }
    }

    private void sendDisableMeterAndDeactive(boolean status)
    {

        // Reports whether the meter was disabled without waiting for a reply, then deactivates the
        // driver whatever the outcome.
        try
        {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            RequestEvent event = new RequestEvent(jsonObject, QUPService.ACTION_DISABLE_METER,null);
            callSocketWithoutError(event);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        inactiveDriver("inActive");
    }

    private int timeEnableHardware = 0;

    private void enableHardwareMeter()
    {
        // Sends "|CE" at 0.5 s, 1.5 s and 2.5 s and cancels on the fourth tick without waiting for
        // replies. Every call creates a new Timer.
        timeEnableHardware = 0;
        final Timer timerEnable = new Timer();
        timerEnable.scheduleAtFixedRate(new TimerTask(){
            @Override
            public synchronized void run() {
                if (timeEnableHardware == 3)
                    timerEnable.cancel();
                else {
                    requestHardware("|CE", null);
                    timeEnableHardware++;
                }

            }
        },500, 1000);
    }

    // Handles messages from the Bluetooth meter connector
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes from MessageHandlerImpl. 11 to 14 are connection states forwarded as
            // HardwareStateEvent or, for 14, a connection error. 21 is a received command, 22 raw
            // bytes and 23 an object passed straight to the bus. State 12 stores the connector's
            // address flagged true and starts enableHardwareMeter.
            switch (msg.what) {
                case MessageHandlerImpl.STATE_CONNECTING:
                    mDeviceConnector.setName((String) msg.obj);
                    mBus.post(new HardwareStateEvent(msg.what, (String) msg.obj));
                    break;
                case MessageHandlerImpl.STATE_CONNECTED:
                    DriverActivity.currentHWStatus = true;
                    DeviceDB.getInstance(QUPService.this).addHWAddress(mDeviceConnector.getAddress(), true);
                    mDeviceConnector.setName((String) msg.obj);
                    mBus.post(new HardwareStateEvent(msg.what, (String) msg.obj));
                    enableHardwareMeter();
                    updateHardwareStatus();
                    break;
                case MessageHandlerImpl.STATE_DISCONNECTED:
                    DriverActivity.currentHWStatus = false;
                    mBus.post(new HardwareStateEvent(msg.what));
                    updateHardwareStatus();
                    break;
                case MessageHandlerImpl.CONNECTION_FAILED:
                    DriverActivity.currentHWStatus = false;
                    mBus.post(new HardwareConnectionErrorEvent(true));
                    updateHardwareStatus();
                    break;
                case MessageHandlerImpl.COMMAND_RECEIVED: {
                    String previousReceiveCommand = (String) msg.obj;
                    // An "|AK" while a disable sequence is running ends it early: the counter is
                    // zeroed, success is reported and the retry timer cancelled.
                    if (previousReceiveCommand.equals("|AK") && timeDisableHardware > 0) {
                        timeDisableHardware = 0;
                        sendDisableMeterAndDeactive(true);
                        timerHardware.cancel();
                    }
                    mBus.post(new HardwareActionEvent(previousReceiveCommand, requestCommand));
                    break;
                }
                case MessageHandlerImpl.BYTES_WRITTEN: {
                    String received = new String((byte[]) msg.obj);
                    // Raw bytes are decoded with the platform default charset, and only their
                    // first three characters are passed on, paired with "|WR"; a reply shorter
                    // than three characters throws.
                    mBus.post(new HardwareActionEvent("|WR", received.substring(0, 3)));
                    break;
                }
                case 23:
                    mBus.post(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public void requestHardware(String action, String log)
    {
        // Without a connector nothing is sent and requestCommand stays unchanged. Otherwise
        // requestCommand keeps the first three characters, so "|CD" stays "|CD"; a command shorter
        // than three characters throws.
        if (mDeviceConnector != null)
        {
            this.requestCommand = action.substring(0, 3);
            mDeviceConnector.sendAsciiMessage(action);
        }
    }

    public int getHardwareConnectionState()
    {
        // Returns 0 when there is no connector. 3 is the state that connectHardware and
        // disableHardwareMeter treat as connected.
        return (mDeviceConnector != null) ? mDeviceConnector.getState() : BluetoothDeviceConnector.STATE_NONE;
    }

    public String getHardwareName()
    {
        return (mDeviceConnector != null) ? mDeviceConnector.getName() : null;
    }

    public void connectHardware(boolean isPulsar, String address)
    {
        // The Pulsar path reuses a connector already in state 3 and only enables the meter again;
        // otherwise it builds a new BluetoothDeviceConnector that reports through mHandler. The
        // other path stores the address and device name, starts the meter service and broadcasts a
        // connect request carrying the BluetoothDevice. That path registers the local receivers
        // only while DeviceDB holds no hardware address.
        if (isPulsar)
        {
            if (mDeviceConnector != null && mDeviceConnector.getState() == BluetoothDeviceConnector.STATE_CONNECTED)
            {
                enableHardwareMeter();
            }
            else
            {
                MessageHandlerImpl messageHandler = new MessageHandlerImpl(this.mHandler);
                this.mDeviceConnector = new BluetoothDeviceConnector(messageHandler, address);
                this.mDeviceConnector.connect();
            }
        }
        else
        {

            BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            if (address != null)
            {
                // Marks this as a requested connection, so a following disconnected state becomes
                // HardwareStateEvent 13 instead of a connection error in onConnectionStateChanged.
                this.isCallGalsarenConenct = true;
                BtMeterApplication.getAppInstance().setStoredMeterAddress(address);
                BtMeterApplication.getAppInstance().setStoredDeviceName(bluetoothDevice.getName());

                BtMeterApplication.getAppInstance().startMeterService();

                if (TextUtils.isEmpty(DeviceDB.getInstance(this).getHWAddress()))
                {
                    BtMessageFactory.init(this);
                    this.registerLocalReceiver(this.meterStatusReceiver, new IntentFilter("galsaren.receivedMeterStatus"));
                    this.registerLocalReceiver(this.connectionChangedReceiver, new IntentFilter("galsaren.connectionChanged"));
                    this.registerLocalReceiver(this.meterStateReceiver, new IntentFilter("galsaren.receivedMeterState"));
                }
                final Intent connectIntent = new Intent("galsaren.connect");
                connectIntent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(connectIntent);
            }
        }
    }

    public void disconnectHardware()
    {
        if (mDeviceConnector != null)
        {
            mDeviceConnector.disconnect();
        }
    }


    @Override
    public void onRideChanged(RideInfo rideinfo)
    {
        mBus.post(rideinfo);
    }

    @Override
    public void onCarChanged(CarInfo carinfo, String error) {
        // The "txghw_not_c" error marks the meter disconnected and tells the UI; any other value
        // marks it connected and posts the car info. error must not be null. The status is then
        // synced with the server.
        if (error.equals("txghw_not_c"))
        {
            DriverActivity.currentHWStatus = false;
            mBus.post(new SocketEvent("txghw_not_c"));
        }
        else
        {
            DriverActivity.currentHWStatus = true;
            mBus.post(carinfo);
        }


        updateHardwareStatus();
    }

    private void updateHardwareStatus()
    {
        // Sends the local meter status only when it differs from the last value the server
        // confirmed. currentHWStatus changes only on a reply with code 1, so a failed or
        // unanswered send is repeated on the next call. The send goes through callSocket, so while
        // offline it waits in the queue.
        if (currentHWStatus == null || currentHWStatus != DriverActivity.currentHWStatus)
        {
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", DriverActivity.currentHWStatus);
                RequestEvent event = new RequestEvent(jsonObject, QUPService.ACTION_HM_STATUS, (action, response) -> {
                    if (response.isSuccess())
                    {
                        JSONObject obj = (JSONObject) response.getModel();

                        try
                        {
                            int code = obj.getInt("code");
                            if (code == 1)
                            {
                                currentHWStatus = obj.getBoolean("status");
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                callSocket(event);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty; onStartCommand calls it on every start.
     */
    public void animation(){
    }

    private void stopPing()
    {
        // Disposes the ping interval and both answer timers together, so no reconnect can fire
        // after a disconnect or from an old ping cycle.
        if (mPingFuture != null && !mPingFuture.isDisposed()) {
            mPingFuture.dispose();
            mPingFuture = null;
        }
        if (buzz != null && !buzz.isDisposed()) {
            buzz.dispose();
            buzz = null;
        }
        if (reTry != null && !reTry.isDisposed()) {
            reTry.dispose();
            reTry = null;
        }
    }

    private void startPing(){
        stopPing();
        // Fires every 15 s, the first time after 100 ms, while connected and authenticated with no
        // retry pending. Example: a buzz at t=0 goes unanswered, so a second buzz and a 5 s timer
        // follow at 12 s, and manualConnect runs at 17 s unless an answer disposes the timers. The
        // tick at 15 s is skipped because reTry is pending.
        mPingFuture = io.reactivex.Observable.interval(100, 15000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).subscribe(a -> {
            if (this.socket.connected() && isAuthenticate) {
                if (reTry == null || reTry.isDisposed()) {
                    buzz = io.reactivex.Observable.timer(12000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).subscribe(b -> reTry(), Throwable::printStackTrace);
                    doBuzz();
                }
            }
        });
    }

    private void reTry() {
        if (reTry != null && !reTry.isDisposed()) {
            reTry.dispose();
        }
        // Arms the 5 s reconnect timer, then pings again as a second chance.
        reTry = io.reactivex.Observable.timer(5000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).subscribe(a -> manualConnect(), Throwable::printStackTrace);

        doBuzz();
    }

    private void manualConnect() {
        Log.d(TAG, "manualConnect");
        // Rebuilds the socket from the stored credentials as a background connection
        // (isForeConnect false), so failures reach no listener. mLastTimeConnect stays non-zero,
        // so the new connection re-authorises instead of registering. mLastTimeDisconnect is
        // stamped for the reconnecting check in onPacket. Nothing happens without a stored user.
        final UserInfo userLogInfo = SqlPersistentStore.getInstance(this).getUserInfo();
        if(userLogInfo != null) {

            JSONObject obj = ServiceUtils.getJSONAuthorise(userLogInfo, QUPService.this);
            try {
                obj.put("verifyCode", "1");
            } catch (Exception e){
                e.printStackTrace();
            }
            mLastTimeDisconnect = System.currentTimeMillis();
            RequestEvent eventReconnect = new RequestEvent(obj, QUPService.ACTION_REGISTER, null);
            eventReconnect.setMode(RequestEvent.CONNECT);
            connect(eventReconnect, false);
        }
    }

    private void doBuzz()
    {
        // Either a buzz event from the server or the emit acknowledgement counts as an answer and
        // disposes both pending timers; the listener removes itself on first use.
        if (buzzObject == null)
        {
            buzzObject = getBuzzObject();
        }
        final String action = "buzz";
        this.socket.on(action, (args) -> {
            this.socket.off(action);
            if (buzz != null && !buzz.isDisposed())
            {
                buzz.dispose();
            }
            if (reTry != null && !reTry.isDisposed())
            {
                reTry.dispose();
            }

        });

        this.socket.emit(action, new Object[]{buzzObject}, (args) -> {
            if (buzz != null && !buzz.isDisposed())
            {
                buzz.dispose();
            }
            if (reTry != null && !reTry.isDisposed())
            {
                reTry.dispose();
            }
        });

    }


    private JSONObject getBuzzObject()
    {
        // Identifies the device to the server with the device id, app version, app name, Firebase
        // instance token and full phone. A failure keeps the fields added so far and is printed.
        JSONObject jsonObject = new JSONObject();
        try
        {
            String ime = DeviceUtils.getDeviceId(this);
            String appVersion = Constants.APP_VERSION_NAME;
            String appName = "examplecabs_d";
            jsonObject.put("ime", ime);
            jsonObject.put("rv", appVersion);
            jsonObject.put("appName", appName);
            jsonObject.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
            jsonObject.put("phone", SqlPersistentStore.getInstance(this).getFullPhone());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private void onConnectedMetric()
    {
        // Every connection restarts the ping cycle and removes the no-connection notification
        // before writing a connected report with fleet, phone, user and device identifiers.
        // Identifiers that cannot be read stay null.
        startPing();
        String clientId = null;
        String phone = null;
        String userId = null;
        String imeI = null;
        try
        {
            clientId = DeviceDB.getInstance(this).getFleetId();

            phone = SqlPersistentStore.getInstance(this).getFullPhone();
            userId = SqlPersistentStore.getInstance(this).getUserId();
            imeI = DeviceUtils.getDeviceId(this);
        }
        catch (Throwable ignored)
        {
        }

        mNotificationManager.cancelConnection();

        String create = null;
        if (this.timeCreate != null)
        {
            create = this.timeCreate.toString();
        }

        String destroy = null;
        if (this.timeDestroy != null){
            destroy = this.timeDestroy.toString();
        }

        String data = "Socket disconnect $data: " + " $status " + this.socket.connected() + " $id " + this.socket.id() + " $create: "+create+" $destroy: "+destroy;

        ReportManager.writeEventReport("connected",phone,userId,clientId,imeI, data);
    }
    private void onDisconnectedMetric()
    {
        // Stamps mLastTimeDisconnect for the reconnecting check and stops pinging before writing
        // the disconnected report.
        mLastTimeDisconnect = System.currentTimeMillis();
        stopPing();
        String clientId = null;
        String phone = null;
        String userId = null;
        String imeI = null;
        try
        {
            clientId = DeviceDB.getInstance(this).getFleetId();
            phone = SqlPersistentStore.getInstance(this).getFullPhone();
            userId = SqlPersistentStore.getInstance(this).getUserId();
            imeI = DeviceUtils.getDeviceId(this);
        }
        catch (Throwable ignored)
        {
        }

        String create = null;
        if (this.timeCreate != null)
        {
            create = this.timeCreate.toString();
        }

        String destroy = null;
        if (this.timeDestroy != null){
            destroy = this.timeDestroy.toString();
        }

        String data = "Socket disconnect $data: " + " $status " + this.socket.connected() + " $id " + this.socket.id() + " $create: "+create+" $destroy: "+destroy;

        ReportManager.writeEventReport("disconnected",phone,userId,clientId,imeI, data);
    }

    private void onRqJobMetric(String bookId)
    {
        // Writes an rqJob report for each received job request, holding the booking id and the
        // socket state.
        String clientId = null;
        String phone = null;
        String userId = null;
        String imeI = null;
        try
        {
            clientId = DeviceDB.getInstance(this).getFleetId();
            phone = SqlPersistentStore.getInstance(this).getFullPhone();
            userId = SqlPersistentStore.getInstance(this).getUserId();
            imeI = DeviceUtils.getDeviceId(this);
        }
        catch (Throwable ignored)
        {
        }

        String create = null;
        if (this.timeCreate != null)
        {
            create = this.timeCreate.toString();
        }

        String destroy = null;
        if (this.timeDestroy != null){
            destroy = this.timeDestroy.toString();
        }

        String data =  "Socket requestJob $data: " + bookId + " $status " + this.socket.connected() + " $id " + this.socket.id() + " $create: "+create+" $destroy: "+destroy;

        ReportManager.writeEventReport("rqJob",phone,userId,clientId,imeI, data);
    }

    /**
     * Dagger module added to ActivityModule; onCreate passes it to plus() on the application graph
     * to inject this service's fields.
     */
    @dagger.Module(addsTo = ActivityModule.class, injects = QUPService.class)
    public static class QUpServiceModule {
    }

    public final class LocalService extends Binder {
        public LocalService() {
        }

        /**
         * Returns the enclosing service, so bound clients share the one instance that holds the
         * socket.
         */
        public QUPService getService() {
            return QUPService.this;
        }
    }


    /**
     * Socket event names. Requests are emitted under these names and, for callSocket, answered
     * under the same name; the pushes handled in connect() use them too. ACTION_COMPLETE_CC and
     * ACTION_COMPLETE share the name "complete".
     */
    public static final String ACTION_AIRLINE_NOTIFICATION = "flightNotification";
    public static final String ACTION_NOT_ME = "wrongPax";
    public static final String ACTION_CHANGE_SETTING_VT = "changeSettingVT";
    public static final String ACTION_KICK_OUT_QUEUE = "kickOutQueue";
    public static final String ACTION_CHANGE_CONFIG_DRV = "changeConfigDrv";
    public static final String ACTION_DO_ANY_THING = "doAnything";
    public static final String ACTION_FORCE_UPDATE = "forceUpdate";
    public static final String ACTION_END_SHIFT = "endShift";
    public static final String ACTION_HM_STATUS = "hwMeterStatus";
    public static final String ACTION_NEW_INBOX = "newInbox";
    public static final String ACTION_NEW_INBOX_DRIVER = "newInboxDrv";
    public static final String ACTION_DUPLICATED_ACCOUNT = "duplicatedAccount";
    public static final String ACTION_ACK = "ack";
    public static final String ACTION_COMPLETED_PAY_INPUT3DS = "completedPayInput3DS";
    public static final String ACTION_COMPLETE_RESULT = "completeResult";
    public static final String ACTION_EDIT_BOOK_CC = "editBooking";
    public static final String ACTION_INCIDENT = "incident";
    public static final String ACTION_COMPLETE_CC = "complete";
    public static final String ACTION_RATING = "rating";
    public static final String ACTION_UPDATE_DESTINATION_PSG = "updateDestinationPsg";
    public static final String ACTION_UPDATE_DESTINATION_MD = "updateDestinationMD";
    public static final String ACTION_GET_LIST_RECEIPT = "listTicketsByUserAndStatus";

    public static final String ACTION_CANCEL_RESULT = "cancelResult";
    public static final String ACTION_CANCEL_JOB = "cancel";
    public static final String ACTION_ASSIGNED_JOB = "assignedJob";
    public static final String ACTION_SEND_MESSAGE = "chat";
    public static final String ACTION_REQUEST_JOB_PRE = "rqJobPre";
    public static final String ACTION_REQUEST_JOB = "rqJob";
    public static final String ACTION_ACCEPT_JOB = "accept";
    public static final String ACTION_ACCEPT_PRE = "acceptPre";
    public static final String ACTION_DENY_JOB = "deny";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_TOP_UP_DRIVER = "topupDriverBalance";
    public static final String ACTION_GET_REPORT_BY_CURRENCY = "listTicketsReport";
    public static final String ACTION_CHECK_BALANCE = "checkDriverBalance";
    public static final String ACTION_CONTINUE = "continue";
    public static final String ACTION_LOG_OUT = "logout";
    public static final String ACTION_RECEIVED_JOB = "received";
    public static final String ACTION_NO_SHOW = "noShow";
    public static final String ACTION_UNAVAILABLE = "unavailable";
    public static final String ACTION_ARRIVE_JOB = "arrive";
    public static final String ACTION_START_TRIP = "startTrip";
    public static final String ACTION_PICK_UP_JOB = "pickup";
    public static final String ACTION_DROP_OFF_JOB = "drop";
    public static final String ACTION_COMPLETE = "complete";
    public static final String ACTION_BUSY = "busy";
    public static final String ACTION_UPDATE_DESTINATION = "updateBDestination";
    public static final String ACTION_UPDATE_PLATE_BY_ID = "setVehicle";
    /**
     * Event name for position updates sent by onLocationChanged and updateDriverLocation.
     */
    public static final String ACTION_UPDATE_LOCATION = "f1";
    public static final String ACTION_BOOK_OFF = "bookOff";
    public static final String ACTION_ACCEPTED = "accepted";
    public static final String ACTION_PLATE_BY_TYPE = "getCars";
    public static final String ACTION_UPDATE_TOKEN = "updateDeviceToken";
    public static final String ACTION_DELETE_INBOX = "deleteListInbox";
    public static final String ACTION_READ_INBOX = "readInbox";
    public static final String ACTION_GET_INBOX = "getListInbox";
    public static final String ACTION_DRIVER_INFO = "getDriverInfo";
    public static final String ACTION_GET_NEW_REPORT = "reportSettlement";
    public static final String ACTION_GET_SETTLEMENT_HISTORY = "settlementHistory";
    public static final String ACTION_DISABLE_METER = "disableMeter";
    public static final String ACTION_SERVER_MSG = "serverMsg";
    public static final String ACTION_BOOK_IN = "bookIn";
    public static final String ACTION_GET_MY_TRIPS = "getMyTrips";
    public static final String ACTION_GET_PHONE = "getMaskedPhoneNumber";
    public static final String ACTION_GET_POSITION = "getPosition";
    public static final String ACTION_JOIN_QUEUE = "joinQueue";
    public static final String ACTION_LEAVE_QUEUE = "leaveQueue";
    public static final String ACTION_GET_LIST_QUEUE = "getListQueue";
    public static final String ACTION_EDIT_PROFILE = "editProfile";
    public static final String ACTION_GET_ZIPCODE_VISIBILITY = "isShowZipCode";
    public static final String ACTION_SEND_EMAIL = "sendMailApp";
    public static final String ACTION_CHANGE_PASSWORD = "changePassword";
    public static final String ACTION_GET_BANNER_ADS = "getBannerAds";
    public static final String ACTION_ADD_SIGNATURE = "addSignature";
    public static final String ACTION_GET_TICKET_DETAIL = "ticketDetail";
    public static final String ACTION_GET_ICON_MAP = "getIconMapAndFactor";
    public static final String ACTION_GET_FARE_INFO = "getFleetFareForHW";
    public static final String ACTION_EDIT_NOTE = "editNoteBooking";
    public static final String ACTION_GET_LIST_CARD = "getListCard";
    public static final String ACTION_DELETE_CREDIT_TOKEN = "deleteListCreditToken";
    public static final String ACTION_GET_BALANCES = "getCreditDriverBalances";
    public static final String ACTION_REPORT_DRIVER_DEPOSIT = "report_driver_deposit";
    public static final String ACTION_GET_TOKEN = "getTokenMapProvider";
    public static final String ACTION_AGREEMENT = "agreement";
    public static final String ACTION_PAY_HARDWARE = "payForHardWare";
    public static final String ACTION_GET_FLEET_INFO = "getFleetInfo";
    public static final String ACTION_CAB_HAILING = "cabHailing";
    public static final String ACTION_GET_FLIGHT_INFO = "getFlightInfo";


    // socket action
    public static final String CHANGE_SETTING_PAYMENT = "changeSettingPayment";
}
