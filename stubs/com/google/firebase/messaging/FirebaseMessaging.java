// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no server here; topic subscriptions
// are recorded locally in SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final String PREFS_NAME = "firebase_messaging";
    private static final String KEY_TOPICS = "topics";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9_.~%-]{1,900}");

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Adds the topic to the recorded set; the returned task has already succeeded. */
    public Task<Void> subscribeToTopic(String topic) {
        // A "/topics/" prefix throws here, but Firebase strips it with a warning.
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        synchronized (this) {
            SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // The stored set must not be changed in place, so a copy is written back.
            Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
            topics.add(topic);
            prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        }
        return Tasks.forResult(null);
    }
}
