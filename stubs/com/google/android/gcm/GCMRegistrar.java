// Stand-in for the GCM client library's GCMRegistrar (push service, not served): it answers a
// registration itself, handing the app's GCMIntentService a newly made registration id.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    // Nothing to check here: the stand-in needs no Play services and no receiver.
    public static void checkDevice(Context context) {
    }

    /**
     * This is empty here, while the GCM library throws IllegalStateException when the manifest
     * lacks its permissions or receiver.
     */
    public static void checkManifest(Context context) {
    }

    /**
     * The sender ids are ignored.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        intent.putExtra(REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(intent);
    }

    // The id last handed to the app, "" before.
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    // Forgets the id, so that the next register hands out a new one.
    public static void unregister(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(REGISTRATION_ID).commit();
    }
}
