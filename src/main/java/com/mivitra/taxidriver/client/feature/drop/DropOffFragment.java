/*
 * Runs the passenger-on-board screen of a trip. It loads the current booking from
 * SqlPersistentStore, shows the pickup, destination, promo, estimate and a running on-board timer,
 * and lets the driver edit the destination or open a navigation app. A drop-off can start from the
 * button or from one of the hardware-meter entry points. It stores fare, extra, distance and meter
 * data in fields, reverse-geocodes the drop point into the booking's destination, and asks the map
 * provider for the pickup-to-destination route distance. It then sends either a "drop" request or,
 * for meter trips, a "getFleetFareForHW" request over the socket. Replies arrive in
 * onSocketResponse keyed by request name, and a successful one saves a receipt, updates the stored
 * trip status and queues FragmentEvent(1). The static DriverActivity.isProcessingReceipt flag is
 * set when a drop-off starts and is reset in the failure callbacks and the reply handlers.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.analytics.ReportManager;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Subscribe;

import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DropOffFragment extends DriverFragment {
    /**
     * Request code for the destination search; onActivityResult only handles results carrying this
     * code.
     */
    public static final int SEARCH = 1;
    /**
     * Coordinates last sent for reverse geocoding; the geocoding failure report also puts them in
     * its message text.
     */
    private double latDropoff, lonDropoff;
    private Book book;
    private MapProvider mapProvider;

    /**
     * The fare, extra and distance given by the drop-off caller, either meter readings or zeros,
     * are kept here until the async replies need them. Distance is read in callProcessDropOff, and
     * fare and extra are read in onGetFareInfoResponse.
     */
    private double fare;
    private double extra;
    private double distance;

    /**
     * Chronometer base in elapsed-realtime milliseconds. It is restored per booking in
     * initBookInfo and recomputed in onStop so that a restarted timer keeps counting from the
     * original start.
     */
    public long lastPause;
    /**
     * Milliseconds since the chronometer base, refreshed on every tick and persisted with the
     * booking in onStop.
     */
    public long duration = 0;
    /**
     * True between onStop and the next onStart. The first onStart therefore skips
     * calculateDuration, because initBookInfo has already started the timer.
     */
    private boolean mIsStop;

    /**
     * Holds a fare receipt that arrived while the fragment was detached; onAttach finishes the
     * payment step with it.
     */
    private Receipt receipt;
    /**
     * Set from the isHasMeter argument; when true, callProcessDropOff takes the hardware-meter
     * fare request path instead of the plain drop request.
     */
    private boolean isAbleGetBack;
    /**
     * Raw meter data from CarInfo or RideInfo; it is added to the fare request only when it is
     * non-empty.
     */
    private String hwData;
    /**
     * Static copy of the last visibility hint, so code without a reference to this fragment can
     * check whether it is shown.
     */
    public static boolean isAmVisible = false;

    @BindView(R.id.tvDiscount)
    TextView tvDiscount;

    @BindView(R.id.tvAddressFromPickUp)
    TextView tvAddressFromPickUp;

    @BindView(R.id.tvAddressToPickUp)
    TextView tvAddressToPickUp;

    @BindView(R.id.tvDurationNM)
    Chronometer tvDurationNM;

    @BindView(R.id.tvHourlyRate)
    TextView tvHourlyRate;

    @BindView(R.id.tvEstimateDrop)
    TextView tvEstimateDrop;

    @BindView(R.id.imvAffiliateBook)
    ImageView imvAffiliateBook;

    /**
     * Shown or hidden by the editDestination flag in the fleet info reply.
     */
    @BindView(R.id.tvEditToDrop)
    View mEditToDrop;
    /**
     * Phone and device id are read only while the fragment is attached. When it is detached, both
     * stay null and the report is still written.
     */
    private void reportDropOff(Throwable throwable, String bookId, String content) {
        Activity activity = getActivity();
        String phone = null;
        String ime = null;
        if (activity != null) {
            phone = SqlPersistentStore.getInstance(activity).getFullPhone();
            ime = DeviceUtils.getDeviceId(activity);
        }
        ReportManager.writeEventReport(phone, ime, bookId, content, throwable);
    }

    /**
     * Lazily creates the map provider.
     */
    private MapProvider getMapProvider() {
        Activity activity = getActivity();
        // Built on first use and then reused. The onAuthError callbacks set the field back to
        // null, so the next call rebuilds the provider with the current server location, fleet id
        // and map token from DeviceDB.
        if (mapProvider == null) {
            String appName = "sugudriver";
            // Both constructor forms take the China flag, server location, fleet id, map token and
            // the same client tag; the first one also takes the cryptographicSecret string
            // resource.
            if (appName.equals("motozone") || appName.equals("javerdriver") || appName.equals("taxistasatelital")) {
                mapProvider = new MapProvider(getString(R.string.cryptographicSecret), LocationDB.getInstance(activity).isInChina(),
                        DeviceDB.getInstance(activity).getServerLocation(), DeviceDB.getInstance(activity).getFleetId(), DeviceDB.getInstance(activity).getTokenMap(),
                        "android_v3_sugudriver", null);
            } else {
                mapProvider = new MapProvider(LocationDB.getInstance(activity).isInChina(),
                        DeviceDB.getInstance(activity).getServerLocation(), DeviceDB.getInstance(activity).getFleetId(), DeviceDB.getInstance(activity).getTokenMap(),
                        "android_v3_sugudriver", null);
            }
        }
        return mapProvider;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initBookInfo writes into the bound views, so it has to run after the view exists.
        initBookInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isAmVisible = isVisibleToUser;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.drop_off_activity;
    }

    @OnClick(R.id.tvEditToDrop)
    protected void onEditTo() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.drop);
        // The chosen place comes back through onActivityResult with request code SEARCH.
        startActivityForResult(intent, SEARCH);
    }

    @OnClick(R.id.tvDropOffNavi)
    protected void onNavigatorDropOffClick() {
        Activity activity = getActivity();
        // The booking is read fresh from the store rather than taken from the field, so the
        // navigation target matches any destination saved since the screen loaded.
        final Book book = SqlPersistentStore.getInstance(activity).getBook();
        // A value of 0 opens the in-app navigation straight away; any other value shows a chooser
        // built from R.array.navigation_option.
        if (SqlPersistentStore.getInstance(activity).checkMultiNavigation() == 0) {
            Intent intent = NavigationActivity.getIntent(activity, book, false);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = Messages.getBuilder(activity);
            builder.setTitle(getString(R.string.select_navigation));
            builder.setItems(R.array.navigation_option,
                    (dialog, which) -> {
                        // The index follows the order of navigation_option: 0 is in-app
                        // navigation, 1 is a Google Maps directions link and 2 is Waze; any other
                        // index does nothing.
                        switch (which) {
                            case 0:
                                Intent intent = NavigationActivity.getIntent(activity, book, false);
                                startActivity(intent);
                                dialog.cancel();
                                break;
                            case 1:
                                // Any exception while building or starting this intent is caught
                                // and printed, and the dialog is then left open because cancel is
                                // skipped.
                                try {
                                    Location location = getCurrentLocation();
                                    if (location == null) {
                                        location = LocationDB.getInstance(activity).getLastKnowLocation();
                                    }
                                    Intent intent1;
                                    // With a destination, the URL asks for directions from the
                                    // current point to the destination's "lat,lng" string. Without
                                    // one, the maps app's main activity is launched by class name.
                                    if (book.getDestination() != null) {
                                        intent1 = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude()
                                                        + "&daddr=" + book.getDestination().getLatLngString() + "&output=classic&dg=brw"));
                                    } else {
                                        intent1 = new Intent();
                                        intent1.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    }
                                    startActivity(intent1);
                                    dialog.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                Intent intentWaze;
                                // If Waze is installed, a deep link navigates to the destination,
                                // or centres the map on the current position at zoom 10 when the
                                // booking has no destination. If Waze is not installed, the store
                                // page opens instead.
                                if (isPackageInstalled("com.waze", activity)) {
                                    Location location = getCurrentLocation();
                                    if (location == null) {
                                        location = LocationDB.getInstance(activity).getLastKnowLocation();
                                    }
                                    Uri data;
                                    if (book.getDestination() != null) {
                                        data = Uri.parse("waze://?ll=" + book.getDestination().getLatLngString() + "&navigate=yes");
                                    } else {
                                        data = Uri.parse("waze://?ll=" + location.getLatitude() + ","
                                                + location.getLongitude() + "&z=10");
                                    }
                                    intentWaze = new Intent(Intent.ACTION_VIEW, data);
                                } else {
                                    intentWaze = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                                }
                                // If no app handles the market scheme, the same store page is
                                // opened through a web URL instead.
                                try {
                                    startActivity(intentWaze);
                                } catch (ActivityNotFoundException ex) {
                                    intentWaze = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                    startActivity(intentWaze);
                                }
                                break;
                            default:
                                break;
                        }
                    })
                    .setPositiveButton(R.string.cancel, (dialog, id) -> dialog.cancel());
            // The positive button only cancels; choosing a list item starts the navigation.
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Returns true when the package manager can resolve the package. NameNotFoundException is the
     * signal that the package is not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the information of the current book
     */
    private void initBookInfo() {
        Activity activity = getActivity();
        setTitle(WordUtils.capitalize(getString(R.string.psg_on_board)));
        book = SqlPersistentStore.getInstance(activity).getBook();
        // The promo label appears only when there is a booking, the store allows promos and the
        // promo value is non-empty. Minus signs are stripped, so "-10%" becomes "10%" followed by
        // the discount text.
        if (book != null && SqlPersistentStore.getInstance(getActivity()).isShowPromo()  && !TextUtils.isEmpty(book.getPromoValue())) {
            tvDiscount.setVisibility(View.VISIBLE);
            String discount = book.getPromoValue().replace("-", "") + " " + getString(R.string.discount);
            tvDiscount.setText(discount);
        }
        // Without a booking, nothing else is filled in; FragmentEvent(1) is queued for the host to
        // handle.
        if(book == null) {
            addQueueEvent(new FragmentEvent(1));
        } else {
            // Restores the chronometer base saved for this booking, so the timer continues after
            // the screen is recreated; when the stored value is 0, calculateDuration starts from
            // now.
            lastPause = SqlPersistentStore.getInstance(getActivity()).getLastTimeDuration(book.getBookId());;
            calculateDuration();
            tvHourlyRate.setText(book.getPackageRateName());
            // Type mode 4 replaces the package rate name with the round-trip label and makes the
            // view visible.
            if (book.getTypeMode() == 4) {
                tvHourlyRate.setVisibility(View.VISIBLE);
                tvHourlyRate.setText(R.string.round_trip);
            }
            boolean isShowETA = SqlPersistentStore.getInstance(activity).isEa(book.getVehicleType());
            // The estimate row is visible only when the store enables it for the booking's vehicle
            // type and the fare is positive; the text is set either way.
            tvEstimateDrop.setVisibility(isShowETA && book.getFare() > 0 ? View.VISIBLE : View.GONE);
            String estimateStr = String.format(Locale.getDefault(), "%s %s", getString(R.string.estimate), NumberUtils.roundNumber(book.getCurrencyISO(), book.getFare()));
            tvEstimateDrop.setText(estimateStr);
            tvAddressFromPickUp.setText(book.getPickup().getAddress());
            updateDestination(book.getDestination());
            String vehicleType = SqlPersistentStore.getInstance(activity).getVehicleType();
            // The reply toggles the edit-destination button and the timer visibility in
            // onGetFleetInfoResponse.
            getFleetInfo(book.getFleetId(), vehicleType, book.getCorporateId());
            // Pricing type 1 shows the affiliate icon; every other value hides it.
            if (book.getPricingType() == 1) {
                imvAffiliateBook.setVisibility(View.VISIBLE);
            } else {
                imvAffiliateBook.setVisibility(View.GONE);
            }
        }
    }

    private synchronized void getFleetInfo(String fleetId, String vehicleType, String corpId) {
        // The reply is routed by the "getFleetInfo" key in onSocketResponse.
        JSONObject params = ServiceUtils.getJSONGetFleetInfo(fleetId, vehicleType, corpId);
        RequestEvent event = new RequestEvent(params, "getFleetInfo", this);
        event.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(event);
    }

    /**
     * Handles trip updates posted on the event bus
     *
     * @param event event
     */
    @Subscribe
    public void updateBook(TripEvent event) {
        // Action 2 carries a new BookingLocation and only refreshes its label. Action 4 reloads
        // everything from the store. Action 6 closes any open message and queues FragmentEvent(1).
        // Other actions are ignored.
        switch (event.getAction()) {
            case 2:
                updateDestination((BookingLocation) event.getObject());
                break;
            case 4:
                initBookInfo();
                break;
            case 6:
                Messages.closeMessage();
                addQueueEvent(new FragmentEvent(1));
                break;
            default:
                break;
        }
    }

    /**
     * Calculate duration when driver on the drop off view
     */
    private void calculateDuration() {
        // A saved base resumes the count. A base of now starts from zero, because the chronometer
        // shows elapsed time minus base.
        if (lastPause != 0) {
            tvDurationNM.setBase(lastPause);
        } else {
            tvDurationNM.setBase(SystemClock.elapsedRealtime());
        }
        tvDurationNM.setOnChronometerTickListener(chronometer -> {
            // Each tick stores the elapsed milliseconds, which onStop persists and uses to rebuild
            // lastPause.
            duration = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
        });
        tvDurationNM.start();
    }

    @Override
    public void onStop() {
        tvDurationNM.stop();
        if (book != null) {
            // The duration and current elapsed time are saved under the booking id, so
            // initBookInfo can restore the base for this booking later.
            SqlPersistentStore.getInstance(getActivity()).updateDuration(duration, SystemClock.elapsedRealtime(), book.getBookId());
        }
        // Example: the timer started at elapsed time 60000 and stopped at 100000, so duration is
        // 40000 and lastPause becomes 60000. On restart at 130000 the timer shows 70000 ms, so the
        // stopped interval is counted as on-board time.
        lastPause = SystemClock.elapsedRealtime() - duration;
        mIsStop = true;
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsStop) {
            // Restarts the stopped chronometer from lastPause only after a real stop.
            calculateDuration();
        }
        mIsStop = false;
    }

    @Override
    public void onDestroy() {
        // Releases the provider only if one was built; getMapProvider creates it lazily.
        if(mapProvider != null) mapProvider.clean();
        super.onDestroy();
    }

    /**
     * driver press drop off
     */
    @OnClick(R.id.tvDropOff)
    protected void onDropOffClick() {
        Activity activity = getActivity();
        // When both the hardware meter and the force-meter setting are on, a manual drop-off is
        // refused. Only the message differs, and connection state 3 picks the first one.
        if (SqlPersistentStore.getInstance(activity).getHardwareMeter() && SqlPersistentStore.getInstance(activity).isForceMeter()) {
            if (getHardwareConnectionState() == 3) {
                Messages.showMessage(activity, R.string.printer_connect_end_trip);
            } else {
                Messages.showMessage(activity, R.string.printer_not_connect_end_trip);
            }
        } else {
            // After confirmation the drop-off runs with zero fare, extra and distance. The zero
            // coordinates make getAddressFromQUpLocation use the current location.
            Messages.showMessageConfirm(activity, R.string.confirm_drop_off, () -> processDropOff(0, 0, 0, 0, 0));
        }
    }

    public void processDropOffHardwareMeter(CarInfo carInfo, boolean isAbleGetBack) {
        // Marks a receipt as in progress before the async chain starts; the meter supplies
        // distance, money, extra, end coordinates and raw data.
        DriverActivity.isProcessingReceipt = true;
        getAddressFromQUpLocation(carInfo.getDistance(), carInfo.getMoney(), carInfo.getExtra(), carInfo.getLatitude(), carInfo.getLongitude(), carInfo.get_hwData(), isAbleGetBack);
    }

    public void processDropOffHardwareMeter(RideInfo rideInfo, boolean isAbleGetBack) {
        DriverActivity.isProcessingReceipt = true;
        // RideInfo carries no extra charge, so 0 is passed. isAbleGetBack chooses the fare path
        // later.
        getAddressFromQUpLocation(rideInfo.getDistance(), rideInfo.getAmount(), 0, rideInfo.getEndLatitude(), rideInfo.getEndLongitude(), rideInfo.get_hwData(), isAbleGetBack);
    }

    /**
     * drop off with the given values and no hardware meter data
     */
    public void processDropOff(double distance, double fare, double extra, double latToCountry, double lonToCountry) {
        DriverActivity.isProcessingReceipt = true;
        // Passes no meter data and isHasMeter false, so callProcessDropOff sends a plain "drop"
        // request.
        getAddressFromQUpLocation(distance, fare, extra, latToCountry, lonToCountry, null, false);
    }

    /**
     * get drop off location
     */
    private void getAddressFromQUpLocation(double dis, double fare, double extra, double latQupLocation, double lonQupLocation, String hwData, boolean isHasMeter) {
        Activity activity = getActivity();
        // The booking is reloaded so that the callbacks below update the stored booking's
        // destination.
        book = SqlPersistentStore.getInstance(activity).getBook();
        this.fare = fare;
        this.extra = extra;
        this.distance = dis;
        this.isAbleGetBack = isHasMeter;
        this.hwData = hwData;
        // If either coordinate is 0, the current location is used instead. If no location is
        // available, the zeros remain and geocoding is skipped.
        if(latQupLocation == 0 || lonQupLocation == 0) {
            Location location = getCurrentLocation();
            if(location != null) {
                latQupLocation = location.getLatitude();
                lonQupLocation = location.getLongitude();
            }
        }

        // The progress dialog stays up across the async steps; callDistanceForDropOff's error
        // paths and the socket reply handlers close it.
        Messages.showProgress(activity);
        if(latQupLocation != 0 && lonQupLocation != 0) {
            latDropoff = latQupLocation; lonDropoff = lonQupLocation;
            // The query is a "lat,lon" string, for example "10.5,106.7", and the callback receives
            // a PlaceDetailResponse.
            getMapProvider().geoCoding(latDropoff + "," + lonDropoff, new MapProviderCallBack() {
                @Override
                public void onResponse(MapProviderResponse response) {
                    PlaceDetailResponse placeDetailResponse = (PlaceDetailResponse)response;
                    BookingLocation bookingLocation = placeDetailResponse.getSearchDetail();
                    // The geocoded place becomes the booking's destination both in memory and in
                    // the store before the route distance is requested.
                    book.setDestination(bookingLocation);
                    SqlPersistentStore.getInstance(getActivity()).updateDestination(book.getBookId(), bookingLocation);
                    callDistanceForDropOff();
                }

                @Override
                public void onFailure(String errorCode) {
                    // Geocoding failure ends the drop-off: the flag is reset, the error code and
                    // coordinates are reported, and a toast shows the code.
                    DriverActivity.isProcessingReceipt = false;
                    Throwable throwable = new Throwable("Place Detail Error Code: " + latDropoff + "," + lonDropoff + errorCode);
                    reportDropOff(throwable, book.getBookId(), null);
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + errorCode, false);
                }

                @Override
                public void onAuthError() {
                    DriverActivity.isProcessingReceipt = false;
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable), false);
                    ((DriverActivity)getActivity()).getMapToken();
                    mapProvider = null;
                }

                @Override
                public void onNetworkError() {
                    DriverActivity.isProcessingReceipt = false;
                    Messages.showToast(getActivity(), R.string.error_connection, false);
                }
            });
        }
        else {
            // Without drop coordinates, the flow continues with whatever destination the booking
            // already holds.
            callDistanceForDropOff();
        }
    }

    /**
     * request the route distance from pickup to destination
     */
    private void callDistanceForDropOff() {
        Activity context = getActivity();
        // A destination is required for the route request. Without one, the drop-off stops and an
        // error message asks for a location.
        if(book.getDestination() != null) {
            final String start = book.getPickup().getLatLngString();
            final String end = book.getDestination().getLatLngString();
            // Requests the route from pickup to destination; its distance is sent to the server as
            // distanceGG.
            getMapProvider().direction(start, end, true, new MapProviderCallBack() {
                @Override
                public void onResponse(MapProviderResponse response) {
                    DirectionResponse directionResponse = (DirectionResponse)response;
                    callProcessDropOff(directionResponse.getDistance());
                }

                @Override
                public void onFailure(String errorCode) {
                    // Each error callback resets the flag, closes the progress dialog, reports the
                    // pickup and destination, and shows a toast, so the driver can try again.
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    Throwable throwable = new Throwable("Direction Error Code: " + start + "; " + end + "; " + errorCode);
                    reportDropOff(throwable, book.getBookId(), null);
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable)  + " Error Code: " + errorCode, false);
                }

                @Override
                public void onAuthError() {
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    Throwable throwable = new Throwable("onAuthError: " + start + "; " + end + "; ");
                    reportDropOff(throwable, book.getBookId(), null);
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable), false);
                    ((DriverActivity)getActivity()).getMapToken();
                    // Same token refresh as in the geocoding step; the provider is rebuilt on next
                    // use.
                    mapProvider = null;
                }

                @Override
                public void onNetworkError() {
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    Throwable throwable = new Throwable("onNetworkError: " + start + "; " + end + "; ");
                    reportDropOff(throwable, book.getBookId(), null);
                    Messages.showToast(getActivity(), R.string.error_connection, false);
                }
            });
        }
        else {
            // No destination: the flag is reset and the progress dialog is closed before the error
            // is shown.
            DriverActivity.isProcessingReceipt = false;
            Messages.closeMessage();
            Messages.showMessage(context, R.string.error_location_drop_off);
        }
    }

    private void callProcessDropOff(double distanceGoogle) {
        RequestEvent requestEvent;
        try {
            if(book.getDestination() != null) {
                Activity activity = getActivity();
                // Waypoints and tracked distance recorded for this booking, used as the fallback
                // tour distance and sent to QUPService.
                TripTrackingLocation tripTrackingLocation = SqlPersistentStore.getInstance(activity).getListWayPoints1(book.getBookId());
                // Meter trip: the tour distance is the meter distance when positive, otherwise the
                // tracked distance. The destination is saved, then the server is asked for the
                // fare, and the reply is handled in onGetFareInfoResponse. The route distance is
                // not sent on this path.
                if (isAbleGetBack) {
                    book.getDestination().setDistanceTour((distance > 0)? distance : tripTrackingLocation.getDistance());
                    SqlPersistentStore.getInstance(activity).updateDestinationAndDistanceHardware(book.getDestination());
                    try {
                        JSONObject dataGetFare = new JSONObject();
                        dataGetFare.put("fleetId", DeviceDB.getInstance(activity).getFleetId());
                        dataGetFare.put("bookId", SqlPersistentStore.getInstance(activity).getBookId());
                        // hwData and the meter fare are added only together and only when raw
                        // meter data is present.
                        if (!TextUtils.isEmpty(hwData)) {
                            dataGetFare.put("hwData", hwData);
                            dataGetFare.put("hwDFare", fare);
                        }
                        requestEvent = new RequestEvent(dataGetFare, "getFleetFareForHW", this);
                        callSocket(requestEvent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    JSONObject jsonObject;
                    // Plain trip: a positive distance from DriverActivity.carInfoTrip is preferred
                    // over the tracked distance. The destination is serialized with Gson and then
                    // extended with distanceGG and bookId for the "drop" request.
                    if (DriverActivity.carInfoTrip != null && DriverActivity.carInfoTrip.getDistance() > 0) {
                        book.getDestination().setDistanceTour(DriverActivity.carInfoTrip.getDistance());
                        Gson gson = new Gson();
                        jsonObject = new JSONObject(gson.toJson(book.getDestination()));
                    } else {
                        book.getDestination().setDistanceTour(tripTrackingLocation.getDistance());
                        Gson gson = new Gson();
                        jsonObject = new JSONObject(gson.toJson(book.getDestination()));
                    }
                    jsonObject.put("distanceGG", distanceGoogle);
                    jsonObject.put("bookId", book.getBookId());
                    requestEvent = new RequestEvent(jsonObject, "drop", this);
                    callSocket(requestEvent);
                    try {
                        // Passes pickup, destination, waypoints and tracked distance to QUPService
                        // after the request is sent. Failures here are only printed and do not
                        // affect the request.
                        QUPService.getInstance().onDropOff(book.getPickup().getLatLngString(), book.getDestination().getLatLngString(), tripTrackingLocation.getTripLocation(), "distance: " + tripTrackingLocation.getDistance());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                Messages.showMessage(getActivity(), R.string.error_location_drop_off);
            }
        } catch (Exception e) {
            // Any exception in building or sending the request is logged to QUPService with its
            // message and the meter flag, then shown to the driver and reported.
            try {
                QUPService.getInstance().onDropOff(book.getPickup().getLatLngString(), book.getDestination().getLatLngString(), null, " DropOff Error " + isAbleGetBack + e.getMessage() + " - " + e.getLocalizedMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Messages.showMessage(getActivity(), R.string.error_connection);
            reportDropOff(e, book.getBookId(), null);
        }
    }

    /**
     * update driver drop off location
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCH) {
                updateDestination(data);
            }
        }
    }

    private void updateDestination(Intent data) {
        // SearchLocationActivity returns its choice as a serializable SearchDetailResponse under
        // "searchResult".
        SearchDetailResponse searchDetailResponse = (SearchDetailResponse) data.getSerializableExtra("searchResult");
        BookingLocation bookingLocation = searchDetailResponse.getSearchDetail();
        // Updates the label, the stored booking and the server, in that order; the server reply
        // only closes the message.
        updateDestination(bookingLocation);
        Activity activity = getActivity();
        Book book = SqlPersistentStore.getInstance(activity).getBook();
        SqlPersistentStore.getInstance(activity).updateDestination(book.getBookId(), bookingLocation);
        try {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(bookingLocation));
            RequestEvent requestEvent = new RequestEvent(jsonObject, "updateBDestination", this);
            callSocket(requestEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateDestination(BookingLocation book) {
        // The parameter is a location despite its name. A null location or an empty address leaves
        // the previous label in place.
        if (book != null && !TextUtils.isEmpty(book.getAddress())) {
            tvAddressToPickUp.setText(book.getAddress());
        }
    }

    @Override
    public void onSocketResponse(String key, AppResponse appResponse) {
        // Unsuccessful responses are not handled here, so no key-specific handler runs for them.
        if (appResponse.isSuccess()) {
            switch (key) {
                case "drop":
                    Messages.closeMessage();
                    onDropOffResponse(appResponse.getModel());
                    break;
                case "updateBDestination":
                    Messages.closeMessage();
                    break;
                // The fleet info reply does not close any message, because it is not tied to the
                // drop-off progress dialog.
                case "getFleetInfo":
                    onGetFleetInfoResponse(appResponse.getModel());
                    break;
                case "getFleetFareForHW":
                    onGetFareInfoResponse(appResponse.getModel());
                    Messages.closeMessage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * handle the fare response for a hardware meter trip
     *
     * @param model response data
     */
    private void onGetFareInfoResponse(Object model) {
        JSONObject json = (JSONObject) model;
        try {
            String code = json.getString("code");
            // Code "1" is success; any other code resets the flag, shows the code and reports it.
            switch (code) {
                case "1":
                    receipt = new Gson().fromJson(json.getJSONObject("data").toString(), Receipt.class);
                    // Positive meter values override the server's amounts. For example, a meter
                    // fare of 12.5 replaces the receipt fare, while 0 keeps the server's value.
                    if (fare > 0) {
                        receipt.setFare(fare);
                    }
                    if (extra > 0) {
                        receipt.setOtherFees(extra);
                    }

                    // If the fragment is detached, the receipt stays in the field and onAttach
                    // completes the step later.
                    if (isAdded()) {
                        goToPaymentView();
                    }
                    break;
                default:
                    DriverActivity.isProcessingReceipt = false;
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + code, false);
                    Throwable throwable = new Throwable("Get Fare Error Code: " + code);
                    reportDropOff(throwable, book.getBookId(), null);
                    break;
            }
        } catch (JSONException e) {
            DriverActivity.isProcessingReceipt = false;
            e.printStackTrace();
        }
    }

    private void goToPaymentView() {
        Activity activity = getActivity();
        // Adds the locally stored tip, sets trip status 6 and saves the receipt. The field is then
        // cleared so that a later onAttach does not save it a second time.
        receipt.setTip(SqlPersistentStore.getInstance(activity).getTip(receipt.getBookId()));
        SqlPersistentStore.getInstance(activity).updateStatus(6);
        SqlPersistentStore.getInstance(activity).addReceipt(receipt);
        receipt = null;
        DriverActivity.isProcessingReceipt = false;
        addQueueEvent(new FragmentEvent(1));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Completes a fare reply that arrived while detached.
        if (receipt != null) {
            goToPaymentView();
        }
    }

    private void onGetFleetInfoResponse(Object model) {
        JSONObject json = (JSONObject) model;
        // When editDestination is absent, the button keeps its current visibility; when it is
        // present, the button is shown for true and hidden for false.
        if (json.has("editDestination")) {
            try {
                if (!json.getBoolean("editDestination")) {
                    mEditToDrop.setVisibility(View.GONE);
                } else {
                    mEditToDrop.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (json.has("pobTimer")) {
            try {
                // pobTimer true shows the timer view found through the activity; false does not
                // hide it.
                if (json.getBoolean("pobTimer")) {
                    findViewByIdInActivity(R.id.tvDurationNM).setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The flag is reset on every successful fleet info reply, not only during a drop-off.
        DriverActivity.isProcessingReceipt = false;
    }

    private void onDropOffResponse(Object model) {
        JSONObject json = (JSONObject) model;
        try {
            // Only returnCode "200" produces a receipt; other codes show an error and are
            // reported.
            String code = json.getString("returnCode");
            switch (code) {
                case "200":
                    // Stops the on-board chronometer once the server has accepted the drop.
                    resetTime();
                    JSONObject jsonReceipt = json.getJSONObject("response");
                    Receipt receipt = new Gson().fromJson(jsonReceipt.toString(), Receipt.class);
                    // When meter car info exists, its positive money and distance override the
                    // receipt's values. It is then cleared so the next trip does not reuse it.
                    if (DriverActivity.carInfoTrip != null){
                        if (DriverActivity.carInfoTrip.getMoney() > 0){
                            receipt.setFare(DriverActivity.carInfoTrip.getMoney());
                        }
                        if (DriverActivity.carInfoTrip.getDistance() > 0) {
                            receipt.setDistanceTour(DriverActivity.carInfoTrip.getDistance());
                        }
                        DriverActivity.carInfoTrip = null;
                    }
                    Activity activity = getActivity();
                    // A plain drop sets status 4, while the meter fare path sets status 6.
                    SqlPersistentStore.getInstance(activity).updateStatus(4);
                    SqlPersistentStore.getInstance(activity).addReceipt(receipt);
                    addQueueEvent(new FragmentEvent(1));
                    break;
                default:
                    Messages.showMessage(getActivity(), R.string.server_unavailable);
                    Throwable throwable = new Throwable("Internal server error " + code);
                    reportDropOff(throwable, book.getBookId(), null);
                    break;
            }
        } catch (JSONException e) {
            reportDropOff(e, book.getBookId(), null);
        }

        // Reset after every drop reply, whether it succeeded or failed to parse.
        DriverActivity.isProcessingReceipt = false;
    }

    private void resetTime() {
        tvDurationNM.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Clears all notifications posted by the app whenever this screen resumes.
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        try {
            // When the stored map token has expired, the host activity is asked for a new one. Any
            // throwable, including a failed cast when the host is not a QUpMainActivity, is
            // ignored.
            if (DeviceDB.getInstance(activity).isTokenExpired()) {
                ((QUpMainActivity) activity).getMapToken();
            }
        } catch (Throwable ignored) {
        }
    }
}
