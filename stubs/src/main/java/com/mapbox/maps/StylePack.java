// Stand-in for the Mapbox Maps SDK class StylePack: a style downloaded for offline use.
package com.mapbox.maps;

public class StylePack {

    private final String styleURI;

    StylePack(String styleURI) {
        this.styleURI = styleURI;
    }

    public String getStyleURI() {
        return styleURI;
    }
}
