package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

/**
 * Stand-in for AMap's marker: its position, icon, attached object and visibility. The map it
 * belongs to draws it and is told of each change.
 */
public class Marker {

    /**
     * The map's side of a marker.
     */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private Object object;
    private boolean visible = true;
    private Animation animation;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.onMarkerChanged(this);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.onMarkerChanged(this);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.onMarkerChanged(this);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * Plays nothing and only reports whether an animation was set, while AMap's marker runs the
     * animation.
     */
    public boolean startAnimation() {
        return animation != null;
    }

    public void remove() {
        owner.onMarkerRemoved(this);
    }
}
