/*
 * Lets a driver pick a payment-type filter and a start/end date-time range, then requests a ticket
 * report over the socket and opens a detail screen with the result. onCreate fills the spinner and
 * seeds both date fields with today's 00:00 to 23:59. Tapping a field opens showCalendar, whose
 * buttons write back through setStartDate or setEndDate. onViewClick checks the range, stores it
 * in startDate and endDate and sends "listTicketsReport". onSocketResponse routes the reply to
 * processGetReport, which passes those stored strings and currency on to ReportDetailActivity.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends DriverActivity {

    @BindView(R.id.spnPaymentType)
    Spinner spnPaymentType;
    @BindView(R.id.tvStartDate)
    TextView tvStartDate;
    @BindView(R.id.tvEndDate)
    TextView tvEndDate;
    /**
     * Hold the range in the "yyyy-MM-dd HH:mm:ss" form set by onViewClick; processGetReport reads
     * them later, when the reply arrives, as the values that were sent.
     */
    String startDate;
    String endDate;
    String timezone;
    /**
     * Read from the launching intent under the CURRENCY key, then used both in the request and as
     * an extra for the detail screen.
     */
    private String currency;
    public static final String CURRENCY = "currency";

    @Override
    protected int getLayoutResource() {
        return R.layout.report_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner position, not the text, is sent as the payment type and passed on as "type",
        // so reordering or inserting entries changes the value sent for each choice.
        String[] items = new String[]{getResources().getString(R.string.all), getResources().getString(R.string.personal_card), getResources().getString(R.string.text_cash2), getResources().getString(R.string.canceled), getResources().getString(R.string.noshow), getResources().getString(R.string.incident),getResources().getString(R.string.fleet_card),getResources().getString(R.string.mDispatcher_card),getResources().getString(R.string.corporate_card),getResources().getString(R.string.direct_billing),getResources().getString(R.string.corporate_prepaid),getResources().getString(R.string.qr_payment)};
        ArrayAdapter<String> adapter = new CustomReportAdapter(this, R.layout.item_spinner_cab, items);
        adapter.setDropDownViewResource(R.layout.item_spinner_cab);
        spnPaymentType.getLayoutParams();
        spnPaymentType.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Seeds both fields with the current day from 00:00 to 23:59 before any picker is opened.
        getCurrentTime(0);
        currency = getIntent().getStringExtra(CURRENCY);
    }

    // type 0: whole current day into both fields, 1: now into start date, 2: now into end date
    private void getCurrentTime(int type) {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMin = c.get(Calendar.MINUTE);
        String hour,mins,month,day;
        // Each part is zero-padded to two digits, so hour 7 and minute 5 become "07:05", matching
        // the "HH:mm" pattern below.
        if(mHour<10){
            hour = "0"+ mHour;
        }else{
            hour = String.valueOf(mHour);
        }
        if(mMin<10){
            mins = "0" + mMin;
        }else {
            mins = String.valueOf(mMin);
        }
        if(mMonth<10){
            month = "0" + mMonth;
        }else {
            month = String.valueOf(mMonth);
        }
        if(mDay<10){
            day = "0" + mDay;
        }else {
            day = String.valueOf(mDay);
        }
        // Parsing the built string and formatting it again with the same pattern yields the same
        // text; a ParseException is only logged, leaving the field unchanged.
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        if (type == 0){
            // Type 0 ignores the current hour and minute and uses the whole day, so the default
            // range covers every minute of today.
            String joinDate = mYear +"/"+month+"/"+day+" 00:00";
            try {
                Date dateStart = dFormat.parse(joinDate);
                Date dateEnd = dFormat.parse(mYear +"/"+month+"/"+day+" 23:59");
                setStartDate(dFormat.format(dateStart));
                setEndDate(dFormat.format(dateEnd));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else if (type == 1){
            String joinDate = mYear +"/"+month+"/"+day+" "+hour+":"+mins;
            try {
                Date dateStart = dFormat.parse(joinDate);
                setStartDate(dFormat.format(dateStart));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else if (type == 2){
            String joinDate = mYear +"/"+month+"/"+day+" "+hour+":"+mins;
            try {
                Date dateEnd = dFormat.parse(joinDate);
                setEndDate(dFormat.format(dateEnd));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Date and time pickers are preset from the chosen field. Set writes the picked values and Now
     * writes the current minute. Every button re-enables both fields that the click handlers
     * disabled.
     */
    public void showCalendar(boolean isStartDate) {
        AlertDialog.Builder dialogBuilder = Messages.getBuilder(ReportActivity.this);
        View customView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null, false);
        dialogBuilder.setView(customView);
        final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.dialog_datepicker);
        final TimePicker timePicker = (TimePicker) customView.findViewById(R.id.dialog_timepicker);
        // The time picker follows the stored 24-hour preference, while the text written back
        // always uses "HH:mm".
        timePicker.setIs24HourView(SqlPersistentStore.getInstance(this).is24h());
        // Pickers default to now and move to the field's own value only if its text parses; on
        // failure the exception is logged and the current time is kept.
        Calendar calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same base DatePicker.init and getMonth use, so no +1
        // is applied here, unlike in getCurrentTime.
        int Month = calendar.get(Calendar.MONTH);
        int Day = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMin = calendar.get(Calendar.MINUTE);
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            Date chooseDateFromUI;
            if (isStartDate) {
                chooseDateFromUI = formatter.parse(tvStartDate.getText().toString());
            } else {
                chooseDateFromUI = formatter.parse(tvEndDate.getText().toString());
            }
            calendar.setTime(chooseDateFromUI);
            Year = calendar.get(Calendar.YEAR);
            Month = calendar.get(Calendar.MONTH);
            Day = calendar.get(Calendar.DAY_OF_MONTH);
            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            currentMin = calendar.get(Calendar.MINUTE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog1, which) -> {
            dialog1.dismiss();
            tvEndDate.setClickable(true);
            tvStartDate.setClickable(true);
        });

        dialogBuilder.setPositiveButton(getString(R.string.set), (dialog12, which) -> {
            // Seconds and milliseconds keep whatever the calendar held, but the output pattern
            // stops at minutes, so they never reach the field.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            dFormat.setTimeZone(TimeZone.getDefault());
            if (isStartDate) {
                setStartDate(dFormat.format(calendar.getTime()));
            } else {
                setEndDate(dFormat.format(calendar.getTime()));
            }
            dialog12.dismiss();
            tvEndDate.setClickable(true);
            tvStartDate.setClickable(true);
        }).setNeutralButton(getString(R.string.now_picker), (dialog13, which) -> {
            if (isStartDate) {
                getCurrentTime(1);
            }
            else getCurrentTime(2);
            dialog13.dismiss();
            tvEndDate.setClickable(true);
            tvStartDate.setClickable(true);
        });

        AlertDialog dialog = dialogBuilder.create();
        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMin);
        final AlertDialog finalDialog = dialog;
        // Any date change re-enables the Set button of the dialog created above.
        datePicker.init(Year, Month, Day, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar myDate = Calendar.getInstance();
            myDate.set(year, monthOfYear, dayOfMonth);
            finalDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        });
        // Touching outside cannot close the dialog, so the user leaves through one of the buttons
        // that restore clickability.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void setStartDate(String date) {
        tvStartDate.setText(date);
    }

    private void setEndDate(String date) {
        tvEndDate.setText(date);
    }

    @OnClick(R.id.tvStartDate)
    protected void onStartDateClick() {
        // Disabling the field keeps a second tap from opening another dialog while this one is
        // showing.
        tvStartDate.setClickable(false);
        showCalendar(true);
    }

    @OnClick(R.id.tvEndDate)
    protected void onEndDateClick() {
        tvEndDate.setClickable(false);
        showCalendar(false);
    }

    @OnClick(R.id.btnView)
    protected void onViewClick() {
        // The displayed text is passed through DateUtils.pareDateReport, and its result must parse
        // with the pattern below; otherwise the ParseException is logged and no request is sent.
        startDate = DateUtils.pareDateReport(tvStartDate.getText().toString());
        endDate = DateUtils.pareDateReport(tvEndDate.getText().toString());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date dateStart = dateFormat.parse(startDate);
            Date dateEnd = dateFormat.parse(endDate);
            // Equal start and end are accepted: 08:00 to 08:00 sends a request, while 09:00 to
            // 08:00 only shows the end-date error toast.
            if(dateStart.before(dateEnd) || dateStart.equals(dateEnd)){
                startDate = dateFormat.format(dateStart);
                endDate = dateFormat.format(dateEnd);
                // This progress is closed in processGetReport, or in onSocketResponse when the
                // reply fails.
                Messages.showProgress(this);
                HashMap<String, String> pair =
                        SqlPersistentStore.getInstance(this).getUserIdAndFleetId();
                // Sends the fleet and user ids from the local store, the range, the spinner
                // position, the fixed values 0 and 20, and the currency.
                JSONObject jsonObject =
                        ServiceUtils.getJSONGetListReport(pair.get("fleetId"),
                                pair.get("userId"),
                                startDate,
                                endDate,
                                spnPaymentType.getSelectedItemPosition(),
                                0,
                                20,
                                currency);
                callSocket(new RequestEvent(jsonObject, "listTicketsReport", this));
            }
            else {
                Messages.showToast(this,getString(R.string.error_choose_end_date),false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        // A failed report response closes the progress shown in onViewClick and shows the
        // connection error; a successful one is handled in processGetReport.
        if (response.isSuccess()) {
            switch (event) {
                case "listTicketsReport":
                    processGetReport(response.getModel());
                    break;
            }
        } else if ("listTicketsReport".equals(event)) {
            Messages.closeMessage();
            Messages.showToast(this, getString(R.string.error_connection), false);
        }

    }


    private void processGetReport(Object model) {
        try {
            // Progress is closed first, so it goes away whatever return code follows.
            Messages.closeMessage();
            JSONObject jsonObject = new JSONObject(model.toString());
            String returnCode;
            // A reply without returnCode is treated as 500, which falls to the default
            // connection-error toast.
            if(jsonObject.has("returnCode")){
                returnCode = jsonObject.getString("returnCode");
            }else{
                returnCode = "500";
            }
            switch (Integer.parseInt(returnCode)) {
                case 200:
                    JSONObject response = jsonObject.getJSONObject("response");
                    JSONArray jsonArray = response.getJSONArray("ticket");
                    // A 200 reply with an empty ticket array gets the same no-result toast as 405.
                    if (jsonArray.length() != 0) {
                        Intent i = new Intent(this, ReportDetailActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("model", jsonObject.getJSONObject("response").toString());
                        i.putExtra("type", spnPaymentType.getSelectedItemPosition());
                        i.putExtra("startDate", startDate);
                        i.putExtra("endDate", endDate);
                        i.putExtra("timezone", endDate);
                        i.putExtra("currency", currency);
                        startActivity(i);
                    }else {
                        Messages.showToast(this, getString(R.string.no_result_found), false);
                    }
                    break;
               case 405:
                    Messages.showToast(this, getString(R.string.no_result_found), false);
                    break;
                default:
                    Messages.showToast(this, getString(R.string.error_connection), false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
