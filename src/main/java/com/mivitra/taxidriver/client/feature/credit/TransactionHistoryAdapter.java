/*
 * Lists balance transactions. Each row shows a formatted date, a description built from the type
 * and reason, an amount coloured by its sign, and a status label chosen by type. getView stores
 * the current item in the transaction field before getReason runs, because getReason reads that
 * field instead of taking the item as a parameter.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.TransactionHistoryModel;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

public class TransactionHistoryAdapter extends ArrayAdapter<TransactionHistoryModel> {

    private Context mContext;
    /**
     * This field holds the item being bound and is shared between getView and getReason; it
     * changes on every getView call.
     */
    TransactionHistoryModel transaction;

    public TransactionHistoryAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder;
        final View mView;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The constructor's context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            mView = inflater.inflate(R.layout.transaction_item, parent, false);
            viewHolder.tvDate = (TextView) mView.findViewById(R.id.tvDate);
            viewHolder.tvDes = (TextView) mView.findViewById(R.id.tvDescription);
            viewHolder.tvAmount = (TextView) mView.findViewById(R.id.tvAmount);
            viewHolder.tvStatus = (TextView) mView.findViewById(R.id.tvStatus);
            mView.setTag(viewHolder);
        } else {
            mView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        transaction = getItem(position);

        assert transaction != null;
        viewHolder.tvDate.setText(DateUtils.formatDate(transaction.getDateAndTime(), mContext));
        viewHolder.tvDes.setText(getReason(transaction.getType()));
        // A negative amount is shown in red; zero and positive amounts are shown in green. The
        // text is formatted the same way in both branches.
        if (transaction.getAmount() < 0) {
            viewHolder.tvAmount.setText(NumberUtils.roundNumber(transaction.getCurrency(),
                    transaction.getAmount()));
            viewHolder.tvAmount.setTextColor(Color.RED);
        } else {
            viewHolder.tvAmount.setText(NumberUtils.roundNumber(transaction.getCurrency(),
                    transaction.getAmount()));
            viewHolder.tvAmount.setTextColor(Color.GREEN);
        }
        int statusRes = getTypeString(transaction.getType());
        viewHolder.tvStatus.setText(statusRes != 0 ? mContext.getString(statusRes) : "");

        return mView;
    }

    /**
     * Type 0 is a top-up, 1 is a balance edit and 2 is a booking deduction. Any other type keeps
     * the initial 0.
     */
    @StringRes
    private int getTypeString(int type) {
        int stringRes = 0;
        switch (type) {
            case 0:
                stringRes = R.string.top_up;
                break;
            case 1:
                stringRes = R.string.edit_balance;
                break;
            case 2:
                stringRes = R.string.book_deduction;
                break;
        }
        return stringRes;
    }

    /**
     * Type 0 puts the credit-card label before the reason, type 1 uses the reason as it is, and
     * type 2 puts the booking-id label before it. For example, type 2 with reason "B12" gives the
     * bookId string followed by " B12". Any other type gives an empty string.
     */
    private String getReason(int type) {
        String reason = "";
        switch (type) {
            case 0:
                // Credit and top-up
                reason = mContext.getString(R.string.credit_card) + " " + transaction.getReason();
                break;
            case 1:
                // Edit
                reason = transaction.getReason();
                break;
            case 2:
                // Book id
                reason = mContext.getString(R.string.bookId) + " " + transaction.getReason();
                break;
        }

        return reason;
    }

    private class ViewHolder {
        private TextView tvDate;
        private TextView tvDes;
        private TextView tvAmount;
        private TextView tvStatus;
    }
}
