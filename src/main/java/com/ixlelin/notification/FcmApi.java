/*
 * Retrofit interface that POSTs an FcmMessage body to fcm/send and returns an FcmResponse.
 */
package com.ixlelin.notification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The FCM send endpoint.
 */
public interface FcmApi {
    @POST("fcm/send")
    Call<FcmResponse> sendMessage(@Body FcmMessage message);
}
