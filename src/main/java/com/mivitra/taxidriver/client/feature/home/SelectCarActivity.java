/*
 * Shows the driver's own position on a map and opens the plate number screen from btnSelectCar.
 * When launched with from = 1, it books the driver off: it writes status 2 and leaves the queue in
 * the local store, shows a message, and sends a bookOff socket request. A successful bookOff reply
 * repeats the same store writes. Map setup is scheduled from onCreate. Once the map loads,
 * displayCurrentLocation centres it and adds or moves a single marker, while Location events from
 * the bus animate that marker over one second.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;

import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.squareup.otto.Subscribe;

public class SelectCarActivity extends DriverActivity {
    @OnClick(R.id.btnSelectCar)
    void onSelectCarClick() {
        startActivity(PlateNumberActivity.getIntent(this, 1));
    }

    private static final String FROM = "from";
        /*************************************************************************************
     Map
     *************************************************************************************/
    private QUpMap mQUpMap;
    private boolean isMapLoaded;
    private QUpMarker<Object> marker;

    /**
     * Marker position animation
     */
    private AnimatorSet mAnimatorSet;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance in the task. from is
     * read back in onCreate, where the value 1 triggers the book-off path.
     */
    public static Intent getIntent(Context context, int from) {
        Intent driverIntent = new Intent(context, SelectCarActivity.class);
        driverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        driverIntent.putExtra(FROM, from);
        return driverIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent driverIntent = getIntent();
        if (driverIntent != null) {
            // -1 is the fallback when the extra is missing, so only callers that pass 1 run the
            // book-off steps.
            int from = driverIntent.getIntExtra(FROM, -1);
            if (from == 1) {
                //need to BookOff
                SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                SqlPersistentStore.getInstance(this).setJoinQueue(false);
                Messages.showMessage(this, R.string.car_type_do_not_setup);
                callSocket(new RequestEvent("bookOff", this));
            }
        }
        // mQUpMap must be assigned before the scheduled setUpMap runs, because setUpMap
        // dereferences it.
        mQUpMap = (QUpMap) findById(R.id.map);
        // schedule set up map
        schedule(this::setUpMap);
    }

    @Override
    protected int getLayoutResource() {
        // This reuses the home_fragment layout, which must contain the map, btnSelectCar and
        // btnLocation ids that findById and the binder expect.
        return R.layout.home_fragment;
    }

    /*************************************************************************************
     Map
     *************************************************************************************/

    /**
     * Set up map
     */
    final void setUpMap() {
        // The flag is reset before initialize, so displayCurrentLocation skips marker work until
        // onMapLoaded sets it back to true.
        isMapLoaded = false;
        mQUpMap.initialize(getSupportFragmentManager(), new QUpMap.Listener() {
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onEnableClick(boolean isEnable) {

            }

            @Override
            public void onMapLoaded() {
                // Marker handling is enabled only from here, and then the map is centred at once
                // on the current location.
                isMapLoaded = true;
                mQUpMap.setOnMarkerClickListener();
                displayCurrentLocation();
            }

            @Override
            public void requestPermission() {

            }
        }, SqlPersistentStore.getInstance(this).isSwitchMap());
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        displayCurrentLocation();
    }

    /**
     * Does nothing when no location is known yet or the map has not loaded. Both the location
     * button and a successful 'location' socket reply call this again.
     */
    void displayCurrentLocation() {
        Location location = getCurrentLocation(this);
        if (location != null) {
            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (isMapLoaded) {
                addMarker(currentLatLng);
            }
        }
    }

    private void addMarker(LatLng currentLatLng) {
        //reset map with current position
        mQUpMap.newLatLngZoom(currentLatLng, false);

        // Only one marker exists for this screen, so later calls move it instead of adding
        // another.
        if (marker != null) {
            // update
            marker.setPosition(currentLatLng.latitude, currentLatLng.longitude);
        } else {
            // add new
            int img = (SqlPersistentStore.getInstance(this).getStatusDriver() == 1) ? R.drawable.ic_driver : R.drawable.ic_driver_un;
            marker = new QUpMarker.Builder<>().
                    resId(img).
                    lat(currentLatLng.latitude).
                    lon(currentLatLng.longitude)
                    .build();
            // The provider-specific object returned by the map is stored on the QUpMarker, so
            // animateMarker can later animate that object directly.
            Object object =  mQUpMap.addMarker(marker);
            marker.setObject(object);
        }

    }

    /*************************************************************************************
     Android Life cycle
     *************************************************************************************/

    @Override
    public void onStop() {
        // The null checks cover findById having returned null. Pausing and resuming the map follow
        // the activity's stop and resume.
        if (mQUpMap != null) {
            mQUpMap.onPause();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mQUpMap != null) {
            mQUpMap.onResume();
        }
    }

    /**
     * Receives posted Location events through Otto. If no marker exists yet, it creates one here,
     * even before isMapLoaded is true.
     */
    @Subscribe
    public void updateCurrentLocation(Location mCurrentLocation) {
        try {
            LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            if (marker == null) {
                int img = (SqlPersistentStore.getInstance(this).getStatusDriver() == 1) ? R.drawable.ic_driver : R.drawable.ic_driver_un;
                marker = new QUpMarker.Builder<>().
                        resId(img).
                        lat(currentLatLng.latitude).
                        lon(currentLatLng.longitude).
                        build();
                Object object =  mQUpMap.addMarker(marker);
                marker.setObject(object);
            }

            LatLng target = mQUpMap.target();
            // The camera recentres only while it is already near the driver, within 0.002 degrees
            // in both latitude and longitude. For example, a target at latitude 10.000 and a fix
            // at 10.0015 recentres, while a fix at 10.003 leaves the camera untouched.
            if (Math.abs(target.latitude - currentLatLng.latitude) < 0.002
                    && Math.abs(target.longitude - currentLatLng.longitude) < 0.002) {
                // zoom to current position
                mQUpMap.newLatLngZoom(currentLatLng, true);
            }
            // The marker moves even when the camera does not. The catch logs any failure, such as
            // a null location or map target, so it does not propagate out of the event delivery.
            animateMarker(marker.getObject(), mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Straight-line interpolation between two positions. For example, at fraction 0.25 from
     * latitude 10.0 to 10.4, the result is 10.0 + 0.4 × 0.25 = 10.1. Longitude is interpolated the
     * same way.
     */
    private LatLng linear(float fraction, LatLng startValue, LatLng endValue) {
        double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
        double lon = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude;
        return new LatLng(lat, lon);
    }

    /**
     * Applies the same interpolation to Tencent map coordinates, which are read through getters
     * instead of public fields.
     */
    private com.tencent.mapsdk.raster.model.LatLng linear(float fraction, com.tencent.mapsdk.raster.model.LatLng startValue, com.tencent.mapsdk.raster.model.LatLng endValue) {
        double lat = (endValue.getLatitude() - startValue.getLatitude()) * fraction + startValue.getLatitude();
        double lon = (endValue.getLongitude() - startValue.getLongitude()) * fraction + startValue.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(lat, lon);
    }

    public void animateMarker(Object marker, final double lat, final double lon) {

        ObjectAnimator objectAnimator;
        // Any object that is not a Google Marker is treated as a Tencent marker. ObjectAnimator
        // drives its "position" property by reflection, and with a single end value it reads the
        // start value from the getter. So the object must expose getPosition and setPosition for
        // the matching LatLng type.
        if (marker instanceof Marker) {
            final LatLng dest = new LatLng(lat, lon);
            TypeEvaluator<LatLng> typeEvaluator = typeEvaluator();
            objectAnimator = ObjectAnimator.ofObject(marker, "position", typeEvaluator, dest);
        } else {
            final com.tencent.mapsdk.raster.model.LatLng dest = new com.tencent.mapsdk.raster.model.LatLng(lat, lon);
            TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> typeEvaluator = typeEvaluatorTencent();
            objectAnimator = ObjectAnimator.ofObject(marker, "position", typeEvaluator, dest);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Every move lasts 1000 ms and runs at constant speed.
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(objectAnimator);

        // A move that is still running is cancelled, leaving the marker part way along. The new
        // animator then starts from that current position, so two animators never drive the marker
        // at once.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }

        mAnimatorSet = animatorSet;
        mAnimatorSet.start();
    }

    private TypeEvaluator<LatLng> typeEvaluator() {
        // Because the lambda's parameters are Google LatLng values, the Google overload of linear
        // is chosen.
        return (fraction, startValue, endValue) -> linear(fraction, startValue, endValue);
    }

    private TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> typeEvaluatorTencent() {
        return (fraction, startValue, endValue) -> linear(fraction, startValue, endValue);
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        if (response.isSuccess()) {
            switch (action) {
                case "location":
                    displayCurrentLocation();
                    break;
                case "bookOff":
                    SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                    SqlPersistentStore.getInstance(this).setJoinQueue(false);
                    break;
                default:
                    break;
            }
        }

    }
}
