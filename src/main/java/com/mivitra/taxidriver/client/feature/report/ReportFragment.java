/*
 * Shows a driver's earnings report for one date range and currency, and opens settlement history
 * or booking details from it. On view creation, flags from SqlPersistentStore decide which
 * sections are visible, the currency spinner is filled and the range starts as this week. Changing
 * the currency, pulling to refresh or confirming the calendar dialog sends a "reportSettlement"
 * request built from the shared date array and defaultCurrency. Replies come back through
 * onSocketResponse, which routes them by action name either to the report text views or to opening
 * the settlement screen.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends DriverFragment {

    @BindView(R.id.spnCurrencies)
    Spinner spnCurrencies;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.tvSettlement)
    TextView tvSettlement;
    @BindView(R.id.viewAboveSettlement)
    View viewAboveSettlement;
    @BindView(R.id.tvWhatDate)
    TextView tvWhatDate;
    @BindView(R.id.tvTotalNetEarnings)
    TextView tvTotalNetEarnings;
    @BindView(R.id.tvTotalRides)
    TextView tvTotalRides;
    @BindView(R.id.tvTotalRidesPayment)
    TextView tvTotalRidesPayment;
    @BindView(R.id.tvTotalTips)
    TextView tvTotalTips;
    @BindView(R.id.tvGrossEarnings)
    TextView tvGrossEarnings;
    @BindView(R.id.tvCashReceived)
    TextView tvCashReceived;
    @BindView(R.id.tvNetEarningsBottom)
    TextView tvNetEarningsBottom;
    @BindView(R.id.tvTransactionFee)
    TextView tvTransactionFee;
    @BindView(R.id.tvDriverDeduc)
    TextView tvDriverDeduc;
    @BindView(R.id.llTransactionFee)
    LinearLayout llTransactionFee;
    @BindView(R.id.llDriverDeduc)
    LinearLayout llDriverDeduc;
    @BindView(R.id.llCashReceive)
    LinearLayout llCashReceive;
    @BindView(R.id.llHidePrice)
    LinearLayout llHidePrice;

    /**
     * ISO code of the currency picked in the spinner; it stays null until the spinner listener
     * first runs, and it is sent with every report and settlement request and handed to the
     * screens opened from here.
     */
    private String defaultCurrency;
    /**
     * Current range as {start, end} strings in "yyyy-MM-dd HH:mm:ss" form; currency changes and
     * pull-to-refresh resend whatever range was stored here last.
     */
    private String[] date;
    private String startDateSave;
    private String endDateSave;
    /**
     * True while the calendar dialog shows the two date pickers instead of the preset list; it
     * decides which branch the Set button takes.
     */
    private boolean isCustom;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(R.string.menuReport);

        final Activity activity = getActivity();
        // The settlement history link and its divider are shown only when this stored flag is on.
        if (SqlPersistentStore.getInstance(activity).isShowSettlementHistory()) {
            viewAboveSettlement.setVisibility(View.VISIBLE);
            tvSettlement.setVisibility(View.VISIBLE);
        }
        else {
            viewAboveSettlement.setVisibility(View.GONE);
            tvSettlement.setVisibility(View.GONE);
        }

        if (SqlPersistentStore.getInstance(activity).isShowTransactionFee()) {
            llTransactionFee.setVisibility(View.VISIBLE);
        }
        else {
            llTransactionFee.setVisibility(View.GONE);
        }

        if (SqlPersistentStore.getInstance(activity).isShowDriverDeduc()) {
            llDriverDeduc.setVisibility(View.VISIBLE);
        }
        else {
            llDriverDeduc.setVisibility(View.GONE);
        }
        checkCashActive();
        // The flag is inverted here: the price section is visible only when hide-price is off.
        if (!SqlPersistentStore.getInstance(getActivity()).isHidePrice()){
            llHidePrice.setVisibility(View.VISIBLE);
        }else {
            llHidePrice.setVisibility(View.GONE);
        }
        List<Currency> currencyList = SqlPersistentStore.getInstance(activity).getCurrencies();
        final ArrayAdapter<Currency> adapterCurrency = new CurrencyAdapter(activity, R.layout.item_spinner_currency);
        adapterCurrency.addAll(currencyList);
        spnCurrencies.setAdapter(adapterCurrency);
        // The range must be filled before any spinner selection, because the listener reads
        // date[0] and date[1] directly.
        date = getDateThisWeek();
        spnCurrencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // The spinner holds Currency objects, and only their ISO code is kept for
                // requests.
                defaultCurrency = adapterCurrency.getItem(position).getIso();
                callSocketNewReport(date[0], date[1]);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Pull-to-refresh repeats the last range and currency rather than recomputing this week.
        swipe_refresh_list.setOnRefreshListener(() -> {

            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            callSocketNewReport(date[0], date[1]);
        });
    }

    /**
     * The cash row stays hidden when no "cash" payment method is stored as well as when it exists
     * but is inactive.
     */
    private void checkCashActive(){
        PaymentMethod paymentMethod = SqlPersistentStore.getInstance(getActivity()).getPaymentMethods("cash");
        llCashReceive.setVisibility(paymentMethod != null && paymentMethod.isActive() ? View.VISIBLE : View.GONE);
    }

    /**
     * Both ends are today's date; the clock parts are fixed text, so the range covers the whole
     * day from midnight to one second before the next.
     */
    private String[] getDateToday() {

        Calendar c = Calendar.getInstance(new Locale("vi", "VN"));
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String startDate = String.format("%s 00:00:00", dFormat.format(c.getTime()));
        String endDate = String.format("%s 23:59:59", dFormat.format(c.getTime()));
        return new String[]{startDate, endDate};
    }

    /**
     * The end is today at 23:59:59 and the start is the Monday of the calendar's week at 00:00:00;
     * for example, on a Wednesday the start is two days back.
     */
    private String[] getDateThisWeek() {

        Calendar c = Calendar.getInstance(new Locale("vi", "VN"));
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String endDate = String.format("%s 23:59:59", dFormat.format(c.getTime()));

        // Which Monday this lands on depends on the first day of the week of the vi-VN calendar
        // created above; with weeks starting on Monday it is the current week's Monday.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String startDate = String.format("%s 00:00:00", dFormat.format(c.getTime()));

        return new String[]{startDate, endDate};
    }

    /**
     * Builds the seven days before this week's Monday: one day back gives the previous Sunday as
     * the end, and six more days back give the previous Monday as the start.
     */
    private String[] getDateLastWeek() {

        Calendar c = Calendar.getInstance(new Locale("vi", "VN"));
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        //Last week
        c.add(Calendar.DAY_OF_YEAR, -1);
        String endDate = String.format("%s 23:59:59", dFormat.format(c.getTime()));

        c.add(Calendar.DAY_OF_YEAR, -6);
        String startDate = String.format("%s 00:00:00", dFormat.format(c.getTime()));

        return new String[]{startDate, endDate};
    }

    /**
     * Runs from the first of the current month through the end of today; the clock digits sit in
     * the pattern as fixed text, since digits and colons are not pattern letters.
     */
    private String[] getDateThisMonth() {

        Calendar c = Calendar.getInstance(new Locale("vi", "VN"));
        String endDate = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault()).format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, 1);
        String startTime = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(c.getTime());
        return new String[]{startTime, endDate};
    }

    /**
     * The day is set to 1 before stepping back a month, so the start is always the first of the
     * previous month; stepping back from January also rolls the year back.
     */
    private String[] getDateLastMonth() {

        Calendar c = Calendar.getInstance(new Locale("vi", "VN"));
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, -1);
        String startTime = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(c.getTime());
        // getActualMaximum gives the real length of that month, for example 28 or 29 for February
        // and 31 for December, so the end is its last day.
        int date = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DATE, date);
        String endDate = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault()).format(c.getTime());

        return new String[]{startTime, endDate};
    }

    /**
     * The action name "reportSettlement" must match the case label in onSocketResponse, or the
     * reply will not reach handleReportResponse.
     */
    private void callSocketNewReport(String startDate, String endDate) {
        JSONObject object = ServiceUtils.getJSONGetReport(startDate, endDate, defaultCurrency);
        callSocket(new RequestEvent(object, "reportSettlement", this));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.report_new_activity;
    }

    /**
     * Opens the booking details screen with only the currency; the chosen date range is not passed
     * along.
     */
    @OnClick(R.id.bDetails)
    void onBookingDetailsClick() {
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("currency", defaultCurrency);
        startActivity(intent);
    }

    @OnClick(R.id.bReceipt)
    void onReceiptClick() {

        startActivity(ReceiptActivity.class);
    }

    /**
     * The progress dialog opened here is closed by handleSocketResponse; this asks for the first
     * page of 20 rows starting at offset 0.
     */
    @OnClick(R.id.settlementHistory)
    void onSettlementClick() {

        Messages.showProgress(getActivity());
        getListSettlement(0, 20);
    }

    /**
     * start is the row offset and number is the page size, both sent together with the current
     * currency under the action "settlementHistory".
     */
    public void getListSettlement(int start, int number) {
        JSONObject object = ServiceUtils.getJSONGetListSettlement(start, number, defaultCurrency);
        callSocket(new RequestEvent(object, "settlementHistory", this));
    }

    /**
     * Replies that are not successful are not parsed; they only stop the refresh spinner.
     * DriverFragment's connection toast has already closed the progress dialog.
     */
    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // Successful replies with any other action name are ignored.
        if (response.isSuccess()) {
            switch (action) {
                case "settlementHistory":
                    handleSocketResponse(response.getModel());
                    break;
                case "reportSettlement":
                    handleReportResponse(response.getModel());
                    break;
            }
        }
        else {
            swipe_refresh_list.setRefreshing(false);
        }
    }

    /**
     * The refresh spinner is stopped first, so it stops even when the reply carries an error code
     * or cannot be parsed.
     */
    private void handleReportResponse(Object data) {
        swipe_refresh_list.setRefreshing(false);
        // The model is expected to be a JSONObject holding "returnCode" and, when that code is
        // 200, a "response" object.
        final JSONObject object = (JSONObject) data;
        try {
            int code = object.getInt("returnCode");
            if (200 == code) {
                final JSONObject response = object.getJSONObject("response");
                setValue(response);
            }
            else {
                Messages.showToast(getActivity(), getString(R.string.error_connection), false);
            }
        }catch (JSONException e) {
            // Parse errors are only logged, and the figures already on screen stay unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Fills the report figures from the reply, with amounts rounded for the current currency and
     * the ride count shown as a plain integer.
     */
    private void setValue(JSONObject response) {
        try {
            // A missing key counts as zero; a key that is present but not numeric throws before
            // any view is updated, so on that error no figure changes.
            double ttEarnings = !response.has("netEarning") ? 0 : response.getDouble("netEarning");
            int ttRides = !response.has("totalRides") ? 0 : response.getInt("totalRides");
            double ttRidesPayment = !response.has("ridePayments") ? 0 : response.getDouble("ridePayments");
            double ttTips = !response.has("tip") ? 0 : response.getDouble("tip");
            double gross = !response.has("grossEarning") ? 0 : response.getDouble("grossEarning");
            double cashReceived = !response.has("totalCash") ? 0 : response.getDouble("totalCash");
            double transaction = !response.has("transactionFee") ? 0 : response.getDouble("transactionFee");
            double driverDeduc = !response.has("driverDeduction") ? 0 : response.getDouble("driverDeduction");

            tvTotalNetEarnings.setText(String.valueOf(NumberUtils.roundNumber(defaultCurrency, ttEarnings)));
            tvTotalRides.setText(String.valueOf(ttRides));
            tvTotalRidesPayment.setText(String.valueOf(NumberUtils.roundNumber(defaultCurrency, ttRidesPayment)));
            tvTotalTips.setText(String.valueOf(NumberUtils.roundNumber(defaultCurrency, ttTips)));
            tvGrossEarnings.setText(String.valueOf(NumberUtils.roundNumber(defaultCurrency, gross)));
            tvCashReceived.setText(String.valueOf(NumberUtils.roundNumber(defaultCurrency, cashReceived)));
            tvTransactionFee.setText(String.valueOf(NumberUtils.roundNumber(defaultCurrency, transaction)));
            // Net earnings are shown twice, at the top and in the bottom breakdown, from the same
            // value.
            tvNetEarningsBottom.setText(String.valueOf(NumberUtils.roundNumber(defaultCurrency, ttEarnings)));
            tvDriverDeduc.setText(String.valueOf(NumberUtils.roundNumber(defaultCurrency, driverDeduc)));


        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the settlement screen when history exists; the progress dialog from onSettlementClick
     * is closed first, whatever the reply holds.
     */
    private void handleSocketResponse(Object data) {
        Messages.closeMessage();
        final JSONObject object = (JSONObject) data;
        try {
            int code = object.getInt("returnCode");
            if (200 == code) {
                final JSONObject response = object.getJSONObject("response");
                // A reply without a "settlement" array throws here, and that error is only logged,
                // so nothing opens and no toast appears.
                JSONArray arraySettlement = response.getJSONArray("settlement");
                if (arraySettlement.length() > 0) {
                    Intent intent = new Intent(getActivity(), SettlementActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The whole response object is passed as a JSON string, not just the array,
                    // together with the currency.
                    intent.putExtra("model", response.toString());
                    intent.putExtra("currency", defaultCurrency);
                    startActivity(intent);
                } else {
                    // An empty history array gives a no-result toast instead of opening an empty
                    // screen.
                    Messages.showToast(getActivity(), getString(R.string.no_result_found), false);
                }
            }
            else {
                Messages.showToast(getActivity(), getString(R.string.error_connection), false);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true for every item marks all menu selections as handled here, including ones
        // other than the calendar action.
        if (item.getItemId() == R.id.actionCalendar) {
            showCalendar();
        }
        return true;
    }

    /**
     * Opens a dialog with two modes: a list of five preset ranges, or a pair of from/to date
     * pickers reached through the Custom button.
     */
    public void showCalendar() {

        // Each dialog opens with the preset picker shown.
        isCustom = false;
        final Activity activity = getActivity();
        final AlertDialog.Builder dialogBuilder = Messages.getBuilder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View customView = inflater.inflate(R.layout.dialog_calendar_picker, null, false);
        dialogBuilder.setView(customView);

        final NumberPicker numberPicker = (NumberPicker) customView.findViewById(R.id.number_picker);
        final DatePicker fromDatePicker = (DatePicker) customView.findViewById(R.id.from_date_picker);
        final DatePicker toDatePicker = (DatePicker) customView.findViewById(R.id.to_date_picker);

        // The picker index runs from 0 to 4 and matches both this array's order and the cases in
        // the Set handler; the three must change together.
        final String value[] = new String[]{getResources().getString(R.string.today), getResources().getString(R.string.this_week), getResources().getString(R.string.last_week), getResources().getString(R.string.this_month), getResources().getString(R.string.last_month)};
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(4);
        // Custom range can start at most 180 days back
        fromDatePicker.setMinDate(new Date().getTime() - 86400000L * 180);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDisplayedValues(value);

        // Cancel also resets the mode, so a later Set cannot run the custom branch by mistake.
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> {
            isCustom = false;
            dialogInterface.dismiss();
        });

        // Real click handlers are attached after show() so the dialog does not close on its own
        dialogBuilder.setPositiveButton(getString(R.string.set), (dialogInterface, which) -> {

        });

        dialogBuilder.setNeutralButton(getString(R.string.custom), (dialogInterface, which) -> {
        });

        final AlertDialog dialog = dialogBuilder.create();
        // Touches outside the dialog don't dismiss it, so it closes through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Custom switches the dialog to the date pickers and hides its own button, so it can't be
        // pressed a second time.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
            isCustom = true;
            numberPicker.setVisibility(View.GONE);
            customView.findViewById(R.id.llDatePicker).setVisibility(View.VISIBLE);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
        });

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The dialog can outlive the fragment's attachment, and the code below needs the
            // activity for resources and messages.
            if (null == getActivity()) return;
            if (isCustom) {
                // Only year, month and day are set; the clock fields keep the current time, but
                // only the date part is formatted. DatePicker months are zero-based, like
                // Calendar's.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                c.set(fromDatePicker.getYear(), fromDatePicker.getMonth(), fromDatePicker.getDayOfMonth());
                String startDate = String.format("%s 00:00:00", format.format(c.getTime()));
                String fromDate = dFormat.format(c.getTime());

                c.set(toDatePicker.getYear(), toDatePicker.getMonth(), toDatePicker.getDayOfMonth());
                String toDate = dFormat.format(c.getTime());
                String endDate = String.format("%s 23:59:59", format.format(c.getTime()));

                try {
                    // Parsing with the date-only format reads just the day and ignores the fixed
                    // time text, so whole days are compared; a start equal to the end is accepted,
                    // and a start after the end shows an error and keeps the dialog open.
                    if (format.parse(startDate).after(format.parse(endDate))) {
                        Messages.showMessage(getActivity(), R.string.error_choose_end_date);
                        return;
                    }
                    else {
                        dialog.cancel();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The label shows both days as short month and day, joined by a dash.
                String valueShow = fromDate + " - " + toDate;
                tvWhatDate.setText(valueShow);

                isCustom = false;
                // The custom range is stored so that later refreshes and currency changes repeat
                // it.
                date = new String[]{startDate,endDate};
                callSocketNewReport(startDate, endDate);
            }
            else {
                // Each preset replaces the stored range and puts the matching preset name in the
                // date label.
                switch (numberPicker.getValue()) {
                    case 0:
                        date = getDateToday();
                        tvWhatDate.setText(getResources().getString(R.string.today));
                        break;
                    case 1:
                        date = getDateThisWeek();
                        tvWhatDate.setText(getResources().getString(R.string.this_week));
                        break;
                    case 2:
                        date = getDateLastWeek();
                        tvWhatDate.setText(getResources().getString(R.string.last_week));
                        break;
                    case 3:
                        date = getDateThisMonth();
                        tvWhatDate.setText(getResources().getString(R.string.this_month));
                        break;
                    case 4:
                        date = getDateLastMonth();
                        tvWhatDate.setText(getResources().getString(R.string.last_month));
                        break;
                }
                // The request uses the range just stored, and the dialog closes after it is sent.
                callSocketNewReport(date[0], date[1]);
                dialog.cancel();
            }
        });
    }

}
