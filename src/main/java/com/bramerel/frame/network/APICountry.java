/*
 * Builds one Retrofit instance on first use and returns it on every later call, with Gson turning
 * the JSON answers into objects.
 */
package com.bramerel.frame.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit holder for the geoPlugin service that GetData.getCountryCode calls (json.gp?ip=), whose
 * answer is a CountryResponse.
 */
public class APICountry {

    private static Retrofit retrofit = null;
    public static String mUrl = "http://www.geoplugin.net/";

    public static Retrofit getCountryCode() {
        if (retrofit == null) {
            // Allows ten seconds to connect and makes one attempt, with no retry after a failed
            // connection.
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
}
