// Stand-in for the Mapbox Maps SDK (v9) class LocationComponentActivationOptions.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {

    private LocationComponentActivationOptions() {
    }

    /**
     * Context and style are dropped in this stub, while the Maps SDK builder keeps them for
     * activating the location component.
     */
    public static Builder builder(Context context, Style style) {
        return new Builder();
    }

    public static class Builder {

        public Builder locationComponentOptions(LocationComponentOptions options) {
            return this;
        }

        public Builder useDefaultLocationEngine(boolean use) {
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions();
        }
    }
}
