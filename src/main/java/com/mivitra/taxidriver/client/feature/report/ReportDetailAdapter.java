/*
 * Turns a list of Report trips into rows of a report detail list. Each row shows the date, receipt
 * number, payment method and each fare and earning amount, formatted with the trip's currency.
 * getView reuses recycled rows through a holder of cached views stored in the row's tag, fills in
 * the amounts, then shows or hides each optional fee as a view-and-text pair. Which fees appear
 * depends on two driver settings read from SqlPersistentStore, the trip's own tech fee flag, and
 * the ReportTotal flags passed in through setReportModel, which must be set before the list draws
 * any row.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Report;
import com.mivitra.taxidriver.client.core.model.ReportTotal;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.util.List;

/**
 * Adapter backed by the given list; the context must be an Activity because rows are inflated
 * through its layout inflater.
 */
public class ReportDetailAdapter extends ArrayAdapter<Report> {
    /**
     * Used for inflation, date formatting and store lookups, and cast to Activity in getView.
     */
    private Context context;
    /**
     * Report-wide flags that choose which fee rows appear. It is null until setReportModel is
     * called, and getView dereferences it without a check, so it must be set before any row is
     * bound.
     */
    private ReportTotal reportModel;

    public ReportDetailAdapter(Context context, List<Report> arr) {
        // Passes 0 as the layout resource because getView inflates its own row layout instead of
        // using ArrayAdapter's default text row.
        super(context, 0, arr);
        this.context = context;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row rather than on every bind;
     * it is stored as the row's tag.
     */
    public class RegardingTypeHolder {
        TextView tvItemNoReceipt;
        TextView tvDate;
        TextView tvFare;
        TextView tvItemBFee;
        TextView tvItemPromo;
        TextView tvItemTotal;
        TextView tvItemHeavyTraffic;
        TextView tvItemRushHour;
        TextView tvItemTip;
        TextView tvASurcharge;
        TextView tvPaidBy;
        TextView tvItemOtherFees;
        TextView tvItemTechFee;
        TextView tvItemTax;
        TextView tvItemSubtotal;
        TextView tvItemMeetDriver;
        TextView tvItemNetEarning;
        TextView tvItemRidePay;
        TextView tvItemGrossEarning;
        TextView tvItemTransactionFee;
        TextView tvItemDeduction;
        /**
         * Each v-prefixed View is toggled together with one TextView below, so a fee's companion
         * view and its value appear or vanish as a pair.
         */
        View vItemTSF;
        View vDeduc;

        View vTF;
        View vSur;
        View vTa;
        View vHv;
        View vOt;
        View vRh;
        View vMeet;
        View vTip;
        View vTollFee;
        TextView tvItemTollFee;
    }

    /**
     * Builds or rebinds a row. Fee rows are hidden when the driver store setting, the trip's tech
     * fee flag or the ReportTotal flags turn them off. Each pair is made visible again when its
     * flag or setting is on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflate only when no recycled row is given; passing parent with attachToRoot false gives
        // the row the parent's layout params without adding it to the parent.
        if (row == null) {
            row = ((Activity) context).getLayoutInflater().inflate(R.layout.item_report_detail, parent, false);
            RegardingTypeHolder holder = new RegardingTypeHolder();
            holder.tvDate = (TextView) row.findViewById(R.id.tvItemDate);
            holder.tvItemNoReceipt = (TextView) row.findViewById(R.id.tvItemNoReceipt);
            holder.tvFare = (TextView) row.findViewById(R.id.tvItemFare);
            holder.tvItemPromo = (TextView) row.findViewById(R.id.tvItemPromo);
            holder.tvItemBFee = (TextView) row.findViewById(R.id.tvItemBFee);
            holder.tvItemTotal = (TextView) row.findViewById(R.id.tvItemTotal);
            holder.tvItemHeavyTraffic = (TextView) row.findViewById(R.id.tvItemTraffic);
            holder.tvItemRushHour = (TextView) row.findViewById(R.id.tvItemRush);
            holder.tvItemTip = (TextView) row.findViewById(R.id.tvItemTip);
            holder.tvASurcharge = (TextView) row.findViewById(R.id.tvItemSur);
            holder.tvPaidBy = (TextView) row.findViewById(R.id.tvItemPaidby);
            holder.tvItemOtherFees = (TextView) row.findViewById(R.id.tvItemOtherFees);
            holder.tvItemTechFee = (TextView) row.findViewById(R.id.tvItemTechFee);
            holder.tvItemTax = (TextView) row.findViewById(R.id.tvItemTax);
            holder.tvItemSubtotal = (TextView) row.findViewById(R.id.tvItemSubtotal);
            holder.tvItemMeetDriver = (TextView) row.findViewById(R.id.tvItemMeetDriver);
            holder.tvItemNetEarning = (TextView) row.findViewById(R.id.tvItemNetEarning);
            holder.tvItemRidePay = (TextView) row.findViewById(R.id.tvItemRidePay);
            holder.tvItemGrossEarning = (TextView) row.findViewById(R.id.tvItemGrossEarning);
            holder.tvItemTransactionFee = (TextView) row.findViewById(R.id.tvItemTransactionFee);
            holder.tvItemTollFee = (TextView) row.findViewById(R.id.tvItemTollFee);
            holder.tvItemDeduction = (TextView) row.findViewById(R.id.tvItemDeduction);

            holder.vTF = row.findViewById(R.id.vTF);
            holder.vSur = row.findViewById(R.id.vSur);
            holder.vTa = row.findViewById(R.id.vTa);
            holder.vHv = row.findViewById(R.id.vHv);
            holder.vOt = row.findViewById(R.id.vOt);
            holder.vRh = row.findViewById(R.id.vRh);
            holder.vMeet = row.findViewById(R.id.vMeet);
            holder.vTip = row.findViewById(R.id.vTip);
            holder.vItemTSF = row.findViewById(R.id.vItemTSF);
            holder.vTollFee = row.findViewById(R.id.vTollF);
            holder.vDeduc = row.findViewById(R.id.vItemDeduc);

            // Storing the holder in the tag is what lets a recycled row skip all the lookups
            // above.
            row.setTag(holder);
        }

        // Both new and recycled rows reach here with a holder in their tag, because every inflated
        // row gets one before leaving the branch above.
        RegardingTypeHolder holder = (RegardingTypeHolder) row.getTag();
        // getItem reads from the list given to the constructor, so position indexes that list.
        Report model = getItem(position);

        //Set Receipt Data
        double tip = model.getTip();
        double fare = model.getFare();
        // The booking fee column shows the partner commission amount.
        double bookingFees = model.getPartnerCommission();
        double rushHour = model.getRushHour();
        double heavy = model.getHeavyTraffic();
        double promo = model.getPromoAmount();
        double aSurcharge = model.getAirportSurcharge();
        double total = model.getTotal();
        //driver
        double meetDriverFee = model.getMeetDriverFee();
        double netEarning = model.getNetEarning();
        double ridePay = model.getRidePayment();
        double grossEarning = model.getGrossEarning();
        double transactionFee = model.getTransactionFee();
        double tollFee = model.getTollFee();
        double driverDeduction = model.getDriveDeduction();

        // Every amount below is formatted with this trip's currency code, so rows in different
        // currencies each use their own.
        String symbolISO = model.getCurrencyISO();

        holder.tvDate.setText(DateUtils.formatDateReport(model.getCompletedTime(), context));
        holder.tvItemNoReceipt.setText(model.getBookId());
        holder.tvFare.setText(NumberUtils.roundNumberNoISO(symbolISO, fare));
        holder.tvItemBFee.setText(NumberUtils.roundNumberNoISO(symbolISO, bookingFees));
        holder.tvItemPromo.setText(NumberUtils.roundNumberNoISO(symbolISO, promo));
        holder.tvItemTotal.setText(NumberUtils.roundNumberNoISO(symbolISO, total));
        // Heavy traffic, rush hour, surcharge and other fees are written here and again inside
        // their visibility blocks, so their text is current even while the row is hidden.
        holder.tvItemHeavyTraffic.setText(NumberUtils.roundNumberNoISO(symbolISO, heavy));
        holder.tvItemRushHour.setText(NumberUtils.roundNumberNoISO(symbolISO, rushHour));
        holder.tvASurcharge.setText(NumberUtils.roundNumberNoISO(symbolISO, aSurcharge));
        // getPaidBy returns a string resource id, so this uses the setText overload that looks the
        // text up in resources.
        holder.tvPaidBy.setText(getPaidBy(model.getPaidBy()));
        holder.tvItemOtherFees.setText(NumberUtils.roundNumberNoISO(symbolISO, model.getOtherFee()));
        holder.tvItemMeetDriver.setText(NumberUtils.roundNumberNoISO(symbolISO, meetDriverFee));

        holder.tvItemNetEarning.setText(NumberUtils.roundNumberNoISO(symbolISO, netEarning));
        holder.tvItemRidePay.setText(NumberUtils.roundNumberNoISO(symbolISO, ridePay));
        holder.tvItemGrossEarning.setText(NumberUtils.roundNumberNoISO(symbolISO, grossEarning));
        // The store instance is fetched on every bind; transaction fee visibility is a
        // driver-level setting, the same for every trip and report.
        if (SqlPersistentStore.getInstance(context).isShowTransactionFee()) {
            holder.vItemTSF.setVisibility(View.VISIBLE);
            holder.tvItemTransactionFee.setVisibility(View.VISIBLE);
            holder.tvItemTransactionFee.setText(NumberUtils.roundNumberNoISO(symbolISO, transactionFee));
        } else {
            // GONE rather than INVISIBLE, so the hidden fee takes no space and the rows below
            // close up.
            holder.vItemTSF.setVisibility(View.GONE);
            holder.tvItemTransactionFee.setVisibility(View.GONE);
        }

        if (SqlPersistentStore.getInstance(context).isShowDriverDeduc()) {
            holder.vDeduc.setVisibility(View.VISIBLE);
            holder.tvItemDeduction.setVisibility(View.VISIBLE);
            holder.tvItemDeduction.setText(NumberUtils.roundNumberNoISO(symbolISO, driverDeduction));
        } else {
            holder.vDeduc.setVisibility(View.GONE);
            holder.tvItemDeduction.setVisibility(View.GONE);
        }

        // Tech fee is the only fee whose visibility depends on the individual trip, so rows in one
        // list can differ here.
        if (model.isTechFeeActive()) {
            // Recycled rows may have been hidden for an earlier item
            holder.vTF.setVisibility(View.VISIBLE);
            holder.tvItemTechFee.setVisibility(View.VISIBLE);
            holder.tvItemTechFee.setText(NumberUtils.roundNumberNoISO(symbolISO, model.getTechFee()));
        } else {
            holder.vTF.setVisibility(View.GONE);
            holder.tvItemTechFee.setVisibility(View.GONE);
        }

        //Report setting
        if (reportModel.isAirportActive()) {
            holder.vSur.setVisibility(View.VISIBLE);
            holder.tvASurcharge.setVisibility(View.VISIBLE);
            holder.tvASurcharge.setText(NumberUtils.roundNumberNoISO(symbolISO, aSurcharge));
        } else {
            holder.vSur.setVisibility(View.GONE);
            holder.tvASurcharge.setVisibility(View.GONE);
        }

        // From here on, each fee row follows one ReportTotal flag, so all rows in the list show
        // the same set of these fees.
        if (reportModel.isTaxActive()) {
            holder.vTa.setVisibility(View.VISIBLE);
            holder.tvItemTax.setVisibility(View.VISIBLE);
            holder.tvItemTax.setText(NumberUtils.roundNumberNoISO(symbolISO, model.getTax()));
        } else {
            holder.vTa.setVisibility(View.GONE);
            holder.tvItemTax.setVisibility(View.GONE);
        }

        if (reportModel.isHeavyTrafficActive()) {
            holder.vHv.setVisibility(View.VISIBLE);
            holder.tvItemHeavyTraffic.setVisibility(View.VISIBLE);
            holder.tvItemHeavyTraffic.setText(NumberUtils.roundNumberNoISO(symbolISO, heavy));
        } else {
            holder.vHv.setVisibility(View.GONE);
            holder.tvItemHeavyTraffic.setVisibility(View.GONE);
        }

        if (reportModel.isOtherFeeActive()) {
            holder.vOt.setVisibility(View.VISIBLE);
            holder.tvItemOtherFees.setVisibility(View.VISIBLE);
            holder.tvItemOtherFees.setText(NumberUtils.roundNumberNoISO(symbolISO, model.getOtherFee()));
        } else {
            holder.vOt.setVisibility(View.GONE);
            holder.tvItemOtherFees.setVisibility(View.GONE);
        }

        if (reportModel.isRushHourActive()) {
            holder.vRh.setVisibility(View.VISIBLE);
            holder.tvItemRushHour.setVisibility(View.VISIBLE);
            holder.tvItemRushHour.setText(NumberUtils.roundNumberNoISO(symbolISO, rushHour));
        } else {
            holder.vRh.setVisibility(View.GONE);
            holder.tvItemRushHour.setVisibility(View.GONE);
        }

        if (reportModel.isMeetDriverActive()) {
            holder.vMeet.setVisibility(View.VISIBLE);
            holder.tvItemMeetDriver.setVisibility(View.VISIBLE);
            holder.tvItemMeetDriver.setText(NumberUtils.roundNumberNoISO(symbolISO, meetDriverFee));
        } else {
            holder.vMeet.setVisibility(View.GONE);
            holder.tvItemMeetDriver.setVisibility(View.GONE);
        }

        if (reportModel.isTipActive()) {
            holder.vTip.setVisibility(View.VISIBLE);
            holder.tvItemTip.setVisibility(View.VISIBLE);
            holder.tvItemTip.setText(NumberUtils.roundNumberNoISO(symbolISO, tip));
        } else {
            holder.vTip.setVisibility(View.GONE);
            holder.tvItemTip.setVisibility(View.GONE);
        }

        // Toll text is only written while visible, so a hidden toll row keeps whatever a recycled
        // row last held until it is shown again and rewritten.
        if (reportModel.isTollFeeActive()) {
            holder.vTollFee.setVisibility(View.VISIBLE);
            holder.tvItemTollFee.setVisibility(View.VISIBLE);
            holder.tvItemTollFee.setText(NumberUtils.roundNumberNoISO(symbolISO, tollFee));
        } else {
            holder.vTollFee.setVisibility(View.GONE);
            holder.tvItemTollFee.setVisibility(View.GONE);
        }

        // Tax text is set after the flag blocks whatever the tax flag says, so a hidden tax row
        // still holds this trip's value. Subtotal has no visibility toggle here and is written for
        // every row.
        holder.tvItemTax.setText(NumberUtils.roundNumberNoISO(symbolISO, model.getTax()));
        holder.tvItemSubtotal.setText(NumberUtils.roundNumberNoISO(symbolISO, model.getSubTotal()));

        return row;
    }

    /**
     * Maps the payment or cancellation label on a trip to a display string resource. Matching is
     * exact and case-sensitive, and any unknown value falls back to the complete label. A null
     * argument throws NullPointerException, because a switch on a String calls hashCode on it.
     */
    private int getPaidBy(String paidBy) {
        int resId;

        switch (paidBy) {
            case "Cash":
                resId = R.string.text_cash;
                break;
            case "Credit":
                resId = R.string.personal_card;
                break;
            case "mDispatcher card":
                resId = R.string.mDispatcher_card;
                break;
            case "No show":
                resId = R.string.noshow;
                break;
            case "Canceled by passenger":
                resId = R.string.canceled_by_passenger;
                break;
            case "Canceled by driver":
                resId = R.string.canceled_by_driver;
                break;
            case "Canceled by dispatch":
                resId = R.string.cancel_by_dispatch;
                break;
            case "Incident":
                resId = R.string.incident;
                break;
            case "Canceled by CC":
                resId = R.string.canceled_by_cc;
                break;
            case "Canceled by partner":
                resId = R.string.canceled_by_partner;
                break;
            // Three card and terminal values share the fleet card label.
            case "Fleet card":
            case "External card":
            case "B2BTerminal":
                resId = R.string.fleet_card;
                break;
            case "Canceled by mDispatcher":
                resId = R.string.cancel_by_mdispatch;
                break;
            case "Direct invoicing":
                resId = R.string.direct_billing;
                break;
            case "Corporate card":
                resId = R.string.corporate_card;
                break;
            case "Canceled by Corporate Admin":
                resId = R.string.corp_cancel;
                break;
            // Plain and corporate prepaid trips show the same label.
            case "Prepaid":
            case "Corporate prepaid":
                resId = R.string.corporate_prepaid;
                break;
            case "QR Code":
                resId = R.string.qr_code;
                break;
            case "Canceled by Web Booking":
                resId = R.string.cancelled_by_wb;
                break;
            // Example: "cash" in lowercase matches no case, because "Cash" differs by case, so the
            // row shows the complete label.
            default:
                resId = R.string.complete;
                break;
        }
        return resId;
    }

    /**
     * Each bind reads these flags, so this must be called before the adapter draws rows; a new
     * model takes effect on the next bind, for example after notifyDataSetChanged.
     */
    public void setReportModel(ReportTotal reportModel) {
        this.reportModel = reportModel;
    }
}
