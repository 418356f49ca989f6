package com.amap.api.maps;

/**
 * Stand-in for AMap's UI switches.
 */
public class UiSettings {

    private boolean zoomControlsEnabled = true;

    /**
     * Only stored; this map draws no zoom controls.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
