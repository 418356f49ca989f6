package com.amap.api.maps.model.animation;

/**
 * Stand-in for AMap's scale animation.
 */
public class ScaleAnimation extends Animation {

    /**
     * Ignores its scale arguments.
     */
    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
