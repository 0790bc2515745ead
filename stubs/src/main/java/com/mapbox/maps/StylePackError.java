// Stand-in for the Mapbox Maps SDK class StylePackError.
package com.mapbox.maps;

public class StylePackError {

    private final String message;

    StylePackError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
