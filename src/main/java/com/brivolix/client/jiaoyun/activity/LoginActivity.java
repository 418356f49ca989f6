package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.RequestParams;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.bean.LoginBean;
import com.brivolix.client.jiaoyun.bean.LoginDB;
import com.brivolix.client.jiaoyun.database.LoginDao;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;
import com.brivolix.client.jiaoyun.util.PasswordEncoder;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.brivolix.client.jiaoyun.util.UserSettings;
import com.brivolix.client.jiaoyun.view.ModPasswordDialogFragment;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = LoginActivity.class.getSimpleName();

    private EditText phoneInput;
    private EditText passwordInput;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneInput = (EditText) findViewById(R.id.ed_phone);
        passwordInput = (EditText) findViewById(R.id.ed_password);
        progressBar = (ProgressBar) findViewById(R.id.login_progress);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    private void login() {
        final String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号！");
            return;
        }
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入密码！");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RequestSender.addToRequestQueue(new GsonRequest<LoginBean.Data>(Request.Method.POST,
                "https://www.rental.example/sharevehicles/api/login",
                LoginBean.Data.class, null,
                RequestParams.loginParams(phone, PasswordEncoder.encode(password)),
                new Response.Listener<LoginBean.Data>() {
                    @Override
                    public void onResponse(LoginBean.Data response) {
                        progressBar.setVisibility(View.GONE);
                        if (response == null) {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        } else if (!response.isSuccess()) {
                            ToastUtils.showToast(response.getMsg());
                        } else if (response.getData() == null) {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        } else {
                            saveLogin(phone, response.getData());
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showToast(getString(R.string.toast_network_error));
            }
        }), this);
    }

    private void saveLogin(String phone, LoginBean user) {
        UserSettings.setUserToken(user.getToken());
        UserSettings.setUserId(user.getId());
        UserSettings.setUserPhone(phone);
        LoginDB row = new LoginDB();
        row.setId(Integer.parseInt(user.getId()));
        row.setPhone(phone);
        row.setToken(user.getToken());
        LoginDao.save(row);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_password:
                ModPasswordDialogFragment.newInstance().show(getSupportFragmentManager(), TAG);
                break;
        }
    }
}
