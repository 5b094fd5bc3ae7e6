/*
 * Turns the results of an RxJava subscription into MapProviderCallBack events, or asks QUpImpl to
 * call again. The onNext consumer handles parsed responses and the onError consumer handles thrown
 * errors. Both read the isInChina and isError flags, which are fixed at construction. When isError
 * is false, a non-OK status or a non-401 HTTP error in China goes to qUpImpl.onReCall instead of
 * being reported.
 */
package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.MapProviderResponse;

import io.reactivex.functions.Consumer;

import retrofit2.HttpException;
import retrofit2.Response;

public class QUpCallBack<T> {
    private QUpImpl qUpImpl;
    private MapProviderCallBack mapProviderCallBack;
    private boolean isInChina;
    private boolean isError;

    public QUpCallBack(QUpImpl qUpImpl, MapProviderCallBack mapProviderCallBack, boolean isInChina, boolean isError) {
        this.qUpImpl = qUpImpl;
        this.mapProviderCallBack = mapProviderCallBack;
        this.isInChina = isInChina;
        this.isError = isError;
    }

    /**
     * Each emission is cast to MapProviderResponse, so T must be that type or a subtype, or the
     * cast throws. The "OK" match is case-sensitive. For example, a status of "ZERO_RESULTS" calls
     * onReCall when isError is false, and passes "ZERO_RESULTS" to onFailure when isError is true.
     */
    public Consumer<T> onNext = (response) -> {
        if (((MapProviderResponse)response).getStatus().equals("OK")) {
            mapProviderCallBack.onResponse((MapProviderResponse)response);
        } else if (!isError) {
            qUpImpl.onReCall();
        } else {
            mapProviderCallBack.onFailure(((MapProviderResponse) response).getStatus());
        }
    };

    /**
     * A 401 always goes to onAuthError, whatever the flags. Other HTTP codes call again only when
     * isInChina is true and isError is false; otherwise the code is passed as text, such as "500".
     * Any non-HTTP throwable is reported as a network error.
     */
    public Consumer<Throwable> onError = (error) -> {
            if (error instanceof HttpException) {
                Response<?> response = ((HttpException) error).response();
                if (response.code() == 401) {
                    mapProviderCallBack.onAuthError();
                } else {
                    if (isInChina && !isError) {
                        qUpImpl.onReCall();
                    } else {
                        mapProviderCallBack.onFailure(String.valueOf(response.code()));
                    }
                }
            } else {
                mapProviderCallBack.onNetworkError();
            }
        };
}
