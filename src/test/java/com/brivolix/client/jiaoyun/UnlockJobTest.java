/*
 * Drives the bike unlock flow from a logged-in home screen under Robolectric, with Bluetooth LE
 * switched on and the lock service bound. A tap on use-bike opens the scan screen, a code is
 * handed back as its activity result, and a BikeLock answers, stays silent or drops its link. The
 * helpers are meant to be called in order: readyHome prepares the device, useBike or use taps and
 * waits for the scan request, lockOf arms the lock for the bike, and returnCode answers the scan
 * request last. Outcomes are checked through toasts, server request counts and private fields read
 * by reflection.
 */
package com.brivolix.client.jiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brivolix.client.jiaoyun.activity.HomeActivity;
import com.brivolix.client.jiaoyun.activity.LoginActivity;
import com.brivolix.client.jiaoyun.activity.QRCodeInputActivity;
import com.brivolix.client.jiaoyun.callback.BikeNoCallback;
import com.brivolix.client.jiaoyun.extend.zxing.CaptureActivity;
import com.brivolix.client.jiaoyun.extend.zxing.camera.CameraController;
import com.brivolix.client.jiaoyun.map.BluetoothPresenter;
import com.brivolix.client.jiaoyun.service.BluetoothLeService;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubrun.AppHarness;
import stubrun.BikeLock;

public class UnlockJobTest extends AppTestBase {

    /**
     * Seven digits, the length that manual entry requires; the test server has a stake for this
     * bike, whose mac and password lockOf reads.
     */
    private static final String BIKE = "1000035";

    /** A logged-in user on the home screen of a phone with Bluetooth LE, on, and a bindable lock service. */
    private HomeActivity readyHome(boolean cameraGranted) throws Exception {
        // Logging in first matters: the first test shows that a guest's tap on use-bike opens the
        // login screen instead of the scan screen.
        login(PHONE, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // The first test turns the adapter off again after this call so that it reaches the
        // enable-Bluetooth request.
        adapter.setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Registers the started service's binder for its component, so that a bindService call
        // from the app connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        if (cameraGranted) {
            // When the permission is not granted, use-bike asks for the camera permission first,
            // which the denied-camera test relies on.
            AppHarness.grant(Manifest.permission.CAMERA);
        }
        return home();
    }

    /** Taps use-bike and returns the scan screen's request, once it is opened. */
    private ShadowActivity.IntentForResult useBike(HomeActivity home) {
        return use(home, home.findViewById(R.id.rl_use_bike_btn));
    }

    private ShadowActivity.IntentForResult use(HomeActivity home, View button) {
        button.performClick();
        // Waits for a started request aimed at CaptureActivity and returns it; returnCode later
        // answers this same request.
        return awaitStarted(home, "scan screen", component(CaptureActivity.class));
    }

    private void returnCode(HomeActivity home, ShadowActivity.IntentForResult scan, String code) {
        // Puts the code under "RESULT", the extra that both the scan screen and the manual-entry
        // screen are shown to set.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
    }

    /**
     * Builds the lock from the stake's mac and password; with hasBike false it carries no bike
     * number, which the tests expect to end in the no-bike toast. Tests call this before returning
     * the code, and several ignore the returned lock.
     */
    private BikeLock lockOf(String bike, boolean hasBike) {
        JsonObject stake = server.stakeOfBike(bike);
        return new BikeLock(stake.get("mac").getAsString(), stake.get("password").getAsString(), hasBike ? bike : null);
    }

    /**
     * Builds a camera preview frame in YUV 4:2:0 layout: a Y plane of width*height bytes followed
     * by half as many chroma bytes. For 640x480 that is 307200 + 153600 = 460800 bytes.
     */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is the neutral chroma value; the loop below then overwrites only the Y plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each module of the matrix fills one luma byte at y*width+x: 0 (black) where the
                // module is set and 255 (white) where it is not. Note that get takes the column
                // first.
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void scanningABikeUnlocksItOverBluetoothAndStartsTheRide() throws Exception {
        // Guest case first: no login yet, so the tap must open LoginActivity.
        HomeActivity guest = open(HomeActivity.class);
        click(guest, R.id.rl_use_bike_btn);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        HomeActivity home = readyHome(true);
        // readyHome left the adapter on; switching it off makes the tap ask to enable Bluetooth
        // rather than scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(home, R.id.rl_use_bike_btn);
        ShadowActivity.IntentForResult enable = awaitStarted(home, "enable-Bluetooth request",
                intent -> BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()));
        // The support library may put a fragment index in the upper 16 bits of a request code, for
        // example (0+1)<<16 plus 100 = 65636; masking with 0xffff gives back 100.
        assertEquals(100, enable.requestCode & 0xffff);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is turned on before RESULT_OK arrives, and the app then goes on to the scan
        // screen.
        shadowOf(home).receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult scan = awaitStarted(home, "scan screen", component(CaptureActivity.class));

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        CameraController camera = (CameraController) field(capture, "cameraController");
        Camera device = (Camera) field(camera, "camera");
        // The frame is sized to the controller's own preview dimensions so that its byte count and
        // layout match what the decoder expects.
        shadowOf(device).invokePreviewCallback(qrFrame(BIKE, camera.getPreviewWidth(), camera.getPreviewHeight()));
        assertTrue(capture.isFinishing());
        assertEquals(BIKE, shadowOf(capture).getResultIntent().getStringExtra("RESULT"));

        // The lock is armed before the scan result reaches the home screen, so it is there when
        // the app connects.
        lockOf(BIKE, true);
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        runUntil("unlock-success toast", () -> "开锁成功，祝您骑行愉快".equals(toast()));
        // A started ride shows up as exactly one updatecyclingbill request, one newest-bill fetch,
        // and the bike code in the member's rides on the server.
        runUntil("ride started", () -> requests("updatecyclingbill") == 1);
        assertEquals(1, requests("cyclingbill/newest"));
        assertTrue(server.member(PHONE).getAsJsonArray("rides").toString().contains("\"bikeCode\":\"" + BIKE + "\""));
    }

    @Test
    public void manualEntryAcceptsOnlySevenDigitsAndSwitchesTheTorch() {
        CaptureActivity capture = open(CaptureActivity.class);
        click(capture, R.id.btn_input);
        ShadowActivity.IntentForResult request = shadowOf(capture).getNextStartedActivityForResult();
        QRCodeInputActivity input = Robolectric.buildActivity(QRCodeInputActivity.class, request.intent).setup().get();
        // The input screen's scanner field is a CameraController; each tap on the flash icon
        // toggles its torch.
        CameraController torch = readField(input, "scanner");
        click(input, R.id.id_iv_flash);
        assertTrue(torch.isFlashLightOn());
        click(input, R.id.id_iv_flash);
        assertTrue(!torch.isFlashLightOn());

        // Six digits leave the query button unclickable, and clicking it anyway does not finish
        // the screen.
        type(input, R.id.pswView, "123456");
        assertTrue(!input.findViewById(R.id.id_bt_query).isClickable());
        click(input, R.id.id_bt_query);
        assertTrue(!input.isFinishing());
        type(input, R.id.pswView, BIKE);
        assertTrue(input.findViewById(R.id.id_bt_query).isClickable());
        click(input, R.id.id_bt_query);
        assertEquals(BIKE, shadowOf(input).getResultIntent().getStringExtra("RESULT"));

        // The scan screen passes the input screen's result on as its own and finishes, so the home
        // screen receives the same "RESULT" extra.
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertTrue(capture.isFinishing());
        assertEquals(BIKE, shadowOf(capture).getResultIntent().getStringExtra("RESULT"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T readField(Object owner, String name) {
        try {
            return (T) field(owner, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void lockFailuresAndARefusedCodeShowTheirToasts() throws Exception {
        HomeActivity home = readyHome(true);

        // No lock is armed for this code; the test only waits for the refused-code toast.
        returnCode(home, useBike(home), "9999999");
        runUntil("refused code", () -> "无效的车辆编号".equals(toast()));

        // The lock carries no bike number, and the home screen shows the no-bike toast.
        lockOf(BIKE, false);
        returnCode(home, useBike(home), BIKE);
        runUntil("no-bike toast", () -> "没有空闲的自行车".equals(toast()));
    }

    @Test
    public void aDroppedLinkShowsTheUnlockError() throws Exception {
        HomeActivity home = readyHome(true);
        // A silent lock never replies; the test waits until the presenter reports a connection and
        // then drops the link.
        BikeLock lock = lockOf(BIKE, true).silent();
        // The bike tab fragment holds its BluetoothPresenter in the private field mLockManager.
        BluetoothPresenter bikeLock = readField(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_BIKE), "mLockManager");
        returnCode(home, useBike(home), BIKE);
        runUntil("lock connected", bikeLock::isConnected);
        lock.dropLink();
        runUntil("unlock-error toast", () -> "开锁失败，请重试".equals(toast()));
    }

    @Test
    public void aSilentLockTimesOut() throws Exception {
        HomeActivity home = readyHome(true);
        lockOf(BIKE, true).silent();
        returnCode(home, useBike(home), BIKE);
        // Nothing answers, so the unlock timer fires its toast and no ride request is ever sent.
        runUntil("timeout toast", () -> "开锁超时，请重试".equals(toast()));
        assertEquals(0, requests("updatecyclingbill"));
    }

    @Test
    public void aReplyAfterTheTimeoutIsIgnored() throws Exception {
        HomeActivity home = readyHome(true);
        Fragment bike = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_BIKE);
        ShadowActivity.IntentForResult scan = useBike(home);
        // The server holds back its next cyclingbill reply, so the refusal of 9999999 arrives only
        // after the 11-second idle has already shown the timeout toast.
        server.delayNext("cyclingbill", 1000);
        returnCode(home, scan, "9999999");
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("开锁超时，请重试", toast());
        // Once mOpening clears, the late reply has been handled; the toast is still the timeout
        // one, so that reply showed nothing new.
        runUntil("late reply", () -> !(Boolean) readField(bike, "mOpening"));
        assertEquals("开锁超时，请重试", toast());
    }

    @Test
    public void leavingDuringAnUnlockStopsItsTimerAndPairKey() throws Exception {
        readyHome(true);
        // A second home screen built through a controller, so the test can pause, stop and destroy
        // it; the one readyHome opened is not used.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Waits for station markers on the bike tab's map before tapping use-bike.
        runUntil("stations", () -> siteMarkers(map(home, HomeActivity.TAB_BIKE)).size() > 0);
        BluetoothPresenter lock = readField(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_BIKE), "mLockManager");
        lockOf(BIKE, true);
        returnCode(home, useBike(home), BIKE);
        runUntil("lock connected", lock::isConnected);
        controller.pause().stop().destroy();
        // Idling 11 seconds after destroy would fire any leftover unlock timer; no ride request
        // may follow.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(0, requests("updatecyclingbill"));
    }

    @Test
    public void carTabEndsEachUnlockAttemptSoTheNextCanStart() throws Exception {
        HomeActivity home = readyHome(true);
        click(home, R.id.tv_tab_car);
        runUntil("car tab", () -> home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_CAR).getView() != null);
        Fragment car = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_CAR);
        View useCar = car.getView().findViewById(R.id.rl_use_bike_btn);
        // The car tab's loading dialog must be removed after every outcome; otherwise the next
        // attempt could not start.
        DialogFragment loading = readField(car, "progressDialog");

        // The URL-shaped code is rejected at once: the format-error toast is asserted without
        // waiting.
        returnCode(home, use(home, useCar), "http://x.example/car?code=" + BIKE);
        assertEquals("二维码格式有误", toast());

        lockOf(BIKE, false);
        returnCode(home, use(home, useCar), BIKE);
        runUntil("no-bike toast", () -> "没有空闲的自行车".equals(toast()));
        runUntil("loading closed", () -> !loading.isAdded());

        returnCode(home, use(home, useCar), "9999999");
        runUntil("refused code", () -> "无效的车辆编号".equals(toast()));
        runUntil("loading closed again", () -> !loading.isAdded());

        BikeLock lock = lockOf(BIKE, true).silent();
        // The car tab keeps its presenter in bluetoothLockController, not in mLockManager as the
        // bike tab does.
        BluetoothPresenter carLock = readField(car, "bluetoothLockController");
        returnCode(home, use(home, useCar), BIKE);
        runUntil("lock connected", carLock::isConnected);
        lock.dropLink();
        runUntil("unlock-error toast", () -> "开锁失败，请重试".equals(toast()));
        runUntil("loading closed on a bare error", () -> !loading.isAdded());

        // After the failures, a lock that answers still starts exactly one ride, which shows that
        // the earlier attempts were all ended.
        lockOf(BIKE, true);
        returnCode(home, use(home, useCar), BIKE);
        runUntil("ride started", () -> requests("updatecyclingbill") == 1);
        runUntil("loading closed on success", () -> !loading.isAdded());
    }

    @Test
    public void deniedCameraShowsTheDialogThatOpensSettings() throws Exception {
        HomeActivity home = readyHome(false);
        click(home, R.id.rl_use_bike_btn);
        ShadowActivity.IntentForResult ask = awaitStarted(home, "permission request",
                intent -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        // Delivers the camera denial through the same names and results extras that the
        // framework's permission-request result carries.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, answer);
        runUntil("denied dialog", () -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_forbidden_camera), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Picks the next started intent that has an action and is not the permission request,
        // which is the settings page opened by the dialog's positive button.
        Intent settings = awaitStarted(home, "settings page", intent -> intent.getAction() != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())).intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app, using the package: scheme with the app's
        // package name.
        assertEquals("package:com.brivolix.client.jiaoyun", settings.getDataString());
    }

    @Test
    public void lockRepliesAreParsedIntoBikeNumbersOrErrors() {
        final List<String> seen = new ArrayList<>();
        // The callback records every call in order, so the list shows how each reply was parsed.
        BluetoothPresenter presenter = new BluetoothPresenter(RuntimeEnvironment.getApplication(), new BikeNoCallback() {
            @Override
            public void onBikeNo(String bikeNo) {
                seen.add("bike " + bikeNo);
            }

            @Override
            public void onError(String errorMsg) {
                seen.add("error " + errorMsg);
            }
        });
        for (String reply : new String[]{"BickNo:123;", "BickNo:1;BickNo:2;", "BickNo:", "NO BIKE", "BikeNo:5;", ""}) {
            presenter.onReceive(reply);
        }
        // According to these expectations, the last BickNo value in a reply wins ("1;2;" gives 2),
        // an empty value still counts as a bike, and the BikeNo spelling or an empty reply both
        // give an empty error.
        assertEquals(Arrays.asList("bike 123", "bike 2", "bike ", "error 没有空闲的自行车", "error ", "error "), seen);
    }
}
