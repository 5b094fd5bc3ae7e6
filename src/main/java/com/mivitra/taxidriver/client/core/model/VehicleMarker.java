/*
 * Wraps one vehicle's map marker and drives its icon, heading and position; the marker is held as
 * a plain Object and may be either a Google Maps Marker or a Tencent raster Marker. setUrl fetches
 * an icon bitmap through Glide, and makeFinalIcon applies it once it loads. animate turns the
 * marker toward the new point, then slides it there, and cancels any move still running; rotation
 * only turns it, at once. getObjectAnimator supplies the shortest-way turn for both paths, and the
 * linear overloads interpolate the slide, one per marker type.
 */
package com.mivitra.taxidriver.client.core.model;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.mivitra.mapprovider.map.MathUtils;

import java.io.Serializable;

public class VehicleMarker implements Serializable {


    private String userId;
    /**
     * Last URL passed to setUrl, recorded before the image arrives; used only to skip repeat
     * requests.
     */
    private String mUrl;
    /**
     * Expected to be a Google Maps Marker or a Tencent raster Marker. animate's else branch and
     * getObjectAnimator cast to the Tencent type, so any other object makes them throw
     * ClassCastException.
     */
    private Object marker;
    /**
     * The move started by the latest animate call, kept so the next call can cancel it.
     */
    private AnimatorSet mAnimatorSet;

    public VehicleMarker(String userId, Object marker) {
        this.userId = userId;
        this.marker = marker;
    }

    public VehicleMarker(Object marker) {
        this.marker = marker;
    }

    public synchronized void setUrl(String url, RequestManager glide) {
        // TextUtils.isEmpty also treats null as empty, so a null or zero-length URL leaves the
        // current icon unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (!url.equals(mUrl)) {
                // mUrl is set before Glide finishes, so a repeat call with this URL is skipped
                // even while the load is pending or after it fails.
                mUrl = url;
                glide.load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                makeFinalIcon(resource);
                            }
                        });
            }
        }
    }

    /**
     * Picks the icon factory that matches the marker's runtime type. A marker of neither type is
     * left alone, and any exception from building or setting the icon is swallowed, so the old
     * icon stays.
     */
    private synchronized void makeFinalIcon(Bitmap bitmap) {
        try {
            if (marker instanceof Marker) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                ((Marker) marker).setIcon(icon);
            } else if (marker instanceof com.tencent.mapsdk.raster.model.Marker) {
                com.tencent.mapsdk.raster.model.BitmapDescriptor icon = com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                ((com.tencent.mapsdk.raster.model.Marker) marker).setIcon(icon);
            }
        } catch (Exception ignored) {

        }
    }

    public String getUserId() {
        return userId;
    }

    public Object getMarker() {
        return marker;
    }

    @Override
    public boolean equals(Object object) {
        // Equality uses only userId, and hashCode is not overridden; a marker built without a
        // userId equals only itself.
        return object == this || (object instanceof VehicleMarker && userId != null && userId.equals(((VehicleMarker) object).getUserId()));
    }

    public void animate(JsonArray toLocation) {
        // The array is in [longitude, latitude] order, so index 1 becomes the latitude: [106.7,
        // 10.8] gives LatLng(10.8, 106.7). An array with fewer than two elements throws.
        LatLng toLatLng = new LatLng(toLocation.get(1).getAsDouble(), toLocation.get(0).getAsDouble());
        animate(toLatLng);
    }

    public void animate(LatLng toLatLng) {
        if (marker instanceof Marker) {
            LatLng startLatLng = ((Marker) marker).getPosition();

            Location sLoc = new Location("GPS");
            sLoc.setLatitude(startLatLng.latitude);
            sLoc.setLongitude(startLatLng.longitude);

            Location tLoc = new Location("GPS");
            tLoc.setLatitude(toLatLng.latitude);
            tLoc.setLongitude(toLatLng.longitude);

            ObjectAnimator rotationAnimator = getObjectAnimator(sLoc, tLoc);
            // A null animator means the start and target coordinates are equal, so neither the
            // turn nor the slide runs.
            if (rotationAnimator != null) {
                TypeEvaluator<LatLng> evaluator = (fraction, startValue, endValue) -> linear(fraction, startValue, endValue);
                startAnimate(toLatLng, rotationAnimator, evaluator);
            }
        } else {
            com.tencent.mapsdk.raster.model.LatLng startLatLng = ((com.tencent.mapsdk.raster.model.Marker) marker).getPosition();
            com.tencent.mapsdk.raster.model.LatLng endLatLng = new com.tencent.mapsdk.raster.model.LatLng(toLatLng.latitude, toLatLng.longitude);

            Location sLoc = new Location("GPS");
            sLoc.setLatitude(startLatLng.getLatitude());
            sLoc.setLongitude(startLatLng.getLongitude());

            Location tLoc = new Location("GPS");
            tLoc.setLatitude(endLatLng.getLatitude());
            tLoc.setLongitude(endLatLng.getLongitude());

            ObjectAnimator rotationAnimator = getObjectAnimator(sLoc, tLoc);
            if (rotationAnimator != null) {
                TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> evaluator = (fraction, startValue, endValue) -> linear(fraction, startValue, endValue);
                startAnimate(endLatLng, rotationAnimator, evaluator);
            }
        }
    }

    private void startAnimate(Object toLatLng, ObjectAnimator rotationAnimator, TypeEvaluator evaluator) {
        // With a single target value, the animator reads its start from the marker's getPosition
        // when it starts. It then calls setPosition by reflection on each frame with the
        // evaluator's result.
        ObjectAnimator positionAnimator = ObjectAnimator.ofObject(marker, "position", evaluator, toLatLng);
        AnimatorSet localAnimatorSet = new AnimatorSet();
        // AnimatorSet.setDuration applies to each child, so the turn takes 1 s and the slide,
        // played after it, takes another 1 s.
        localAnimatorSet.setDuration(1000);
        localAnimatorSet.setInterpolator(new LinearInterpolator());
        localAnimatorSet.play(rotationAnimator).before(positionAnimator);
        // Cancelling the older set first keeps two moves from writing position and rotation at
        // once. The new slide then starts from wherever the marker stopped.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = localAnimatorSet;
        mAnimatorSet.start();
    }

    @Nullable
    private ObjectAnimator getObjectAnimator(Location sLoc, Location tLoc) {
        ObjectAnimator animator;
        if (sLoc.getLatitude() != tLoc.getLatitude()
                || sLoc.getLongitude() != tLoc.getLongitude()) {
            // bearingTo gives degrees east of true north for the path from sLoc to tLoc.
            float degree = sLoc.bearingTo(tLoc);
            float rotation;
            if (marker instanceof Marker) {
                rotation = ((Marker) marker).getRotation();
            } else {
                rotation = ((com.tencent.mapsdk.raster.model.Marker) marker).getRotation();
            }
            float markerRadians = MathUtils.degreesToRadians(rotation);
            float bearingRadians = MathUtils.degreesToRadians(degree);
            markerRadians = MathUtils.normalizeRadians(markerRadians);
            bearingRadians = MathUtils.normalizeRadians(bearingRadians);
            // Rotate the shorter way around the circle
            if (bearingRadians > markerRadians && bearingRadians - markerRadians > Math.PI) {
                bearingRadians = (float) (bearingRadians - 2 * Math.PI);
            } else if (bearingRadians < markerRadians && markerRadians - bearingRadians > Math.PI) {
                markerRadians = (float) (markerRadians - 2 * Math.PI);
            }
            float fromDegrees = MathUtils.radiansToDegrees(markerRadians);
            float toDegrees = MathUtils.radiansToDegrees(bearingRadians);

            animator = ObjectAnimator.ofFloat(marker, "rotation", fromDegrees, toDegrees);
        } else {
            animator = null;
        }
        return animator;
    }

    /**
     * Turns the marker to face from fLocation toward tLocation at once, without moving it; both
     * arrays use [longitude, latitude] order.
     */
    public void rotation(JsonArray fLocation, JsonArray tLocation) {

        LatLng foLatLng = new LatLng(fLocation.get(1).getAsDouble(), fLocation.get(0).getAsDouble());
        LatLng toLatLng = new LatLng(tLocation.get(1).getAsDouble(), tLocation.get(0).getAsDouble());

        Location sLoc = new Location("GPS");
        sLoc.setLatitude(foLatLng.latitude);
        sLoc.setLongitude(foLatLng.longitude);

        Location tLoc = new Location("GPS");
        tLoc.setLatitude(toLatLng.latitude);
        tLoc.setLongitude(toLatLng.longitude);

        ObjectAnimator rotationAnimator = getObjectAnimator(sLoc, tLoc);
        if (rotationAnimator != null) {
            // This set is not stored in mAnimatorSet, so it neither cancels a running move nor is
            // cancelled by the next one.
            AnimatorSet localAnimatorSet = new AnimatorSet();
            localAnimatorSet.setDuration(0);
            localAnimatorSet.setInterpolator(new LinearInterpolator());
            localAnimatorSet.play(rotationAnimator);
            localAnimatorSet.start();
        }
    }

    /**
     * Straight-line interpolation per coordinate: fraction 0.5 between (10, 100) and (12, 104)
     * gives (11, 102).
     */
    private LatLng linear(float fraction, LatLng start, LatLng end) {
        return new LatLng((end.latitude - start.latitude) * fraction + start.latitude,
                (end.longitude - start.longitude) * fraction + start.longitude);
    }

    /**
     * Same interpolation for the Tencent LatLng type, used by the evaluator in animate's
     * non-Google branch.
     */
    private com.tencent.mapsdk.raster.model.LatLng linear(float fraction,
                                                          com.tencent.mapsdk.raster.model.LatLng start, com.tencent.mapsdk.raster.model.LatLng end) {
        return new com.tencent.mapsdk.raster.model.LatLng((end.getLatitude() - start.getLatitude()) * fraction + start.getLatitude(),
                (end.getLongitude() - start.getLongitude()) * fraction + start.getLongitude());
    }

}
