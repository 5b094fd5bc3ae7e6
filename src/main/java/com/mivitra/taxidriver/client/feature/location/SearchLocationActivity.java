/*
 * Lets the driver search for a place and returns the chosen location to the launching activity.
 * Each change to the query goes through onQueryTextChange, which restarts a 1500 ms timer. When
 * the timer fires, searchLocation asks Google Places autocomplete through a GoogleApiClient, or a
 * Tencent autocomplete REST call, and hands the list to the pager's SearchLocationFragment.
 * Picking an item arrives through an Otto @Subscribe. It either returns the item's BookingLocation
 * at once or first fetches place details, and possibly one geocode-detail request, before setting
 * RESULT_OK with a SearchDetailResponse under SEARCH_RESULT. The fields keySearch, placeId,
 * description and the two flags carry state between these asynchronous steps, and the Google
 * client is connected in onStart and disconnected in onStop.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivitra.analytics.ReportManager;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.mapprovider.QUpLocationApi;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.selection.TabLayout;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * SearchLocationActivity
 * <p>
 * This Activity contains {@link SearchLocationFragment}
 */
public class SearchLocationActivity extends DriverActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener
        , GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String SEARCH_TYPE = "searchType";
    public static final String SEARCH_RESULT = "searchResult";

    public enum SearchType {
        pickup,
        drop
    }
    /**
     * Set from the selected tab by isGoogleSearch; searchLocation sends no request while it is
     * false, so only position 0 ever searches.
     */
    private boolean isSearchGoogle = true;
    /**
     * The last query that passed searchLocation's checks, lower-cased and trimmed; it goes to the
     * fragment with each result list and is compared with the fragment's own key to skip repeat
     * searches.
     */
    String keySearch;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Starts as LocationDB's in-China flag and is switched to true after a failed Google search in
     * China, so every later search in this activity goes straight to Tencent.
     */
    private boolean isCallTencentService;
    /**
     * The pending 1500 ms debounce timer, replaced on every query change.
     */
    private Disposable searchRunnable;
    /**
     * Keeps the geocode-detail follow-up in onPlaceDetail to at most one request per selected
     * item; onItemClick resets it to false.
     */
    boolean isCallGeoCodeDetail;
    /**
     * placeId and description are kept from the clicked item because the detail and geocode
     * responses arrive later and need the id for the follow-up call and the text for the short
     * address format.
     */
    String placeId;
    CharSequence description;

    @BindView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;
    @BindView(R.id.pager)
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
        // The client is built here but only connected in onStart, so getAutocomplete returns
        // predictions only while the activity is started.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        isCallTencentService = LocationDB.getInstance(this).isInChina();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.pager_view;
    }

    private void initAdapter() {
        mViewPager.setAdapter(new SearchLocationPagerAdapter(getSupportFragmentManager()));
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The flag must be updated before the re-search below, because searchLocation
                // reads it when the timer fires.
                isSearchGoogle = isGoogleSearch(position);
                // Search again when the selected tab's key differs from the current key
                if (keySearch == null ||
                        getFragment(mViewPager.getCurrentItem()).keySearch == null ||
                        !getFragment(mViewPager.getCurrentItem()).keySearch.equals(keySearch)) {
                    onQueryTextChange(keySearch);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(0);
    }

    /**
     * Checking tab is google
     *
     * @param position tab position
     */
    private boolean isGoogleSearch(int position) {
        // Position 0 is Google; any other position counts as non-Google, for which searchLocation
        // issues no request.
        boolean isSearchGoogle;

        switch (position) {
            case 0:
                isSearchGoogle = true;
                break;
            default:
                isSearchGoogle = false;
                break;
        }

        return isSearchGoogle;
    }

    /**
     * Fragment getter
     *
     * @param position tab position
     */
    private SearchLocationFragment getFragment(int position) {
        // Returns null until the adapter has instantiated the page, because the lookup goes
        // through the tag recorded in instantiateItem.
        SearchLocationPagerAdapter pagerAdapter = (SearchLocationPagerAdapter) mViewPager.getAdapter();
        return (SearchLocationFragment) pagerAdapter.getFragment(position);
    }

    @Override
    protected void onSocketResponse(String key, AppResponse data) {

    }

    /**
     * onItemClick
     *
     * @param item selected autocomplete item
     */
    @Subscribe
    public void onItemClick(PlaceAutocomplete item) {
        // getAutocomplete builds items with a place id, and these need a detail request; items
        // without one are returned only if they carry a search detail, and any other item is
        // ignored.
        if (!TextUtils.isEmpty(item.placeId)) {
            //get place detail
            placeId = String.valueOf(item.placeId);
            description = item.description;
            isCallGeoCodeDetail = false;
            // Both success and failure re-enter onPlaceDetail; a failure passes a new
            // PlaceDetailResponse so that one method decides what to show.
            QUpRestAdapter.createApi(SearchLocationActivity.this, QUpLocationApi.class, false)
                    .detailGG(
                            placeId,
                            Locale.getDefault().getLanguage(),
                            getString(R.string.aipKey_detail))
                    .compose(Observables.apply())
                    .subscribe((o) -> onPlaceDetail((PlaceDetailResponse) o)
                            , (throwable) -> onPlaceDetail(new PlaceDetailResponse()));

        } else if (item.getSearchDetail() != null) {
            //selected SearchDetail
            Intent intent = getIntent();
            // The launching intent is reused to carry the result back under SEARCH_RESULT.
            intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(item.getSearchDetail()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * On place detail
     *
     * @param place PlaceDetailResponse
     */
    @Subscribe
    public void onPlaceDetail(PlaceDetailResponse place) {
        try {
            BookingLocation location = place.getSearchDetail();
            if (location != null) {

                // When the address equals the vicinity, one geocode-detail request is made for the
                // same placeId; its response re-enters this method with isCallGeoCodeDetail
                // already true, so the second pass returns the location even if the two still
                // match.
                if (location.getAddress().equals(location.getVicinity()) && !isCallGeoCodeDetail) {
                    //address equals vicinity => request geocode detail
                    isCallGeoCodeDetail = true;
                    QUpRestAdapter.createApi(SearchLocationActivity.this, QUpLocationApi.class, false)
                            .geocodeDetailGG(
                                    placeId,
                                    Locale.getDefault().getLanguage(),
                                    getString(R.string.aipKey_detail))
                            .compose(Observables.apply())
                            .subscribe((o) -> onPlaceDetail((PlaceDetailResponse) o)
                                    , (throwable) -> onPlaceDetail(new PlaceDetailResponse()));
                } else {
                    //selected Place detail
                    Intent intent = getIntent();
                    // With address format setting 1, the returned address becomes the clicked
                    // item's description cut at its last comma.
                    if (SqlPersistentStore.getInstance(SearchLocationActivity.this).getGoogleAddressFormat() == 1) {
                        //change address text to short version
                        try {
                            // Example: "12 Main St, Springfield, USA" becomes "12 Main St,
                            // Springfield"; with no comma lastIndexOf gives -1, substring throws,
                            // the catch keeps the full description, and that full text is still
                            // set as the address.
                            description = description.toString().substring(0, description.toString().lastIndexOf(","));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        location.setAddress(description.toString());
                    }

                    intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(location));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                // A missing search detail, including after a failed request, shows an error toast
                // and keeps the activity open.
                Messages.showToast(this, R.string.google_location_error, false);
            }
        } catch (Exception e) {
            // Any exception while reading the response is printed, an error toast is shown and the
            // screen stays open with no result set.
            e.printStackTrace();
            Messages.showToast(this, R.string.google_location_error, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);
        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home returns RESULT_CANCELED with no data, the same as onBackPressed.
                setResult(Activity.RESULT_CANCELED);
                finish();
                isHandle = true;
                break;
            default:
                isHandle = super.onOptionsItemSelected(item);
                break;
        }

        return isHandle;
    }

    /**
     * Search view
     *
     * @param menu Menu
     */
    private void setupSearchView(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.actionSearch);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Opens the search field already expanded so the driver can type at once.
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.setQueryHint(getString(R.string.hint_destination_location));
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView apply its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to SearchView's default handling; searches are driven only
        // by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // If the runnable is created, Cancel it first
        if (searchRunnable != null && !searchRunnable.isDisposed())
            searchRunnable.dispose();
        // Create a runnable and store in global variable:
        // this will help us to cancel the runnable if the user
        // has typed something else before 1500 ms
        searchRunnable = getSearchRunnable(s);
        // True marks the change as handled; the search itself runs later from the timer.
        return true;
    }

    /**
     * Autocomplete work
     *
     * @param constraint text
     * @return ArrayList<PlaceAutocomplete> list autocomplete result
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint, LatLngBounds mBounds) {
        // Returns null when the client is not connected or the prediction call fails;
        // searchLocation treats null like an empty list and goes to its error path.
        if (mGoogleApiClient.isConnected()) {
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, null);
            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions =
                    results.await(60, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                // The buffer is released on both the failure and the success path.
                autocompletePredictions.release();
                Messages.showToast(this, R.string.google_location_error, false);
                return null;
            }
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // Only the place id and full text of each prediction are copied into new objects,
                // since the buffer is released before the list is used.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
            }
            // Buffer release
            autocompletePredictions.release();
            return resultList;
        }
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            // Reporting is wrapped on its own so a failure there still lets the resolution below
            // run.
            ReportManager.writeEventReport("error", new Throwable(connectionResult.toString()));
        } catch (Throwable t) {
            // ignored
        }
        try {
            // Request code 1190 ties this resolution to onActivityResult, which reconnects on
            // RESULT_OK; if resolution cannot start, the Play services error dialog uses the same
            // code.
            connectionResult.startResolutionForResult(this, 1190);
        }catch (Throwable e){
            //show dialog in case google play services is missing or out of date
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 1190).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1190:
                if (resultCode == RESULT_OK) {
                    // Skips connecting when a connection is already in progress or open.
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnecting before super.onStop pairs with the connect in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back always cancels with no data instead of running the default back handling.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Call Tencent autocomplete place
     *
     * @param constraint text
     */
    private void callTencentAutoComplete(CharSequence constraint) {
        // Sends the fleet id and map token from DeviceDB with the query; results go to the current
        // page's fragment with keySearch, and a null body or an error shows a server-unavailable
        // toast.
        QUpRestAdapter.createApi(this, QUpLocationApi.class, true)
                .autocomplete(DeviceDB.getInstance(SearchLocationActivity.this).getFleetId(),
                        DeviceDB.getInstance(SearchLocationActivity.this).getTokenMap(),
                        constraint.toString(),
                        "android_v3_sugudriver",
                        "tencent")
                .compose(Observables.apply())
                .subscribe((placeDetailAutocomplete) -> {
                    if (placeDetailAutocomplete != null) {
                        getFragment(mViewPager.getCurrentItem()).updateViewPlace(((PlaceDetailAutocomplete) placeDetailAutocomplete).getAutocompleteList(), keySearch);
                    } else {
                        Messages.showToast(SearchLocationActivity.this, R.string.server_unavailable, false);
                    }
                }, (throwable) -> Messages.showToast(SearchLocationActivity.this, R.string.server_unavailable, false));
    }

    /**
     * Returns a search runnable
     *
     * @param newText Text
     * @return Disposable disposable
     */
    private Disposable getSearchRunnable(final String newText) {
        // Timer errors are swallowed; disposing this Disposable in onQueryTextChange cancels a
        // search that has not fired yet, so typing "abc" quickly searches only "abc".
        return Observable.timer(1500, TimeUnit.MILLISECONDS)
                .compose(Observables.apply())
                .subscribe((timer) -> searchLocation(newText), (t) -> {
                });
    }

    /**
     * Search location
     *
     * @param newText text
     */
    private void searchLocation(String newText) {
        // The fragment may be null before the page exists, and then nothing is searched.
        SearchLocationFragment fragment = getFragment(mViewPager.getCurrentItem());
        // Example: a fragment key of "airport" and new text " Airport " normalise to the same key,
        // so no request is made; "airport 2" differs and goes ahead.
        boolean isAllow = fragment != null &&
                (fragment.keySearch == null || !fragment.keySearch.equals(newText.toLowerCase().trim()));

        // Empty text is ignored, and keySearch keeps its previous value.
        if (isAllow && !TextUtils.isEmpty(newText)) {
            keySearch = newText.toLowerCase().trim();

            Location location = LocationDB.getInstance(SearchLocationActivity.this).getLastKnowLocation();
            if (location == null) {
                //out of luck, just use a dummy location & bounds to limit search on google
                location = new Location("");
                location.setLatitude(0);
                location.setLongitude(0);
            }

            if (isSearchGoogle) {
                if (!isCallTencentService) {
                    // The bounds hold only the last known point, or 0,0, and are passed to Google
                    // as the area for predictions.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    // Use Google
                    Observable.create((ObservableEmitter<Object> observableEmitter) -> {
                        ArrayList<PlaceAutocomplete> list = getAutocomplete(newText, builder.build());
                        if (list != null && !list.isEmpty()) {
                            observableEmitter.onNext(list);
                            observableEmitter.onComplete();
                        } else {
                            // A null or empty prediction list is turned into an error so the
                            // fallback below runs.
                            observableEmitter.onError(new Throwable("Autocomplete place error"));
                        }
                    }).compose(Observables.apply())
                            .subscribe((result) -> getFragment(mViewPager.getCurrentItem()).updateViewPlace((ArrayList<PlaceAutocomplete>) result, keySearch)
                                    , (throwable) -> {
                                        // In China a Google failure switches this activity to
                                        // Tencent for this search and all later ones; elsewhere it
                                        // only shows a toast.
                                        if (LocationDB.getInstance(SearchLocationActivity.this).isInChina()) {
                                            isCallTencentService = true;
                                            callTencentAutoComplete(newText);
                                        } else {
                                            Messages.showToast(this, R.string.google_location_error, false);
                                        }
                                    });
                } else {
                    // Use Tencent map
                    callTencentAutoComplete(newText);
                }
            }
        }
    }

    /**
     * Adapter for search location pager tab
     */
    private class SearchLocationPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager mFragmentManager;
        /**
         * Maps each page position to the tag FragmentPagerAdapter gave its fragment, so
         * getFragment can find the live instance through the FragmentManager after creation or
         * restoration.
         */
        private SparseArray<String> mFragmentTags;

        SearchLocationPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentTags = new SparseArray<>();
        }

        @Override
        public int getCount() {
            // Only one page is shown: the Google tab at position 0.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with this position's tag
            // exists yet.
            return new SearchLocationFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                String tag = fragment.getTag();
                // Recording the tag here covers both newly created fragments and ones the
                // FragmentManager restored.
                mFragmentTags.put(position, tag);
            }

            return object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle;
            switch (position) {
                case 0:
                    tabTitle = getString(R.string.google);
                    break;
                case 1:
                    tabTitle = getString(R.string.foursquare);
                    break;
                default:
                    tabTitle = getString(R.string.google);
                    break;
            }

            return tabTitle;
        }

        Fragment getFragment(int position) {
            // A position that was never instantiated has no tag and yields null.
            String tag = mFragmentTags.get(position);

            if (TextUtils.isEmpty(tag)) {
                return null;
            } else {
                return mFragmentManager.findFragmentByTag(tag);
            }
        }
    }
}
