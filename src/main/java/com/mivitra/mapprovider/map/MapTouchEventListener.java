package com.mivitra.mapprovider.map;

import android.view.MotionEvent;

/**
 * Touches on a map, as MapViewExtension reports them before the map itself handles them.
 */
public interface MapTouchEventListener {
    void onMapTouchDown();

    void onMapTouchMove(MotionEvent event);

    void onMapTouchUp();

    void onTwoFingerTap();

    /**
     * @return true when the listener handled the double tap
     */
    boolean onDoubleTap();
}
