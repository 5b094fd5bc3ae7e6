/*
 * Shows each CreditBalance in a plain one-line list row, replacing the default text with the
 * amount formatted for its currency.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.client.core.model.CreditBalance;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

/**
 * Lists the driver's credit balances, one row per currency, each amount formatted in its own
 * currency (e.g. "$12.50").
 */
public class CreditBalanceAdapter extends ArrayAdapter<CreditBalance> {

    public CreditBalanceAdapter(@NonNull Context context) {
        // android.R.layout.simple_list_item_1 is a single TextView, which is why getView can cast
        // the row it gets back.
        super(context, android.R.layout.simple_list_item_1);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills it with the item's toString; that
        // text is replaced below.
        TextView row = (TextView) super.getView(position, convertView, parent);
        CreditBalance balance = getItem(position);
        row.setText(NumberUtils.roundNumber(balance.getCurrencyISO(), balance.getValue()));
        return row;
    }
}
