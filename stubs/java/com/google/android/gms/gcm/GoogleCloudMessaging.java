// Stand-in for Google Cloud Messaging (Play services): registration for push messages; the
// registration id is made on the device.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return "local-" + UUID.randomUUID();
    }
}
