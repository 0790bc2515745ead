// Stand-in for the Mapbox bindgen class Value: a string, number, boolean or map of values.
package com.mapbox.bindgen;

import java.util.HashMap;

public class Value {

    private final Object contents;

    public Value(String value) {
        contents = value;
    }

    public Value(long value) {
        contents = value;
    }

    private Value(Object contents) {
        this.contents = contents;
    }

    public static Value valueOf(String value) {
        return new Value(value);
    }

    public static Value valueOf(long value) {
        return new Value(value);
    }

    public static Value valueOf(HashMap<String, Value> value) {
        return new Value((Object) new HashMap<>(value));
    }

    /** A String, Long or HashMap of String to Value. */
    public Object getContents() {
        return contents;
    }

    @Override
    public String toString() {
        return String.valueOf(contents);
    }
}
