/* Stand-in (stubs/) for Google Places, which needs Google's servers: a place search over android.location.Geocoder. */
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public class Places {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static void createClient(Context context) {
    }
}
