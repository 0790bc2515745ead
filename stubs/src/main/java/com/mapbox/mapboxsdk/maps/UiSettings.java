// Stand-in for the Mapbox Maps SDK (v9) class UiSettings: the compass and gesture switches.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {

    private boolean compassEnabled = true;
    private boolean gesturesEnabled = true;

    public boolean isCompassEnabled() { return compassEnabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public boolean areGesturesEnabled() { return gesturesEnabled; }
    public void setAllGesturesEnabled(boolean enabled) { gesturesEnabled = enabled; }
}
