/*
 * Builds a Retrofit implementation of QUpMapProviderAPI whose target and request shape depend on
 * two flags. When isError is false, it calls Google Maps, choosing the .cn host when isInChina is
 * true. When isError is true, it calls backupServer and adds an interceptor that appends fleetId,
 * token, channel, provider and an optional language as query parameters, plus a random request-id
 * header. Each call builds a fresh OkHttp client with timeouts, logging and a TLS socket factory
 * that uses the platform's default trust manager. The client is paired with a Gson converter that
 * has custom adapters for three response models.
 */
package com.mivitra.mapprovider.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.utils.TLSSocketFactory;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static final String GOOGLECN_URL = "https://maps.google.cn";
    public static final String GOOGLE_URL = "https://maps.googleapis.com";


    public static QUpMapProviderAPI createService(final boolean isInChina, final boolean isError, String backupServer, final String fleetId, final String token, final String channel, final String language) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // With isError false, isInChina true gives GOOGLECN_URL and false gives GOOGLE_URL. With
        // isError true, the result is backupServer, whatever isInChina is. baseUrl rejects a
        // string that does not parse as an HTTP URL.
        String server = !isError ? isInChina ? GOOGLECN_URL : GOOGLE_URL : backupServer;

        builder = builder.baseUrl(server);

        // Connecting and writing time out after 15 seconds and reading after 20. This first
        // logging interceptor logs full request and response bodies.
        OkHttpClient.Builder httpClient =
                new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .readTimeout(20, TimeUnit.SECONDS);

        // Any failure in this block, including the IllegalStateException below, is caught and
        // ignored. The client then keeps OkHttp's default SSL setup.
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store. The check
            // below needs exactly one X509TrustManager, so that it can be handed to OkHttp
            // together with TLSSocketFactory.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            httpClient.sslSocketFactory(new TLSSocketFactory(), trustManager);
        } catch (Throwable t) {}

        // This second interceptor is set to NONE and logs nothing; the BODY-level interceptor
        // added above still applies.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(logging);

        // Only requests to the backup server get the extra parameters. For example, isInChina true
        // sends provider=tencent, and false sends provider=google.
        if (isError) {
            httpClient.addInterceptor(chain -> {
                Request original = chain.request();

                HttpUrl originalHttpUrl = original.url();
                HttpUrl.Builder urlBuilder = originalHttpUrl.newBuilder().addQueryParameter("fleetId", fleetId)
                        .addQueryParameter("token", token)
                        .addQueryParameter("channel", channel)
                        .addQueryParameter("provider", isInChina ? "tencent" : "google");

                // The language parameter is added only when language is non-null.
                if (language != null) {
                    urlBuilder.addQueryParameter("language", language);
                }
                HttpUrl url = urlBuilder.build();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("x-request-id", UUID.randomUUID().toString())
                        .url(url);

                // A new UUID is drawn for each request that passes through here, so every call
                // carries a distinct x-request-id.
                Request request = requestBuilder.build();
                return chain.proceed(request);
            });
        }

        // Lenient mode accepts JSON that strict parsing would reject. The naming policy maps a
        // field such as placeId to the key place_id. The three registered adapters replace default
        // deserialization for exactly their types.
        Gson gson = new GsonBuilder().setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(PlaceDetailResponse.class, new PlaceDetailResponse.PlaceDetailResponseTypeAdapter())
                .registerTypeAdapter(DirectionResponse.class, new DirectionResponse.DirectionResponseTypeAdapter())
                .registerTypeAdapter(DistanceMatrixResponse.class, new DistanceMatrixResponse.DistanceMatrixResponseTypeAdapter())
                .create();

        // The RxJava2 call adapter lets QUpMapProviderAPI methods return RxJava types instead of
        // Retrofit Call objects.
        Retrofit retrofit =
                builder.client(httpClient.build())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
        return retrofit.create(QUpMapProviderAPI.class);
    }
}
