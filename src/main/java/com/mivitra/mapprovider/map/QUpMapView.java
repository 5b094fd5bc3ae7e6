/*
 * Extends the SDK map view with its own double-tap and pinch zoom, both pivoting on a chosen focus
 * point instead of the touch location. Touch events reach its detectors first, and while they
 * handle a gesture the base view's own touch handling is skipped.
 */
package com.mivitra.mapprovider.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

public class QUpMapView extends MapView {

    /**
     * Pivot for both zoom gestures; QUpMapBoxFragment.setFocus supplies it.
     */
    private Point focus;
    private GestureDetectorCompat mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private TencentMap map;
    private boolean mIsScale;

    public void setFocus(Point focus) {
        this.focus = focus;
    }

    public QUpMapView(Context context) {
        super(context);
        init(context);
    }

    public QUpMapView(Context context, int attributeSetId) {
        super(context, attributeSetId);
        init(context);
    }

    public QUpMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Every constructor calls this, so the detectors and map exist before the first touch.
     */
    private void init(Context context) {
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        map = getMap();
    }

    /**
     * The scale detector sees every event. The event is kept from the base view when the gesture
     * detector consumes it, as on a double tap, or while a pinch is in progress.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mScaleGestureDetector.onTouchEvent(ev);
        boolean isHandle = mGestureDetector.onTouchEvent(ev) || mIsScale;
        return isHandle || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        // Zooms in one level, animated, about the focus point.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            map.animateCamera(CameraUpdateFactory.zoomBy(1, focus));
            return true;
        }
    };

    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Horizontal finger span at the previous step, so each step applies only the change since
        // the last one.
        private float lastSpanX;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mIsScale = true;
            lastSpanX = QUpMapView.getCurrentSpanX(detector);
            return true;
        }

        // A span going from 200 to 300 gives a ratio of 1.5 and a zoom of 2 × 0.5 = 1 level; the
        // same span gives 0. The guard keeps the ratio at 1 when the last span was 0.
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float spanX = QUpMapView.getCurrentSpanX(detector);
            float ratio = 1;
            if (lastSpanX > 0) {
                ratio = spanX / lastSpanX;
            }

            map.moveCamera(CameraUpdateFactory.zoomBy(2 * (ratio - 1), focus));
            lastSpanX = spanX;
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mIsScale = false;
            super.onScaleEnd(detector);
        }
    };

    /**
     * Reads the current horizontal span from the detector.
     */
    @TargetApi(11)
    public static float getCurrentSpanX(ScaleGestureDetector mScaleGestureDetector) {
        return mScaleGestureDetector.getCurrentSpanX();
    }
}
