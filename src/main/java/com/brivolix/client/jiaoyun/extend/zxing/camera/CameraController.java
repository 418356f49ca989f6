/*
 * Wraps the legacy Camera API for the scanner. open() opens the camera once, fixes a preview size
 * and records it for frame decoding, then attaches the frame callback. startPreview() needs a
 * surface, and release() undoes everything. The torch state is tracked here so the UI can show it.
 */
package com.brivolix.client.jiaoyun.extend.zxing.camera;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.brivolix.client.jiaoyun.util.LogUtils;

import java.util.List;

/**
 * Owns the back camera for scanning: preview frames go to the given callback, and the flash
 * light is switched as a torch.
 */
public class CameraController {

    private static final String TAG = CameraController.class.getSimpleName();

    private final Application application;
    private Camera camera;
    /**
     * Mirrors the torch state set by switchFlashLight; release() resets it.
     */
    private boolean flashLightOn = false;
    /**
     * Stays zero until the first successful open().
     */
    private int previewWidth;
    private int previewHeight;

    public CameraController(Application application) {
        this.application = application;
    }

    /**
     * Opens the camera, if it isn't open, and sends its preview frames to the callback.
     */
    public boolean open(Camera.PreviewCallback callback) {
        try {
            if (camera == null) {
                // Camera.open() gives the first back-facing camera, or null when there is none. A
                // null then fails at getParameters(), and the catch below handles that.
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                if (sizes != null && !sizes.isEmpty()) {
                    // Takes the first size the camera lists; 640x480 is used only when the camera
                    // lists none.
                    parameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
                } else {
                    parameters.setPreviewSize(640, 480);
                }
                camera.setParameters(parameters);
                // The size is read back after setParameters, so the recorded size is what the
                // camera reports rather than only what was requested.
                previewWidth = camera.getParameters().getPreviewSize().width;
                previewHeight = camera.getParameters().getPreviewSize().height;
            }
            // This runs on every call, even when the camera is already open, so a new callback
            // replaces the old one.
            camera.setPreviewCallback(callback);
            return true;
        } catch (RuntimeException e) {
            LogUtils.log(TAG, "open camera: " + e);
            camera = null;
            return false;
        }
    }

    public void startPreview(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                LogUtils.log(TAG, "start preview: " + e);
            }
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public boolean isFlashLightOn() {
        return flashLightOn;
    }

    /**
     * Turns the torch on when it is off, and off when it is on.
     */
    public void switchFlashLight() {
        // A closed camera is opened without a frame callback just to drive the torch. If that
        // fails, nothing changes.
        if (camera == null && !open(null)) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        flashLightOn = !flashLightOn;
        // FLASH_MODE_TORCH keeps the flash lit continuously instead of firing with a photo.
        parameters.setFlashMode(flashLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void release() {
        if (camera != null) {
            // The callback is detached first so no frame arrives while the preview stops.
            // release() frees the camera for others, and the flag is reset because the torch goes
            // off with it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            flashLightOn = false;
        }
    }
}
