// Stand-in for the Mapbox Maps SDK (v9) class LocationComponent: the user-position settings; the device position is
// not known here, so nothing is shown.
package com.mapbox.mapboxsdk.location;

import com.mapbox.mapboxsdk.location.modes.RenderMode;

public class LocationComponent {

    private boolean activated;
    private boolean enabled;
    private int renderMode = RenderMode.NORMAL;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activated = true;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (!activated) throw new IllegalStateException("The location component is not activated");
        this.enabled = enabled;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }
}
