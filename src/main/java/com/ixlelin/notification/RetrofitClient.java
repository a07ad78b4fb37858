package com.ixlelin.notification;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit with Gson; the system property fcm.url, when set, replaces the base URL.
 */
public class RetrofitClient {
    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("fcm.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
