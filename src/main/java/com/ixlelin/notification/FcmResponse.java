package com.ixlelin.notification;

/**
 * FCM send answer; success counts the messages delivered.
 */
public class FcmResponse {
    public int success;
}
