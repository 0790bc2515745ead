// Stand-in for the Mapbox Maps SDK (v9) class PropertyValue: a named layer property and its value or expression.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
