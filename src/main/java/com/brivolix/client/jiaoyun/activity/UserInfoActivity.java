/*
 * Loads the signed-in user's profile into editable fields, lets the user pick a new avatar with
 * the image picker, and saves the profile. loadUserInfo runs on creation and again from the reload
 * button. Saving either posts the profile at once or, when a local image has been picked, first
 * uploads it with xUtils and then posts the profile with the returned image address.
 * localAvatarPath and avatarUrl carry the avatar between these steps, and separate overlays show
 * loading, load failure and saving.
 */
package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.RequestParams;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.base.BaseResponse;
import com.brivolix.client.jiaoyun.bean.AvatarUploadBean;
import com.brivolix.client.jiaoyun.bean.LoginBean;
import com.brivolix.client.jiaoyun.util.GsonUtils;
import com.brivolix.client.jiaoyun.util.ImageUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.brivolix.client.jiaoyun.util.UserSettings;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 个人信息页面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private EditText nameEdit;
    private EditText sexEdit;
    private EditText birthdayEdit;
    private EditText phoneEdit;
    private Button btnSave;
    private Button btnReload;

    private RelativeLayout rlLoading;
    private RelativeLayout rlLoadFail;
    private RelativeLayout rlSaving;
    private RelativeLayout rlAvatar;

    /**
     * Path of the image chosen in the picker; a non-empty value means the avatar still has to be
     * uploaded, and it is cleared once an upload succeeds.
     */
    private String localAvatarPath;
    /**
     * Server address of the current avatar, set from the loaded profile or from a successful
     * upload and sent by updateUser.
     */
    private String avatarUrl;

    /**
     * Permits one automatic re-upload after an unsuccessful upload reply; nothing resets it, so
     * that retry happens at most once per activity instance.
     */
    private boolean retried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        avatarView = (CircleImageView) findViewById(R.id.cl_avatar);
        nameEdit = (EditText) findViewById(R.id.ed_name);
        sexEdit = (EditText) findViewById(R.id.ed_sex);
        birthdayEdit = (EditText) findViewById(R.id.ed_birthday);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnReload = (Button) findViewById(R.id.btn_reload);

        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        rlSaving = (RelativeLayout) findViewById(R.id.rl_loading_no_bg);
        rlLoadFail = (RelativeLayout) findViewById(R.id.rl_load_fail);
        rlAvatar = (RelativeLayout) findViewById(R.id.rl_avatar);

        rlAvatar.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        loadUserInfo();
    }

    /**
     * GETs the profile with the stored token in the query string and parses it into
     * LoginBean.Data. A null reply, isSuccess false, missing data or a Volley error each show the
     * load-fail overlay, whose reload button calls this method again; the loading overlay is
     * hidden on every path.
     */
    private void loadUserInfo() {
        rlLoading.setVisibility(View.VISIBLE);
        GsonRequest<LoginBean.Data> request = new GsonRequest<LoginBean.Data>(
                Request.Method.GET,
                "https://www.rideshare.example/sharevehicles/api/user?token=" + UserSettings.getUserToken(),
                LoginBean.Data.class,
                null,
                null,
                new Response.Listener<LoginBean.Data>() {
                    @Override
                    public void onResponse(LoginBean.Data response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (response.getData() != null) {
                                    nameEdit.setText(response.getData().getName());
                                    // Puts the cursor after the name, which needs getName to be
                                    // non-null or length() throws.
                                    nameEdit.setSelection(response.getData().getName().length());
                                    String sex = "";
                                    // Turns the server's sex code into display text before filling
                                    // sexEdit; updateUser maps the text back to a code.
                                    if ("".equals(response.getData().getSex())) {
                                        sex = "";
                                    } else if ("0".equals(response.getData().getSex())) {
                                        sex = "";
                                    } else {
                                        sex = "";
                                    }
                                    sexEdit.setText(sex);
                                    phoneEdit.setText(response.getData().getPhone());
                                    // Kept so that a save without a newly picked picture sends the
                                    // current avatar address again.
                                    avatarUrl = response.getData().getUserPhoto();
                                    ImageUtils.displayImage(avatarView, avatarUrl);
                                } else {
                                    rlLoadFail.setVisibility(View.VISIBLE);
                                    ToastUtils.showToast(getString(R.string.toast_network_error));
                                }
                            } else {
                                rlLoadFail.setVisibility(View.VISIBLE);
                                ToastUtils.showToast(response.getMsg());
                            }
                        } else {
                            rlLoadFail.setVisibility(View.VISIBLE);
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        }
                        rlLoading.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rlLoadFail.setVisibility(View.VISIBLE);
                        rlLoading.setVisibility(View.GONE);
                        ToastUtils.showToast(getString(R.string.toast_network_error));
                    }
                });
        RequestSender.addToRequestQueue(request, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 1000) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0 && images.get(0) != null) {
                    localAvatarPath = images.get(0).path;
                    ImagePicker.getInstance().getImageLoader().displayImage(this, localAvatarPath, avatarView, 40, 40);
                }
            } else {
                ToastUtils.showToast("获取头像失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                // Request code 1000 must match the check in onActivityResult.
                startActivityForResult(new Intent(this, ImageGridActivity.class), 1000);
                break;
            case R.id.btn_save:
                String name = nameEdit.getText().toString();

                // Only the name is required; the other fields are sent as they are.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast("用户昵称不能为空");
                    break;
                }

                // With no newly picked image the existing avatarUrl is reused; otherwise the
                // upload runs first and calls updateUser itself once it succeeds.
                if (TextUtils.isEmpty(localAvatarPath)) {
                    updateUser(avatarUrl);
                } else {
                    uploadAvatar(localAvatarPath);
                }
                break;
            case R.id.btn_reload:
                rlLoadFail.setVisibility(View.GONE);
                loadUserInfo();
                break;
        }
    }

    /**
     * Sends the token and the image file as a multipart POST through xUtils. A parsed reply with
     * success and data clears localAvatarPath, stores the returned address and chains into
     * updateUser; a parsed failure retries once through retried; an empty body, an error or a
     * cancel shows a toast. onFinished also hides the saving overlay.
     */
    private void uploadAvatar(String path) {

        rlSaving.setVisibility(View.VISIBLE);

        org.xutils.http.RequestParams avatarParams = new org.xutils.http.RequestParams("https://www.rideshare.example/sharevehicles/api/updateUserImage");
        avatarParams.addBodyParameter("token", UserSettings.getUserToken());
        avatarParams.setMultipart(true);

        // 上传文件
        avatarParams.addBodyParameter("file", new File(path), null);
        x.http().post(avatarParams, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
                rlSaving.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    AvatarUploadBean avatarUploadBean = GsonUtils.fromJson(result, AvatarUploadBean.class);
                    if (avatarUploadBean != null && avatarUploadBean.isSuccess() && avatarUploadBean.getData() != null) {
                        // 上传头像成功后开始更新用户信息（包括头像）
                        localAvatarPath = "";
                        avatarUrl = avatarUploadBean.getData().getImageUrl();
                        updateUser(avatarUrl);
                    } else {
                        if (!retried) {
                            retried = true;
                            // Retries with the same path, since localAvatarPath is cleared only
                            // after a successful upload.
                            uploadAvatar(localAvatarPath);
                        } else {
                            rlSaving.setVisibility(View.GONE);
                            ToastUtils.showToast("头像上传失败1");
                        }
                    }
                } else {
                    rlSaving.setVisibility(View.GONE);
                    ToastUtils.showToast("头像上传失败2");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                rlSaving.setVisibility(View.GONE);
                ToastUtils.showToast("头像上传失败3");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                rlSaving.setVisibility(View.GONE);
                ToastUtils.showToast("头像上传失败4");
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; both callers pass the field, which
     * uploadAvatar has just updated on success. Reads the form, maps the shown sex text back to a
     * code, shows the saving overlay and POSTs the body built by RequestParams.profileParams,
     * hiding the overlay in both listeners.
     */
    private void updateUser(String avatarUrl) {
        // 姓名
        String name = nameEdit.getText().toString();
        // 性别
        String sex = sexEdit.getText().toString();
        // 生日
        String birthday = birthdayEdit.getText().toString();
        // 手机号
        String phone = phoneEdit.getText().toString();

        if ("".equals(sex)) {
            sex = "1";
        } else if ("".equals(sex)) {
            sex = "0";
        } else {
            sex = "";
        }

        rlSaving.setVisibility(View.VISIBLE);

        // 更新用户信息
        GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(Request.Method.POST, "https://www.rideshare.example/sharevehicles/api/updateUser", BaseResponse.class, null, RequestParams.profileParams(name, sex, "", "", avatarUrl), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // A null parsed reply is handled like a network failure, while isSuccess false
                // shows the server's message.
                if (response != null) {
                    if (response.isSuccess()) {
                        ToastUtils.showToast("");
                    } else {
                        ToastUtils.showToast(response.getMsg());
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.toast_network_error));
                }
                rlSaving.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rlSaving.setVisibility(View.GONE);
                ToastUtils.showToast(getString(R.string.toast_network_error));
            }
        });
        RequestSender.addToRequestQueue(request, this);
    }
}
