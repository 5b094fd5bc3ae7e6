/*
 * Supplies the rows of the settlement list. Each Settlement is shown as its settled date, its
 * range start and end on two lines, and its paid amount formatted for the currency given at
 * construction. Row views are recycled through a holder stored in the view tag, so the three
 * TextViews are looked up only when a row is first inflated.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Settlement;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.util.List;

public class SettlementDetailAdapter extends ArrayAdapter<Settlement> {
    private Context context;
    private String currency;

    public SettlementDetailAdapter(Context context, List<Settlement> arr, String currency) {
        // getView does its own inflation, so the resource id 0 given to ArrayAdapter is never used
        // for rows.
        super(context, 0, arr);
        this.context = context;
        this.currency = currency;
    }

    @NonNull
    @Override
    public View getView(int position, View cv, @NonNull ViewGroup parent) {
        // if we don't have a view that we can conveniently re use
        RegardingTypeHolder holder;
        View v = cv;
        if (v == null) {
            // inflate the new view from the layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(R.layout.item_settlement, parent, false);
            holder = new RegardingTypeHolder();
            holder.tvSettleDate = (TextView) v.findViewById(R.id.tvSettleDate);
            holder.tvDateRange = (TextView) v.findViewById(R.id.tvDateRange);
            holder.tvTotalSettleAmount = (TextView) v.findViewById(R.id.tvTotalSettleAmount);
            v.setTag(holder);
        } else {
            holder = (RegardingTypeHolder) v.getTag();
        }
        Settlement report = getItem(position);
        if (report != null) {
            // A missing date leaves its slot empty; with both range dates missing, dateRange is
            // just a line break.
            String settleDate = "", date1 = "", date2 = "";
            if (!TextUtils.isEmpty(report.getSettledDate())) {
                settleDate = DateUtils.formatDateSettlement(report.getSettledDate(), context);
            }
            if (!TextUtils.isEmpty(report.getRangeFrom())) {
                date1 = DateUtils.formatDateSettlement(report.getRangeFrom(), context);
            }
            if (!TextUtils.isEmpty(report.getRangeTo())) {
                date2 = DateUtils.formatDateSettlement(report.getRangeTo(), context);
            }
            String dateRange = date1 + "\n" + date2;
            double totalSettle = report.getPaidAmount();

            holder.tvSettleDate.setText(settleDate);
            holder.tvDateRange.setText(dateRange);
            holder.tvTotalSettleAmount.setText(NumberUtils.roundNumber(currency, totalSettle));
        }
        return v;
    }

    /**
     * Holds a row's TextViews in the view tag so recycled rows skip findViewById.
     */
    private class RegardingTypeHolder {
        TextView tvSettleDate;
        TextView tvDateRange;
        TextView tvTotalSettleAmount;
    }
}
