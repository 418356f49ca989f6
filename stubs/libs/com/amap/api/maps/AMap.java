package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map (its renderer can't be had here). It keeps a camera position and a
 * marker list, and calls its listeners as a map does: camera change and change-finish when the
 * camera moves (not when it stays), map-loaded once its view is laid out, and marker click when
 * a drawn marker is tapped. SupportMapFragment draws it.
 */
public class AMap implements Marker.Owner {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * The view that draws the map.
     */
    interface Canvas {
        int width();

        int height();

        void redraw();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private Canvas canvas;
    private boolean loaded;

    void attach(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Called once the map's view is laid out.
     */
    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * Applies the whole move in one posted step and never calls onCancel, whereas AMap animates
     * the camera over time.
     */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyCamera(update);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Reports a move with one change then one finish; AMap calls onCameraChange repeatedly while
     * the camera moves.
     */
    private void applyCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, canvas == null ? 0 : canvas.width(), canvas == null ? 0 : canvas.height());
        boolean moved = !(next.target.equals(camera.target) && next.zoom == camera.zoom
                && next.tilt == camera.tilt && next.bearing == camera.bearing);
        camera = next;
        redraw();
        if (moved && cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Returns every added marker, hidden and off-screen ones included, unlike AMap, which returns
     * only the markers on screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * A tap on a drawn marker.
     */
    boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        redraw();
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        redraw();
    }

    private void redraw() {
        if (canvas != null) {
            canvas.redraw();
        }
    }
}
