package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's entry point, which only records that it was initialized. */
public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
