package com.mivitra.taximeter.Kingcom;

/**
 * Receives the Kingcom meter's reports: the car state with KingcomDevice.STATUS_CONNECTED, or
 * null with STATUS_NOT_CONNETED when the meter cannot be reached, and each finished ride.
 */
public interface IKingcomListener {
    void onCarChanged(CarInfo carInfo, String status);

    void onRideChanged(RideInfo rideInfo);
}
