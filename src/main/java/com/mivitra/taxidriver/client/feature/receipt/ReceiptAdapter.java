/*
 * List adapter that shows one receipt per row with its booking id, completion time, formatted
 * total and payment status. Rows are recycled through a view holder stored in each view's tag.
 * Affiliate bookings, marked by pricing type 1, get an icon after the booking id.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {
    private Context mContext;

    public ReceiptAdapter(Context context) {
        // Resource id 0 is passed because getView inflates the row layout itself and never uses
        // the ArrayAdapter default.
        super(context, 0);
        // This must be an Activity: getView casts it to get the layout inflater and throws
        // ClassCastException otherwise.
        this.mContext = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A new row is inflated and its four text views are looked up once. A recycled row reuses
        // the holder saved in its tag, which avoids repeated view lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.receipt_item, parent, false);
            holder.mBookId = view.findViewById(R.id.tvBookIdReceipt);
            holder.mTimeComplete = view.findViewById(R.id.tvTimeReceipt);
            holder.mTotal = view.findViewById(R.id.tvTotalReceipt);
            holder.mStatus = view.findViewById(R.id.tvStatusReceipt);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        Receipt receipt = getItem(position);
        assert receipt != null;
        holder.mBookId.setText(receipt.getBookId());
        // The icon is set or cleared on every bind. A recycled row from an affiliate booking would
        // otherwise keep showing the icon for a normal booking.
        if (receipt.getPricingType() == 1) {
            //special affiliate booking
            holder.mBookId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_affiliate, 0);
            holder.mBookId.setCompoundDrawablePadding(8);
        }else{
            holder.mBookId.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.mBookId.setCompoundDrawablePadding(0);
        }
        holder.mTimeComplete.setText(DateUtils.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), mContext));
        // The total is formatted by NumberUtils together with the receipt's currency ISO code.
        holder.mTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
        holder.mStatus.setText(receipt.getPaiByString());
        return view;
    }

    /**
     * Caches a row's four text views so that rebinding a recycled row needs no view lookups.
     */
    private class ViewHolder {
        private TextView mBookId, mTimeComplete, mTotal, mStatus;
    }
}
