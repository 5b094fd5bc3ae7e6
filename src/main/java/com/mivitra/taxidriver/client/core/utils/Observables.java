/*
 * Supplies an RxJava transformer that runs upstream work on a new thread and delivers results on
 * the Android main thread.
 */
package com.mivitra.taxidriver.client.core.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class Observables {
    public static <T> ObservableTransformer<T, T> apply() {
        return observable -> observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
