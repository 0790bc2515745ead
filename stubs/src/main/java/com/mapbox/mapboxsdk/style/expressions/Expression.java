// Stand-in for the Mapbox Maps SDK (v9) class Expression: the get expression the app uses, evaluated on a feature.
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;

public class Expression {

    private final String key;

    private Expression(String key) {
        this.key = key;
    }

    public static Expression get(String key) {
        return new Expression(key);
    }

    /** The feature's property value as text, or null. */
    public String evaluate(Feature feature) {
        JsonElement value = feature.getProperty(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    @Override
    public String toString() {
        return "[\"get\", \"" + key + "\"]";
    }
}
