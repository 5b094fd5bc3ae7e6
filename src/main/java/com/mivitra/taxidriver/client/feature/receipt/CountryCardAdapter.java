/*
 * Shows plain country strings in a spinner, using the same item_spinner_cab row for both the
 * closed view and the drop-down list. It starts empty, so callers fill it through the ArrayAdapter
 * add methods.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;

class CountryCardAdapter extends ArrayAdapter<String> {

    private final Context context;

    /**
     * Resource id 0 is passed because getView and getDropDownView inflate their own row; the
     * context must be an Activity, since both cast it to reach its layout inflater.
     */
    CountryCardAdapter(@NonNull Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A new row gets a ViewHolder stored as its tag; a recycled row reuses that holder and
        // skips another findViewById.
        if(row == null)
        {
            row = (((Activity)context).getLayoutInflater()).inflate(R.layout.item_spinner_cab, parent, false);
            holder = new ViewHolder();
            holder.mCountry = (TextView)row.findViewById(R.id.spinnerTextCab);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        String country = getItem(position);
        holder.mCountry.setText(country);

        return row;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Builds the same row as getView, so the closed spinner and its open list look alike.
        View row = convertView;
        ViewHolder holder;

        if(row == null)
        {
            row = (((Activity)context).getLayoutInflater()).inflate(R.layout.item_spinner_cab, parent, false);
            holder = new ViewHolder();
            holder.mCountry = (TextView)row.findViewById(R.id.spinnerTextCab);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        String country = getItem(position);
        holder.mCountry.setText(country);

        return row;
    }

    /**
     * Caches the row's text view between recycles.
     */
    private class ViewHolder {
        TextView mCountry;
    }

}
