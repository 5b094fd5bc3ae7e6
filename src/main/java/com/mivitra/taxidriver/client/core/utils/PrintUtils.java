/*
 * Builds a fixed-width text receipt for a finished trip and sends it to a printer as soon as an
 * instance is constructed. The text comes from a payment JSON object when one is given, otherwise
 * from a Receipt, and each field is padded to fill whole rows of 16 or 24 characters. With the
 * Bluetooth hardware connected, printing is an Otto bus exchange: a print request, then a check
 * request, then the text in 240-character chunks two seconds apart, then a closing request.
 * Otherwise the whole block goes out at once through the meter library. The bus registration lasts
 * only until the exchange ends or an error message is shown.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import ca.galsaren.meter.BtMessageFactory;
import ca.galsaren.meter.BtMeterApplication;
import ca.galsaren.meter.enums.PrinterStatus;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.feature.hardwaremeter.BluetoothDeviceConnector;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareActionEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintUtils{
    private static final String TAG = "PrintUtil";

    /**
     * Index of the next 240-character chunk of pri to send; mStartTransfer sets it to 1 after
     * sending chunk 0 itself.
     */
    int loadDataTime;
    /**
     * Number of 240-character chunks in pri, rounded up; left at 0 when the text fits in one
     * chunk.
     */
    int loadDataTotal;
    /**
     * Formatted receipt text shared by mStartTransfer, which builds it, and mSendNextChunk, which
     * slices it.
     */
    String pri;
    DriverActivity context;
    JSONObject paymentObject;
    Receipt receipt;
    /**
     * Stays true until the first "|PA" reply to "|RP", so the check request is sent only once.
     */
    boolean isRequestPrintting;
    /**
     * Stays true until the first "|WR" reply to "|CK", so only one transfer is scheduled.
     */
    boolean isRequestPrintFlus;
    /**
     * Set by the first printer or hardware error reply; it keeps later errors from showing more
     * messages and makes onHardwareAction release the bus.
     */
    boolean isErrorDiaLogShow;
    private Bus mBus;

    /**
     * Passes a printer status broadcast to onReportPrinterStatus.
     */
    private final BroadcastReceiver printerStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReportPrinterStatus(intent);
        }
    };

    /**
     * mBus must be non-null, since it is registered without a check. Registration happens before
     * onPrintClick so the replies to the "|RP" request it sends can reach onHardwareAction.
     */
    public PrintUtils(DriverActivity context, JSONObject paymentObject, Receipt receipt, Bus mBus) {
        this.context = context;
        this.paymentObject = paymentObject;
        this.receipt = receipt;
        this.mBus = mBus;
        mBus.register(this);

        isRequestPrintting = true;
        isRequestPrintFlus = true;
        isErrorDiaLogShow = false;
        onPrintClick();
    }

    /**
     * Unregisters the receiver first, so each registration handles one status report. A missing
     * PRINTER_STATUS extra reads as 0, and a status that matches none of the three values does
     * nothing.
     */
    protected void onReportPrinterStatus(Intent intent) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(printerStatusReceiver);
        int printerStatus = intent.getIntExtra("PRINTER_STATUS", 0);
        if (printerStatus == PrinterStatus.UNAVAILABLE.getValue())
        {
            Messages.showMessage(context, R.string.print_unavailable);
        } else if (printerStatus == PrinterStatus.BUSY.getValue())
        {
            Messages.showMessage(context, R.string.print_busy);
        } else if (printerStatus == PrinterStatus.READY.getValue())
        {
            // Galsaren type 0 prints 24 columns; any other type prints 16.
            context.runOnUiThread(() -> BtMessageFactory.printLargeBlock(getPrintDetail(DeviceDB.getInstance(context).getGalsarenType() == 0 ? 24 : 16)));
        }
    }

    /**
     * The Bluetooth connector path only sends "|RP" and keeps the bus registered, because the rest
     * of the exchange is driven by replies. Each other outcome finishes here and releases the bus
     * at once.
     */
    public void onPrintClick() {
        try {
            if (context.getHardwareConnectionState() == BluetoothDeviceConnector.STATE_CONNECTED) {
                Messages.showProgress(context);
                // Starts the exchange; onHardwareAction answers the "|PA" reply for "|RP" with a
                // "|CK" request.
                RequestEvent event = new RequestEvent("|RP", null, null);
                event.setMode(RequestEvent.REQUEST_HARDWARE);
                context.callSocket(event);
            } else {
                if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                    // Sends the whole receipt in one call, with the column width chosen from the
                    // stored Galsaren type as in onReportPrinterStatus.
                    BtMessageFactory.printLargeBlock(getPrintDetail(DeviceDB.getInstance(context).getGalsarenType() == 0 ? 24 : 16));
                } else {
                    Messages.showMessage(context, R.string.hw_connect_failed);
                }
                releaseBus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the progress indicator that may already be showing before the error message
            // appears.
            Messages.closeMessage();
            Messages.showMessage(context, R.string.print_unavailable);
            releaseBus();
        }
    }

    /**
     * Safe to call more than once: the null check turns every call after the first into a no-op,
     * so the instance stops getting bus events.
     */
    private void releaseBus() {
        if (mBus != null) {
            mBus.unregister(this);
            mBus = null;
        }
    }

    @Subscribe
    public void onHardwareAction(HardwareActionEvent event) {
        switch (event.getAction()) {
            case "|AK":
                break;
            case "|PA":
                if (event.getData().equals("|RP") && isRequestPrintting) {
                    isRequestPrintting = false;
                    RequestEvent rEvent = new RequestEvent("|CK", null, null);
                    rEvent.setMode(RequestEvent.REQUEST_HARDWARE);
                    context.callSocket(rEvent);
                }
                break;
            case "|PP":
                // printer is busy
                if (!isErrorDiaLogShow) {
                    isErrorDiaLogShow = true;
                    Messages.showMessage(context, R.string.print_busy);
                }
                break;
            case "|PB":
                // printer out of paper
                if (!isErrorDiaLogShow) {
                    isErrorDiaLogShow = true;
                    Messages.showMessage(context, R.string.printer_out_of_paper);
                }
                break;
            case "|PX":
                // A printer is not currently present
                if (!isErrorDiaLogShow) {
                    isErrorDiaLogShow = true;
                    Messages.showMessage(context, R.string.printer_not_present);
                }
                break;
            case "|NB":
                // hardware is busy
                if (!isErrorDiaLogShow) {
                    isErrorDiaLogShow = true;
                    Messages.showMessage(context, R.string.hardware_busy);
                }
                break;
            case "|WR":
                if (event.getData().equals("|CK") && isRequestPrintFlus) {
                    isRequestPrintFlus = false;

                    Handler myHandler = new Handler();
                    // The Handler is bound to the looper of the thread handling this event, so the
                    // transfer and every later chunk run on that thread.
                    myHandler.postDelayed(mStartTransfer, 400);
                }
                break;
        }
        // Any error reply ends the exchange here, so no further replies are handled and no
        // scheduled transfer is started by this code.
        if (isErrorDiaLogShow) {
            releaseBus();
        }
    }

    /**
     * Runs every 2000 ms, sending one chunk per run until loadDataTime reaches loadDataTotal, then
     * sends "|CL" to finish. For a 500-character text, loadDataTotal is 3: mStartTransfer sends
     * 0–240, and this runnable sends 240–480, then 480–500, then the closing request.
     */
    private Runnable mSendNextChunk = new Runnable() {
        @Override
        public void run() {
            // sends the next 240-character chunk of the receipt
            if (loadDataTime < loadDataTotal) {
                String sub;
                int lenghMax = (loadDataTime + 1) * 240;

                // The last chunk may be shorter than 240, so its end is clamped to the text length
                // to keep substring in range.
                if (pri.length() > lenghMax) {
                    sub = pri.substring(loadDataTime * 240, lenghMax);
                } else {
                    sub = pri.substring(loadDataTime * 240, pri.length());
                }
                loadDataTime++;

                RequestEvent vEvent = new RequestEvent("|CP" + sub, null, null);
                vEvent.setMode(RequestEvent.REQUEST_HARDWARE);
                context.callSocket(vEvent);

                //  Call again after 2 seconds.
                Handler myHandler = new Handler();
                myHandler.postDelayed(mSendNextChunk, 2000);
            } else {
                RequestEvent vEvent = new RequestEvent("|CL", null, null);
                vEvent.setMode(RequestEvent.REQUEST_HARDWARE);
                context.callSocket(vEvent);

                //Loading have done
                Messages.closeMessage();
                releaseBus();
            }
        }
    };

    /**
     * Formats the receipt at 16 columns whatever the Galsaren type and sends the first chunk, then
     * hands off to mSendNextChunk.
     */
    private Runnable mStartTransfer = new Runnable() {
        @Override
        public void run() {
            pri = getPrintDetail(16);
            if (pri.length() > 240) {
                // Rounds the page count up with floating-point division. For example, 500 / 240 =
                // 2.083, which gives 3 chunks.
                float pageCount = (float) pri.length() / (float) 240;
                loadDataTotal = (int) Math.ceil(pageCount);

                // the first chunk is sent right here
                loadDataTime = 1;

                String sub = pri.substring(0, 240);

                RequestEvent lEvent = new RequestEvent("|CP" + sub, null, null);
                lEvent.setMode(RequestEvent.REQUEST_HARDWARE);
                context.callSocket(lEvent);
            } else {
                // Text of 240 characters or fewer goes in one chunk; loadDataTotal stays 0, so
                // mSendNextChunk goes straight to the closing request.
                RequestEvent lEvent = new RequestEvent("|CP" + pri, null, null);
                lEvent.setMode(RequestEvent.REQUEST_HARDWARE);
                context.callSocket(lEvent);
            }

            //  Call again after 2 seconds.
            Handler myHandler = new Handler();
            myHandler.postDelayed(mSendNextChunk, 2000);
        }
    };

    /**
     * Builds the receipt as one string with no line breaks: each field is padded to a whole number
     * of rows of numberofline characters, so the printer's wrapping forms the lines. Optional
     * surcharge lines appear only when their flag is set. A JSONException is logged and the text
     * built so far is kept, then the footer is still appended.
     */
    private String getPrintDetail(int numberofline) {
        String pri = "";
        DriverInfo driverInfo = SqlPersistentStore.getInstance(context).getDriverInfo();
        if (paymentObject != null) {
            try {
                JSONObject ticketObject = paymentObject.getJSONObject("ticket");
                String symbol = ticketObject.getString("currencyISO");
                Vehicle vehicle = SqlPersistentStore.getInstance(context).getVehicle();
                Date date = new Date();
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(date);
                pri += getPrintVailedStringCenter(driverInfo.getCompany().getName(), numberofline);
                pri += getPrintVailedStringCenter(NumberUtils.getFormatPhoneNumber(SqlPersistentStore.getInstance(context).getPhone()), numberofline);
                pri += getPrintVailedStringRight("Cab#: ", vehicle.getPlateNumber(), numberofline);
                pri += getPrintVailedStringRight("DID#: ", driverInfo.getDriverLicenseNumber(), numberofline);
                pri += getPrintVailedStringRight("TRIP: ", ticketObject.getString("bookId"), numberofline);
                pri += getPrintVailedStringRight("Date: ", DateUtils.formatDatePrinter(ticketObject.getString("completedTime")), numberofline);
                pri += getPrintVailedStringCenter(DateUtils.formatDateGetHourMinute(ticketObject.getString("pickupTime"), ticketObject.getString("timeZoneDestination"), context) + " -- "
                        + DateUtils.formatDateGetHourMinute(ticketObject.getString("completedTime"), ticketObject.getString("timeZoneDestination"), context), numberofline);
                // Divides the stored distance by 1609.344, the number of meters in a mile, to
                // print miles.
                pri += getPrintVailedStringRight("Miles: ", NumberUtils.roundNumber(ticketObject.getDouble("distanceTour") / 1609.344), numberofline);
                // When the tech fee is active, it is folded into the printed fare instead of
                // getting a line of its own.
                pri += getPrintVailedStringRight(context.getString(R.string.fare) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getBoolean("techFeeActive") ? ticketObject.getDouble("fare") + ticketObject.getDouble("techFee") : ticketObject.getDouble("fare")), numberofline);
                if (ticketObject.getBoolean("otherFeeActive")) {
                    pri += getPrintVailedStringRight(context.getString(R.string.extra) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("otherFees")), numberofline);
                }
                if (ticketObject.getBoolean("airportActive")) {
                    pri += getPrintVailedStringRight(context.getString(R.string.airport_surcharge) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("airportSurcharge")), numberofline);
                }
                if (ticketObject.getBoolean("meetDriverActive")) {
                    pri += getPrintVailedStringRight(context.getString(R.string.meet_driver) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("meetDriverFee")), numberofline);
                }
                if (ticketObject.getBoolean("rushHourActive")) {
                    pri += getPrintVailedStringRight(context.getString(R.string.rush_hour) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("rushHour")), numberofline);
                }
                if (ticketObject.getBoolean("heavyTrafficActive")) {
                    pri += getPrintVailedStringRight(context.getString(R.string.heavy_traffic_surcharge) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("heavyTraffic")), numberofline);
                }
                // On the JSON path, the booking fee line depends only on the booking source; the
                // Receipt path below also prints it when isBookingFeeActive is set.
                if (ticketObject.getString("bookFrom").equalsIgnoreCase("Partner") || ticketObject.getString("bookFrom").equalsIgnoreCase("mDispatcher")) {
                    pri += getPrintVailedStringRight(context.getString(R.string.booking_fee) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("partnerCommission")), numberofline);
                }
                pri += getPrintVailedStringRight(context.getString(R.string.tips) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("tip")), numberofline);
                if (ticketObject.getBoolean("taxActive")) {
                    pri += getPrintVailedStringRight(context.getString(R.string.tax) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("tax")), numberofline);
                }
                pri += getPrintVailedStringRight(context.getString(R.string.promo) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("promoAmount")), numberofline);
                // The separator is exactly one row wide: 24 dashes above 20 columns, 16 otherwise.
                if (numberofline > 20) {
                    pri += getPrintVailedString("------------------------", numberofline);
                } else {
                    pri += getPrintVailedString("----------------", numberofline);
                }
                pri += getPrintVailedStringRight(context.getString(R.string.total) + ": ", NumberUtils.roundNumber(symbol, ticketObject.getDouble("total")), numberofline);
                if (numberofline > 20) {
                    pri += getPrintVailedString("------------------------", numberofline);
                } else {
                    pri += getPrintVailedString("----------------", numberofline);
                }
                // Throws if the payment object or its approvalCode is missing, which ends the JSON
                // section with the text built so far.
                String approCode = paymentObject.getJSONObject("payment").getString("approvalCode");
                if (!TextUtils.isEmpty(approCode)) {
                    pri += getPrintVailedString("Credit Card", numberofline) + getPrintVailedString(approCode, numberofline);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String symbol = receipt.getCurrencyISO();
            Vehicle vehicle = SqlPersistentStore.getInstance(context).getVehicle();
            pri += getPrintVailedStringCenter(driverInfo.getCompany().getName(), numberofline);
            pri += getPrintVailedStringCenter(NumberUtils.getFormatPhoneNumber(SqlPersistentStore.getInstance(context).getPhone()), numberofline);
            pri += getPrintVailedStringRight("Cab#: ", vehicle.getPlateNumber(), numberofline);
            pri += getPrintVailedStringRight("DID#: ", driverInfo.getDriverLicenseNumber(), numberofline);
            pri += getPrintVailedStringRight("TRIP: ", receipt.getBookId(), numberofline);
            pri += getPrintVailedStringRight("Date: ", DateUtils.formatDatePrinter(receipt.getCompletedTime()), numberofline);
            pri += getPrintVailedStringCenter(DateUtils.formatDateGetHourMinute(receipt.getPickupTime(), receipt.getTimeZoneDestination(), context) + " -- "
                    + DateUtils.formatDateGetHourMinute(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), context), numberofline);
            pri += getPrintVailedStringRight("Miles: ", NumberUtils.roundNumber(receipt.getDistanceTour() / 1609.344), numberofline);
            pri += getPrintVailedStringRight(context.getString(R.string.fare) + ": ", NumberUtils.roundNumber(symbol, receipt.isTechFeeActive() ? receipt.getFare() + receipt.getTechFee() : receipt.getFare()), numberofline);
            if (receipt.isOtherFeeActive()) {
                pri += getPrintVailedStringRight(context.getString(R.string.extra) + ": ", NumberUtils.roundNumber(symbol, receipt.getOtherFees()), numberofline);
            }
            if (receipt.isAirportActive()) {
                pri += getPrintVailedStringRight(context.getString(R.string.airport_surcharge) + ": ", NumberUtils.roundNumber(symbol, receipt.getAirportSurcharge()), numberofline);
            }
            if (receipt.isMeetDriverActive()) {
                pri += getPrintVailedStringRight(context.getString(R.string.meet_driver) + ": ", NumberUtils.roundNumber(symbol, receipt.getMeetDriverFee()), numberofline);
            }
            if (receipt.isRushHourActive()) {
                pri += getPrintVailedStringRight(context.getString(R.string.rush_hour) + ": ", NumberUtils.roundNumber(symbol, receipt.getRushHour()), numberofline);
            }
            if (receipt.isHeavyTrafficActive()) {
                pri += getPrintVailedStringRight(context.getString(R.string.heavy_traffic_surcharge) + ": ", NumberUtils.roundNumber(symbol, receipt.getHeavyTraffic()), numberofline);
            }

            if (receipt.isBookingFeeActive() || receipt.getBookFrom().equalsIgnoreCase("Partner") || receipt.getBookFrom().equalsIgnoreCase("mDispatcher")) {
                pri += getPrintVailedStringRight(context.getString(R.string.booking_fee) + ": ", NumberUtils.roundNumber(symbol, receipt.getPartnerCommission()), numberofline);
            }
            pri += getPrintVailedStringRight(context.getString(R.string.tips) + ": ", NumberUtils.roundNumber(symbol, receipt.getTip()), numberofline);
            if (receipt.isTaxActive()) {
                pri += getPrintVailedStringRight(context.getString(R.string.tax) + ": ", NumberUtils.roundNumber(symbol, receipt.getTax()), numberofline);
            }
            pri += getPrintVailedStringRight(context.getString(R.string.promo) + ": ", NumberUtils.roundNumber(symbol, receipt.getPromoAmount()), numberofline);
            if (numberofline > 20) {
                pri += getPrintVailedString("------------------------", numberofline);
            } else {
                pri += getPrintVailedString("----------------", numberofline);
            }

            pri += getPrintVailedStringRight(context.getString(R.string.total) + ": ", NumberUtils.roundNumber(symbol, receipt.getTotal()), numberofline);
            if (numberofline > 20) {
                pri += getPrintVailedString("------------------------", numberofline);
            } else {
                pri += getPrintVailedString("----------------", numberofline);
            }

            String approCode = receipt.getApprovalCode();
            if (!TextUtils.isEmpty(approCode)) {
                pri += getPrintVailedString("Credit Card", numberofline) + getPrintVailedString(approCode, numberofline);
            }
        }
        // On wide paper the footer lines are centered; on narrow paper they are left-aligned and
        // padded on the right.
        if (numberofline > 20) {
            pri += getPrintVailedStringCenter(context.getString(R.string.for_compliments_or_concerns), numberofline);
            pri += getPrintVailedStringCenter(context.getString(R.string.please_call), numberofline);
        } else {
            pri += getPrintVailedString(context.getString(R.string.for_compliments_or_concerns), numberofline);
            pri += getPrintVailedString(context.getString(R.string.please_call), numberofline);
        }
        pri += getPrintVailedStringCenter("(555)555-0100", numberofline);
        return pri;
    }

    /**
     * Left-aligns the text by padding it with spaces to the next multiple of numberofline. For
     * "Credit Card" (11 characters) at width 16, 11 % 16 = 11, so 5 spaces are added, giving 16.
     * Null gives an empty string, and an empty string stays empty.
     */
    String getPrintVailedString(String pri, int numberofline) {
        if (pri == null) {
            return "";
        }
        int lackChar = pri.length() % numberofline;
        if (lackChar != 0) {
            for (int i = 0; i < numberofline - lackChar; i++) {
                pri = pri.concat(" ");
            }
        }
        return pri;
    }

    /**
     * Puts the padding between label and value so the value ends at a row boundary. For "Cab#: "
     * (6 characters) and a 4-character value at width 16, 10 % 16 = 10, so 6 spaces are added,
     * giving 16. A combined length of 20 gets 12 spaces, giving 32, which is two rows. A null
     * label or value drops the line.
     */
    String getPrintVailedStringRight(String pri, String value, int numberofline) {
        if (pri == null || value == null) {
            return "";
        }

        int lackChar = (pri.length() + value.length()) % numberofline;
        if (lackChar != 0) {
            for (int i = 0; i < numberofline - lackChar; i++) {
                pri = pri.concat(" ");
            }
        }
        pri += value;
        return pri;
    }

    /**
     * Spreads the padding over both sides, starting on the left, so the left side gets the extra
     * space when the count is odd. For an 11-character text at width 16, the 5 spaces go left,
     * right, left, right, left, giving 3 on the left and 2 on the right.
     */
    String getPrintVailedStringCenter(String pri, int numberofline) {
        if (pri == null) {
            return "";
        }
        int lackChar = pri.length() % numberofline;
        if (lackChar != 0) {
            for (int i = 0; i < numberofline - lackChar; i++) {
                if (i % 2 == 0) {
                    pri = " ".concat(pri);
                } else {
                    pri = pri.concat(" ");
                }
            }
        }
        return pri;
    }
}
