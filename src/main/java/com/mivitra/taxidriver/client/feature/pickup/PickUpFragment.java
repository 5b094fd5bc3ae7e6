/*
 * Shows one booking before pickup and lets the driver navigate to it, call or message the
 * passenger, mark arrival, start the trip, pick up, or report a no-show or cancel. onViewCreated
 * resolves the Book first, and every handler after it reads that field, so it must run before any
 * click or response is handled. Server requests go through callSocket with this fragment as
 * handler, and onSocketResponse routes successful replies to one private handler per event name;
 * bus events arrive through the @Subscribe methods. The arrive button's cooldown uses
 * ARRIVE_INTERVAL and the static pressArriveTime map, which outlives the fragment, and the pickup
 * path sets and clears DriverActivity.isProcessingDropOff.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.CancelResultEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.library.ui.PopupWindow;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpFragment extends DriverFragment {

    /**
     * Bundle key for the Book, used both in the fragment arguments and in the saved instance
     * state.
     */
    public static final String BOOK = "book";

    @BindView(R.id.startTrip)
    Button startTrip;

    @BindView(R.id.tvEstimatePickUp)
    TextView tvEstimatePickUp;

    @BindView(R.id.containPickUp)
    LinearLayout mContainPickUpView;

    @BindView(R.id.tvCustomerName)
    TextView mCustomerNameView;

    @BindView(R.id.tvAddressFrom)
    TextView mAddressFromView;

    @BindView(R.id.tvHourly)
    TextView mHourlyView;

    @BindView(R.id.tvTimePickUp)
    TextView mTimePickUpView;

    @BindView(R.id.tvNote)
    TextView mNoteView;

    @BindView(R.id.tvMeetGreet)
    TextView mMeetGreetView;

    @BindView(R.id.tvFlightInfo)
    TextView mFlightView;

    @BindView(R.id.llFlightInfo)
    LinearLayout llFlightInfo;

    @BindView(R.id.btnArrived)
    Button mButtonArrived;

    @BindView(R.id.drawable_affiliate)
    ImageView draw_affiliate;

    @BindView(R.id.imvInfo)
    View imvInfo;

    @BindView(R.id.containMsg)
    View mButtonMessage;

    /**
     * Looked up by hand rather than bound, and null-checked wherever it is used, so a layout
     * without this view still works.
     */
    private View imbMeetGreat;
    private Book book;
    /**
     * Popup opened from the no-show menu item; kept as a field so the listener callbacks and
     * onDestroyView can dismiss it.
     */
    private PopupWindow pw;
    /**
     * Static, so it is shared by every instance of this fragment and survives recreation; initBook
     * creates it and onArrivedClick fills the "time" and "bookId" entries.
     */
    public static HashMap<String, String> pressArriveTime;
    /**
     * Request code that onRequestPermissionsResult matches to resume a call after the CALL_PHONE
     * prompt.
     */
    private final int REQUEST_CALL_PHONE = 105;
    /**
     * Number waiting on the CALL_PHONE permission prompt, stored by callPhone and read back in
     * onRequestPermissionsResult.
     */
    private String phone;

    @Override
    protected int getLayoutResource() {
        return R.layout.pickup_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        // The meet-and-greet views are found by hand and their click listener is wired only when
        // the button exists in the inflated layout.
        imbMeetGreat = ButterKnife.findById(view, R.id.containMeet);
        View meetGreet = ButterKnife.findById(view, R.id.btnMeetGreat);
        if (meetGreet != null)
            meetGreet.setOnClickListener((View v) -> onMeetGreatClick());

        Activity activity = getActivity();
        // The Book source is chosen in order: saved state first, so a recreated fragment keeps the
        // booking it was showing, then the arguments, then the copy held by SqlPersistentStore.
        if (savedInstanceState != null) {
            book = (Book) savedInstanceState.getSerializable(BOOK);
        } else if (getArguments() != null) {
            book = (Book) getArguments().getSerializable(BOOK);
        } else {
            book = SqlPersistentStore.getInstance(activity).getBook();
        }

        // With no booking from any source there is nothing to show, so the fragment asks to leave
        // for the trips list instead of rendering.
        if (book == null) {
            goMyTrips();
        } else {
            // The stored arrive value is multiplied by 1000 because ARRIVE_INTERVAL is later
            // handed to postDelayed, which takes milliseconds; for example a stored 30 gives
            // 30000.
            ARRIVE_INTERVAL = SqlPersistentStore.getInstance(activity).getArriveValue() * 1000;
            try{
                // Clears the notification posted for this booking under the tag "direct_tag" and
                // the booking id as its int id; a booking id that is not numeric makes parseInt
                // throw, which is caught and logged so rendering still goes on.
                NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel("direct_tag", Integer.parseInt(book.getBookId()));
            }catch (Exception e){
                e.printStackTrace();
            }
            initBook();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu item that opens the no-show and cancel popup.
        inflater.inflate(R.menu.noshow_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.actionNoShow:
                // The popup is anchored to the menu item's own view, found through the activity
                // because it lives in the toolbar rather than in this fragment's layout.
                View anchor = findViewByIdInActivity(R.id.actionNoShow);
                pw = new PopupWindow(anchor);
                // QuickActionView gets isStartTrip so its content can depend on whether the trip
                // has started; each listener callback runs the matching confirm flow and then
                // closes the popup.
                QuickActionView view = new QuickActionView(getActivity(),book.isStartTrip());
                view.setListener(new QuickActionView.Listener() {

                    @Override
                    public void onNoShow() {
                        onNoShowClick();
                        pw.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        onCancelClick();
                        pw.dismiss();
                    }
                });
                pw.setContentView(view);
                pw.showLikePopDownMenu();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Subscribe
    public void updateBook(TripEvent event) {
        switch (event.getAction()) {
            case 4:
                /** Update detail booking **/
                book = (Book) event.getObject();
                initBook();
                break;
            case 6:
                Messages.closeMessage();
                goToHome();
                break;
        }
    }

    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent event) {
        switch (event.getAction()) {
            case 1:
                addQueueEvent(new FragmentEvent(4));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the Book here is what lets onViewCreated restore it first when the fragment is
        // recreated.
        outState.putSerializable(BOOK, book);
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.imvNavigate)
    void onNavigationClick() {
        Activity activity = getActivity();
        if (SqlPersistentStore.getInstance(activity).checkMultiNavigation() == 0) {
            Intent intent = NavigationActivity.getIntent(activity, book, false);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = Messages.getBuilder(activity);
            builder.setTitle(getString(R.string.select_navigation));
            builder.setItems(R.array.navigation_option, (dialog, which) -> {
                switch (which) {
                    case 0:
                        Intent intent = NavigationActivity.getIntent(activity, book, false);
                        startActivity(intent);
                        dialog.cancel();
                        break;
                    case 1:
                        try {
                            Uri uri;
                            // Status 5, or no location fix, only drops a pin on the pickup point.
                            // Any other case requests directions from the current location to the pickup.
                            Location locationCurrent = getCurrentLocation();
                            if (book.getStatus() != Book.CONFIRM && locationCurrent != null){
                                uri = Uri.parse("https://maps.google.com/maps?saddr=" + locationCurrent.getLatitude() + "," +
                                        locationCurrent.getLongitude() + "&daddr=" + book.getPickup().getLatLngString() +
                                        "&output=classic&dg=brw");
                                Intent mapsIntent = new Intent(Intent.ACTION_VIEW, uri);
                                mapsIntent.setPackage("com.google.android.apps.maps");
                                // Prefers the Google Maps app; when it does not resolve, the same
                                // URL is sent to any app that can view it, such as a browser.
                                if (mapsIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivity(mapsIntent);
                                }else{
                                    Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(fallbackIntent);
                                }
                            } else {
                                uri = Uri.parse("http://maps.google.com/maps?q=" + book.getPickup().getLatLngString());
                                // The same Maps-app-then-any-viewer fallback as the directions
                                // branch, but with a query for the pickup point only.
                                Intent mapsIntent = new Intent(Intent.ACTION_VIEW, uri);
                                mapsIntent.setPackage("com.google.android.apps.maps");
                                if (mapsIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivity(mapsIntent);
                                }else{
                                    Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(fallbackIntent);
                                }
                            }
                            // Reached only when no launch threw; any exception skips the cancel
                            // and is logged.
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // When Waze is missing, the store listing is opened instead, first through
                        // the market scheme and, if nothing handles that, through the web store
                        // page.
                        if (isPackageInstalled("com.waze", activity)) {
                            Location locationCurrent = getCurrentLocation();
                            Uri uri;
                            // Status 5 opens Waze at the current location, or at the pickup when there
                            // is no fix, rather than navigating to the pickup. getCurrentLocation is
                            // read even when it is not used.
                            if (book.getStatus() != Book.CONFIRM)
                                uri = Uri.parse("waze://?ll=" + book.getPickup().getLatLngString() + "&navigate=yes");
                            else if (locationCurrent == null)
                                uri = Uri.parse("waze://?ll=" + book.getPickup().getLatLngString() + "&z=10");
                            else
                                uri = Uri.parse("waze://?ll=" + locationCurrent.getLatitude() + "," + locationCurrent.getLongitude() + "&z=10");
                            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(wazeIntent);
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                            }
                        }
                        break;
                }
            })
            .setPositiveButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            // The chooser's button is labelled cancel and only closes the dialog.
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    void onMeetGreatClick() {
        // Opens the meet-and-greet screen with the passenger name and the text of the current
        // status.
        startActivity(MeetGreatActivity.getIntent(getActivity(), book.getPsgName(), getString(book.getStatusString())));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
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

    @OnClick(R.id.call)
    void onCallClick() {
        try {
            String tempPhone = book.getPsgPhone();
            if (TextUtils.isEmpty(tempPhone))
                Messages.showToast(getActivity(), R.string.none_phone,false);
            else {
                final String finalPhone = tempPhone;
                Messages.showMessageTitleConfirm(getActivity(), tempPhone, R.string.cancel, R.string.call, () -> callPhone(finalPhone));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * With CALL_PHONE granted the call is placed at once; otherwise the number is kept in the
     * phone field and the permission is requested, and onRequestPermissionsResult calls back here
     * with it when granted.
     */
    private void callPhone(String finalPhone) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            String url = "tel: " + finalPhone;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            startActivity(intent);
        } else {
            phone = finalPhone;
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant for REQUEST_CALL_PHONE resumes the call; a denial or any other request code
        // goes to the base class.
        if (requestCode == REQUEST_CALL_PHONE && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            callPhone(phone);
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * After the driver confirms, sends "noShow" with the booking id and, when a location fix
     * exists, a geo array ordered longitude then latitude; the reply is handled by
     * onNoShowResponse.
     */
    void onNoShowClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_no_show, () -> {
            try {
                JSONObject data = new JSONObject();
                data.put("bookId", book.getBookId());
                JSONArray location = new JSONArray();
                Location locationCurrent = getCurrentLocation();
                if (locationCurrent != null) {
                    location.put(locationCurrent.getLongitude());
                    location.put(locationCurrent.getLatitude());
                    data.put("geo", location);
                }
                callSocket(data, "noShow");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @OnClick(R.id.startTrip)
    void onStartTripClick() {
        Activity activity = getActivity();
        Messages.showMessageConfirm(activity, R.string.confirm_start_trip, () -> {
            try {
                Messages.showProgress(activity);
                RequestEvent startTrips = new RequestEvent(
                        new JSONObject().put("bookId", book.getBookId()), "startTrip", this);
                callSocket(startTrips);
            } catch (JSONException e) {
                Messages.closeMessage();
                e.printStackTrace();
            }
        });
    }

    void onCancelClick() {
        // Asks for confirmation and only then sends the cancel request.
        Messages.showMessageConfirm(getActivity(), R.string.comfirm_cancel, this::sendCancelRequest);
    }

    @OnClick(R.id.btnArrived)
    protected void onArrivedClick() {
        mButtonArrived.setClickable(false);
        mButtonArrived.setAlpha(0.3f);

        try {
            JSONObject data = new JSONObject();
            data.put("bookId", book.getBookId());
            // dataAccount is filled only when a location fix exists, in the order latitude,
            // longitude, booking id; with no fix "f1" is still sent with an empty array.
            JSONArray dataAccount = new JSONArray();
            JSONArray location = new JSONArray();
            Location lastLocation = getCurrentLocation();
            if (lastLocation != null) {
                location.put(lastLocation.getLongitude());
                location.put(lastLocation.getLatitude());
                dataAccount.put(lastLocation.getLatitude());
                dataAccount.put(lastLocation.getLongitude());
                // The "arrive" geo array uses the opposite order from dataAccount: longitude
                // first, then latitude.
                data.put("geo", location);
                dataAccount.put(book.getBookId());
            }
            callSocket(data, "arrive");
            // This second request has no handler and uses the WITH_OUT_ON mode, so no response
            // reaches onSocketResponse for it.
            RequestEvent accountEvent = new RequestEvent(
                    dataAccount, "f1", null);
            accountEvent.setMode(RequestEvent.WITH_OUT_ON);
            callSocket(accountEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The press time and booking id are recorded so that initBook, even in a new instance, can
        // keep the cooldown running for this same booking.
        pressArriveTime.put("time", String.valueOf(System.currentTimeMillis()));
        pressArriveTime.put("bookId", book.getBookId());
        // The button is re-enabled after ARRIVE_INTERVAL only when the arrive limit is on;
        // otherwise it stays disabled here.
        if (SqlPersistentStore.getInstance(getActivity()).isArriveLimit())
            mButtonArrived.postDelayed(enableArrived, ARRIVE_INTERVAL);
    }

    @OnClick(R.id.containMsg)
    protected void onMessagesClick() {
        // Opens the message screen with request code 1001.
        startActivityForResult(new Intent(getActivity(), MessagesActivity.class), 1001);
    }

    @OnClick(R.id.startTrip1)
    protected void onPickUpClick() {
        Activity activity = getActivity();
        if (SqlPersistentStore.getInstance(activity).getHardwareMeter() && SqlPersistentStore.getInstance(activity).isForceMeter()) {
            if (getHardwareConnectionState() != 3 && !BtMeterApplication.getAppInstance().isMeterConnected()) {
                Messages.showMessage(activity, R.string.printer_not_connect_start_trip);
            } else {
                Messages.showMessage(activity, R.string.printer_connect_start_trip);
            }
        } else {
            Messages.showMessageConfirm(activity, R.string.confirm_pick_up, () -> {
                try {
                    // The flag is raised before sending and is lowered by onPickupResponse, or at
                    // once if building the JSON fails.
                    DriverActivity.isProcessingDropOff = true;
                    JSONObject data = new JSONObject();
                    data.put("bookId", book.getBookId());
                    Location lastLocation = getCurrentLocation();
                    if (lastLocation != null) {
                        // Same longitude-then-latitude geo order as the other requests; the key is
                        // left out when there is no fix.
                        JSONArray location = new JSONArray();
                        location.put(lastLocation.getLongitude());
                        location.put(lastLocation.getLatitude());
                        data.put("geo", location);
                    }
                    callSocket(data, "pickup");
                } catch (JSONException e) {
                    DriverActivity.isProcessingDropOff = false;
                    e.printStackTrace();
                }
            });
        }
    }

    @OnClick(R.id.imvInfo)
    void onFlightInfoClick() {
        callSocketFlightInfo();
    }

    private void callSocketFlightInfo() {
        // A booking without an ident sends nothing; this matches initBook, which hides the info
        // icon in that case. No progress dialog is shown for this request.
        try {
            if (!TextUtils.isEmpty(book.getIdent())) {
                JSONObject data = new JSONObject();
                data.put("ident", book.getIdent());
                data.put("departuretime", book.getDepartureTime());
                callSocket(new RequestEvent(data, "getFlightInfo", this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "pickup" without a geo array, behind a progress dialog; the flag handling matches
     * onPickUpClick.
     */
    public void callSocketPickUpWithMeter() {
        try {
            DriverActivity.isProcessingDropOff = true;
            Activity activity = getActivity();
            Messages.showProgress(activity);
            // If the booking has not been resolved yet, it falls back to the copy in
            // SqlPersistentStore so the booking id can be read.
            if (book == null)
                book = SqlPersistentStore.getInstance(activity).getBook();
            callSocket(new RequestEvent(
                    new JSONObject().put("bookId", book.getBookId()), "pickup", this));
        } catch (JSONException e) {
            DriverActivity.isProcessingDropOff = false;
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog and sends the event with this fragment as the response handler;
     * the arrive, pickup, noShow and startTrip cases in onSocketResponse close that dialog again.
     */
    private void callSocket(Object data, String event) {
        Messages.showProgress(getActivity());
        callSocket(new RequestEvent(data, event, this));
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        if (response.isSuccess()) {
            switch (event) {
                case "arrive":
                    Messages.closeMessage();
                    // The arrival is kept both on the Book and in SqlPersistentStore, and the
                    // title is built again from getStatusString after the change.
                    book.setIsArrived(true);
                    SqlPersistentStore.getInstance(getActivity()).updateStatus(book.getBookId(), true);
                    setTitle(WordUtils.capitalize(getString(book.getStatusString())));
                    break;
                case "pickup":
                    Messages.closeMessage();
                    onPickupResponse(response.getModel());
                    break;
                case "noShow":
                    Messages.closeMessage();
                    onNoShowResponse(response.getModel());
                    break;
                case "startTrip":
                    Messages.closeMessage();
                    onStartTipResponse(response.getModel());
                    break;
                case "getMaskedPhoneNumber":
                    onGetPhoneResponse(response.getModel());
                    break;
                case "getFlightInfo":
                    onGetFlightInfo(response.getModel());
                    break;
            }
        }
    }

    private void onGetFlightInfo(Object model) {
        // Fills the flight dialog from the server reply, using "--" for a missing or empty
        // terminal or gate; for example terminal_orig "B" with no gate_orig shows "B - --".
        JSONObject jsonObject = (JSONObject) model;
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_flight_info, null, false);
            TextView tv_air_name = ButterKnife.findById(view, R.id.tv_air_name);
            TextView tv_to_from = ButterKnife.findById(view, R.id.tv_to_from);
            TextView tv_status = ButterKnife.findById(view, R.id.tv_status);
            TextView tv_schedule_departure = ButterKnife.findById(view, R.id.tv_schedule_departure);
            TextView tv_schedule_arrival = ButterKnife.findById(view, R.id.tv_schedule_arrival);
            TextView tv_estimated_departure = ButterKnife.findById(view, R.id.tv_estimated_departure);
            TextView tv_estimated_arrival = ButterKnife.findById(view, R.id.tv_estimated_arrival);
            TextView tv_gate_departure = ButterKnife.findById(view, R.id.tv_gate_departure);
            TextView tv_gate_arrival = ButterKnife.findById(view, R.id.tv_gate_arrival);
            try {
                tv_air_name.setText(book.getAirlineAndFlight());
                String terminal_orig = "--";
                if (jsonObject.has("terminal_orig") && !TextUtils.isEmpty(jsonObject.getString("terminal_orig"))) {
                    terminal_orig = jsonObject.getString("terminal_orig");
                }
                String gate_orig = "--";
                if (jsonObject.has("gate_orig") && !TextUtils.isEmpty(jsonObject.getString("gate_orig"))) {
                    gate_orig = jsonObject.getString("gate_orig");
                }
                tv_gate_departure.setText(terminal_orig + " - " + gate_orig);

                String terminal_dest = "--";
                if (jsonObject.has("terminal_dest") && !TextUtils.isEmpty(jsonObject.getString("terminal_dest"))) {
                    terminal_dest = jsonObject.getString("terminal_dest");
                }
                String gate_dest = "--";
                if (jsonObject.has("gate_dest") && !TextUtils.isEmpty(jsonObject.getString("gate_dest"))) {
                    gate_dest = jsonObject.getString("gate_dest");
                }
                tv_gate_arrival.setText(terminal_dest + " - " + gate_dest);

                SimpleDateFormat formatter = new SimpleDateFormat("h:mm aa, MMM dd yyyy", Locale.getDefault());
                // Server times are epoch seconds, multiplied by 1000 for Date; a missing or
                // non-positive value falls back to the time stored on the booking.
                if (jsonObject.has("filed_departuretime") && jsonObject.getLong("filed_departuretime") > 0) {
                    tv_schedule_departure.setText(formatter.format(new Date(jsonObject.getLong("filed_departuretime") * 1000)));
                } else {
                    // 1000L keeps the product in long arithmetic whatever the getter's numeric
                    // type.
                    tv_schedule_departure.setText(formatter.format(new Date(book.getDepartureTime() * 1000L)));
                }

                // Actual departure has no fallback, so without it the view keeps its layout text.
                if (jsonObject.has("actualdeparturetime") && jsonObject.getLong("actualdeparturetime") > 0) {
                    tv_estimated_departure.setText(formatter.format(new Date(jsonObject.getLong("actualdeparturetime") * 1000)));
                }
                if (jsonObject.has("estimatedarrivaltime") && jsonObject.getLong("estimatedarrivaltime") > 0) {
                    tv_estimated_arrival.setText(formatter.format(new Date(jsonObject.getLong("estimatedarrivaltime") * 1000)));
                } else {
                    tv_estimated_arrival.setText(formatter.format(new Date(book.getArrivalTime() * 1000L)));
                }

                // Only the last entry of histories is read, for the route text, the event code and
                // the filed arrival time; an empty or null event code shows "N/A".
                if (jsonObject.has("histories")) {
                    JSONArray histories = jsonObject.getJSONArray("histories");
                    if (histories != null && histories.length() > 0) {
                        JSONObject notification = histories.getJSONObject(histories.length() - 1);
                        String long_desc = null;
                        if (notification.has("long_desc")) {
                            long_desc = notification.getString("long_desc");
                        }
                        tv_to_from.setText(long_desc);
                        String eventcode = notification.getString("eventcode");
                        tv_status.setText(!TextUtils.isEmpty(eventcode) ? eventcode.toUpperCase() : "N/A");
                        JSONObject flight = notification.getJSONObject("flight");
                        if (flight.has("filed_arrivaltime") && flight.getLong("filed_arrivaltime") > 0) {
                            tv_schedule_arrival.setText(formatter.format(new Date(flight.getLong("filed_arrivaltime") * 1000)));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Messages.getBuilder(activity)
                    .setView(view)
                    .setPositiveButton(R.string.close, (dialog, which) -> dialog.cancel())
                    .show();
        }
    }

    /**
     * Cooldown for the arrive button in milliseconds; it stays 0 until onViewCreated reads it from
     * the store.
     */
    private int ARRIVE_INTERVAL = 0;
    /**
     * Restores the arrive button; the null check skips the work when the bound view is no longer
     * set.
     */
    private Runnable enableArrived = () -> {
        if (mButtonArrived != null) {
            mButtonArrived.setAlpha(1.0f);
            mButtonArrived.setClickable(true);
        }
    };

    @Override
    public void onDestroyView() {
        // Pending re-enable callbacks are removed so enableArrived does not run against a view
        // that has gone away, and an open popup is closed with it.
        if (mButtonArrived != null)
            mButtonArrived.removeCallbacks(enableArrived);
        if (pw != null) {
            pw.dismiss();
        }
        super.onDestroyView();
    }

    private void onGetPhoneResponse(Object model) {
        // A non-empty first number replaces the passenger phone, except for Book.CONFIRM, where
        // the phone from SqlPersistentStore is used instead; when the list is empty, BOOKED and
        // CONFIRM bookings show the existing phone next to the name as "name/ phone".
        try {
            JSONArray listPhone = (JSONArray) model;
            if (listPhone.length() > 0 && !TextUtils.isEmpty(listPhone.getString(0))) {
                if (book.getStatus() == Book.CONFIRM) {
                    book.setPsgPhone(SqlPersistentStore.getInstance(getActivity()).getPhone());
                } else {
                    book.setPsgPhone(listPhone.getString(0));
                }
            }else{
                if (book.getStatus() == Book.BOOKED ||  book.getStatus() == Book.CONFIRM) {
                    mCustomerNameView.setText(String.format("%s/ %s", book.getPsgName(), book.getPsgPhone()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStartTipResponse(Object model) {
        JSONObject jModel = (JSONObject) model;
        // A reply without a "code" leaves it at 0, which falls to the default error message.
        int code = 0;

        try {
            code = jModel.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (code) {
            case 1:
                // Code 1 marks the booking as BOOKED and started, both in memory and in the store,
                // leaves the queue, and removes the booking's reminder.
                book.setStatus(Book.BOOKED);
                book.setIsStartTrip(true);
                Activity activity = getActivity();
                SqlPersistentStore.getInstance(activity).updateStatusAndStartTrip(book.getBookId(), Book.BOOKED);
                SqlPersistentStore.getInstance(activity).setJoinQueue(false);
                HandleServerAction.deleteRemind(activity, book.getBookId());

                // The phone is fetched again because onGetPhoneResponse picks the number by
                // status, which has just changed.
                callSocketGetPhone();
                if (imbMeetGreat != null)
                    imbMeetGreat.setVisibility(View.VISIBLE);
                setTitle(WordUtils.capitalize(getString(book.getStatusString())));
                mContainPickUpView.setVisibility(View.VISIBLE);
                mButtonMessage.setVisibility(View.VISIBLE);
                startTrip.setVisibility(View.GONE);
                break;
            case 2:
                Messages.showMessage(getActivity(), R.string.has_other_job);
                break;
            case 3:
                Messages.showMessage(getActivity(), R.string.driver_is_book_off);
                break;
            default:
                Messages.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }
    }

    @Subscribe
    public void onCancelResponse(CancelResultEvent cancelEvent) {
        // Code 1 leaves for the trips list only while the trip has not started; for a started trip
        // nothing is done here.
        switch ((Integer) cancelEvent.getObject()) {
            case 1:
                if (!book.isStartTrip()) {
                    Messages.closeMessage();
                    goMyTrips();
                }
                break;
            case 2:
                // The trips list opens once the driver dismisses the message.
                Messages.showMessage(getActivity(), R.string.inform_job_cancel_as_customer, () -> goMyTrips());
                break;
            case 3:
                Activity activity = getActivity();
                // Code 3 lets the driver either call the number from SqlPersistentStore through
                // callPhone, which still goes through the permission check, or continue; continue
                // does nothing.
                Messages.showMessageConfirm(activity, R.string.inform_job_overtime_cancel, R.string.call, R.string.continue_ride, () -> {
                    String phone;
                    try {
                        phone = SqlPersistentStore.getInstance(activity).getPhone();
                        callPhone(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, () -> {
                });
                break;
            default:
                Messages.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }
    }

    private void goToHome() {
        // Queues FragmentEvent 1, the same event onPickupResponse queues after a successful
        // pickup.
        addQueueEvent(new FragmentEvent(1));
    }

    final void goMyTrips() {
        // Queues FragmentEvent 4; it is used when no booking can be shown and after cancel
        // outcomes.
        addQueueEvent(new FragmentEvent(4));
    }

    private void initBook() {
        // Created lazily because it is static and may already hold a press from an earlier
        // instance.
        if (pressArriveTime == null)
            pressArriveTime = new HashMap<>();

        // Starting at ARRIVE_INTERVAL means "no recent press", so the cooldown check below stays
        // false unless a matching press is found.
        long timeArriveDelay = ARRIVE_INTERVAL;
        if(!TextUtils.isEmpty(pressArriveTime.get("time"))
                && TextUtils.equals(book.getBookId(), pressArriveTime.get("bookId"))){
            // pressArriveTime is static, so it outlives this fragment. Its "time" entry holds the
            // last arrive press in epoch millis as text. If that press was 12000 ms ago and
            // ARRIVE_INTERVAL is 30000, the button stays disabled for another 18000 ms. Only a
            // press on the booking stored under "bookId" delays this booking's button.
            timeArriveDelay = System.currentTimeMillis() - Long.valueOf(pressArriveTime.get("time"));
        }

        Activity activity = getActivity();
        // With the arrive limit off, an arrived booking keeps the button disabled for good.
        if (!SqlPersistentStore.getInstance(activity).isArriveLimit() && book.isArrived()) {
            mButtonArrived.setClickable(false);
            mButtonArrived.setAlpha(0.3f);
        } else if (timeArriveDelay < ARRIVE_INTERVAL - 1000) {
            mButtonArrived.setClickable(false);
            mButtonArrived.setAlpha(0.3f);
            mButtonArrived.postDelayed(enableArrived, ARRIVE_INTERVAL - timeArriveDelay);
        }

        setTitle(WordUtils.capitalize(getString(book.getStatusString())));
        mCustomerNameView.setText(book.getPsgName());
        // A rank of 1 puts a star at the end of the name; any other rank clears the drawable,
        // which matters when the same view is redrawn for an updated booking.
        if(book.getRank() == 1){
            mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_star, 0);
        }else {
            mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
        }
        if (book.getPricingType() == 1) {
            draw_affiliate.setVisibility(View.VISIBLE);
        } else
            draw_affiliate.setVisibility(View.GONE);

        String veh = book.getVehicleType();
        boolean isHideDes;
        // A booking with a pickup time shows that time formatted in the pickup's timezone and uses
        // the isHideDesRV rule; one without shows the "now" text and uses isHideDesOD.
        if (!TextUtils.isEmpty(book.getPickUpTime())) {
            isHideDes = SqlPersistentStore.getInstance(activity).isHideDesRV(book.getVehicleType());
            veh = veh + " - " + DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), activity);
        } else {
            veh = veh + " - " + getString(R.string.now);
            isHideDes = SqlPersistentStore.getInstance(activity).isHideDesOD(book.getVehicleType());
        }

        mAddressFromView.setText(book.getPickup().getAddress());
        // The destination is added under a "to" label only when it is not hidden for this vehicle
        // type and has a non-empty address; otherwise only the pickup address shows.
        if (!isHideDes && (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress()))) {
            String addressTo = String.format("%s \n\n %s", getString(R.string.to), book.getDestination().getAddress());
            mAddressFromView.setText(String.format("%s \n\n %s ", book.getPickup().getAddress(), addressTo));
        }

        boolean isShowETA = SqlPersistentStore.getInstance(activity).isEa(book.getVehicleType());

        // The estimate is shown only when isEa allows it for the vehicle type and the fare is
        // above 0; the text is set either way.
        tvEstimatePickUp.setVisibility((isShowETA && book.getFare() > 0) ? View.VISIBLE : View.GONE);
        String fare = String.format(Locale.getDefault(),"%s %s",getString(R.string.estimate), NumberUtils.roundNumber(book.getCurrencyISO(),book.getFare()));
        tvEstimatePickUp.setText(fare);
        mTimePickUpView.setText(veh);
        String note = getString(R.string.notes) + ": ";
        if (!TextUtils.isEmpty(book.getNote())) {
            note += book.getNote();
        }
        mNoteView.setText(note);

        // Type 1 shows the view with its layout text, type 0 shows it with the on-curb text, and
        // any other type hides it.
        if (book.getType() == 1) {
            mMeetGreetView.setVisibility(View.VISIBLE);
        } else if (book.getType() == 0) {
            mMeetGreetView.setVisibility(View.VISIBLE);
            mMeetGreetView.setText(R.string.on_curb);
        } else
            mMeetGreetView.setVisibility(View.GONE);

        if (book.hasFlightInfo()) {
            mFlightView.setText(book.getAirlineAndFlight());
        } else {
            llFlightInfo.setVisibility(View.GONE);
            // This view is looked up through the activity rather than the fragment's own view.
            activity.findViewById(R.id.viGone).setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(book.getPackageRateName())) {
            mHourlyView.setVisibility(View.VISIBLE);
            mHourlyView.setText(book.getPackageRateName());
        } else {
            mHourlyView.setVisibility(View.GONE);
        }

        // Type mode 4 overrides whatever the package rate set and always shows the round-trip
        // label.
        if (book.getTypeMode() == 4) {
            mHourlyView.setVisibility(View.VISIBLE);
            mHourlyView.setText(R.string.round_trip);
        }

        if (!book.isStartTrip()) {
            /** Trip not started yet: hide meet & greet, pick-up actions and messages **/

            if (imbMeetGreat != null)
                imbMeetGreat.setVisibility(View.GONE);
            mContainPickUpView.setVisibility(View.GONE);
            mButtonMessage.setVisibility(View.GONE);
            startTrip.setVisibility(View.VISIBLE);
            /** Hide button no show, cancel **/
            mBus.post(new ToolBarNavigationEvent(0));
        } else {
            // A started trip with getCanceled equal to 1 shows the pending progress dialog.
            if (book.getCanceled() == 1) {
                Messages.showProgress(activity, R.string.pending);
            }
            /** No messages for bookings made from mDispatcher **/
            if ("mDispatcher".equals(book.getBookFrom())) {
                mButtonMessage.setVisibility(View.GONE);
            }
            // A started trip hides the start button; the message button is left as set above, and
            // onStartTipResponse is what makes it visible after a start.
            mContainPickUpView.setVisibility(View.VISIBLE);
            startTrip.setVisibility(View.GONE);
        }

        // The flight-info icon follows the same ident test that callSocketFlightInfo applies
        // before sending.
        imvInfo.setVisibility(!TextUtils.isEmpty(book.getIdent()) ? View.VISIBLE : View.GONE);
        // Every render ends by fetching the phone again, so a booking update also refreshes the
        // number.
        callSocketGetPhone();
    }

    private void callSocketGetPhone() {
        // Sends the fleet id as the payload, with no progress dialog; the reply goes to
        // onGetPhoneResponse.
        RequestEvent requestEvent = new RequestEvent(
                book.getFleetId(), "getMaskedPhoneNumber", this);
        callSocket(requestEvent);
    }

    private void onNoShowResponse(Object model) {
        JSONObject jModel = (JSONObject) model;

        try{
            // A missing "code" or "onShift" key throws, and the exception is only logged: the
            // booking is neither deleted nor left.
            int result = jModel.getInt("code");

            switch (result){
                case 1:
                    Activity activity = getActivity();
                    // When the server reports the driver off shift, the stored driver status is
                    // set to 2 and Operation(2) is posted on the bus before the booking is
                    // deleted.
                    if(!jModel.getBoolean("onShift")){
                        SqlPersistentStore.getInstance(activity).updateStatusDriver(2);
                        mBus.post(new Operation(2));
                    }
                    SqlPersistentStore.getInstance(activity).deleteBook(book.getBookId());
                    goToHome();
                    break;
                default:
                    Messages.showMessage(getActivity(), R.string.error_cancel_job);
                    break;
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void onPickupResponse(Object model) {
        // The model is an Integer result here, unlike the JSON objects of the other replies.
        Integer result = (Integer) model;

        switch (result) {
            case 1:
                // A successful pickup clears the trip car info and the stored tracking and
                // messages, stores status 3, queues FragmentEvent 1 and wakes the pickup service.
                DriverActivity.carInfoTrip = null;
                Activity activity = getActivity();
                SqlPersistentStore.getInstance(activity).cleanTrackingAndMessage();
                SqlPersistentStore.getInstance(activity).updateStatus(3);
                /** Go to home pickup **/
                addQueueEvent(new FragmentEvent(1));
                wakeUpServicePickUp();
                break;
            default:
                Messages.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }
        // Cleared after both outcomes; it was raised by onPickUpClick or
        // callSocketPickUpWithMeter.
        DriverActivity.isProcessingDropOff = false;
    }

    final void sendCancelRequest() {
        // Shows the pending progress dialog before sending; a JSON error only drops the booking id
        // from the payload and the request is still sent.
        Messages.showProgress(getActivity(), R.string.pending);
        JSONObject bookData = new JSONObject();
        try {
            bookData.put("bookId", book.getBookId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestEvent cancelEvent = new RequestEvent(bookData, "cancel", this);
        // WITH_OUT_ON mode and "cancel" has no case in onSocketResponse; outcomes are handled in
        // onCancelResponse when a CancelResultEvent is posted.
        cancelEvent.setMode(RequestEvent.WITH_OUT_ON);
        callSocket(cancelEvent);
    }
}
