/*
 * Shows a list of place autocomplete predictions and posts the one the user taps on the shared
 * event bus. A caller passes predictions to updateViewPlace, which puts a new adapter on the list.
 * A tap then reads its item back from whichever adapter the list holds at that moment.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.widget.Adapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;

import java.util.List;

public class SearchLocationFragment extends DriverFragment {
    @BindView(R.id.lvLocation)
    ListView mListViewLocation;
    String keySearch;

    @Override
    protected void onSocketResponse(String strAction, AppResponse response) {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_location_fragment;
    }

    @OnItemClick(R.id.lvLocation)
    public void onItemClick(int position) {
        Adapter adapter = mListViewLocation.getAdapter();
        PlaceAutocomplete venues = (PlaceAutocomplete) adapter.getItem(position);
        mBus.post(venues);
    }

    public void updateViewPlace(List<PlaceAutocomplete> predictions
            , String keySearch) {
        this.keySearch = keySearch;
        // Each call builds a new adapter, so earlier predictions are replaced, not merged with the
        // new ones.
        PlaceAdapter placeAdapter = new PlaceAdapter(getActivity());
        placeAdapter.addAll(predictions);
        mListViewLocation.setAdapter(placeAdapter);
        placeAdapter.notifyDataSetChanged();
    }
}
