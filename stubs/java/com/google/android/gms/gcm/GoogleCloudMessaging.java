// Stand-in for Google Cloud Messaging: gives this device a registration id and reads push intents.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS_NAME = "gcm_registration";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The id is made once per sender and kept in the app's preferences, so this device keeps it.
     */
    public String register(String senderId) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(senderId, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            if (!prefs.edit().putString(senderId, id).commit())
                throw new IOException("Could not store the registration id");
        }
        return id;
    }

    /**
     * A push message arrives as an intent carrying the extra "message".
     */
    public String getMessageType(Intent intent) {
        return intent.hasExtra("message") ? MESSAGE_TYPE_MESSAGE : null;
    }
}
