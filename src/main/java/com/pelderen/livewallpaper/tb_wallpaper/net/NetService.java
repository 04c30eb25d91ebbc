package com.pelderen.livewallpaper.tb_wallpaper.net;

import android.content.Context;

import com.pelderen.livewallpaper.tb_wallpaper.R;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit access to the app's servers; each {@link ApiType} has its base URL in a string
 * resource.
 */
public class NetService {

    public enum ApiType {
        HARVESTER(R.string.url_api_harvester);

        /**
         * A string resource id, resolved against the caller's Context only when a client is built.
         */
        private final int mBaseUrlId;

        ApiType(int baseUrlId) {
            mBaseUrlId = baseUrlId;
        }
    }

    public interface RestApi {
        /**
         * Reports one install with its device facts; only the answer arriving matters.
         */
        @GET("realtime-downloads")
        Call<Void> getRealTimeDownloads(@Query("country") String country,
                                        @Query("language") String language,
                                        @Query("themeId") int themeId,
                                        @Query("versionCode") int versionCode,
                                        @Query("screenSize") String screenSize,
                                        @Query("advertisingId") String advertisingId);
    }

    /**
     * Builds a new Retrofit client on every call. Retrofit requires the base URL string to end in
     * "/" so that the relative "realtime-downloads" path resolves under it.
     */
    public static RestApi getRestApi(ApiType apiType, Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(apiType.mBaseUrlId))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestApi.class);
    }
}
