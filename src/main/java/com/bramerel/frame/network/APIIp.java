package com.bramerel.frame.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit holder for the public-IP echo service that GetData.getIp calls: a GET of "/" that
 * answers with the caller's address as plain text.
 */
public class APIIp {

    private static Retrofit retrofit = null;
    public static String mUrl = "https://api.ipify.org/";

    public static Retrofit getIp() {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(mUrl)
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }
}
