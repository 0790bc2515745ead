// Stand-in for the Mapbox Maps SDK (v9) class Mapbox.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static final Mapbox INSTANCE = new Mapbox();

    private Mapbox() {
    }

    /** No map service is reached, so the token is not needed. */
    public static Mapbox getInstance(Context context, String accessToken) {
        return INSTANCE;
    }

}
