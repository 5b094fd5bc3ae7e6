/*
 * Turns an encoded route polyline into map points, each stored as a latitude and longitude delta
 * from the previous point in units of 1e-5 degrees.
 */
package com.mivitra.taxidriver.client.core.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DirectionUtils {

    /**
     * Decodes a route's encoded polyline (the directions "overview_polyline" points) into its
     * points.
     */
    public static List<LatLng> decodePolyLineDirection(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    // Each character minus 63 gives 5 payload bits, lowest group first; bit 0x20
                    // set means another character follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit marks a negative value: result 3 gives ~1 = -2, while result 4 gives
                // 2.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
