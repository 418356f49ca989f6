/*
 * Tells a listener the new width and height in one call.
 */
package com.brivolix.client.jiaoyun.callback;

public interface DimensionCallback {
    void onDimensionChanged(int width,int height);
}
