/*
 * Stand-in for Tencent's raster map SDK com.tencent.mapsdk.raster.model.BitmapDescriptor: a marker
 * image, held as a drawable resource id or a bitmap.
 */
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
