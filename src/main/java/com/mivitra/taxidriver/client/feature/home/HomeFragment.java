/*
 * Drives the driver's home screen: it shows the driver on a map, switches availability (book in or
 * off), manages standing in a stand queue, starts street-hail trips and rotates advertising
 * banners. User actions and map callbacks send named requests through callSocket, and
 * onSocketResponse routes each successful reply by event name to a handler that updates the views
 * and SqlPersistentStore. Queue state is spread over isJoinedQueue, the chronometer base lastPause
 * and the store; onStop saves the elapsed time and stops the minute-by-minute position poll, and
 * onStart resumes both. Driver status 1 gets the available look and any other status the
 * unavailable look, across menu, action bar, marker icon and heading colour.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.AdsBanner;
import com.mivitra.taxidriver.client.core.model.Banner;
import com.mivitra.taxidriver.client.core.model.QueueModel;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.home.event.ChangeConfigEvent;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends DriverFragment {

    /**
     * Injected by HomeFragment$$InjectAdapter; every status change rewrites its title and
     * background.
     */
    @Inject ActionBar mActionBar;
    @BindView(R.id.btnStandQueue) Button btnStandQueue;
    @BindView(R.id.btnHailing) ImageButton btnHailing;
    @BindView(R.id.btnSelectCar) Button btnSelectCar;
    @BindView(R.id.tvPosition) TextView tvPosition;
    @BindView(R.id.tvDuration) Chronometer tvDuration;
    @BindView(R.id.llDuration) LinearLayout llDuration;
    @BindView(R.id.llQueue) LinearLayout llQueue;
    @BindView(R.id.llGoneInHome) LinearLayout llGoneInHome;
    @BindView(R.id.tvCarTypeHome) TextView tvCarTypeHome;
    @BindView(R.id.tvPlateNumberHome) TextView tvPlateNumberHome;
    @BindView(R.id.viewHeadingHome) View viewHeadingHome;

    private QUpMap mQUpMap;
    /**
     * Captured in onCreateOptionsMenu; setMenuStatus checks it for null, while the book-in and
     * book-off success paths use it directly.
     */
    private MenuItem menuBookIn;
    /**
     * Last location sent to geocoding for a street hail.
     */
    Location hailingLocation;
    /**
     * Trip built from the geocoded pickup; kept until the cabHailing reply fills in its id, tip
     * and status.
     */
    private Book mBook;
    /**
     * Set when a non-manual hail had to book in first, so onBookInResponse continues into
     * geocoding; a manual book in clears it.
     */
    boolean isCallBookInForHailing;
    /**
     * False until the map reports loaded; marker code is skipped before that.
     */
    private boolean isMapLoaded;
    /**
     * mIsStop marks that onStop ran so onStart restarts the timer; mIsStandQueueClick marks a
     * queue list fetch started from the button; mIsNotificationDeposit limits the balance check to
     * once per fragment instance.
     */
    private boolean mIsStop, mIsStandQueueClick, mIsNotificationDeposit;
    /**
     * Chronometer base in elapsedRealtime terms: now minus the time already spent in the queue, or
     * 0 for a fresh start.
     */
    private long lastPause;
    private MapProvider mapProvider;
    /**
     * Single driver marker, created lazily by addMarker or updateCurrentLocation; its object holds
     * the native map marker that animateMarker moves.
     */
    private QUpMarker<Object> marker;
    /**
     * Animation currently moving the marker, cancelled when a newer position arrives.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * A single thread runs the position poll, so two polls never overlap. Stopping cancels only
     * the future; the executor is shut down in onDestroy.
     */
    private final ScheduledExecutorService mPingExecutor =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle to the scheduled position poll; null while no poll is scheduled.
     */
    private ScheduledFuture<?> mPingFuture;
    /**
     * Request code for the permission prompts started from this fragment.
     */
    private final int REQUEST_CALL_PHONE = 102;
    /**
     * Banner rotator tied to the current overlay; created with it and dropped in removeAdsView.
     */
    private LoadImageAds loadImageAds;
    /**
     * Banner overlay added to the activity window; null when none exists, which is what lets
     * addAdsView build a new one.
     */
    private RelativeLayout mAdsView = null;

    @Override protected int getLayoutResource() {
        return R.layout.home_fragment;
    }

    /**
     * Milliseconds spent in the queue as of the last chronometer tick.
     */
    private long mDuration = 0;
    /**
     * Whether the driver currently stands in a queue; decides between join and leave on the queue
     * button.
     */
    private boolean isJoinedQueue = false;

    /**
     * Initializes the map asynchronously; only once onMapLoaded fires are the marker click
     * listener set and the current location drawn, and later fixes are forwarded to
     * updateCurrentLocation. The last argument passes the stored map choice.
     */
    void setUpMap() {
        isMapLoaded = false;
        mQUpMap.initialize(getChildFragmentManager(), new QUpMap.Listener() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
                mQUpMap.setOnMarkerClickListener();
                displayCurrentLocation();
            }

            @Override
            public void requestPermission() {

            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onEnableClick(boolean value) {

            }

            @Override
            public void onLocationChanged(Location location) {
                updateCurrentLocation(location);
            }
        }, SqlPersistentStore.getInstance(getActivity()).isSwitchMap());

    }

    /**
     * Places or moves the marker once the map is loaded; the balance check runs on the first
     * location found, even before the map loads, and never again for this fragment instance.
     */
    void displayCurrentLocation() {
        Location location = getCurrentLocation(this);
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (isMapLoaded){
                addMarker(latLng);
            }
            if (!mIsNotificationDeposit) {
                mIsNotificationDeposit = true;
                checkBalance(latLng);
            }
        }
    }

    /**
     * Sent only when the stored setting enables deductions; the reply lands in
     * onCheckBalanceResponse.
     */
    private void checkBalance(LatLng latLng) {
        if (SqlPersistentStore.getInstance(getActivity()).isShowDriverDeduc()) {
            JSONObject obj = new JSONObject();
            try {
                // Coordinates go in longitude, latitude order.
                JSONArray geo = new JSONArray();
                geo.put(latLng.longitude);
                geo.put(latLng.latitude);
                obj.put("geo", geo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestEvent event = new RequestEvent(obj, "checkDriverBalance", this);
            event.setMode(RequestEvent.WITH_OUT_ERROR);
            callSocket(event);
        }
    }

    /**
     * Centers the camera on the point, then moves the existing marker or creates one whose icon
     * reflects status 1 (available) or any other status.
     */
    private void addMarker(LatLng latLng) {
        int icon;
        mQUpMap.newLatLngZoom(latLng, false);
        if (marker != null) {
            marker.setPosition(latLng.latitude, latLng.longitude);
        }
        else {
            if (SqlPersistentStore.getInstance(getActivity()).getStatusDriver() == 1) {
                icon = R.drawable.ic_driver;
            } else {
                icon = R.drawable.ic_driver_un;
            }
            marker = new QUpMarker.Builder<>()
                    .resId(icon)
                    .lat(latLng.latitude)
                    .lon(latLng.longitude)
                    .build();
            // The map returns its own marker object; storing it on the QUpMarker lets
            // animateMarker move it later.
            Object o = mQUpMap.addMarker(marker);
            marker.setObject(o);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map view is looked up by hand; the other views come from the BindView fields.
        mQUpMap = (QUpMap) ButterKnife.findById(view, R.id.map);
        // Map setup is deferred through schedule rather than run inline.
        schedule(new Action0() {
            @Override
            public void call() {
                setUpMap();
            }
        });
        setHasOptionsMenu(true);
        Activity act = getActivity();
        Vehicle vehicle = SqlPersistentStore.getInstance(act).getVehicle();
        if (vehicle != null) {
            String plateNumber = vehicle.getPlateNumber();
            String carType = vehicle.getType();
            // Shows "type - plate"; skipped when the type is empty.
            if (!TextUtils.isEmpty(carType)) tvCarTypeHome.setText(String.format("%s - %s", carType, plateNumber));
            // With a plate on record the screen offers to continue or pick a different car.
            if (!TextUtils.isEmpty(plateNumber)) {
                tvPlateNumberHome.setText(getString(R.string.continue_select));
                btnSelectCar.setText(getString(R.string.select_dif_car));
            }
        }
        view.findViewById(R.id.tvToolbar).setVisibility(View.GONE);
        llGoneInHome.setVisibility(View.GONE);
        // The request code REQUEST_CALL_PHONE is reused for the calendar request, so both
        // permission results come back with the same code.
        if (ActivityCompat.checkSelfPermission(act, android.Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(
                    new String[]{android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR},
                    REQUEST_CALL_PHONE);
        }
        // init may finish the activity when no plate is stored; the banner request is still sent
        // afterwards.
        init();
        getListAdsBanner();
    }

    /**
     * The reply goes through getBannerResponse, which stores the banners and opens the overlay.
     */
    private void getListAdsBanner() {
        RequestEvent event = new RequestEvent("getBannerAds", this);
        event.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(event);
    }

    @SuppressLint("InflateParams")
    public void addAdsView() {
        if (mAdsView == null) {
            Activity act = getActivity();
            if (act != null) {
                List<Banner> listBanners = SqlPersistentStore.getInstance(act).getBanners();
                if (DriverActivity.isShowAdd) {
                    android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAdsView = (RelativeLayout) act.getLayoutInflater().inflate(R.layout.ads_home_view, null, false);
                    mAdsView.setLayoutParams(params);
                    ImageView imvAds = (ImageView) mAdsView.findViewById(R.id.imvAds);
                    ImageButton btnClose = (ImageButton) mAdsView.findViewById(R.id.btnClose);
                    RelativeLayout llParent = (RelativeLayout) mAdsView.findViewById(R.id.llParent);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llParent.getLayoutParams();
                    // Pins the banner container to the bottom of the overlay.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    act.getWindow().addContentView(mAdsView, params);
                    if (loadImageAds == null) {
                        loadImageAds = new LoadImageAds(imvAds, listBanners);
                    }
                    // Starts the rotation; visibility is then driven by the image load listener.
                    loadImageAds.run();
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the shared flag keeps later addAdsView calls from showing
                            // banners while it stays false.
                            DriverActivity.isShowAdd = false;
                            removeAdsView();
                        }
                    });
                }
            }
        }
    }

    /**
     * Tears down the overlay whether it is visible or was hidden by a failed image load, removing
     * it from the window and stopping the rotation.
     */
    public void removeAdsView() {
        if (mAdsView != null) {
            mAdsView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) mAdsView.getParent();
            if (parent != null) parent.removeView(mAdsView);
            if (loadImageAds != null) {
                loadImageAds.stop();
            }
            loadImageAds = null;
            mAdsView = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The overlay lives in the activity window, so it is removed before this view goes away or
        // it would stay on screen.
        removeAdsView();
        super.onDestroyView();
    }

    /**
     * Refreshes the screen from SqlPersistentStore: hail button, queue bar, queue position and
     * timer, and heading colour. With no stored plate it opens SelectCarActivity and finishes the
     * activity instead. The queue bar shows only when the driver is available (status 1) and the
     * store allows standing in a queue.
     */
    private void init() {
        Activity activity = getActivity();
        String plateNumber = SqlPersistentStore.getInstance(activity).getPlateNumber();
        if (!TextUtils.isEmpty(plateNumber)) {
            int status = SqlPersistentStore.getInstance(activity).getStatusDriver();
            if (SqlPersistentStore.getInstance(activity).getCarHailing()) {
                btnHailing.setVisibility(View.VISIBLE);
            } else {
                btnHailing.setVisibility(View.GONE);
            }
            if (status == 1 && SqlPersistentStore.getInstance(activity).getStandInQueue()) {
                llQueue.setVisibility(View.VISIBLE);
            } else {
                llQueue.setVisibility(View.GONE);
            }
            // A queue join saved earlier is restored: position text, leave label, timer from the
            // stored time, and the position poll.
            if (SqlPersistentStore.getInstance(activity).isJoinedQueue()) {
                String position = SqlPersistentStore.getInstance(activity).getPosition();
                tvPosition.setVisibility(View.VISIBLE);
                llDuration.setVisibility(View.VISIBLE);
                tvPosition.setText(getString(R.string.position, position));
                btnStandQueue.setText(getString(R.string.leave_queue));
                isJoinedQueue = true;
                lastPause = SqlPersistentStore.getInstance(activity).getTime();
                calculateDuration();
                startGetPosition();
            } else {
                // Not in a queue: resets the queue views and the stored flag.
                leftQueueOk();
            }
            if (status == 1) {
                if (findViewByIdInActivity(R.id.viewHeading) != null) {
                    findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
                }
            } else {
                if (findViewByIdInActivity(R.id.viewHeading) != null) {
                    findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
                }
            }
        } else {
            Intent intent = SelectCarActivity.getIntent(activity, 1);
            startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Otto subscriber; a config change redraws everything through init.
     */
    @Subscribe
    public void changeConfigEvent(ChangeConfigEvent event) {
        init();
    }

    /**
     * Starts the queue timer. With a saved base the count continues from lastPause, otherwise it
     * starts at zero from now. Each tick stores the elapsed time in mDuration and shows it as
     * hours:minutes in place of the chronometer's own text.
     */
    private void calculateDuration() {
        if (lastPause != 0) {
            tvDuration.setBase(lastPause);
        } else {
            tvDuration.setBase(SystemClock.elapsedRealtime());
        }
        tvDuration.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                mDuration = (int) time;
                tvDuration.setText(getTime(mDuration));
            }
        });
        tvDuration.start();
    }

    /**
     * Formats as hours:minutes, dropping seconds; 3,725,000 ms is 3725 s, of which 125 s past the
     * hour gives 2 minutes and 1 hour, so "01:02". Hours are not capped at 24.
     */
    public String getTime(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds % 3600 / 60;
        long hours = seconds / 3600;
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    /**
     * Falls back to the stored last known location; with none it shows a GPS toast instead. The
     * reply goes to onListQueueResponse.
     */
    private void callSocketGetListQueue() {
        Location location = getCurrentLocation();
        Activity activity = getActivity();
        if (location != null) {
            Messages.showProgress(activity);
            String fleetId = DeviceDB.getInstance(activity).getFleetId();
            JSONObject obj = ServiceUtils.getJSONGetListQueue(fleetId, location.getLatitude(), location.getLongitude());
            RequestEvent event = new RequestEvent(obj, "getListQueue", this);
            callSocket(event);
        } else {
            Messages.showToast(activity, getString(R.string.gps_not_enable), true);
        }
    }

    /**
     * Does nothing when no location is known; the reply goes to onJoinQueueResponse.
     */
    private void callSocketJoinQueue(String queueId) {
        Location location = getCurrentLocation();
        if (location != null) {
            Messages.showProgress(getActivity());
            JSONObject obj = ServiceUtils.getJSONGetJoinQueue(queueId, location.getLatitude(), location.getLongitude());
            RequestEvent event = new RequestEvent(obj, "joinQueue", this);
            callSocket(event);
        }

    }

    /**
     * Leaves the queue whose id was saved on joining; the reply goes to onLeaveQueueResponse.
     */
    final void callSocketLeftQueue() {
        Messages.showProgress(getActivity());
        String queueId = SqlPersistentStore.getInstance(getActivity()).getQueueId();
        JSONObject obj = ServiceUtils.getJSONGetLeaveQueue(queueId);
        RequestEvent event = new RequestEvent(obj, "leaveQueue", this);
        callSocket(event);
    }

    /**
     * Runs on the poll thread once a minute while in a queue; sends the stored queue id and the
     * reply updates tvPosition.
     */
    final void getPosition() {
        String queueId = SqlPersistentStore.getInstance(getActivity()).getQueueId();
        JSONObject obj = ServiceUtils.getJSONGetLeaveQueue(queueId);
        RequestEvent event = new RequestEvent(obj, "getPosition", this);
        callSocket(event);
    }

    /**
     * Joining first calls showListQueue with no list, which triggers a fetch; leaving needs
     * confirmation.
     */
    @OnClick(R.id.btnStandQueue) void onStandQueueClick() {
        if (!isJoinedQueue) {
            mIsStandQueueClick = true;
            showListQueue(null);
        } else {
            Messages.showMessageConfirm(getActivity(), R.string.confirm_leave_queue, new Messages.Listener() {
                @Override
                public void onClick() {
                    callSocketLeftQueue();
                }
            });
        }
     }

    /**
     * Tapping the location bar recenters on the driver.
     */
    @OnClick(R.id.llGoneInHome) void onLocationClick() {
        displayCurrentLocation();
    }

    @Subscribe
    public void updateCurrentLocation(Location location) {
        try {
            if (isMapLoaded) {
                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                if (marker == null) {
                    int icon;
                    if (SqlPersistentStore.getInstance(getActivity()).getStatusDriver() == 1) {
                        icon = R.drawable.ic_driver;
                    } else {
                        icon = R.drawable.ic_driver_un;
                    }
                    marker = new QUpMarker.Builder<>()
                            .resId(icon)
                            .lat(latlng.latitude)
                            .lon(latlng.longitude)
                            .build();
                    Object o = mQUpMap.addMarker(marker);
                    marker.setObject(o);
                }
                LatLng target = mQUpMap.target();
                double distance1 = Math.abs(target.latitude - latlng.latitude);
                double distance2 = Math.abs(target.longitude - latlng.longitude);
                if (distance1 < 0.002 && distance2 < 0.002) {
                    mQUpMap.newLatLngZoom(latlng, true);
                }
                animateMarker(marker.getObject(), latlng.latitude, latlng.longitude);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When a hardware meter is both enabled and forced, tapping only reports whether the meter is
     * connected and does not start a hail; otherwise a confirmed tap calls processHailingCab as a
     * manual press.
     */
    @OnClick(R.id.btnHailing) void onHailingClick() {
        Activity activity = getActivity();
        final boolean isHardwareMeter = SqlPersistentStore.getInstance(activity).getHardwareMeter();
        final boolean isForceMeter = SqlPersistentStore.getInstance(activity).isForceMeter();
        if (isHardwareMeter && isForceMeter) {
            boolean isMeterConnected = (getHardwareConnectionState() == 3) || BtMeterApplication.getAppInstance().isMeterConnected();
            if (!isMeterConnected) {
                // not connected to meter, can't book now
                Messages.showMessage(activity, R.string.printer_not_connect_start_trip);
            } else {
                Messages.showMessage(activity, R.string.printer_connect_start_trip);
            }
        } else {
            // ask for confirm
            Messages.showMessageConfirm(activity, R.string.confirm_cab_hailing, new Messages.Listener() {
                @Override
                public void onClick() {
                    processHailingCab(true);
                }
            });
        }
    }

    /**
     * Needs a location. A non-manual call while booked off (status 2) books in first and resumes
     * in onBookInResponse; a manual press always geocodes directly.
     * DriverActivity.isProcessingHailing is raised here and cleared by the geocoding failure
     * callbacks or a successful hail.
     */
    public void processHailingCab(boolean isHandPress) {
        Location location = getCurrentLocation();
        if (location != null) {
            DriverActivity.isProcessingHailing = true;
            if (SqlPersistentStore.getInstance(getActivity()).getStatusDriver() == 2 && !isHandPress) {
                // driver book off now. let's book in first
                isCallBookInForHailing = true;
                callSocket(new RequestEvent("bookIn", this));
            } else {
                getAddressToCarHailing(location);
            }
        } else {
            Messages.showMessage(getActivity(), R.string.error_car_hailing_no_gps);
        }
    }

    @Override
    protected Location getCurrentLocation() {
        Location location = super.getCurrentLocation();
        if (location == null) {
            location = LocationDB.getInstance(getActivity()).getLastKnowLocation();
        }
        return location;
    }

    /**
     * Animates the native marker's position property to the target over one second at constant
     * speed. A Google Marker gets Google coordinates, any other object Tencent coordinates, and
     * ObjectAnimator calls its setPosition with each interpolated value. A running earlier
     * animation is cancelled first so two never move the marker at once.
     */
    public void animateMarker(Object targetMarker, double lat, double lng) {
        ObjectAnimator objectAnimator = null;
        if (targetMarker instanceof Marker) {
            com.google.android.gms.maps.model.LatLng target = new com.google.android.gms.maps.model.LatLng(lat, lng);
            TypeEvaluator<com.google.android.gms.maps.model.LatLng> evaluator = typeEvaluator();
            objectAnimator = ObjectAnimator.ofObject(targetMarker, "position", evaluator, target);
        } else {
            com.tencent.mapsdk.raster.model.LatLng target = new com.tencent.mapsdk.raster.model.LatLng(lat, lng);
            TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> evaluator = typeEvaluatorTencent();
            objectAnimator = ObjectAnimator.ofObject(targetMarker, "position", evaluator, target);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000L);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(objectAnimator);
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) mAnimatorSet.cancel();
        mAnimatorSet = animatorSet;
        mAnimatorSet.start();
    }

    /**
     * Evaluator that interpolates Google coordinates through linear.
     */
    private TypeEvaluator<com.google.android.gms.maps.model.LatLng> typeEvaluator() {
        return new TypeEvaluator<com.google.android.gms.maps.model.LatLng>() {
            @Override
            public com.google.android.gms.maps.model.LatLng evaluate(float fraction,
                                                                     com.google.android.gms.maps.model.LatLng startValue,
                                                                     com.google.android.gms.maps.model.LatLng endValue) {
                return linear(fraction, startValue, endValue);
            }
        };
    }

    /**
     * Evaluator that interpolates Tencent coordinates through linear.
     */
    private TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> typeEvaluatorTencent() {
        return new TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng>() {
            @Override
            public com.tencent.mapsdk.raster.model.LatLng evaluate(float fraction,
                                                                     com.tencent.mapsdk.raster.model.LatLng startValue,
                                                                     com.tencent.mapsdk.raster.model.LatLng endValue) {
                return linear(fraction, startValue, endValue);
            }
        };
    }

    /**
     * Keeps the book-in item for later icon changes and applies the stored status at once.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.book_in_menu, menu);
        menuBookIn = menu.findItem(R.id.action_bookIn);
        int status = SqlPersistentStore.getInstance(getActivity()).getStatusDriver();
        setMenuStatus(status);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void onDriverUpdateStatus(Operation event) {
        if (event.getStatus() == 2) {
            if (!event.isIgnoeJob()) {
                Messages.showToast(getActivity(), R.string.end_shift, true);
            }
            llQueue.setVisibility(View.GONE);
            leftQueueOk();
        }
        setMenuStatus(event.getStatus());
    }

    /**
     * Status 1 gives the available look: power-off icon, available title, primary colour, driver
     * icon. Every other value gives the unavailable look. The heading views are recoloured only
     * when the activity has viewHeading.
     */
    private void setMenuStatus(int status) {
        switch (status) {
            case 1: {
                if (menuBookIn != null) {
                    menuBookIn.setIcon(R.drawable.btn_power_off);
                }
                mActionBar.setTitle(R.string.available);
                mActionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                if (marker != null) {
                    marker.setIcon(R.drawable.ic_driver);
                }
                if (findViewByIdInActivity(R.id.viewHeading) != null) {
                    findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
                }
                break;
            }
            default: {
                if (menuBookIn != null) {
                    menuBookIn.setIcon(R.drawable.btn_power_on);
                }
                mActionBar.setTitle(R.string.notAvailable);
                mActionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.grey)));
                if (marker != null) {
                    marker.setIcon(R.drawable.ic_driver_un);
                }
                if (findViewByIdInActivity(R.id.viewHeading) != null) {
                    findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        final Activity mActivity = getActivity();
        switch (item.getItemId()) {
            case R.id.action_bookIn:
                int status = SqlPersistentStore.getInstance(mActivity).getStatusDriver();
                switch (status) {
                    case 1: {
                        if (isJoinedQueue) {
                            Messages.showMessageConfirm(mActivity, R.string.confirm_book_off, new Messages.Listener() {
                                @Override public void onClick() {
                                    callSocketBookOff();
                                }
                            });
                        } else {
                            callSocketBookOff();
                        }
                        break;
                    }
                    case 2: {
                        Messages.showProgress(mActivity);
                        // A manual book in must not resume a pending hail.
                        isCallBookInForHailing = false;
                        callSocket(new RequestEvent("bookIn", this));
                        break;
                    }
                    default: {
                        Messages.showToast(mActivity, getString(R.string.book_off_error), true);
                        break;
                    }
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * The reply is handled in onBookOffResponse after onSocketResponse closes the progress dialog.
     */
    final void callSocketBookOff() {
        Messages.showProgress(getActivity());
        callSocket(new RequestEvent("bookOff", this));
    }

    /**
     * Straight-line interpolation on each axis; fraction 0.5 from (10, 20) to (12, 24) gives (11,
     * 22).
     */
    private com.google.android.gms.maps.model.LatLng linear(float fraction, final com.google.android.gms.maps.model.LatLng startValue,
                                            final com.google.android.gms.maps.model.LatLng endValue) {
        double lat = fraction * (endValue.latitude - startValue.latitude) + startValue.latitude;
        double lng = fraction * (endValue.longitude - startValue.longitude) + startValue.longitude;
        return new com.google.android.gms.maps.model.LatLng(lat, lng);
    }

    /**
     * Same interpolation for Tencent coordinates, read through their getters.
     */
    private com.tencent.mapsdk.raster.model.LatLng linear(float fraction, final com.tencent.mapsdk.raster.model.LatLng startValue,
                                                            final com.tencent.mapsdk.raster.model.LatLng endValue) {
        double lat = fraction * (endValue.getLatitude() - startValue.getLatitude()) + startValue.getLatitude();
        double lng = fraction * (endValue.getLongitude() - startValue.getLongitude()) + startValue.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(lat, lng);
    }

    /**
     * The model is an Integer code. 1 saves status 1, restyles for available, reopens the queue
     * bar if allowed and, when a hail was waiting on this book in, geocodes the current location.
     * 2 shows the over-shift error; other codes a generic error.
     */
    private void onBookInResponse(Object o) {
        int code = (int) o;
        switch (code) {
            case 1: {
                if (marker != null) {
                    marker.setIcon(R.drawable.ic_driver);
                }
                Activity act = getActivity();
                SqlPersistentStore.getInstance(act).updateStatusDriver(1);
                mActionBar.setTitle(R.string.available);
                menuBookIn.setIcon(R.drawable.btn_power_off);
                mActionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                if (findViewByIdInActivity(R.id.viewHeading) != null) {
                    findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
                }
                boolean isStandQueue = SqlPersistentStore.getInstance(act).getStandInQueue();
                if (isStandQueue) {
                    llQueue.setVisibility(View.VISIBLE);
                }
                if (isCallBookInForHailing) {
                    isCallBookInForHailing = false;
                    Location location = getCurrentLocation();
                    if (location != null) {
                        getAddressToCarHailing(location);
                    }
                }
                break;
            }
            case 2: {
                Messages.showToast(getActivity(), R.string.error_over_shift, true);
                break;
            }
            default: {
                Messages.showToast(getActivity(), R.string.book_off_error, true);
                break;
            }
        }
    }

    private MapProvider getMapProvider() {
        // Built lazily on first use from DeviceDB and LocationDB values and reused until onDestroy
        // cleans it.
        Activity act = getActivity();
        if (mapProvider == null) {
            if ("alphacab".equals("betaride") || "alphacab".equals("gammaride")
                    || "alphacab".equals("deltaride")) {
                mapProvider = new MapProvider(getString(R.string.cryptographicSecret),
                        LocationDB.getInstance(act).isInChina(),
                        DeviceDB.getInstance(act).getServerLocation(), DeviceDB.getInstance(act).getFleetId(),
                        DeviceDB.getInstance(act).getTokenMap(), "android_v3_alphacab", null);
            } else {
                mapProvider = new MapProvider(LocationDB.getInstance(act).isInChina(),
                        DeviceDB.getInstance(act).getServerLocation(), DeviceDB.getInstance(act).getFleetId(),
                        DeviceDB.getInstance(act).getTokenMap(), "android_v3_alphacab", null);
            }
        }
        return mapProvider;
    }

    /**
     * Reverse-geocodes the location as a "lat,lng" string. On success the pickup detail seeds a
     * new Book, which Gson serializes with Book.BookTypeAdapter and which is sent as cabHailing;
     * the reply goes to onCarHailingResponse. Failure callbacks clear the hailing flag and report;
     * an auth error also asks the activity to renew the map token.
     */
    private void getAddressToCarHailing(Location location) {
        try {
            Activity act = getActivity();
            Messages.showProgress(act);
            hailingLocation = location;
            getMapProvider().geoCoding(hailingLocation.getLatitude() + "," +
                    hailingLocation.getLongitude(), new MapProviderCallBack() {
                @Override
                public void onResponse(MapProviderResponse response) {
                    try {
                        // The geocoding response is cast to PlaceDetailResponse; any exception
                        // here is only logged.
                        PlaceDetailResponse addressResponse = (PlaceDetailResponse) response;
                        mBook = new Book();
                        mBook.setPickup(addressResponse.getSearchDetail());
                        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
                        JSONObject jsonBook = new JSONObject(gson.toJson(mBook));
                        RequestEvent event = new RequestEvent(jsonBook, "cabHailing", HomeFragment.this);
                        callSocket(event);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorCode) {
                    DriverActivity.isProcessingHailing = false;
                    Messages.showMessage(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + errorCode);
                }

                @Override
                public void onAuthError() {
                    DriverActivity.isProcessingHailing = false;
                    ((DriverActivity) getActivity()).getMapToken();
                    Messages.showMessage(getActivity(), getString(R.string.server_unavailable) + "401");
                }

                @Override
                public void onNetworkError() {
                    DriverActivity.isProcessingHailing = false;
                    Messages.showToast(getActivity(), R.string.no_connection, false);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Code 1 saves status 2, restyles for unavailable and leaves the queue locally; any other code
     * shows an error toast.
     */
    private void onBookOffResponse(Object o) {
        int code = (int) o;
        switch (code) {
            case 1: {
                if (marker != null) {
                    marker.setIcon(R.drawable.ic_driver_un);
                }
                SqlPersistentStore.getInstance(getActivity()).updateStatusDriver(2);
                mActionBar.setTitle(R.string.notAvailable);
                menuBookIn.setIcon(R.drawable.btn_power_on);
                mActionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.grey)));
                if (findViewByIdInActivity(R.id.viewHeading) != null) {
                    findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
                }
                llQueue.setVisibility(View.GONE);
                leftQueueOk();
                break;
            }
            default: {
                Messages.showToast(getActivity(), R.string.book_off_error, true);
                break;
            }
        }
    }

    /**
     * Failed responses are ignored here: DriverFragment's connection toast has already closed the
     * progress dialogs opened by the callers.
     */
    @Override public void onSocketResponse(String event, AppResponse response) {
        if (response.isSuccess()) {
            switch (event) {
                case "bookIn": {
                    Messages.closeMessage();
                    onBookInResponse(response.getModel());
                    break;
                }
                case "bookOff": {
                    Messages.closeMessage();
                    onBookOffResponse(response.getModel());
                    break;
                }
                case "location": {
                    displayCurrentLocation();
                    break;
                }
                case "getPosition": {
                    Activity act = getActivity();
                    if (act != null) {
                        String position = (String) response.getModel();
                        tvPosition.setText(getString(R.string.position, position));
                    }
                    break;
                }
                case "getListQueue": {
                    Messages.closeMessage();
                    onListQueueResponse(response.getModel());
                    break;
                }
                case "joinQueue": {
                    Messages.closeMessage();
                    onJoinQueueResponse(response.getModel());
                    break;
                }
                case "leaveQueue": {
                    Messages.closeMessage();
                    onLeaveQueueResponse(response.getModel());
                    break;
                }
                case "cabHailing": {
                    Messages.closeMessage();
                    onCarHailingResponse(response.getModel());
                    break;
                }
                case "getBannerAds": {
                    getBannerResponse(response.getModel());
                    break;
                }
                case "checkDriverBalance": {
                    onCheckBalanceResponse((JSONObject) response.getModel());
                    break;
                }
            }
        }
    }

    /**
     * A false code means the deposit ran low: the value in the zone's currency is looked up in
     * valueByCurrencies, rounded for that currency and shown in a dialog whose check-balance
     * button posts FragmentEvent 10. An empty value counts as 0; with no matching currency the
     * amount stays null. Parse errors are only logged.
     */
    private void onCheckBalanceResponse(JSONObject jsonObject) {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                boolean code = jsonObject.getBoolean("code");
                if (!code) {
                    String isoWalletCurrency = jsonObject.getString("zoneCurrencyISO");
                    JSONObject paymentGatewayCredit = jsonObject.getJSONObject("driverDeposit");
                    JSONArray jsonArray = paymentGatewayCredit.getJSONArray("valueByCurrencies");
                    int length = jsonArray.length();
                    String isoWalletAmount = null;
                    for (int i = 0; i < length; i++) {
                        JSONObject creditWalletObject = jsonArray.getJSONObject(i);
                        String isoWallet = creditWalletObject.getString("currencyISO");
                        if (isoWalletCurrency.equals(isoWallet)) {
                            String amount = creditWalletObject.getString("value");
                            double creditWallet = 0;
                            if (!TextUtils.isEmpty(amount)) {
                                creditWallet = Double.parseDouble(amount);
                            }
                            isoWalletAmount = NumberUtils.roundNumber(isoWalletCurrency, creditWallet);
                            break;
                        }
                    }
                    Messages.showMessageConfirm(activity, getString(R.string.cash_run_out, isoWalletAmount), R.string.close,
                            R.string.check_balance, new Messages.Listener() {
                                @Override
                                public void onClick() {
                                    addQueueEvent(new FragmentEvent(10));
                                }
                            });
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a reply holding a non-empty banners array is stored, by mapping the whole JSON object
     * to AdsBanner with Gson, after which addAdsView shows it.
     */
    private void getBannerResponse(Object event) {
        try {
            JSONObject obj = (JSONObject) event;
            if (obj.length() > 0) {
                if(obj.has("banners")) {
                    JSONArray banners = obj.getJSONArray("banners");
                    if (banners.length() > 0) {
                        AdsBanner objBanner = new Gson().fromJson(event.toString(), AdsBanner.class);
                        SqlPersistentStore.getInstance(getActivity()).addBanners(objBanner);
                        addAdsView();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 clears the queue locally; any other code shows a server error and keeps the joined
     * state.
     */
    private void onLeaveQueueResponse(Object event) {
        try {
            JSONObject obj = (JSONObject) event;
            int code = obj.getInt("code");
            switch (code) {
                case 1: {
                    leftQueueOk();
                    break;
                }
                default: {
                    Messages.showMessage(getActivity(), R.string.server_unavailable);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all queue state together: flag, timer base and count, button label, position and
     * timer views, the poll and the stored join flag. Also used when booking off and when init
     * finds no saved join.
     */
    private void leftQueueOk() {
        isJoinedQueue = false;
        lastPause = 0;
        mDuration = 0;
        btnStandQueue.setText(getString(R.string.stand_in_queue));
        btnStandQueue.setVisibility(View.VISIBLE);
        tvPosition.setVisibility(View.GONE);
        llDuration.setVisibility(View.GONE);
        tvDuration.stop();
        stopGetPosition();
        SqlPersistentStore.getInstance(getActivity()).setJoinQueue(false);
    }

    /**
     * Code 1 joins: a fresh timer (lastPause 0 makes calculateDuration start from now), the
     * position poll, and the queue id and position saved for init's restore and for leaving. 0 and
     * unknown codes show the failure message.
     */
    private void onJoinQueueResponse(Object event) {
        try {
            JSONObject obj = (JSONObject) event;
            int code = obj.getInt("code");
            switch (code) {
                case 0: {
                    Messages.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
                }
                case 1: {
                    String position = obj.getString("position");
                    isJoinedQueue = true;
                    lastPause = 0;
                    mDuration = 0;
                    tvPosition.setVisibility(View.VISIBLE);
                    llDuration.setVisibility(View.VISIBLE);
                    tvPosition.setText(getString(R.string.position, position));
                    btnStandQueue.setText(getString(R.string.leave_queue));
                    calculateDuration();
                    startGetPosition();
                    Activity activity = getActivity();
                    SqlPersistentStore.getInstance(activity).updateOperation(true, obj.getString("queueId"), position);
                    Messages.showMessage(activity, String.format(getString(R.string.join_queue_ok), position));
                    break;
                }
                default: {
                    Messages.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the queue time and stops the timer, poll and map. lastPause is set so a restart
     * continues the count: stopping at elapsed 500,000 ms with 120,000 ms counted gives 380,000,
     * so a tick at 600,000 shows 220,000 ms, time spent stopped included.
     */
    @Override public void onStop() {
        tvDuration.stop();
        SqlPersistentStore.getInstance(getActivity()).updateDuration(mDuration, SystemClock.elapsedRealtime());
        lastPause = SystemClock.elapsedRealtime() - mDuration;
        mIsStop = true;
        stopGetPosition();
        if (mQUpMap != null) mQUpMap.onPause();
        super.onStop();
    }

    @Override public void onDestroy() {
        if (mapProvider != null) {
            mapProvider.clean();
        }
        // shutdownNow also interrupts a poll in progress, and the executor takes no new polls
        // afterwards.
        mPingExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        if (mQUpMap != null) mQUpMap.onResume();
    }

    /**
     * Only after a stop: the timer restarts from lastPause and, when in a queue, so does the poll.
     * The first start is left to init.
     */
    @Override public void onStart() {
        super.onStart();
        if (mIsStop) {
            calculateDuration();
            if (isJoinedQueue) {
                startGetPosition();
            }
        }
        mIsStop = false;
    }

    private void stopGetPosition() {
        if (mPingFuture != null) {
            // cancel(true) interrupts a poll in progress.
            mPingFuture.cancel(true);
            mPingFuture = null;
        }
    }

    private void startGetPosition() {
        stopGetPosition();
        // First poll after 100 ms, then every 60,000 ms; the earlier poll was cancelled just above
        // so only one is scheduled.
        mPingFuture = mPingExecutor.scheduleAtFixedRate(runnable, 100,
                60000, TimeUnit.MILLISECONDS);
    }

    /**
     * A null or empty array becomes a null list. The list is shown only when the fetch came from
     * the queue button; the flag is cleared first, so an empty result leads showListQueue to the
     * empty message instead of fetching again.
     */
    private void onListQueueResponse(Object event) {
        JSONArray jsonArray = (JSONArray) event;
        List<QueueModel> mQueue = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mQueue = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<QueueModel>>(){}.getType());
        }
        if (mIsStandQueueClick) {
            mIsStandQueueClick = false;
            showListQueue(mQueue);
        }
    }

    /**
     * Shows a single-choice dialog of queues with the first preselected, and Queue joins the
     * chosen one. With no list, a button-started request fetches the list; otherwise it reports an
     * empty list. A tap calls this with null and the flag set, fetches, and the reply calls it
     * again with the flag cleared.
     */
    private void showListQueue(List<QueueModel> mQueue) {
        if (mQueue != null && !mQueue.isEmpty()) {
            // One-slot array so the listeners can update the selection; starts at 0 to match the
            // preselected item.
            final int[] mCardIndexSelected = new int[1];
            Activity activity = getActivity();
            final ListQueueAdapter adapter = new ListQueueAdapter(activity, mQueue);
            AlertDialog.Builder builder = Messages.getBuilder(activity)
                    .setTitle(getString(R.string.queuing))
                    .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            mCardIndexSelected[0] = position;
                            adapter.setSelectedIndex(position);
                        }
                    })
                    .setPositiveButton(R.string.queue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            QueueModel queue = adapter.getItem(mCardIndexSelected[0]);
                            if (queue != null) {
                                callSocketJoinQueue(queue.getId());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            if (mIsStandQueueClick) {
                callSocketGetListQueue();
            } else {
                Messages.showMessage(getActivity(), getString(R.string.list_queue_empty));
            }
        }
    }

    /**
     * Code 1 completes mBook with the server's id and tip, marks it engaged with the vehicle type
     * and fleet, clears queue and tracking data, stores the book, returns home and wakes the
     * pickup service. Codes 2, 3 and -1 show the booked-off, out-of-zone and hailing-off messages;
     * others a server error.
     */
    private void onCarHailingResponse(Object event) {
        try {
            JSONObject obj = (JSONObject) event;
            int code = obj.getInt("code");
            switch (code) {
                case 1: {
                    Activity activity = getActivity();
                    Vehicle vehicle = SqlPersistentStore.getInstance(activity).getVehicle();
                    String fleetId = DeviceDB.getInstance(activity).getFleetId();
                    mBook.setBookId(obj.getString("bookId"));
                    mBook.setTip(obj.getDouble("tip"));
                    mBook.setIsStartTrip(true);
                    mBook.setStatus(Book.ENGAGED);
                    mBook.setVehicleType(vehicle.getType());
                    mBook.setFleetId(fleetId);
                    DriverActivity.carInfoTrip = null;
                    SqlPersistentStore.getInstance(activity).setJoinQueue(false);
                    SqlPersistentStore.getInstance(activity).cleanTrackingAndMessage();
                    SqlPersistentStore.getInstance(activity).addBook(mBook);
                    goToHome();
                    DriverActivity.isProcessingHailing = false;
                    wakeUpServicePickUp();
                    break;
                }
                case 2: {
                    Messages.showMessage(getActivity(), R.string.driver_is_book_off);
                    break;
                }
                case 3: {
                    Messages.showMessage(getActivity(), R.string.car_hailing_out_zone);
                    break;
                }
                case -1: {
                    Messages.showMessage(getActivity(), R.string.error_car_hailing_off);
                    break;
                }
                default: {
                    Messages.showMessage(getActivity(), R.string.server_unavailable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts FragmentEvent 1 to the queue; failures are logged.
     */
    private void goToHome() {
        try {
            addQueueEvent(new FragmentEvent(1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rotates banner images into the overlay's ImageView and remembers the banner last loaded so a
     * tap can act on it.
     */
    class LoadImageAds {

        private ImageView imvAds;
        private List<Banner> banners;
        /**
         * Next banner to load; wraps to 0 after the last.
         */
        private int index = 0;
        /**
         * Banner whose image was requested most recently; tap actions use it.
         */
        private Banner banner;
        private Disposable disposable;

        LoadImageAds(ImageView imvAds, List<Banner> banners) {
            this.banners = banners;
            this.imvAds = imvAds;
            this.imvAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        final String action = banner.getAction();
                        switch (action) {
                            case "Link to website": {
                                Uri uri = null;
                                try {
                                    uri = Uri.parse(banner.getTxtAction());
                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                } catch (Exception e) {
                                }
                                break;
                            }
                            case "Make a call": {
                                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(
                                            new String[]{android.Manifest.permission.CALL_PHONE},
                                            REQUEST_CALL_PHONE);
                                } else {
                                    String u = "tel: " + banner.getTxtAction();
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(u));
                                    startActivity(intent);
                                }
                                break;
                            }
                            case "Send an email": {
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{banner.getTxtAction()});
                                email.putExtra(Intent.EXTRA_SUBJECT, "");
                                email.putExtra(Intent.EXTRA_TEXT, "");
                                email.setType("message/rfc822");
                                startActivity(Intent.createChooser(email, "Choose an Email client :"));
                                break;
                            }
                        }
                    }
                }
            });
        }

        void stop() {
            // Calling it again after disposal has no effect.
            if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        }

        /**
         * Emits after 100 ms and then every 5,000 ms; each tick requests the banner at index from
         * the image URL base plus the banner path and advances the index, so three banners cycle
         * 0, 1, 2, 0. Errors are only logged. The list must not be empty.
         */
        void run() {
            disposable = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                    .compose(Observables.<Long>apply())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            Activity activity = getActivity();
                            if (activity != null) {
                                String localUrl = DeviceDB.getInstance(activity).getImageUrl();
                                String url = localUrl + banners.get(index).getUrl();
                                Glide.with(activity).load(url)
                                        .listener(requestListener)
                                        .transform(new Transformation(activity))
                                        .into(imvAds);
                                banner = banners.get(index);
                                index++;
                                if (index > banners.size() - 1) {
                                    index = 0;
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }

        /**
         * Hands the bitmap back unchanged; getId gives Glide a fixed key for caching results made
         * with this transformation.
         */
        private class Transformation extends BitmapTransformation {

            Transformation(Context context) {
                super(context);
            }

            @Override
            public String getId() {
                return "fixXHDPIDensity()";
            }

            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
                return source;
            }
        }

        /**
         * Hides the overlay when an image fails to load and shows it once one loads; returning
         * false leaves Glide's default handling of the target in place.
         */
        private RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (mAdsView != null) mAdsView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (mAdsView != null && getActivity() != null) {
                    mAdsView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        };

    }

    /**
     * Body of the position poll, run on mPingExecutor's thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getPosition();
        }
    };
}
