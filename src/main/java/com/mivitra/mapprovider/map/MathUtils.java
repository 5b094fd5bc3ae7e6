package com.mivitra.mapprovider.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MathUtils {
    public static float radiansToDegrees(float radians) {
        return (float) (180.0F * radians / Math.PI);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2.0D) + Math.pow(y1 - y2, 2.0D));
    }

    public static float degreesToRadians(float degrees) {
        return (float) (degrees * Math.PI) / 180.0F;
    }

    public static float normalizeRadians(float radians) {
        return 0.0F > radians ? (float) Math.abs(Math.PI * 2D) - Math.abs(radians)
                : radians > Math.PI * 2D ? (float) (radians % (Math.PI * 2D)) : radians;
    }
    /**
     * Each asset line is "latitude,longitude". The file is read again on every call, and a read
     * failure leaves a partial or empty polygon. A null coordinate returns false.
     */
    static public boolean contains(Context context, LatLng coordinate) {
        if (coordinate != null) {
            BufferedReader reader = null;
            ArrayList<LatLng> polyLoc = new ArrayList<>();
            try {
                reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open("china_polygon.txt"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] data = line.split(",");
                    LatLng vertex = new LatLng(Double.parseDouble(data[0]), Double.parseDouble(data[1]));
                    //add vertex to the polygon
                    polyLoc.add(vertex);
                }
            } catch (IOException ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return isPointInPolygon(coordinate, polyLoc);
        }
        return false;
    }

    private static boolean lineIntersect(LatLng tap, LatLng vert1, LatLng vert2) {
        //Storing vertices of x and y mins and max for comparing to assess intersection
        double red_x2 = tap.longitude;
        double red_y2 = tap.latitude;

        double blue_x1 = vert1.longitude;
        double blue_y1 = vert1.latitude;
        double blue_x2 = vert2.longitude;
        double blue_y2 = vert2.latitude;

        //order the edge so that its first vertex has the lower latitude
        if (blue_y1 > blue_y2) {
            blue_x1 = vert2.longitude;
            blue_y1 = vert2.latitude;
            blue_x2 = vert1.longitude;
            blue_y2 = vert1.latitude;
        }

        //check if we've crossed the meridian and shift to compensate
        if (red_x2 < 0 || blue_x1 < 0 || blue_x2 < 0) {
            red_x2 += 360;
            blue_x1 += 360;
            blue_x2 += 360;
        }

        //nudge the point off a vertex latitude so the vertex isn't counted twice
        if (red_y2 == blue_y1 || red_y2 == blue_y2) {
            // Adding 1e-8 degrees moves the point just above the shared vertex latitude, so a ray
            // through a vertex is counted once for the edge that reaches above it rather than for
            // both edges.
            red_y2 = (red_y2 + .00000001);
        }

        // The point must lie within the latitude range of the edge and not to its right.
        // If it lies left of both vertices the ray crosses the edge; otherwise the
        // slope from the lower vertex to the point is compared with the slope of the edge.

        if (red_y2 > blue_y2 || red_y2 < blue_y1 || red_x2 > Math.max(blue_x1, blue_x2)) {
            return false;
        }
        if (red_x2 < Math.min(blue_x1, blue_x2)) {
            return true;
        }

        double grad1;
        double grad2;

        if (blue_x1 != blue_x2) {
            grad1 = (blue_y2 - blue_y1) / (blue_x2 - blue_x1);
        } else {
            grad1 = Double.POSITIVE_INFINITY;
        }
        if (blue_x1 != red_x2) {
            grad2 = (red_y2 - blue_y1) / (red_x2 - blue_x1);
        } else {
            grad2 = Double.POSITIVE_INFINITY;
        }

        // The point lies left of the edge when the slope from the lower vertex to the point is at
        // least the edge slope. For example, an edge from (0,0) to (2,2) has slope 1, and the
        // point (1,1.5) gives slope 1.5, so it counts.
        return grad2 >= grad1;
    }

    private static boolean isPointInPolygon(LatLng tap, ArrayList<LatLng> vertices) {
        int intersectCount = 0;
        int size = vertices.size();
        int j = 0;
        // Each vertex is paired with the next one, and the last wraps back to index 0 to close the
        // ring.
        for (LatLng vert0 : vertices) {
            LatLng vert1;
            if (j + 1 >= size) {
                vert1 = vertices.get(0);
            } else {
                vert1 = vertices.get(j + 1);
            }
            j++;
            if (lineIntersect(tap, vert0, vert1)) {
                intersectCount++;
            }
        }
        // An odd number of crossings means the point is inside. With fewer than two vertices no
        // edge can span a latitude range, so the result is false.
        return ((intersectCount % 2) == 1);
    }
}
