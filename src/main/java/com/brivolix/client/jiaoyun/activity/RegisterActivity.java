/*
 * Registers an account from a phone number, a password typed twice, an SMS code and an accepted
 * agreement. requestSmsCode asks the server to text a code and starts a 60-second countdown that
 * keeps the code button locked. register checks the fields in order and posts them, with both
 * passwords passed through PasswordEncoder. A successful registration closes the page, and the
 * options menu opens LoginActivity for users who already have an account.
 */
package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.api.RequestParams;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.base.BaseResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;
import com.brivolix.client.jiaoyun.util.PasswordEncoder;
import com.brivolix.client.jiaoyun.util.ToastUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 手机号码
     */
    private EditText phoneInput;
    /**
     * 密码
     */
    private EditText passwordInput;
    /**
     * 确认密码
     */
    private EditText passwordAgainInput;
    /**
     * 验证码
     */
    private EditText codeInput;
    private Button registerButton;
    private TextView codeButton;
    private TextView ruleView;
    private ProgressBar progressBar;
    /**
     * Only its checked state gates register(). The listener below just swaps the button
     * background.
     */
    private CheckBox agreeCheckBox;
    /**
     * 定义验证码倒计时内部类
     */
    private class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Unlocks the code button. It is also called directly after cancel when the SMS request
         * fails, because cancel alone does not run onFinish.
         */
        @Override
        public void onFinish() {
            codeButton.setText("");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left using integer division; for example, 59600 ms shows 59.
            codeButton.setText(millisUntilFinished / 1000 + "");
        }
    }
    /**
     * One timer instance, reused for every request, counts 60000 ms in ticks of 1000 ms.
     */
    private final SmsCountDownTimer countDownTimer = new SmsCountDownTimer(60000L, 1000L);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化控件
        registerButton = (Button) findViewById(R.id.btn_register);
        codeButton = (TextView) findViewById(R.id.tv_code);

        ruleView  = (TextView) findViewById(R.id.tv_check_rule);
        progressBar  = (ProgressBar) findViewById(R.id.register_progress);
        agreeCheckBox = (CheckBox)findViewById(R.id.checkbox);

        registerButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        ruleView.setOnClickListener(this);

        // Only changes how the button looks. register() checks isChecked itself, so the button
        // stays clickable either way.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    registerButton.setBackground(ContextCompat.getDrawable(RegisterActivity.this,R.drawable.btn_login_bg));
                } else {
                    registerButton.setBackground(ContextCompat.getDrawable(RegisterActivity.this,R.drawable.btn_login_bg_gray));
                }
            }
        });

        phoneInput = (EditText) findViewById(R.id.ed_phone);
        codeInput = (EditText) findViewById(R.id.ed_code);
        passwordInput = (EditText) findViewById(R.id.ed_password);
        passwordAgainInput = (EditText) findViewById(R.id.ed_password_again);
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        String phoneNum = phoneInput.getText().toString();
        // An empty number returns before the button is locked or the timer is started.
        if(TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast("请输入手机号！");
            return;
        }
        // The button is locked and the countdown started before the request, so repeated taps
        // cannot send a second request while one is pending.
        codeButton.setClickable(false);
        countDownTimer.start();
        RequestSender.addToRequestQueue(new GsonRequest<BaseResponse>(Request.Method.GET,
                ApiUrls.pinUrl(phoneNum),
                BaseResponse.class,null,null,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if(response != null){
                            if(response.isSuccess()){
                                ToastUtils.showToast("");
                                // Success returns early and leaves the countdown running, so the
                                // button stays locked for the rest of the minute.
                                return;
                            } else {
                                ToastUtils.showToast(response.getMsg());
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        }
                        // Failure stops the countdown and calls onFinish directly, which unlocks
                        // the button at once.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
                ToastUtils.showToast(getString(R.string.toast_network_error));
            }
        }),this);
    }

    /**
     * 注册
     */
    private void register() {
        // With the agreement unchecked, a tap does nothing at all, not even a message.
        if(agreeCheckBox.isChecked()){
            final String phoneNum = phoneInput.getText().toString();
            // The checks run in this order: phone present, password present, password at least 6
            // long, both passwords equal, code present. The first failure shows its message and
            // stops.
            if(TextUtils.isEmpty(phoneNum)) {
                ToastUtils.showToast("请输入手机号！");
                return;
            }
            final String password = passwordInput.getText().toString();
            if(TextUtils.isEmpty(password)) {
                ToastUtils.showToast("");
                return;
            }
            // Length counts characters, so "12345" is refused and "123456" passes.
            if(password.length() < 6){
                ToastUtils.showToast("密码至少为6位！");
                return;
            }
            final String passwordAgain = passwordAgainInput.getText().toString();
            if(!password.equals(passwordAgain)){
                ToastUtils.showToast("两次密码不一致！");
                return;
            }
            String code = codeInput.getText().toString();
            if(TextUtils.isEmpty(code)) {
                ToastUtils.showToast("");
                return;
            }
            // The progress bar stays visible until one of the listeners below hides it.
            progressBar.setVisibility(View.VISIBLE);
            // Both passwords are encoded with PasswordEncoder before they go into the request
            // params; the plain text is not sent.
            RequestSender.addToRequestQueue(new GsonRequest<BaseResponse>(Request.Method.POST,
                    "",
                    BaseResponse.class,null,
                    RequestParams.registerParams(phoneNum,
                            PasswordEncoder.encode(password),
                            PasswordEncoder.encode(passwordAgain),
                            code),
                    new Response.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if(response != null){
                        // Only a successful reply closes the page. A refusal shows the server's
                        // msg and keeps the fields so the user can correct them.
                        if(response.isSuccess()){
                            ToastUtils.showToast("");
                            finish();
                        }else {
                            ToastUtils.showToast(response.getMsg());
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.toast_network_error));
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showToast(getString(R.string.toast_network_error));
                }
            }),this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_check_rule:
                // Opens the agreement page in BrowserActivity.
                BrowserActivity.start(this, "http://www.busline.example/bus/protocol.html");
                break;
            case R.id.btn_register:
                //注册
                register();
                break;
            case R.id.tv_code:
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Opens login without finishing this page, so pressing back returns here.
            case R.id.action_login:
                //已经有账号，直接登录
                startActivity(new Intent(this,LoginActivity.class));
                break;
            default:
                break;
        }
        // Every item, action_login included, also goes to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
