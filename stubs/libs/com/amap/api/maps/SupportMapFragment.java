package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

/**
 * Stand-in for AMap's map fragment: a plain view that draws the map's markers, each an icon at
 * its Web Mercator position around the camera, and passes a tap on one to the map.
 */
public class SupportMapFragment extends Fragment {

    private final AMap map = new AMap();

    public AMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map.attach(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
    }

    /**
     * Draws a flat background and marker icons only, with no tiles, zoom controls or touch
     * gestures as AMap's view has.
     */
    private class MapView extends FrameLayout implements AMap.Canvas {

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xD8));
        }

        @Override
        public int width() {
            return getWidth();
        }

        @Override
        public int height() {
            return getHeight();
        }

        @Override
        public void redraw() {
            removeAllViews();
            CameraPosition camera = map.getCameraPosition();
            double centerX = CameraUpdateFactory.Projection.x(camera.target.longitude, camera.zoom);
            double centerY = CameraUpdateFactory.Projection.y(camera.target.latitude, camera.zoom);
            int size = (int) (32 * getResources().getDisplayMetrics().density);
            // Ignores tilt and bearing and draws each icon 32 dp square; AMap rotates the map and
            // keeps icon sizes.
            for (final Marker marker : map.getMapScreenMarkers()) {
                if (!marker.isVisible() || marker.getPosition() == null) {
                    continue;
                }
                ImageView icon = new ImageView(getContext());
                if (marker.getIcon() != null) {
                    icon.setImageResource(marker.getIcon().getResourceId());
                } else {
                    // With no icon, a platform icon is drawn, not AMap's default pin.
                    icon.setImageResource(android.R.drawable.ic_menu_mylocation);
                }
                LayoutParams params = new LayoutParams(size, size);
                params.leftMargin = (int) (CameraUpdateFactory.Projection.x(marker.getPosition().longitude, camera.zoom)
                        - centerX + getWidth() / 2.0 - size / 2.0);
                params.topMargin = (int) (CameraUpdateFactory.Projection.y(marker.getPosition().latitude, camera.zoom)
                        - centerY + getHeight() / 2.0 - size);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        map.clickMarker(marker);
                    }
                });
                addView(icon, params);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            post(new Runnable() {
                @Override
                public void run() {
                    redraw();
                }
            });
        }
    }
}
