/*
 * Declares the Retrofit GET requests for map lookups; each returns an Observable whose request
 * goes to the @Url argument, with any @Query arguments added as query parameters.
 */
package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Geocoding, directions and distance-matrix requests. The path is passed in: Google's
 * /maps/api/.../json or the server's /api/mapProvider/...; the one-argument forms take a full,
 * signed Google URL.
 */
public interface QUpMapProviderAPI {
    @GET
    Observable<PlaceDetailResponse> geocoding(@Url String url, @Query("latlng") String latLng);

    @GET
    Observable<PlaceDetailResponse> geocoding(@Url String url);

    /**
     * alternatives is sent as true or false; the one-argument forms add no parameters, so a signed
     * URL keeps exactly the query its signature covers.
     */
    @GET
    Observable<DirectionResponse> direction(@Url String url, @Query("origin") String origin,
                                            @Query("destination") String destination,
                                            @Query("alternatives") boolean alternatives);

    @GET
    Observable<DirectionResponse> direction(@Url String url);

    @GET
    Observable<DistanceMatrixResponse> distancematrix(@Url String url, @Query("origins") String origins,
                                                      @Query("destinations") String destinations);

    @GET
    Observable<DistanceMatrixResponse> distancematrix(@Url String url);
}
