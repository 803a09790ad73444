// Stand-in for Google's push service client, which no registry serves and no host here has:
// hands out one registration id for this install, kept in the app's own preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences store;

    private GoogleCloudMessaging(Context context) {
        store = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Sender ids are ignored and nothing goes over the network, unlike the real client.
     */
    public String register(String... senderIds) throws IOException {
        String regId = store.getString("regid", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            store.edit().putString("regid", regId).commit();
        }
        return regId;
    }
}
