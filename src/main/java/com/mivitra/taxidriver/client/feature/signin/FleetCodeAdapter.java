package com.mivitra.taxidriver.client.feature.signin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.client.core.model.AvisFleetCode;

import java.util.List;

/**
 * Lists the fleets of the fleet picker by their shown name. Each row is the given layout, whose
 * root is a TextView (FleetCodeActivity marks the picked row through it).
 */
public class FleetCodeAdapter extends ArrayAdapter<AvisFleetCode> {

    public FleetCodeAdapter(@NonNull Context context, int resource, @NonNull List<AvisFleetCode> fleetCodes) {
        super(context, resource, fleetCodes);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getShowName());
        return row;
    }
}
