/*
 * Stand-in for Google Cloud Messaging, Google's push service, which can't be had here. register()
 * hands out a registration id of its own making, kept until unregister(); getMessageType() reads
 * the intent's "message_type" extra as the real service's intents carry it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging _instance;
    private String _registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleCloudMessaging();
        }
        return _instance;
    }

    /**
     * Ignores senderIds and contacts no server: the stub invents an id, while the real register
     * obtains one from Google.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (_registrationId == null) {
            _registrationId = "gcm-" + UUID.randomUUID();
        }
        return _registrationId;
    }

    public synchronized void unregister() throws IOException {
        _registrationId = null;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
