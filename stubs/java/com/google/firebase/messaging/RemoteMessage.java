package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: a data message made from the delivered extras, its id
 * under "google.message_id" and every other extra in its data.
 */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final String id;

    RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            data.put(key, String.valueOf(extras.get(key)));
        }
        id = data.remove("google.message_id");
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The message id. */
    public String getMessageId() {
        return id;
    }

    /** The notification part, which a data message lacks. */
    public Object getNotification() {
        return null;
    }
}
