package com.mivitra.taxidriver.client.feature.signin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.client.core.model.Country;

/**
 * Rows of the sign-in country list: the country's flag (the plain one when the app has none), its
 * name and calling code, e.g. "Canada (+1)".
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    public CountryAdapter(@NonNull Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        Country country = getItem(position);
        row.setText(country.getName() + " (" + country.getCountryCodeStr() + ")");
        row.setCompoundDrawablesWithIntrinsicBounds(country.getResId(getContext().getResources()), 0, 0, 0);
        row.setCompoundDrawablePadding((int) (8 * getContext().getResources().getDisplayMetrics().density));
        return row;
    }
}
