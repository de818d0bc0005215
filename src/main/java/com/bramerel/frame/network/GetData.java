/*
 * Declares the Retrofit endpoints that Download uses. Each method returns an unstarted Call that
 * resolves against the base URL of whichever Retrofit instance created the service.
 */
package com.bramerel.frame.network;

import com.bramerel.frame.model.AdsResponse;
import com.bramerel.frame.model.CountryResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GetData {

    @POST("json.gp")
    Call<CountryResponse> getCountryCode(@Query("ip") String ip);

    /**
     * The leading slash resolves to the root of the base URL's host and drops any path in the
     * base.
     */
    @GET("/")
    Call<ResponseBody> getIp();

    @GET("{link}")
    Call<AdsResponse> getFileAds(@Path("link") String link);

    @GET
    Call<ArrayList<Object>> getFile(@Url String url);

    @GET
    Call<ResponseBody> getFileStream(@Url String url);
}
