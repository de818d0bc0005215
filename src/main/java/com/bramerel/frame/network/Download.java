/*
 * Static helpers that start asynchronous Retrofit calls declared in GetData and pass their results
 * to the caller's callback. Each helper takes its Retrofit instance from a different holder class,
 * so each call can reach a different host. writeResponseBodyToDisk is the separate step that saves
 * a streamed body to a file.
 */
package com.bramerel.frame.network;

import com.bramerel.frame.model.AdsResponse;
import com.bramerel.frame.model.CountryResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class Download {

    public static void getCountry(Callback<CountryResponse> callback, String ip) {
        GetData getData = APICountry.getCountryCode().create(GetData.class);
        getData.getCountryCode(ip).enqueue(callback);
    }

    public static void getIp(Callback<ResponseBody> callback) {
        GetData getData = APIIp.getIp().create(GetData.class);
        getData.getIp().enqueue(callback);
    }

    /**
     * When APIClient has no base URL yet, this returns without enqueuing anything, so the callback
     * is never invoked.
     */
    public static void downAdsFile(Callback<AdsResponse> callback, String link) {
        Retrofit retrofit = APIClient.getClient();
        if (retrofit == null) {
            return;
        }
        GetData getData = retrofit.create(GetData.class);
        getData.getFileAds(link).enqueue(callback);
    }

    public static void downloadFile(String link, Callback<ArrayList<Object>> callback) {
        GetData downService = APIDowloadFile.getFile().create(GetData.class);

        Call<ArrayList<Object>> call = downService.getFile(link);

        call.enqueue(callback);
    }

    public static void downloadFileStream(String link, Callback<ResponseBody> callback) {
        GetData downService = APIDowloadFile.getFile().create(GetData.class);

        Call<ResponseBody> call = downService.getFileStream(link);

        call.enqueue(callback);
    }

    /**
     * Copies the body in 4096-byte chunks until read returns -1, overwriting myFile. It returns
     * true after the flush and false on any IOException. Both streams are closed in finally, and a
     * failed close returns false even after a good copy, because a return inside finally overrides
     * the one in try.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File myFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] fileReader = new byte[4096];
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(myFile);

            while (true) {
                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }

                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
    }
}
