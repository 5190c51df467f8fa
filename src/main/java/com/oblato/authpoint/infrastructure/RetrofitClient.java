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
 * Builds each service from a builder of its own, so the base URL of one call never reaches
 * another.
 */
public abstract class RetrofitClient {

    private static final String defaultBaseUrl = AppUtils.getString2(R.string.api_base_url);
    private static final String proxyPrefix = AppUtils.getString2(R.string.wg131);

    /**
     * A null serverUrl (calls that pass a full URL) uses the default base URL.
     */
    static <S> S createService(String serverUrl, Class<S> serviceClass) {

        Retrofit retrofit = createRetrofitBuilder(serverUrl == null ? defaultBaseUrl : serverUrl).build();
        return retrofit.create(serviceClass);
    }

    // normalizes the server URL with a trailing slash
    private static String normalize(String serverUrl) {

        // Trailing slash added if absent: "host/api" becomes "host/api/".
        if(!serverUrl.endsWith("/")){
            serverUrl += "/";
        }
        return serverUrl;
    }

    private static String getProxyUrl(int label) {
        return AppUtils.getString2(R.string.wg125) + AppUtils.getString2(label);
    }

    private static Retrofit.Builder createRetrofitBuilder(String serverUrl) {

        String baseUrl = normalize(serverUrl);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(buildHttpClient(baseUrl));
        builder.baseUrl(baseUrl);
        return builder;
    }

    private static OkHttpClient buildHttpClient(String baseUrl) {

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Both timeouts are 20 seconds.
        httpBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(20L, TimeUnit.SECONDS);

        httpBuilder.addInterceptor(new ErrorInterceptor());

        // Applied only when the base URL starts with proxyPrefix. The prefix is stripped for the
        // first argument, and the other five are a shared resource prefix plus a label resource
        // each.
        if(baseUrl.startsWith(proxyPrefix)) {

            CertificatePinner.Builder builder = new CertificatePinner.Builder();
            builder.add(baseUrl.replace(proxyPrefix, Constants.EMPTY),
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
