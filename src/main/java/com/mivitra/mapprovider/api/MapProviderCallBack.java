package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.MapProviderResponse;

/**
 * The outcome of a MapProvider request, as QUpCallBack sorts it.
 */
public interface MapProviderCallBack {
    /**
     * A reply with status "OK"; the caller casts it to the response type of its request.
     */
    void onResponse(MapProviderResponse response);

    /**
     * @param code the reply's status, the HTTP status code, or "232" when the request could not be
     *             built
     */
    void onFailure(String code);

    /**
     * The server refused the map token (HTTP 401).
     */
    void onAuthError();

    void onNetworkError();
}
