/*
 * Binds to BluetoothLeService, connects to a lock by MAC address, sends a pairing command once
 * connected, and turns replies into a bike number or an error for BikeNoCallback. bind() must run
 * first, because the service reference only arrives later in onServiceConnected. Until then
 * connect and disconnect do nothing and isConnected returns false. The presenter registers itself
 * as the service's BluetoothCallback, so connection events and received text come back through
 * onConnected, onReceive and the loss handlers. A Handler delays the pairing command, and unbind()
 * clears any pending post before it releases the service.
 */
package com.brivolix.client.jiaoyun.map;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.brivolix.client.jiaoyun.callback.BikeNoCallback;
import com.brivolix.client.jiaoyun.callback.BluetoothCallback;
import com.brivolix.client.jiaoyun.service.BluetoothLeService;
import com.brivolix.client.jiaoyun.util.LogUtils;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理蓝牙逻辑
 */

public class BluetoothPresenter implements BluetoothCallback {

    public static final String TAG = BluetoothPresenter.class.getSimpleName();

    private Context context=null;
    private BluetoothLeService service;//蓝牙服务
    /**
     * bind() sets this, and unbind() acts only when it is set, whether or not the service has
     * arrived yet.
     */
    private boolean serviceBound = false;
    private BikeNoCallback callback;
    /**
     * Stored by connect() and read later by the delayed pairing command, so they are set before
     * service.connect runs.
     */
    private String lockKey;
    private String lockCode;
    /**
     * The no-argument Handler uses the Looper of the thread that builds the presenter, so posted
     * work runs there; unbind() removes all of it.
     */
    private Handler handler = new Handler();
    private ServiceConnection serviceConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            BluetoothPresenter.this.service = ((BluetoothLeService.LocalBinder) service).getService();
            BluetoothPresenter.this.service.setCallback(BluetoothPresenter.this);
            // If initialize() fails, a toast is shown but service stays set, so connect and
            // isConnected still reach it.
            if (!BluetoothPresenter.this.service.initialize()) {
                ToastUtils.showToast("\u5f00\u542f\u84dd\u7259\u5931\u8d25");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; serviceBound stays true, so a later unbind() still
            // calls unbindService.
            service = null;
        }
    };

    public BluetoothPresenter(Context context, BikeNoCallback callback) {
        this.context = context;
        this.callback=callback;
    }

    /**
     * 设备断开
     */
    @Override
    public void onDisconnected() {
        LogUtils.log(TAG,  "OnBlueReceiveListener : device disconnected");
        // An empty message marks a failure with no text to show; each failure path here except "NO
        // BIKE" passes it.
        callback.onError("");
    }

    /**
     * 解绑
     */
    public void unbind(Context context) {
        handler.removeCallbacksAndMessages(null);
        if (this.serviceBound) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered; here it is logged, not rethrown.
                context.unbindService(this.serviceConnection);
            } catch (IllegalArgumentException e) {
                LogUtils.log(TAG,  e.getMessage());
            }
            this.service = null;
            this.serviceBound = false;
        }
    }

    /**
     * 设备连接成功
     */
    @Override
    public void onConnected(String address) {
        LogUtils.log(TAG,  "OnBlueReceiveListener :device connectSuccess");
        // The pairing key is built from the stored lockKey and lockCode and written 500 ms after
        // the connect event; unbind() cancels it if it is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCommand(MiscUtils.buildPairKey(lockKey, lockCode));
            }
        },500);


    }


    /**
     * 设备连接
     */
    public void connect(String lockMac, String lockKey, String lockCode) {
        // When already connected, or before the service has arrived, nothing happens and no
        // callback fires.
        if (!isConnected()) {
            if (service != null) {
                this.lockKey = lockKey;
                this.lockCode = lockCode;
                boolean result = service.connect(lockMac);
                if (!result) {
                    callback.onError("");
                }
                LogUtils.log(TAG, "Connect request result=" + result);
            }
        }
    }

    /**
     * 连接丢失
     */
    @Override
    public void onConnectLost() {
        LogUtils.log(TAG, "OnBlueReceiveListener :connectLost");
        callback.onError("");
    }

    /**
     * 内容返回
     */
    @Override
    public void onReceive(String receivedMsg) {
        LogUtils.log(TAG, "OnBlueReceiveListener onReceiver:" +receivedMsg);
        // 开锁后返回 "BickNo:编号;"，无车时返回 "NO BIKE"
        if (!TextUtils.isEmpty(receivedMsg)){
            if (receivedMsg.startsWith("BickNo")) {
                String bikeNo="";
                Pattern p = Pattern.compile("BickNo:(.*?);");
                Matcher m = p.matcher(receivedMsg);
                // Every match is visited, so the last "BickNo:...;" group wins; "BickNo:123;"
                // yields "123", and a message with no complete group reports an empty number.
                while (m.find()) {
                    bikeNo = m.group(1);
                }

                callback.onBikeNo(bikeNo);
            } else if(receivedMsg.startsWith("NO BIKE")) {
                callback.onError("\u6ca1\u6709\u7a7a\u95f2\u7684\u81ea\u884c\u8f66");
            }else {
                callback.onError("");
            }
        }else {
            callback.onError("");
        }

    }


    /**
     * 绑定服务
     */
    public void bind() {
        if (service == null) {
            serviceBound = true;
            Intent intent = new Intent(context, BluetoothLeService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 发送蓝牙命令
     */
    public void sendCommand(String command) {
        // Needs the service to be bound already; the command text is passed to write unchanged.
        service.write(command);
    }

    /**
     * 是否连接
     */
    public boolean isConnected() {
        if (service != null) {
            return service.isConnected();
        } else {
            return false;
        }
    }

    /**
     * 断开蓝牙
     */
    public void disconnect() {
        // Acts only when the service reports a live connection; otherwise it does nothing.
        if (isConnected()) {
            if (service != null) {
                service.disconnect();
                LogUtils.log(TAG, "disconnect");
            }
        }
    }
}
