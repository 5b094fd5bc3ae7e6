/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (the real map
 * needs the Play services app): a support Fragment showing a plain view in a map-like colour, with
 * a GoogleMap stand-in that keeps the map's state.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
        map = new GoogleMap(view);
        return view;
    }

    /**
     * Like the real fragment, hands the map over on the main thread after this call returns.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map != null) {
                callback.onMapReady(map);
            }
        });
    }
}
