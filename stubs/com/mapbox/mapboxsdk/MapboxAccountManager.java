package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * Stand-in for the Mapbox SDK's MapboxAccountManager: keeps the access token for the process.
 */
public class MapboxAccountManager {

    private static String accessToken;

    public static void start(Context context, String token) {
        accessToken = token;
    }
}
