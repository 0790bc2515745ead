// Stand-in for the Mapbox bindgen class Expected: either a value or an error.
package com.mapbox.bindgen;

public class Expected<E, V> {

    private final E error;
    private final V value;

    private Expected(E error, V value) {
        this.error = error;
        this.value = value;
    }

    public static <E, V> Expected<E, V> ofValue(V value) {
        return new Expected<>(null, value);
    }

    public static <E, V> Expected<E, V> ofError(E error) {
        return new Expected<>(error, null);
    }

    public boolean isValue() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public V getValue() {
        return value;
    }

    public E getError() {
        return error;
    }
}
