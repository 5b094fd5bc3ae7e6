/*
 * Stand-in for Tencent's raster map SDK com.tencent.tencentmap.mapsdk.map.CameraUpdate: a camera
 * move, worked out against the map's current projection when the map applies it.
 */
package com.tencent.tencentmap.mapsdk.map;

public final class CameraUpdate {
    interface Move {
        /**
         * @return the projection after the move (its centre and zoom are the new camera)
         */
        Projection apply(Projection projection);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
