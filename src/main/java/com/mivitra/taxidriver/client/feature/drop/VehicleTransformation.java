package com.mivitra.taxidriver.client.feature.drop;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rescales the vehicle icon relative to a 320 dpi (xhdpi) baseline before it is used as a marker.
 */
class VehicleTransformation extends BitmapTransformation {

    VehicleTransformation(Context context) {
        super(context);
    }

    @Override
    public String getId() {
        // Glide uses this as part of its cache key, so it must change whenever the result of
        // transform changes.
        return "fixXHDPIDensity()";
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap resizeMarker;
        // rescale bitmaps whose density is not xhdpi (320)
        if (toTransform.getDensity() != 320) {
            // The scale is the bitmap density divided by 320. For example, 480 dpi gives 1.5, so a
            // 40×40 icon becomes 60×60.
            float density = toTransform.getDensity() / 320f;
            resizeMarker = Bitmap.createScaledBitmap(
                    toTransform,
                    (int) (toTransform.getWidth() * density),
                    (int) (toTransform.getHeight() * density),
                    true);
            // The source stays Glide's: Glide puts it back in its pool once a different bitmap is
            // returned. When its density is already 320 it is returned unchanged.
        } else {
            resizeMarker = toTransform;
        }
        return resizeMarker;
    }

}
