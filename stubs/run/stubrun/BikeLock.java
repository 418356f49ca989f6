package stubrun;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.brivolix.client.jiaoyun.service.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the bike lock, a Bluetooth LE peripheral (no device here). It accepts the app's
 * GATT connection to its MAC, offers the lock's serial service, and answers the pair key
 * "*orderId,password#" with "BickNo:number;" when the password is its own and it holds a bike,
 * else with "NO BIKE". A lock that stays silent, or drops the link, can be asked for.
 */
public class BikeLock {

    private final String mac;
    private final String password;
    private final String bikeNo;
    private boolean silent;
    private BluetoothGatt gatt;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BikeLock(String mac, String password, String bikeNo) {
        this.mac = mac;
        this.password = password;
        this.bikeNo = bikeNo;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(this::accept);
    }

    /** The lock takes the link but never answers. */
    public BikeLock silent() {
        silent = true;
        return this;
    }

    /** The lock drops the link, as one that loses power does. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    private void accept(final BluetoothGatt connection) {
        gatt = connection;
        final ShadowBluetoothGatt shadow = shadowOf(connection);
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(serial);
        shadow.addDiscoverableService(service);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                String text = new String(c.getValue(), StandardCharsets.UTF_8);
                if (silent || !text.startsWith("*") || !text.endsWith("#")) {
                    return;
                }
                String[] key = text.substring(1, text.length() - 1).split(",", 2);
                String reply = key.length == 2 && password.equals(key[1]) && bikeNo != null
                        ? "BickNo:" + bikeNo + ";" : "NO BIKE";
                serial.setValue(reply.getBytes(StandardCharsets.UTF_8));
                app.onCharacteristicChanged(g, serial);
            }
        });
        handler.post(() -> shadow.notifyConnection(mac));
    }
}
