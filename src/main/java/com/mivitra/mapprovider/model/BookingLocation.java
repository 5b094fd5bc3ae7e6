/*
 * Serializable location record that carries coordinates, address parts, a source tag and a tour
 * distance; the place-detail parser fills it, and coordinate strings or a map LatLng are derived
 * from it. Coordinates are kept as a two-element array in longitude, latitude order.
 */
package com.mivitra.mapprovider.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingLocation implements Serializable {
    //for tour
    private double distanceTour;
    public static final int TYPE_FROM = 1;
    public static final int TYPE_TO = 2;
    public static final int TYPE_HOME = 3;
    public static final int TYPE_FREQUENT = 4;

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    /**
     * Gson fills this from either a geo or a coordinates key; index 0 is longitude and index 1 is
     * latitude, and the three coordinate getters below rely on that order.
     */
    @SerializedName(value = "geo", alternate = "coordinates")
    private double[] geo;
    private String address;
    private String zipCode;
    private String city;
    private String timezone;
    private String vicinity;
    private String from;

    public BookingLocation(String address) {
        this.address = address;
    }

    public BookingLocation() {
    }

    /**
     * Swaps the stored order, so geo {2.35, 48.85} gives "48.85,2.35".
     */
    public String getLatLngString() {
        return geo[1] + "," + geo[0];
    }

    public String getLngLatString() {
        return geo[0] + "," + geo[1];
    }

    public LatLng getLatLng() {
        return new LatLng(geo[1], geo[0]);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    /**
     * Once the tag holds 3rd it stays; otherwise the flag picks one of two provider tags, so this
     * overload never overwrites a third-party tag while the String overload below does.
     */
    public void setFrom(boolean isTc) {
        if(!"3rd".equals(this.from)) {
            this.from = isTc?"tencent":"gg";
        }
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String isTc) {
        this.from = isTc;
    }
}
