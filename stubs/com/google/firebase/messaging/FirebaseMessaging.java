/*
 * Stand-in for Firebase Cloud Messaging (an online push service): subscribing to a topic does
 * nothing here, and no message ever arrives through it.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
    }
}
