/*
 * Lets a user request a verification code and reset the password for a phone number from a bottom
 * sheet. Tapping the code label starts a 60-second countdown and sends the code request; the
 * countdown ends early when the server or network reports a failure. The submit button checks the
 * phone, code and password, which must be at least six characters. It then posts the encoded
 * password and shows the progress bar until a response arrives, dismissing the sheet on success.
 * Views are bound in onViewCreated, which must run before either click path or the timer uses
 * them.
 */
package com.brivolix.client.jiaoyun.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.api.RequestParams;
import com.brivolix.client.jiaoyun.base.BaseResponse;
import com.brivolix.client.jiaoyun.util.DensityUtils;
import com.brivolix.client.jiaoyun.util.PasswordEncoder;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;

public class ModPasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button submitButton;
    private TextView codeButton;
    private ProgressBar progressBar;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    /**
     * One timer per fragment, running 60 s in 1 s steps. onTick shows the whole seconds left, and
     * onFinish restores the label and its clickability.
     */
    private final CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);

    public static ModPasswordDialogFragment newInstance() {
        return new ModPasswordDialogFragment();
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString();
        // An empty phone number only shows a toast; the timer and the request are not started.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号！");
        } else {
            // The label is made unclickable and the countdown started before the request goes out,
            // so taps during the wait do nothing until onFinish restores it.
            codeButton.setClickable(false);
            countDownTimer.start();
            GsonRequest<BaseResponse> request = new GsonRequest<>(Request.Method.GET,
                    ApiUrls.pinUrl(phone), BaseResponse.class, null, null,
                    new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    // code sent: the countdown runs on
                                    ToastUtils.showToast("发送成功");
                                    // Returning here keeps the countdown running, so the label
                                    // stays locked for the rest of the 60 s.
                                    return;
                                } else {
                                    ToastUtils.showToast(response.getMsg());
                                }
                            } else {
                                ToastUtils.showToast(getString(R.string.toast_network_error));
                            }

                            // cancel() does not call onFinish, so it is called directly to reset
                            // the label and clickability at once after a failure.
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.showToast(getString(R.string.toast_network_error));
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            });

            RequestSender.addToRequestQueue(request, this);
        }
    }

    private void changePassword() {
        String phone = phoneEdit.getText().toString();
        // The checks run in order: phone, code, password, then length. The first failing check
        // shows its toast and nothing is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号！");
        } else {
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast("请输入验证码！");
            } else {
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("请输入密码！");
                } else {
                    // The length counts characters: "12345" is rejected and "123456" is accepted.
                    if (password.length() < 6) {
                        ToastUtils.showToast("密码至少为6位！");
                    } else {
                        // The progress bar is hidden again in both the response and the error
                        // callbacks.
                        progressBar.setVisibility(View.VISIBLE);

                        // The password is encoded before it goes into the request parameters.
                        GsonRequest<BaseResponse> request = new GsonRequest<>(Request.Method.POST,
                                "https://www.transit-app.example/sharevehicles/api/password", BaseResponse.class, null,
                                RequestParams.resetPasswordParams(phone,
                                        PasswordEncoder.encode(password),
                                        PasswordEncoder.encode(password), code),
                                new Response.Listener<BaseResponse>() {
                                    @Override
                                    public void onResponse(BaseResponse baseResponse) {
                                        if (baseResponse != null) {
                                            if (baseResponse.isSuccess()) {
                                                // password changed
                                                ToastUtils.showToast("密码修改成功");
                                                // The sheet closes only on success; a server-side
                                                // failure leaves it open so the user can correct the
                                                // input and retry.
                                                dismiss();
                                            } else {
                                                ToastUtils.showToast(baseResponse.getMsg());
                                            }
                                        } else {
                                            ToastUtils.showToast(getString(R.string.toast_network_error));
                                        }

                                        // The progress bar is hidden after every response, whether
                                        // or not it succeeded.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.showToast(getString(R.string.toast_network_error));
                            }
                        });

                        RequestSender.addToRequestQueue(request, this);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The submit button runs changePassword and the code label runs sendCode.
            case R.id.btn_register:
                changePassword();
                break;
            case R.id.tv_code:
                sendCode();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_mod_password, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);//点击dialog之外dismiss dialog
        Window dialogWindow = getDialog().getWindow();//选中当前的window
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
            // The height is fixed at 500 dp, converted to pixels, rather than wrapping the
            // content.
            params.height = DensityUtils.dpToPx(500f);//设置高度
            params.gravity = Gravity.BOTTOM;//设置显示位置
            dialogWindow.setAttributes(params);//调用setAttributes()方法对WindowManager.Layoutparams进行赋值

            dialogWindow.setWindowAnimations(R.style.AnimBottom);//设置对话框入场和出场的动画
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);//清除背景色
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both click listeners are set here, so neither sendCode nor changePassword can run before
        // the views they read are bound.
        submitButton = (Button) view.findViewById(R.id.btn_register);
        codeButton = (TextView) view.findViewById(R.id.tv_code);
        progressBar = (ProgressBar) view.findViewById(R.id.register_progress);
        submitButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        phoneEdit = (EditText) view.findViewById(R.id.ed_phone);
        codeEdit = (EditText) view.findViewById(R.id.ed_code);
        passwordEdit = (EditText) view.findViewById(R.id.ed_password);
    }

    /**
     * An inner class, so its callbacks update the enclosing fragment's code label directly.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("获取验证码");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59 999 ms left shows "59s".
            codeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
