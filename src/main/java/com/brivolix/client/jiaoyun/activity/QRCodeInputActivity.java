/*
 * Collects a code from a grid input and returns it to the caller as the RESULT extra with
 * RESULT_OK, but only when it has exactly seven characters. The query button stays grey and
 * unclickable until the grid reports finished input, and submitPassword checks the length again
 * before returning. A flash control switches the camera light through CameraController, with
 * flashOn tracking its state. The camera is released in onPause.
 */
package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.extend.zxing.camera.CameraController;
import com.brivolix.client.jiaoyun.util.ToastUtils;

/**
 * Function：二维码页面
 */
public class QRCodeInputActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Static flag other classes can read; onDestroy sets it back to false.
     */
    public static boolean isRunning = false;
    private CameraController scanner;

    private ImageView flashImage;
    private GridPasswordView passwordView;
    private String password;
    private Button queryButton;

    private boolean flashOn = false;


    /**
     * switchFlashLight flips the light, so it is called only when the requested state differs from
     * flashOn. Asking for the current state does nothing, which keeps the field and the light in
     * step.
     */
    private void setFlash(boolean on) {
        if (flashOn != on) {
            flashOn = !flashOn;
            scanner.switchFlashLight();
        }
    }

    private boolean flagFromIntent = false;

    private void initViews() {
        passwordView = (GridPasswordView) findViewById(R.id.pswView);
        queryButton = (Button) findViewById(R.id.id_bt_query);
        flashImage = (ImageView) findViewById(R.id.id_iv_flash);
        passwordView.setPasswordVisibility(true);
        // Any edit greys out and disables the query button. The button comes back only when the
        // grid reports complete input, which also stores the code in password.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                queryButton.setBackgroundResource(R.color.color6e);
                queryButton.setClickable(false);
            }

            @Override
            public void onInputFinish(String psw) {
                password = psw;
                queryButton.setBackgroundResource(R.color.productColor);
                queryButton.setClickable(true);
            }

        });
        queryButton.setOnClickListener(this);
        flashImage.setOnClickListener(this);
    }

    private void submitPassword() {
        // Reads the code from the view, not from the password field. An empty code shows a message
        // and returns. Any length other than 7 shows a message and the page stays open. Only
        // exactly 7 characters go back to the caller.
        if (TextUtils.isEmpty(passwordView.getPassWord())) {
            ToastUtils.showToast("");
            return;
        } else if (passwordView.getPassWord().length() != 7) {
            ToastUtils.showToast("");
        } else {
            Intent rIntent = new Intent();
            rIntent.putExtra("RESULT", passwordView.getPassWord());
            setResult(RESULT_OK, rIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_input);

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initToolbar();

        scanner = new CameraController(getApplication());
        final Intent intent = getIntent();
        if (intent != null) {
            flagFromIntent = intent.getBooleanExtra("", false);
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released each time the page leaves the foreground.
        scanner.release();
    }

    /**
     * The icon is picked from the state before toggling, and then toggleFlash flips both the light
     * and flashOn.
     */
    private void refreshFlashIcon() {
        if (flashOn) {
            flashImage.setImageResource(R.drawable.ic_camera_light);
        } else {
            flashImage.setImageResource(R.drawable.ic_camera_light_open);
        }
        toggleFlash();
    }

    public void toggleFlash() {
        if (flashOn)
            this.setFlash(false);
        else
            this.setFlash(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_flash:
                refreshFlashIcon();
                break;
            case R.id.id_bt_query:
                submitPassword();
                break;
            default:
                break;
        }
    }
}
