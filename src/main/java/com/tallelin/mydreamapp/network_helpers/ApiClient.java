package com.tallelin.mydreamapp.network_helpers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app: Gson answers, RxJava 2 calls.
 */
public class ApiClient {

    /**
     * The server's address. By default the stand-in server of stubs/ on this machine.
     */
    public static String BASE_URL = "http://localhost:8080/";

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        // Built again only when BASE_URL has been pointed elsewhere.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
