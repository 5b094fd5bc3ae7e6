/*
 * Sits between touch input and the wrapped map: dispatchTouchEvent feeds each event to a
 * GestureDetector for double taps and a ScaleGestureDetector for pinch start and end, then turns
 * its action into the touch listeners' callbacks, and last passes it to the FrameLayout's own
 * dispatch so the map still gets it. Listeners are called in the order they were added.
 */
package com.mivitra.mapprovider.map;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a map view and reports the touches on it (down, move, up, double tap, two-finger tap) and
 * pinch zooms to its listeners, then hands every event on to the map. It takes the whole gesture,
 * so the up of a touch always reaches the listeners.
 */
public class MapViewExtension extends FrameLayout {

    public interface Listener {
        void onZoomStart();

        void onZoomEnd();
    }

    private final List<MapTouchEventListener> touchListeners = new ArrayList<>();
    private final List<Listener> zoomListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * The point of the view the host keeps the map's position under (the focus of the fragments).
     */
    private Point centerCoordinates;
    /**
     * Event time of the second finger's down while exactly two fingers are on the screen, or -1
     * when no two-finger tap can be under way.
     */
    private long secondPointerDownTime = -1;

    public MapViewExtension(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Every listener is asked, since |= does not stop early; the tap counts as handled
                // if any one of them handled it.
                boolean handled = false;
                for (MapTouchEventListener listener : touchListeners) {
                    handled |= listener.onDoubleTap();
                }
                return handled;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                for (Listener listener : zoomListeners) {
                    listener.onZoomStart();
                }
                // Returning true lets the detector go on with the pinch, so onScaleEnd follows
                // later for the same gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                for (Listener listener : zoomListeners) {
                    listener.onZoomEnd();
                }
            }
        });
    }

    public void addTouchEventListener(MapTouchEventListener listener) {
        touchListeners.add(listener);
    }

    public void addZoomListener(Listener listener) {
        zoomListeners.add(listener);
    }

    public void setCenterCoordinates(Point centerCoordinates) {
        this.centerCoordinates = centerCoordinates;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both detectors see every event, even the ones the switch ignores, so they can follow a
        // gesture from its first down.
        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (MapTouchEventListener listener : touchListeners) {
                    listener.onMapTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (MapTouchEventListener listener : touchListeners) {
                    listener.onMapTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger resets the mark to -1: second finger down at 1000 ms and a finger
                // up at 1080 ms with a tap timeout of 100 ms gives a two-finger tap, while a third
                // finger down in between cancels it.
                secondPointerDownTime = event.getPointerCount() == 2 ? event.getEventTime() : -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Two fingers put down and lifted again within a tap's time.
                if (secondPointerDownTime >= 0
                        && event.getEventTime() - secondPointerDownTime < ViewConfiguration.getTapTimeout()) {
                    for (MapTouchEventListener listener : touchListeners) {
                        listener.onTwoFingerTap();
                    }
                }
                // Cleared after any finger lifts, so only the first lift after the second down can
                // fire the tap.
                secondPointerDownTime = -1;
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is reported as an up, so listeners also learn of a touch cut
            // short.
            case MotionEvent.ACTION_CANCEL:
                for (MapTouchEventListener listener : touchListeners) {
                    listener.onMapTouchUp();
                }
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(event);
        return true;
    }
}
