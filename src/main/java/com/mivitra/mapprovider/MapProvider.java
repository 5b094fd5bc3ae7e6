/*
 * Sends geocoding, directions and distance-matrix requests either to Google Maps web service paths
 * or to paths under /api/mapProvider, and hands results to a MapProviderCallBack. Each public
 * request method builds an Observable through ServiceGenerator.createService, runs it through
 * apply(), and keeps the subscription in a shared CompositeDisposable that clean() clears. Three
 * static flags, reset by each constructor, record that a kind of request failed. Once a flag is
 * set, later calls of that kind in any instance go to the /api/mapProvider path. When a secret key
 * is given, Google requests are built as full signed URLs instead of a path plus parameters.
 */
package com.mivitra.mapprovider;

import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.api.QUpCallBack;
import com.mivitra.mapprovider.api.ServiceGenerator;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.utils.UrlSigner;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.net.URLEncoder;

public class MapProvider {
    /**
     * Each pair holds the /api/mapProvider path (MP) and the Google Maps web service path (GG) for
     * one kind of request, and the matching error flag picks between them.
     */
    private final String URL_GEOCODING_MP = "/api/mapProvider/geoCoding";
    private final String URL_GEOCODING_GG = "/maps/api/geocode/json";

    private final String URL_DIRECTION_MP = "/api/mapProvider/directions";
    private final String URL_DIRECTION_GG = "/maps/api/directions/json";

    private final String URL_DISTANCEMATRIX_GG = "/maps/api/distancematrix/json";
    private final String URL_DISTANCEMATRIX_MP = "/api/mapProvider/distancematrix";

    /**
     * Holds the same path as URL_DISTANCEMATRIX_MP, and both distancematrix and roundtrip fall
     * back to this constant.
     */
    private final String URL_ROUNDTRIP_MP = "/api/mapProvider/distancematrix";

    /**
     * Sent as the client parameter of every signed Google URL, so it is part of the query that
     * gets signed.
     */
    private final String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * These are static, so a failure recorded by one MapProvider redirects later requests of that
     * kind in every instance. Only the constructors set them back to false.
     */
    private static boolean isGeocodeError;
    private static boolean isDirectionError;
    private static boolean isDistanceMatrixError;

    /**
     * When null, requests take the unsigned branch; otherwise Google URLs are signed with it. Only
     * the first constructor sets it.
     */
    private String secretKey;
    private boolean isInChina;
    /**
     * Holds every subscription made here, including fallback subscriptions added later from inside
     * the failure lambdas.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private String server, fleetId, token, channel, language;

    /**
     * Runs the upstream work on a new thread and delivers emissions on the Android main thread, so
     * callbacks can touch the UI.
     */
    static public <T> ObservableTransformer<T, T> apply() {
        return upstream -> upstream
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Language is kept only outside China; inside China it stays null and is passed to
     * createService that way. Building an instance also clears all three static error flags, so a
     * new provider tries the Google paths first.
     */
    public MapProvider(String secretKey, boolean isInChina, String server, String fleetId, String token, String channel, String language) {
        this.secretKey = secretKey;
        this.isInChina = isInChina;
        this.server = server;
        this.fleetId = fleetId;
        this.token = token;
        this.channel = channel;
        if (!isInChina) {
            this.language = language;
        }
        isGeocodeError = false;
        isDirectionError = false;
        isDistanceMatrixError = false;
    }

    /**
     * Same as the other constructor but without a key, so secretKey stays null and every request
     * method takes the unsigned branch.
     */
    public MapProvider(boolean isInChina, String server, String fleetId, String token, String channel, String language) {
        this.isInChina = isInChina;
        this.server = server;
        this.fleetId = fleetId;
        this.token = token;
        this.channel = channel;
        if (!isInChina) {
            this.language = language;
        }
        isGeocodeError = false;
        isDirectionError = false;
        isDistanceMatrixError = false;
    }

    /**
     * latLng goes into the signed URL as given, without URL encoding, while the unsigned call
     * passes it as a separate argument.
     */
    public void geoCoding(String latLng, final MapProviderCallBack mapProviderCallBack) {
        try {
            // The lambda is handed to QUpCallBack together with the flag's current value. When it
            // runs, it marks geocoding as failed and issues the /api/mapProvider request. That
            // request uses a second QUpCallBack whose own lambda does nothing, so the fallback
            // starts no further request.
            QUpCallBack<PlaceDetailResponse> callBack = new QUpCallBack<>(() -> {
                isGeocodeError = true;
                QUpCallBack<PlaceDetailResponse> fallbackCallBack = new QUpCallBack<>(() -> {}, mapProviderCallBack, isInChina, true);
                disposables.add(callGeocodeMP(latLng)
                        .compose(apply())
                        .subscribe(fallbackCallBack.onNext, fallbackCallBack.onError));
            }, mapProviderCallBack, isInChina, isGeocodeError);
            Observable<PlaceDetailResponse> observable;
            // Without a key the endpoint is chosen here: the flag selects the MP or Google path
            // and is also passed to createService.
            if (secretKey == null) {//normal google
                observable = ServiceGenerator.createService(isInChina, isGeocodeError, server, fleetId, token, channel, language)
                        .geocoding(isGeocodeError?URL_GEOCODING_MP:URL_GEOCODING_GG, latLng);
            } else {
                if (isGeocodeError) {
                    observable = callGeocodeMP(latLng);
                } else {
                    UrlSigner signer = new UrlSigner(secretKey);
                    //build url
                    String url = "https://maps.googleapis.com" + URL_GEOCODING_GG + "?latlng=" + latLng + "&client=" + CLIENT_ID;

                    // getQuery() returns the text after '?', for example latlng=10.5,106.7
                    // followed by the client parameter. That string and the path go to
                    // signRequest, and the result is appended as the last parameter, so the
                    // signature itself is not part of what was signed.
                    URL URL = new URL(url);
                    url = url + "&signature=" + signer.signRequest(URL_GEOCODING_GG, URL.getQuery());
                    observable = ServiceGenerator.createService(isInChina, isGeocodeError, server, fleetId, token, channel, language)
                            .geocoding(url);
                }
            }
            // Subscribing starts the request; the disposable is kept so clean() can cancel it.
            disposables.add(observable.compose(apply())
                    .subscribe(callBack.onNext, callBack.onError));
        } catch (Exception e) {
            // Any exception while building the request, such as a malformed URL or an unsupported
            // encoding, is reported as failure code 232 instead of being thrown.
            mapProviderCallBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * clear() disposes all held subscriptions, so pending results no longer reach their callbacks.
     * The composite stays usable, so later requests can still be added.
     */
    public void clean() {
        disposables.clear();
    }

    /**
     * Always passes true as the error flag to createService, whatever the current static value.
     */
    private Observable<PlaceDetailResponse> callGeocodeMP(String latLng) {
        return ServiceGenerator.createService(isInChina, true, server, fleetId, token, channel, language)
                .geocoding(URL_GEOCODING_MP, latLng);
    }

    /**
     * origin and destination are URL-encoded as UTF-8 in the signed URL, so the signature covers
     * the encoded form.
     */
    public void direction(String origin, String destination, boolean alternatives, final MapProviderCallBack mapProviderCallBack) {
        try {
            // Follows the same fallback shape as geoCoding, tracked with isDirectionError.
            QUpCallBack<DirectionResponse> callBack = new QUpCallBack<>(() -> {
                isDirectionError = true;
                QUpCallBack<DirectionResponse> fallbackCallBack = new QUpCallBack<>(() -> {}, mapProviderCallBack, isInChina, true);
                disposables.add(callDirectionMP(origin, destination, alternatives)
                        .compose(apply())
                        .subscribe(fallbackCallBack.onNext, fallbackCallBack.onError));
            }, mapProviderCallBack, isInChina, isDirectionError);
            Observable<DirectionResponse> observable;
            if (secretKey == null) {//normal google
                observable = ServiceGenerator.createService(isInChina, isDirectionError, server, fleetId, token, channel, language)
                        .direction(isDirectionError?URL_DIRECTION_MP:URL_DIRECTION_GG, origin, destination, alternatives);
            } else {
                if (isDirectionError) {
                    observable = callDirectionMP(origin, destination, alternatives);
                } else {
                    UrlSigner signer = new UrlSigner(secretKey);
                    //build url
                    String url = "https://maps.googleapis.com" + URL_DIRECTION_GG + "?origin=" + URLEncoder.encode(origin, "UTF-8") + "&destination=" + URLEncoder.encode(destination, "UTF-8") + "&alternatives=" + alternatives +  "&client=" + CLIENT_ID;
                    // alternatives is appended as the literal text true or false before signing.
                    URL URL = new URL(url);
                    url = url + "&signature=" + signer.signRequest(URL_DIRECTION_GG, URL.getQuery());
                    observable = ServiceGenerator.createService(isInChina, isDirectionError, server, fleetId, token, channel, language)
                            .direction(url);
                }
            }
            disposables.add(observable.compose(apply())
                    .subscribe(callBack.onNext, callBack.onError));
        } catch (Exception e) {
            mapProviderCallBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Like callGeocodeMP, this passes true to createService and uses the /api/mapProvider
     * directions path.
     */
    private Observable<DirectionResponse> callDirectionMP(String origin, String destination, boolean alternatives) {
        return ServiceGenerator.createService(isInChina, true, server, fleetId, token, channel, language)
                .direction(URL_DIRECTION_MP, origin, destination, alternatives);
    }

    /**
     * Sends one origin string and one destination string as the origins and destinations
     * parameters. Its fallback uses URL_ROUNDTRIP_MP, which holds the same path as
     * URL_DISTANCEMATRIX_MP.
     */
    public void distancematrix(String origin, String destination, final MapProviderCallBack mapProviderCallBack) {
        try {
            QUpCallBack<DistanceMatrixResponse> callBack = new QUpCallBack<>(() -> {
                isDistanceMatrixError = true;
                QUpCallBack<DistanceMatrixResponse> fallbackCallBack = new QUpCallBack<>(() -> {}, mapProviderCallBack, isInChina, true);
                disposables.add(callRoundTripMP(URL_ROUNDTRIP_MP, origin, destination)
                        .compose(apply())
                        .subscribe(fallbackCallBack.onNext, fallbackCallBack.onError));
            }, mapProviderCallBack, isInChina, isDistanceMatrixError);
            Observable<DistanceMatrixResponse> observable;
            // In the unsigned branch, a set flag sends the request straight to the MP path without
            // first trying Google.
            if (secretKey == null) {//normal google
                observable = ServiceGenerator.createService(isInChina, isDistanceMatrixError, server, fleetId, token, channel, language)
                        .distancematrix(isDistanceMatrixError?URL_ROUNDTRIP_MP:URL_DISTANCEMATRIX_GG, origin, destination);
            } else {
                if (isDistanceMatrixError) {
                    observable = callRoundTripMP(URL_ROUNDTRIP_MP, origin, destination);
                } else {
                    UrlSigner signer = new UrlSigner(secretKey);
                    // origins and destinations are URL-encoded before being placed in the query,
                    // and signed that way.
                    String url = "https://maps.googleapis.com" + URL_DISTANCEMATRIX_GG + "?origins=" + URLEncoder.encode(origin, "UTF-8") + "&destinations=" + URLEncoder.encode(destination, "UTF-8") + "&client=" + CLIENT_ID;
                    URL URL = new URL(url);
                    url = url + "&signature=" + signer.signRequest(URL_DISTANCEMATRIX_GG, URL.getQuery());
                    observable = ServiceGenerator.createService(isInChina, isDistanceMatrixError, server, fleetId, token, channel, language)
                            .distancematrix(url);
                }
            }
            disposables.add(observable.compose(apply())
                    .subscribe(callBack.onNext, callBack.onError));
        } catch (Exception e) {
            mapProviderCallBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as distancematrix and shares isDistanceMatrixError with it, so a failure
     * in either one sends later calls of both to the /api/mapProvider path.
     */
    public void roundtrip(String origin, String destination, final MapProviderCallBack mapProviderCallBack) {
        try {
            QUpCallBack<DistanceMatrixResponse> callBack = new QUpCallBack<>(() -> {
                isDistanceMatrixError = true;
                QUpCallBack<DistanceMatrixResponse> fallbackCallBack = new QUpCallBack<>(() -> {}, mapProviderCallBack, isInChina, true);
                disposables.add(callRoundTripMP(URL_ROUNDTRIP_MP, origin, destination)
                        .compose(apply())
                        .subscribe(fallbackCallBack.onNext, fallbackCallBack.onError));
            }, mapProviderCallBack, isInChina, isDistanceMatrixError);
            Observable<DistanceMatrixResponse> observable;
            if (secretKey == null) {//normal google
                observable = ServiceGenerator.createService(isInChina, isDistanceMatrixError, server, fleetId, token, channel, language)
                        .distancematrix(isDistanceMatrixError?URL_ROUNDTRIP_MP:URL_DISTANCEMATRIX_GG, origin, destination);
            } else {
                if (isDistanceMatrixError) {
                    observable = callRoundTripMP(URL_ROUNDTRIP_MP, origin, destination);
                } else {
                    UrlSigner signer = new UrlSigner(secretKey);
                    String url = "https://maps.googleapis.com" + URL_DISTANCEMATRIX_GG + "?origins=" + URLEncoder.encode(origin, "UTF-8") + "&destinations=" + URLEncoder.encode(destination, "UTF-8") + "&client=" + CLIENT_ID;
                    URL URL = new URL(url);
                    url = url + "&signature=" + signer.signRequest(URL_DISTANCEMATRIX_GG, URL.getQuery());
                    observable = ServiceGenerator.createService(isInChina, isDistanceMatrixError, server, fleetId, token, channel, language)
                            .distancematrix(url);
                }
            }
            disposables.add(observable.compose(apply())
                    .subscribe(callBack.onNext, callBack.onError));
        } catch (Exception e) {
            mapProviderCallBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Takes the path as an argument; both callers here pass URL_ROUNDTRIP_MP, and the error flag
     * given to createService is always true.
     */
    private Observable<DistanceMatrixResponse> callRoundTripMP(String url, String origins, String destinations) {
        return ServiceGenerator.createService(isInChina, true, server, fleetId, token, channel, language)
                .distancematrix(url, origins, destinations);
    }
}
