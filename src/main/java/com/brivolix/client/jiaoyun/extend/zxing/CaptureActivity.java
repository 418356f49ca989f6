/*
 * Camera QR scanner. onResume opens the camera with this activity as its frame callback, the
 * preview starts once the surface exists, and each preview frame is tried with ZXing until one
 * decodes. The first decoded text is returned and the activity closes; otherwise the manual-entry
 * screen's result intent is handed back unchanged. onPause releases the camera so other screens or
 * apps can use it.
 */
package com.brivolix.client.jiaoyun.extend.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.activity.QRCodeInputActivity;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.extend.zxing.camera.CameraController;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code with the camera and returns its text as "RESULT" with RESULT_OK. The input
 * button opens QRCodeInputActivity for typing the code; its result is passed on.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener,
        Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Request code that ties the manual-entry result back in onActivityResult.
     */
    private static final int REQUEST_INPUT = 1;

    private CameraController cameraController;
    private SurfaceView previewView;
    private ImageView flashImage;
    /**
     * One reader is reused for every frame.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cameraController = new CameraController(getApplication());
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        flashImage = (ImageView) findViewById(R.id.id_iv_flash);
        Button inputButton = (Button) findViewById(R.id.btn_input);
        flashImage.setOnClickListener(this);
        inputButton.setOnClickListener(this);
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume because onPause releases it.
        cameraController.open(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraController.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview can only start once the surface exists. If the camera failed to open,
        // startPreview does nothing.
        cameraController.startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int width = cameraController.getPreviewWidth();
        int height = cameraController.getPreviewHeight();
        // Only the first width*height bytes, the luminance plane, are read, so shorter frames are
        // skipped; for example, 640x480 needs at least 307200 bytes.
        if (data == null || data.length < width * height) {
            return;
        }
        try {
            // The whole frame is treated as one greyscale image, with no crop and no mirroring.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
            // The caller reads the scanned text from the "RESULT" extra.
            setResult(RESULT_OK, new Intent().putExtra("RESULT", result.getText()));
            finish();
        } catch (Exception e) {
            // no code in this frame; wait for the next one
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_flash:
                cameraController.switchFlashLight();
                // The icon follows the new state: ic_camera_light while the torch is on,
                // ic_camera_light_open while it is off.
                flashImage.setImageResource(cameraController.isFlashLightOn()
                        ? R.drawable.ic_camera_light : R.drawable.ic_camera_light_open);
                break;
            case R.id.btn_input:
                startActivityForResult(new Intent(this, QRCodeInputActivity.class), REQUEST_INPUT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed entry that carries data ends the scanner; a cancelled entry returns to
        // scanning. The input screen's intent is forwarded as is, so its extras reach the caller
        // exactly as that screen set them.
        if (requestCode == REQUEST_INPUT && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
