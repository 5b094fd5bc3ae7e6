/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker on a
 * GoogleMap stand-in, its state kept in plain fields. Position and rotation have public getters and
 * setters, so an ObjectAnimator can move and turn it.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private float rotation;
    private float alpha;
    private BitmapDescriptor icon;
    private String title;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker, which passes its own marker list.
     */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.position;
        alpha = options.alpha;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void remove() {
        map.remove(this);
    }
}
