package com.bramerel.frame.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit holder for downloads by full link (GetData.getFile / getFileStream take an @Url), so the
 * base URL is only a required placeholder. Results come back on the main thread, as Retrofit does
 * on a device, on any host.
 */
public class APIDowloadFile {

    private static Retrofit retrofit = null;
    public static String mUrl = "https://raw.githubusercontent.com/";

    public static Retrofit getFile() {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(mUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
