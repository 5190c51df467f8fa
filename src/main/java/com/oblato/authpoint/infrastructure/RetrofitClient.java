/*
 * Builds Retrofit services for this package, each with Gson conversion, RxJava 2 call adapters,
 * 20-second connect and read timeouts, and an ErrorInterceptor. The base URL starts as the
 * api_base_url resource. When the base URL starts with the wg131 text, the HTTP client also pins
 * certificates for the pattern left after removing that text, using five pins built from resource
 * strings.
 */
package com.oblato.authpoint.infrastructure;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.ErrorInterceptor;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * Keeps one builder per thread. Each createService call builds from its thread's builder, so a
 * base URL change only affects services that thread creates afterwards.
 */
public abstract class RetrofitClient {

    private static final ThreadLocal<String> baseUrl = ThreadLocal.withInitial(() -> AppUtils.getString2(R.string.api_base_url));
    /**
     * Read once when the class loads and shared by all threads, unlike the base URL.
     */
    private static String proxyPrefix = AppUtils.getString2(R.string.wg131);

    private static final ThreadLocal<Retrofit.Builder> retrofitBuilder = ThreadLocal.withInitial(RetrofitClient::createRetrofitBuilder);

    static <S> S createService(Class<S> serviceClass) {

        // A new Retrofit instance, and so a new service, is built on every call. It reuses the
        // OkHttpClient made when this thread's builder was last created.
        Retrofit retrofit = retrofitBuilder.get().build();
        return retrofit.create(serviceClass);
    }

    // normalizes the server URL with a trailing slash and rebuilds the Retrofit builder
    static void setBaseUrl(String serverUrl) {

        // Retrofit rejects a base URL whose path does not end in "/", so one is appended when
        // missing.
        if(!serverUrl.endsWith("/")){
            serverUrl += "/";
        }

        RetrofitClient.baseUrl.set(serverUrl);
        // The builder must be remade after the URL is stored, because createRetrofitBuilder and
        // buildHttpClient both read baseUrl, including the pinning decision.
        retrofitBuilder.set(createRetrofitBuilder());
    }

    private static String getProxyUrl(int label) {
        // Each pin is the wg125 string followed by the string of the given resource.
        return AppUtils.getString2(R.string.wg125) + AppUtils.getString2(label);
    }

    private static Retrofit.Builder createRetrofitBuilder() {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(buildHttpClient());
        builder.baseUrl(baseUrl.get());
        return builder;
    }

    private static OkHttpClient buildHttpClient() {

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(20L, TimeUnit.SECONDS);

        // Added to every client, whether or not pinning applies.
        httpBuilder.addInterceptor(new ErrorInterceptor());

        if(baseUrl.get().startsWith(proxyPrefix)) {

            CertificatePinner.Builder builder = new CertificatePinner.Builder();
            // The pin pattern is the base URL with every occurrence of the prefix removed.
            builder.add(baseUrl.get().replace(proxyPrefix, Constants.EMPTY),
                    getProxyUrl(R.string.wg126),
                    getProxyUrl(R.string.wg127),
                    getProxyUrl(R.string.wg128),
                    getProxyUrl(R.string.wg129),
                    getProxyUrl(R.string.wg130));
            httpBuilder.certificatePinner(builder.build());
        }
        return httpBuilder.build();
    }
}
