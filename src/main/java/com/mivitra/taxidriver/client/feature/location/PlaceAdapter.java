/*
 * Rows use android.R.layout.simple_list_item_1; items are added through the inherited ArrayAdapter
 * methods and the default getView draws them unchanged.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import com.mivitra.mapprovider.model.PlaceAutocomplete;

/**
 * Lists place suggestions by their description (PlaceAutocomplete.toString).
 */
public class PlaceAdapter extends ArrayAdapter<PlaceAutocomplete> {

    public PlaceAdapter(@NonNull Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
