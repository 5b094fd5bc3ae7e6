/*
 * Retrofit interface whose methods each return an Observable that makes a GET request, with every
 * argument sent as a query parameter. The paths are resolved against the base URL of the Retrofit
 * instance that builds it.
 */
package com.mivitra.taxidriver.client.core.mapprovider;

import com.mivitra.mapprovider.model.PlaceDetailAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Place lookups of the search screen: place and geocode details from the Google web API, and the
 * autocomplete of the dispatch server's map provider (the server-location setting).
 */
public interface QUpLocationApi {

    /**
     * Details of one place by its id, in the given language.
     */
    @GET("maps/api/place/details/json")
    Observable<PlaceDetailResponse> detailGG(@Query("placeid") String placeId,
                                             @Query("language") String language,
                                             @Query("key") String key);

    /**
     * Returns the same reply type as detailGG, but the id goes to the geocode path as place_id
     * instead of placeid.
     */
    @GET("maps/api/geocode/json")
    Observable<PlaceDetailResponse> geocodeDetailGG(@Query("place_id") String placeId,
                                                    @Query("language") String language,
                                                    @Query("key") String key);

    /**
     * Besides the input text, the request carries the fleet id, token, channel and provider.
     */
    @GET("api/mapProvider/autocomplete")
    Observable<PlaceDetailAutocomplete> autocomplete(@Query("fleetId") String fleetId,
                                                     @Query("token") String token,
                                                     @Query("input") String input,
                                                     @Query("channel") String channel,
                                                     @Query("provider") String provider);
}
