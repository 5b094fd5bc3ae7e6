/*
 * Holds a marker's data (position, icon resource, anchor, alpha) together with a bound map marker
 * object. The setters update the fields and forward the change to that object when it is a Google
 * Maps Marker or a Tencent SDK Marker; any other type, or null, is left alone. A Builder creates
 * instances, QUpMapBoxFragment.addMarker reads the fields to draw one, and the result can then be
 * bound through setObject.
 */
package com.mivitra.mapprovider.map;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class QUpMarker<T> {

    private double lat;
    private double lon;
    private int resId;
    private float anchorV, anchorU;
    private float alpha;
    /**
     * Platform marker bound after drawing; until it is set, setters only change the stored fields.
     */
    private T object;

    private QUpMarker(T object, double lat, double lon, int resId, float anchorV, float anchorU, float alpha) {
        this.object = object;
        this.lat = lat;
        this.lon = lon;
        this.resId = resId;
        this.anchorV = anchorV;
        this.anchorU = anchorU;
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Stores the value and pushes it to the bound marker, if any.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setAlpha(alpha);
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setAlpha(alpha);
            }
        }
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Package-private, for the map fragment; values of 0 or less mean no custom icon there.
     */
    int getResId() {
        return resId;
    }

    public float getV() {
        return anchorV;
    }

    public float getU() {
        return anchorU;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    /**
     * The title is not stored here; an empty or null title also hides an open info window.
     */
    public void setTitle(String title) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setTitle(title);
                if (TextUtils.isEmpty(title)) {
                    ((Marker) object).hideInfoWindow();
                }
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setTitle(title);
                if (TextUtils.isEmpty(title)) {
                    ((com.tencent.mapsdk.raster.model.Marker) object).hideInfoWindow();
                }
            }
        }
    }

    /**
     * Does nothing when the bound marker has no title, so empty windows never open.
     */
    public void showInfoWindow() {
        if (object != null) {
            if (object instanceof Marker) {
                if (!TextUtils.isEmpty(((Marker) object).getTitle())) {
                    ((Marker) object).showInfoWindow();
                }
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                if (!TextUtils.isEmpty(((com.tencent.mapsdk.raster.model.Marker) object).getTitle())) {
                    ((com.tencent.mapsdk.raster.model.Marker) object).showInfoWindow();
                }
            }
        }
    }

    /**
     * Changes only the bound marker's icon; resId keeps its builder value.
     */
    public void setIcon(Bitmap icon) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setIcon(BitmapDescriptorFactory.fromBitmap(icon));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setIcon(com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromBitmap(icon));
            }
        }
    }

    public void setIcon(int icon) {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setIcon(BitmapDescriptorFactory.fromResource(icon));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setIcon(com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromResource(icon));
            }
        }
    }

    /**
     * Updates the stored coordinates even when no marker is bound, so a later draw uses the new
     * position.
     */
    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).setPosition(new LatLng(lat, lon));
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).setPosition(new com.tencent.mapsdk.raster.model.LatLng(lat, lon));
            }
        }
    }

    /**
     * Removes the marker from the map but keeps the reference, so later setters still reach the
     * removed marker.
     */
    public void remove() {
        if (object != null) {
            if (object instanceof Marker) {
                ((Marker) object).remove();
            } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
                ((com.tencent.mapsdk.raster.model.Marker) object).remove();
            }
        }
    }

    /**
     * Fields left unset stay 0 or null, except alpha, which defaults to 1 (fully opaque); 0
     * anchors and resId mean defaults when drawn.
     */
    public static class Builder<T> {

        private double lat;
        private double lon;
        private int resId;
        private float anchorV, anchorU;
        private float alpha = 1;
        private T object;

        public Builder() {
        }

        public Builder<T> v(float anchorV) {
            this.anchorV = anchorV;
            return this;
        }

        public Builder<T> object(T object) {
            this.object = object;
            return this;
        }

        public Builder<T> lat(double lat) {
            this.lat = lat;
            return this;
        }

        public Builder<T> lon(double lon) {
            this.lon = lon;
            return this;
        }

        public Builder<T> resId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder<T> alpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder<T> u(float anchorU) {
            this.anchorU = anchorU;
            return this;
        }

        public QUpMarker<T> build() {
            return new QUpMarker<T>(object, lat, lon, resId, anchorV, anchorU, alpha);
        }
    }
}
