package com.ixlelin.notification;

import java.util.Map;

/**
 * FCM send body: the receiver's token and the data payload.
 */
public class FcmMessage {
    private String to;
    private Map<String, String> data;

    public FcmMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
