/*
 * Builds Retrofit service proxies with RxJava2 call adapters and Gson converters, all on the same
 * OkHttp setup from getHttpClient. The three createApi variants differ in base URL and Gson
 * configuration. One picks a map host or a stored server location, using snake_case field naming
 * and map response adapters. The other two use the stored server or a caller-given URL with a
 * fleet response adapter. Each adds an interceptor that stamps every request with a fresh random
 * x-request-id.
 */
package com.mivitra.taxidriver.library.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.braintreepayments.api.internal.TLSSocketFactory;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.model.response.FleetResponse;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class QUpRestAdapter {

    /**
     * isGetOverview wins over the China flag: when it is true, the stored server location is used
     * wherever the device is. Only when it is false does the flag choose between the two map
     * hosts.
     */
    private static String server(Context context, boolean isInChina, boolean isGetOverview) {
        String serverUrl;
        if (isGetOverview) {
            serverUrl = DeviceDB.getInstance(context).getServerLocation();
        } else if (isInChina) {
            serverUrl = "http://maps.google.cn";
        } else {
            serverUrl = "https://maps.googleapis.com";
        }

        return serverUrl;
    }

    public static <S> S createApi(Context context, Class<S> service, boolean isGetOverview) {
        // Read once per createApi call. The same value picks the host and, captured by the
        // interceptor below, decides whether the language header is sent for the life of the
        // returned proxy.
        final boolean isInChina = LocationDB.getInstance(context).isInChina();
        String serverUrl = server(context, isInChina, isGetOverview);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Maps Java field names to lowercase underscore-separated JSON keys, e.g. placeId to
        // place_id, for fields not handled by the registered adapters.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        //register response
        gsonBuilder.registerTypeAdapter(PlaceDetailResponse.class, new PlaceDetailResponse.PlaceDetailResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(DirectionResponse.class, new DirectionResponse.DirectionResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(DistanceMatrixResponse.class, new DistanceMatrixResponse.DistanceMatrixResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(PlaceDetailAutocomplete.class,new PlaceDetailAutocomplete.PlaceDetailAutocompleteTypeAdapter());
        Interceptor requestInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder reqBuilder = chain.request().newBuilder();
                // The header value is read from the default locale on every request, e.g. "en", so
                // a locale change applies to later calls on the same proxy.
                if (!isInChina) {
                    reqBuilder.addHeader("language", Locale.getDefault().getLanguage());
                }
                String requestId = UUID.randomUUID().toString();
                reqBuilder.addHeader("x-request-id", requestId);
                return chain.proceed(reqBuilder.build());
            }
        };

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client((QUpRestAdapter.getHttpClient().addInterceptor(requestInterceptor)).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();

        return retrofit.create(service);
    }

    /**
     * The base URL comes from DeviceDB when this is called. This Gson instance sets no naming
     * policy, so JSON keys must match Java field names except where the FleetResponse adapter
     * takes over.
     */
    public static <S> S createApi(final Context context, Class<S> service) {

        Interceptor requestInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder reqBuilder = chain.request().newBuilder();
                String requestId = UUID.randomUUID().toString();
                reqBuilder.addHeader("x-request-id", requestId);
                return chain.proceed(reqBuilder.build());
            }
        };

        OkHttpClient.Builder httpClientBuilder = QUpRestAdapter.getHttpClient().addInterceptor(requestInterceptor);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FleetResponse.class, new FleetResponse.FleetResponseTypeAdapter());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DeviceDB.getInstance(context).getServer())
                .client(httpClientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();

        return retrofit.create(service);
    }

    /**
     * Same as the Context variant, but the base URL is passed in, so no stored server is
     * consulted.
     */
    public static <S> S createApi(Class<S> service, String newServer) {

        Interceptor requestInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder reqBuilder = chain.request().newBuilder();
                String requestId = UUID.randomUUID().toString();
                reqBuilder.addHeader("x-request-id", requestId);
                return chain.proceed(reqBuilder.build());
            }
        };

        OkHttpClient.Builder httpClientBuilder = QUpRestAdapter.getHttpClient().addInterceptor(requestInterceptor);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FleetResponse.class, new FleetResponse.FleetResponseTypeAdapter());

        // Retrofit rejects a base URL it cannot parse or whose path does not end in '/'; a
        // host-only URL is accepted.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(newServer)
                .client(httpClientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();

        return retrofit.create(service);
    }

    @NonNull
    public static OkHttpClient.Builder getHttpClient() {
        // Connect, write and read each time out after 20 seconds. The logging interceptor is set
        // to NONE, so it logs nothing.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .readTimeout(20, TimeUnit.SECONDS);
        {
            // Any failure in this block is swallowed, and the builder then keeps OkHttp's default
            // TLS setup.
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore loads the platform's default trusted
                // certificate authorities.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp needs exactly one X509 trust manager to pair with a custom socket
                // factory, so any other setup is rejected here and then falls into the catch.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                httpClientBuilder.sslSocketFactory(new TLSSocketFactory(), trustManager);
            } catch (Throwable ignored) {
            }
        }
        // Returned unbuilt so callers can add interceptors before calling build.
        return httpClientBuilder;
    }
}
