/*
 * Lazily builds one shared Retrofit instance for the base URL in mUrl, using Gson conversion, a
 * 10-second connect timeout and no automatic retry on connection failure.
 */
package com.bramerel.frame.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    private static Retrofit retrofit = null;
    public static String mUrl;

    public static Retrofit getClient() {
        // The instance is built once, so calling setUrl after the first successful getClient does
        // not change the URL in use.
        if (retrofit == null) {
            // Returns null until a non-empty URL is set, so every caller has to check for null
            // before creating services.
            if (mUrl == null || mUrl.equals(""))
                return null;
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(mUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    public static void setUrl(String url) {
        mUrl = url;
    }
}
