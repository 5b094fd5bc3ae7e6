/*
 * Shows one booking on a map for the driver: markers for the car and for the pickup or
 * destination, the road route between them, and optionally recorded tracking points. onCreate
 * schedules setupMap, and once the map reports loaded, addMarker places markers by booking status,
 * fills the start and end fields and asks the socket for the vehicle icon and duration factor.
 * displayRoute then fetches directions for start and end from the MapProvider, draws a polyline
 * and labels the car marker with a time scaled by durationFactor. Location events from the event
 * bus move the car marker and redraw the route after each kilometre driven, and a trip event can
 * replace the destination.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.VehicleMarker;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.DirectionUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NavigationActivity extends DriverActivity {

    private static final String BOOK = "book";
    private static final String TRACKING_LOG = "trackingLog";
    /**
     * Shared by every instance of this activity and negative until the first icon response
     * arrives. While it is negative, addMarker skips drawing the route and displayRoute skips the
     * time label.
     */
    private static float durationFactor = -1f;

    private QUpMap mQUpMap;
    MapProvider mapProvider;
    private Book mBook;
    private QUpMarker<Object> carMarker;
    private QUpMarker<Object> pasDesMarker;
    /**
     * Previous location seen by onUpdateLocation. It is used with distance to add up the metres
     * driven since the last route redraw.
     */
    private Location preLatLng = null;
    private double distance = 0;
    /**
     * Route endpoints as "lat,lng" strings passed to MapProvider.direction. displayRoute does
     * nothing until both are set.
     */
    private String start = null;
    private String end = null;
    /**
     * Booking status recorded when a direction request is sent. The callback compares it with the
     * current status so that a route answered after the status changed is dropped.
     */
    int statusBook;
    /**
     * Polylines drawn so far. removeAllRoute handles both Google and Tencent polyline objects,
     * whichever QUpMap returned from addPolyline.
     */
    private ArrayList<Object> polyRoutes;
    /**
     * True only between onResume and onPause. onUpdateLocation ignores locations while it is
     * false.
     */
    private boolean isActivityLoaded;
    private boolean isMapLoaded;
    private boolean isTrackingLog;
    boolean isMoveMap;

    /**
     * Builds the launch intent. onCreate reads the book back with getSerializableExtra, and
     * isTrackingLog switches the screen to show recorded trip points and hides the location
     * button.
     */
    public static Intent getIntent(Context context, Book book, boolean isTrackingLog) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(BOOK, book);
        intent.putExtra(TRACKING_LOG, isTrackingLog);
        return intent;
    }

    /**
     * Creates the MapProvider lazily from the stored China flag, server location, fleet id and
     * token map. It is kept until onAuthError clears the field, so the next call builds a fresh
     * one.
     */
    private MapProvider getMapProvider() {
        if (mapProvider == null) {
            if ("fleetalpha".equals("fleetbeta") || "fleetalpha".equals("fleetgamma") || "fleetalpha".equals("fleetdelta")) {
                mapProvider = new MapProvider(getString(R.string.cryptographicSecret), LocationDB.getInstance(this).isInChina(), DeviceDB.getInstance(this).getServerLocation(), DeviceDB.getInstance(this).getFleetId(), DeviceDB.getInstance(this).getTokenMap(), "android_v3_fleetalpha", null);
            } else {
                mapProvider = new MapProvider(LocationDB.getInstance(this).isInChina(), DeviceDB.getInstance(this).getServerLocation(), DeviceDB.getInstance(this).getFleetId(), DeviceDB.getInstance(this).getTokenMap(), "android_v3_fleetalpha", null);
            }
        }
        return mapProvider;
    }

    /**
     * Asks the socket for this fleet's map icon and duration factor for the stored vehicle type.
     * The answer comes back through onSocketResponse under the same event name.
     */
    private synchronized void loadIconOnMap(String fleetId) {
        String couchId = SqlPersistentStore.getInstance(this).getVehicleType();
        JSONObject params = ServiceUtils.getJSONGetIconOnMap(fleetId, couchId);
        RequestEvent requestEvent = new RequestEvent(params, "getIconMapAndFactor", this);
        requestEvent.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(requestEvent);
    }

    @Override
    protected void onDestroy() {
        //clean provider
        if (mapProvider != null) {
            mapProvider.clean();
        }
        super.onDestroy();
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        // Failed responses are ignored for both events. A "location" response runs setupMap again,
        // which re-initializes the map and rebuilds its markers.
        if (response.isSuccess()) {
            switch (event) {
            case "getIconMapAndFactor":
                onGetIconMapResponse(response.getModel());
                break;

            case "location":
                setupMap();
                break;
            }
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        // If no location is known, getCurrentLocation returns null and the resulting exception is
        // caught and printed here, so the tap does not move the camera.
        try {
            Location location = getCurrentLocation();
            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            mQUpMap.newLatLngZoom(currentLatLng, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the response, "ft" becomes durationFactor and "iconOnMap" is a path appended to the
     * stored image base URL. The image is loaded with Glide through VehicleTransformation.
     */
    private void onGetIconMapResponse(Object data) {
        try {
            JSONObject object = (JSONObject) data;
            // The first time a factor arrives, addMarker has already skipped displayRoute because
            // the factor was negative, so the route is drawn here instead. Later responses only
            // refresh the factor.
            if (durationFactor < 0) {
                //display car travel route
                durationFactor = (float) object.getDouble("ft");
                displayRoute(true);
            }
            durationFactor = (float) object.getDouble("ft");
            String url = DeviceDB.getInstance(this).getImageUrl() + object.getString("iconOnMap");
            // Glide is not started for an activity that is already closing.
            if (!isFinishing()) {
                Glide.with(this)
                     .load(url)
                     .asBitmap()
                     .transform(new VehicleTransformation(this))
                     .into(new SimpleTarget<Bitmap>() {
                         @Override
                         public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                             // The car marker is built with alpha 0, so it stays invisible until
                             // the bitmap arrives here and alpha is raised to 1. Any exception
                             // while updating the marker is ignored.
                             if (carMarker != null) {
                                 try {
                                     carMarker.setIcon(resource);
                                     carMarker.setAlpha(1.0f);
                                     carMarker.showInfoWindow();
                                 } catch (Exception ignored) {
                                 }
                             }
                         }
                     });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        if (mQUpMap != null) {
            mQUpMap.onPause();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityLoaded = true;
        if (mQUpMap != null) {
            mQUpMap.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityLoaded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mBook = (Book) intent.getSerializableExtra(BOOK);
        isTrackingLog = intent.getBooleanExtra(TRACKING_LOG, false);
        // Tracking-log mode shows a recorded trip, so the button that recentres on the driver is
        // hidden.
        if (isTrackingLog) {
            setTitle(R.string.track_log);
            findById(R.id.btnLocation).setVisibility(View.GONE);
        }

        mQUpMap = findById(R.id.map);

        schedule(new Action0() {
            @Override
            public void call() {
                setupMap();
            }
        });

    }

    final void setupMap() {
        // Cleared before initialize so that only this initialization's onMapLoaded marks the map
        // ready. Location updates are ignored until then.
        isMapLoaded = false;
        mQUpMap.initialize(getSupportFragmentManager(), new QUpMap.Listener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onEnableClick(boolean enable) {

            }

            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
                mQUpMap.setMyLocationEnabled(false);
                mQUpMap.setRotateGesturesEnabled(false);
                mQUpMap.setOnMarkerClickListener();
                //addMarker
                addMarker();
            }

            @Override
            public void requestPermission() {

            }

            @Override
            public void onLocationChanged(Location location) {

            }
        }, SqlPersistentStore.getInstance(NavigationActivity.this).isSwitchMap());
        if (isMapLoaded) {
            //addMarker
            addMarker();
        }
    }

    @Override
    protected void onQUpServiceConnected() {
        super.onQUpServiceConnected();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.navigation_activity;
    }

    /**
     * Clears every drawn route before moving the camera. It is used where there is no route to
     * show.
     */
    private void animate(LatLng location) {
        if (mQUpMap != null) {
            removeAllRoute();
            mQUpMap.newLatLngZoom(location, false);
        }
    }

    private void removeAllRoute() {
        if (polyRoutes != null) {
            for (Object polyline : polyRoutes) {
                if (polyline instanceof com.google.android.gms.maps.model.Polyline) {
                    ((com.google.android.gms.maps.model.Polyline) polyline).remove();
                } else if (polyline instanceof com.tencent.mapsdk.raster.model.Polyline) {
                    ((com.tencent.mapsdk.raster.model.Polyline) polyline).remove();
                }
            }
        }
    }

    @Subscribe
    public void updateBook(TripEvent message) {
        try {
            // Action 2 carries a BookingLocation that becomes the new destination. The destination
            // is always stored, but markers and the route are redrawn only while the booking is
            // ENGAGED.
            if (message.getAction() == 2) {
                BookingLocation destination = (BookingLocation) message.getObject();
                mBook.setDestination(destination);
                if (mBook.getStatus() == Book.ENGAGED) {
                    Location driverLocation = getCurrentLocation();
                    //add driver marker
                    if (carMarker == null) {
                        // Alpha 0 hides the car until onGetIconMapResponse gives it an icon.
                        carMarker = new QUpMarker.Builder<>().u(0.5f).v(0.5f).alpha(0.0f).lat(driverLocation.getLatitude()).lon(driverLocation.getLongitude()).build();
                        Object carMarkerGG = mQUpMap.addMarker(carMarker);
                        carMarker.setObject(carMarkerGG);
                    }
                    //remove current des marker
                    if (pasDesMarker != null) {
                        pasDesMarker.remove();
                    }
                    //add des marker
                    LatLng destinationLatlng = mBook.getDestination().getLatLng();
                    pasDesMarker = new QUpMarker.Builder<>().resId(R.drawable.ic_des).u(0.5f).v(0.5f).lat(destinationLatlng.latitude).lon(destinationLatlng.longitude).build();
                    Object pasDesMarkerGG = mQUpMap.addMarker(pasDesMarker);
                    pasDesMarker.setObject(pasDesMarkerGG);
                    // The route now runs from the driver's current position to the new
                    // destination, and passing true lets the camera fit it.
                    start = driverLocation.getLatitude() + "," + driverLocation.getLongitude();
                    end = mBook.getDestination().getLatLngString();
                    displayRoute(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Location getCurrentLocation() {
        // Falls back to the location stored in LocationDB when the base class has none. The result
        // can still be null.
        Location location = super.getCurrentLocation();
        if (location == null) {
            location = LocationDB.getInstance(this).getLastKnowLocation();
        }
        return location;
    }

    /**
     * Rebuilds the markers for the booking's status and sets start and end for the route. ENGAGED
     * routes car to destination, DROPPED_OFF routes pickup to destination, other non-CONFIRM
     * statuses route driver to pickup, and CONFIRM shows only the pickup.
     */
    private void addMarker() {
        try {
            Location driverLocation = getCurrentLocation(this);
            // Old markers are removed first so that repeated calls, such as after setupMap runs
            // again, do not leave duplicates.
            if (carMarker != null) {
                carMarker.remove();
            }
            if (pasDesMarker != null) {
                pasDesMarker.remove();
            }
            // For ENGAGED, the car is placed at the driver's location, or at the pickup when no
            // location is known.
            if (mBook.getStatus() == Book.ENGAGED) {
                //add driver marker
                if (driverLocation != null) {
                    carMarker = new QUpMarker.Builder<>().u(0.5f).v(0.5f).alpha(0.0f).lat(driverLocation.getLatitude()).lon(driverLocation.getLongitude()).build();
                    Object carMarkerGG = mQUpMap.addMarker(carMarker);
                    carMarker.setObject(carMarkerGG);
                } else {
                    //pickup location
                    LatLng latlngDriver = mBook.getPickup().getLatLng();
                    carMarker = new QUpMarker.Builder<>().u(0.5f).v(0.5f).alpha(0.0f).lat(latlngDriver.latitude).lon(latlngDriver.longitude).build();
                    Object carMarkerGG = mQUpMap.addMarker(carMarker);
                    carMarker.setObject(carMarkerGG);
                }
                // Without a destination address there is no route to draw, so the camera centres
                // on the car instead.
                if (mBook.getDestination() != null && !TextUtils.isEmpty(mBook.getDestination().getAddress())) {
                    //add des marker
                    LatLng destinationLatlng = mBook.getDestination().getLatLng();
                    pasDesMarker = new QUpMarker.Builder<>().resId(R.drawable.ic_des).lat(destinationLatlng.latitude).lon(destinationLatlng.longitude).build();
                    Object pasDesMarkerGG = mQUpMap.addMarker(pasDesMarker);
                    pasDesMarker.setObject(pasDesMarkerGG);
                    start = carMarker.getLat() + "," + carMarker.getLon();
                    end = mBook.getDestination().getLatLngString();
                } else {
                    animate(new LatLng(carMarker.getLat(), carMarker.getLon()));
                }
            } else if (mBook.getStatus() == Book.DROPPED_OFF) {
                //destination
                LatLng destinationLatlng = mBook.getDestination().getLatLng();
                pasDesMarker = new QUpMarker.Builder<>().resId(isTrackingLog ? R.drawable.ic_des : R.drawable.ic_psg).lat(destinationLatlng.latitude).lon(destinationLatlng.longitude).build();
                Object pasDesMarkerGG = mQUpMap.addMarker(pasDesMarker);
                pasDesMarker.setObject(pasDesMarkerGG);

                //pickup location
                LatLng latlngDriver = mBook.getPickup().getLatLng();
                carMarker = new QUpMarker.Builder<>().u(0.5f).v(0.5f).alpha(0.0f).lat(latlngDriver.latitude).lon(latlngDriver.longitude).build();
                Object carMarkerGG = mQUpMap.addMarker(carMarker);
                carMarker.setObject(carMarkerGG);
                start = mBook.getPickup().getLatLngString();
                end = mBook.getDestination().getLatLngString();
            } else if (mBook.getStatus() != Book.CONFIRM) {
                if (driverLocation != null) {
                    //pickup location
                    LatLng latlngPassenger = mBook.getPickup().getLatLng();
                    pasDesMarker = new QUpMarker.Builder<>().resId(R.drawable.ic_psg).lat(latlngPassenger.latitude).lon(latlngPassenger.longitude).build();
                    Object pasDesMarkerGG = mQUpMap.addMarker(pasDesMarker);
                    pasDesMarker.setObject(pasDesMarkerGG);

                    //add driver marker
                    carMarker = new QUpMarker.Builder<>().u(0.5f).v(0.5f).alpha(0.0f).lat(driverLocation.getLatitude()).lon(driverLocation.getLongitude()).build();
                    Object carMarkerGG = mQUpMap.addMarker(carMarker);
                    carMarker.setObject(carMarkerGG);
                    start = driverLocation.getLatitude() + "," + driverLocation.getLongitude();
                    end = mBook.getPickup().getLatLngString();
                }
            } else {
                //pickup location
                LatLng latlngPassenger = mBook.getPickup().getLatLng();
                // For CONFIRM, only the pickup marker is added and the camera centres on it. start
                // and end are not set here, so they keep any earlier values.
                pasDesMarker = new QUpMarker.Builder<>().resId(R.drawable.ic_psg).lat(latlngPassenger.latitude).lon(latlngPassenger.longitude).build();
                Object pasDesMarkerGG = mQUpMap.addMarker(pasDesMarker);
                pasDesMarker.setObject(pasDesMarkerGG);
                //move map to pickup
                animate(latlngPassenger);
            }
            if (isTrackingLog) {
                addTrackingLog();
            }

            // The icon and factor are requested on every rebuild. If an earlier response already
            // supplied a factor, the route is drawn now; otherwise onGetIconMapResponse draws it
            // when the factor arrives.
            loadIconOnMap(mBook.getFleetId());
            if (durationFactor >= 0) {
                displayRoute(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addTrackingLog() {
        // Reads the stored waypoints for this booking and adds one centred ic_track marker per
        // point. A null or empty list adds none.
        TripTrackingLocation trackingPoints = SqlPersistentStore.getInstance(this).getListWayPoints1(mBook.getBookId());
        List<com.google.maps.model.LatLng> listTrackingPoint = trackingPoints.getTripLocation();
        if (listTrackingPoint != null && !listTrackingPoint.isEmpty()) {
            QUpMarker<Object> trackingMarker;
            for (com.google.maps.model.LatLng pointLatLng : listTrackingPoint) {
                trackingMarker = new QUpMarker.Builder<>().resId(R.drawable.ic_track).lat(pointLatLng.lat).lon(pointLatLng.lng).u(0.5f).v(0.5f).build();
                mQUpMap.addMarker(trackingMarker);
            }
        }
    }

    @Subscribe
    public void onUpdateLocation(final Location location) {
        // Locations count only while the booking is BOOKED or ENGAGED and the activity is resumed
        // with its map loaded.
        if ((mBook.getStatus() == Book.BOOKED || mBook.getStatus() == Book.ENGAGED) && isActivityLoaded && isMapLoaded) {
            if (carMarker != null) {
                LatLng currentPosition = mQUpMap.target();
                // The camera follows only when its centre is already within 0.002 degrees of the
                // new position in both latitude and longitude. For example, a centre latitude of
                // 10.000 against 10.0015 differs by 0.0015 and is followed; a map panned further
                // away stays where it is.
                if ((Math.abs(currentPosition.latitude - location.getLatitude()) < 0.002) && (Math.abs(currentPosition.longitude - location.getLongitude()) < 0.002)) {
                    mQUpMap.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), true);
                }
                animateCarMarker(new LatLng(location.getLatitude(), location.getLongitude()));
            } else {
                //add driver marker
                carMarker = new QUpMarker.Builder<>().u(0.5f).v(0.5f).alpha(0.0f).lat(location.getLatitude()).lon(location.getLongitude()).build();
                Object carMarkerGG = mQUpMap.addMarker(carMarker);
                carMarker.setObject(carMarkerGG);
                loadIconOnMap(mBook.getFleetId());
            }

            // Location.distanceTo gives metres. The first location only seeds preLatLng.
            if (preLatLng != null) {
                distance += preLatLng.distanceTo(location);
            }
            preLatLng = location;

            //once the driver has moved more than 1km, draw the route again
            if (distance > 1000) {
                try {
                    distance = 0;
                    if (mBook.getStatus() == Book.BOOKED) {
                        start = location.getLatitude() + "," + location.getLongitude();
                        end = mBook.getPickup().getLatLngString();
                        displayRoute(false);
                    } else if (mBook.getStatus() == Book.ENGAGED && mBook.getDestination() != null) {
                        start = location.getLatitude() + "," + location.getLongitude();
                        end = mBook.getDestination().getLatLngString();
                        displayRoute(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void animateCarMarker(LatLng toPosition) {
        // Wraps the map object that addMarker returned for the car, so VehicleMarker can animate
        // it to the new position.
        VehicleMarker marker = new VehicleMarker(carMarker.getObject());
        marker.animate(toPosition);
    }

    /**
     * Requests directions from start to end. The callback decodes the overview polyline, replaces
     * the drawn route, sets the car's time label and, when asked, fits the camera to the route.
     */
    private void displayRoute(final boolean isMoveMap) {
        if (start != null && end != null) {
            try {
                statusBook = mBook.getStatus();
                this.isMoveMap = isMoveMap;
                getMapProvider().direction(start, end, false, new MapProviderCallBack() {
                    @Override
                    public void onResponse(MapProviderResponse response) {
                        DirectionResponse result = (DirectionResponse) response;
                        // The answer is dropped if the booking status changed while the request
                        // was pending.
                        if (statusBook == mBook.getStatus()) {
                            long duration = result.getDuration();
                            result.getDistance();
                            List<LatLng> polyz = new ArrayList<>();
                            polyz.addAll(DirectionUtils.decodePolyLineDirection(result.getOverview_polyline()));
                            if (durationFactor >= 0) {
                                switch (mBook.getStatus()) {
                                case Book.BOOKED:
                                case Book.ENGAGED:
                                    // The label uses the duration scaled by the factor; for
                                    // example, a duration of 600 with factor 1.5 becomes 900
                                    // before DateUtils.getMin formats it. It is set only for
                                    // BOOKED or ENGAGED.
                                    carMarker.setTitle(DateUtils.getMin((long) (duration * durationFactor), 0, NavigationActivity.this));
                                    carMarker.showInfoWindow();
                                    break;
                                }
                            }
                            // Earlier routes are removed before the new polyline is added, so only
                            // the newest route is visible.
                            if (polyRoutes == null) {
                                polyRoutes = new ArrayList<>();
                            } else {
                                removeAllRoute();
                            }
                            //display direction in map
                            PolylineOptions rectOptions = new PolylineOptions().addAll(polyz);
                            //color route
                            rectOptions.color(Color.parseColor("#ff3a34"));
                            rectOptions.width(5);
                            Object polyline = mQUpMap.addPolyline(rectOptions);
                            polyRoutes.add(polyline);

                            // When the response has no bounds, the camera fits a box through the
                            // first, middle and last decoded points; for example, 7 points use
                            // indexes 0, 3 and 6. An IllegalStateException from newLatLngBounds is
                            // ignored.
                            if (isMoveMap && (result.getBounds() != null || !polyz.isEmpty())) {
                                //move map
                                LatLngBounds bound = result.getBounds();
                                if (bound == null) {
                                    LatLngBounds.Builder bc = new LatLngBounds.Builder();
                                    bc.include(polyz.get(0));
                                    bc.include(polyz.get(polyz.size() / 2));
                                    bc.include(polyz.get(polyz.size() - 1));
                                    bound = bc.build();
                                }
                                try {
                                    mQUpMap.newLatLngBounds(bound);
                                } catch (IllegalStateException ignored) {
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Messages.showToast(NavigationActivity.this, getString(R.string.server_unavailable) + " Error Code: " + errorMsg, false);
                    }

                    @Override
                    public void onAuthError() {
                        // Dropping the cached provider makes the next getMapProvider call build a
                        // new one from the stored token map. getMapToken is called, and the toast
                        // shows 401 after the message.
                        mapProvider = null;
                        getMapToken();
                        Messages.showToast(NavigationActivity.this, getString(R.string.error_connection) + 401, false);
                    }

                    @Override
                    public void onNetworkError() {
                        Messages.showToast(NavigationActivity.this, R.string.error_connection, false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
