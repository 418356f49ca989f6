/*
 * Bound service that holds one GATT link to a lock. connect() starts a direct connection, the
 * connected event triggers service discovery, and the link is marked connected only once the
 * expected characteristic is found. Writes go to that characteristic, and its notifications are
 * decoded as UTF-8 text. GATT events arrive off the main thread and are forwarded through a
 * main-thread handler. The closing flag tells disconnects this service asked for apart from lost
 * links.
 */
package com.brivolix.client.jiaoyun.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brivolix.client.jiaoyun.callback.BluetoothCallback;
import com.brivolix.client.jiaoyun.util.LogUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Talks to the bike lock over Bluetooth LE GATT: a serial service whose one characteristic takes
 * writes and notifies replies. Link events and received texts go to the callback on the main
 * thread.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Looked up after discovery; a device that lacks either of these is disconnected.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Lets a client in the same process call the service directly after binding.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Everything that reaches the callback is posted through this main-thread handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothCallback callback;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Address of the current or last connection attempt, reported in onConnected.
     */
    private String lockMac;
    /**
     * True only between finding the characteristic and the next disconnect event.
     */
    private boolean connected = false;
    /**
     * Set by disconnect() and cleared by connect(). It is read when the link goes down to tell a
     * requested close from a lost link.
     */
    private boolean closing = false;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.log(TAG, "connected to " + lockMac);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Both flags are copied before they are reset, because the posted runnable runs
                // later and a new connect() may already have changed them. For example,
                // disconnect() after onConnected gives onDisconnected, losing range after
                // onConnected gives onConnectLost, and a failed attempt before discovery gives
                // onDisconnected.
                final boolean wasConnected = connected;
                final boolean expected = closing;
                connected = false;
                // The GATT object is closed on every disconnect, so each new link needs a fresh
                // connect().
                closeGatt();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (wasConnected && !expected) {
                            callback.onConnectLost();
                        } else {
                            callback.onDisconnected();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            // The two lookups are chained so that a missing service also gives null rather than an
            // exception.
            characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            if (characteristic == null) {
                LogUtils.log(TAG, "lock service not found");
                // disconnect() marks closing, so the resulting event reports onDisconnected rather
                // than a lost link.
                disconnect();
                return;
            }
            // Notification delivery is turned on before the link is reported as connected.
            g.setCharacteristicNotification(characteristic, true);
            connected = true;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected(lockMac);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // The text is decoded right away on the Bluetooth thread, so the posted string stays
            // fixed even if the characteristic's value changes before the handler runs.
            final String text = new String(c.getValue(), CHARSET);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceive(text);
                }
            });
        }
    };

    /**
     * Events are dropped when no callback is set; the check happens when the event is posted.
     */
    private void post(Runnable event) {
        if (callback != null) {
            handler.post(event);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When the bound client goes away, the lock link is closed as a requested disconnect.
        disconnect();
        return super.onUnbind(intent);
    }

    public void setCallback(BluetoothCallback callback) {
        this.callback = callback;
    }

    /**
     * Gets the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize() {
        // A missing manager and a missing adapter both give false.
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    public boolean connect(String mac) {
        // Refuses when initialize() wasn't called or failed, and refuses malformed addresses;
        // checkBluetoothAddress expects upper-case, colon-separated hex.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        // Any earlier GATT object is closed before a new one is made, so only one link is held at
        // a time.
        closeGatt();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        lockMac = mac;
        closing = false;
        // autoConnect false asks for a direct connection now. A true return only means the attempt
        // started; success arrives later as onConnected.
        gatt = device.connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean write(String text) {
        // Writes need discovery to have found the characteristic. Before that, or after a
        // disconnect, they return false.
        if (gatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(text.getBytes(CHARSET));
        // The result only says whether the write was started; no write-completion event is
        // handled.
        return gatt.writeCharacteristic(characteristic);
    }

    public void disconnect() {
        if (gatt != null) {
            // The flag is set first so the disconnect event is reported as onDisconnected; the
            // GATT object itself is closed in that event.
            closing = true;
            gatt.disconnect();
        }
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
            // The characteristic belongs to the closed link, so it is cleared too, and write()
            // fails until the next discovery.
            characteristic = null;
        }
    }
}
