package com.oblato.authpoint.infrastructure;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.ErrorInterceptor;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import g.g_2;

import j.s;
import j.y.a.a_2;

import java.util.concurrent.TimeUnit;

/**
 * Keeps one shared builder. Each createService call builds from it, so a base URL change only
 * affects services created afterwards.
 */
public abstract class RetrofitClient {

    private static String baseUrl = AppUtils.getString2(R.string.api_base_url);
    private static String proxyPrefix = AppUtils.getString2(R.string.wg131);

    private static s retrofit;
    /**
     * Must stay below baseUrl and proxyPrefix. Static fields initialise in order, and
     * createRetrofitBuilder reads both of them.
     */
    private static s.b_2 retrofitBuilder = createRetrofitBuilder();

    static <S> S createService(Class<S> serviceClass) {

        retrofit = retrofitBuilder.e();
        return retrofit.b(serviceClass);
    }

    // normalizes the server URL with a trailing slash and rebuilds the Retrofit builder
    static void setBaseUrl(String serverUrl) {

        // Trailing slash added if absent: "host/api" becomes "host/api/".
        if(!serverUrl.endsWith("/")){
            serverUrl += "/";
        }

        RetrofitClient.baseUrl = serverUrl;
        // Rebuilt because the old builder and its HTTP client were made with the previous URL.
        retrofitBuilder = createRetrofitBuilder();
    }

    private static String getProxyUrl(int label) {
        return AppUtils.getString2(R.string.wg125) + AppUtils.getString2(label);
    }

    private static s.b_2 createRetrofitBuilder() {

        s.b_2 builder = new s.b_2();
        builder.b(a_2.f());
        builder.a(j.x.a.h_2.d());
        builder.g(buildHttpClient());
        builder.c(baseUrl);
        return builder;
    }

    private static g.x buildHttpClient() {

        g.x.b_2 httpBuilder = new g.x.b_2();
        // Both timeouts are 20 seconds.
        httpBuilder.e(20L, TimeUnit.SECONDS);
        httpBuilder.f(20L, TimeUnit.SECONDS);

        httpBuilder.a(new ErrorInterceptor());

        // Applied only when the base URL starts with proxyPrefix. The prefix is stripped for the
        // first argument, and the other five are a shared resource prefix plus a label resource
        // each.
        if(baseUrl.startsWith(proxyPrefix)) {

            g_2.a_2 builder = new g_2.a_2();
            builder.a(baseUrl.replace(proxyPrefix, Constants.EMPTY),
                    getProxyUrl(R.string.wg126),
                    getProxyUrl(R.string.wg127),
                    getProxyUrl(R.string.wg128),
                    getProxyUrl(R.string.wg129),
                    getProxyUrl(R.string.wg130));
            httpBuilder.d(builder.b());
        }
        return httpBuilder.b();
    }
}
