// Stand-in for Firebase Cloud Messaging, which is not served. Not the real library: it keeps
// only the members the app calls, plus constructors so a test can make a message.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: sender, data payload and an optional notification payload. */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : new HashMap<String, String>(data);
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification payload of a message. */
    public static class Notification {

        private final String body;
        private final String sound;

        public Notification(String body, String sound) {
            this.body = body;
            this.sound = sound;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }
    }
}
