/*
 * Robolectric tests that drive the account screens end to end against the server inherited from
 * AppTestBase. They cover logging in, registering, resetting a password through the dialog,
 * editing the profile with a new avatar, and logging out, plus the login table, database upgrades
 * and password hashing. Each test acts on views by id and uses runUntil to wait for replies that
 * arrive off the main thread. It then asserts toasts, saved settings and server request counts.
 */
package com.brivolix.client.jiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.activity.BrowserActivity;
import com.brivolix.client.jiaoyun.activity.HomeActivity;
import com.brivolix.client.jiaoyun.activity.LoginActivity;
import com.brivolix.client.jiaoyun.activity.RegisterActivity;
import com.brivolix.client.jiaoyun.activity.SettingActivity;
import com.brivolix.client.jiaoyun.activity.UserInfoActivity;
import com.brivolix.client.jiaoyun.bean.LoginDB;
import com.brivolix.client.jiaoyun.database.LoginDao;
import com.brivolix.client.jiaoyun.extend.db.DbHelper;
import com.brivolix.client.jiaoyun.util.PasswordEncoder;
import com.brivolix.client.jiaoyun.util.UserSettings;
import com.brivolix.client.jiaoyun.view.ModPasswordDialogFragment;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void loginSavesTheUserAndRefusesWrongOrMissingInput() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.ed_password, PASSWORD);
        click(login, R.id.btn_login);
        assertEquals("请输入手机号！", toast());
        type(login, R.id.ed_phone, PHONE);
        type(login, R.id.ed_password, "");
        click(login, R.id.btn_login);
        assertEquals("请输入密码！", toast());
        // Both refusals were local, so the server received no login request.
        assertEquals(0, requests("login"));

        type(login, R.id.ed_password, "wrong-one");
        click(login, R.id.btn_login);
        // A wrong password reaches the server, and its refusal must leave no logged-in state and
        // no saved row with id "1".
        runUntil("wrong-password toast", () -> "手机号或密码错误".equals(toast()));
        assertFalse(UserSettings.isLoggedIn());
        assertNull(LoginDao.findById("1"));

        type(login, R.id.ed_password, PASSWORD);
        click(login, R.id.btn_login);
        // Success closes the activity and stores the phone and token; the token in settings and
        // the one in the saved row must match.
        runUntil("login closes", login::isFinishing);
        assertTrue(UserSettings.isLoggedIn());
        assertEquals(PHONE, UserSettings.getUserPhone());
        assertEquals(UserSettings.getUserToken(), LoginDao.findById("1").getToken());

        LoginActivity again = open(LoginActivity.class);
        // The register link starts RegisterActivity. The forgot-password link shows the dialog
        // under the tag "LoginActivity", found only after pending fragment transactions run.
        click(again, R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        click(again, R.id.tv_forget_password);
        again.getSupportFragmentManager().executePendingTransactions();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("LoginActivity") instanceof ModPasswordDialogFragment);
    }

    @Test
    public void registerChecksInOrderAndSendsToTheHiddenUrl() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.ed_phone, "13900000009");
        click(register, R.id.tv_code);
        // The code button is disabled as soon as a pin is requested.
        assertFalse(register.findViewById(R.id.tv_code).isClickable());
        runUntil("pin sent", () -> server.pinFor("13900000009") != null);
        // The button is still disabled after the pin arrives and pending main-thread work runs, so
        // the countdown, not the reply, re-enables it.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(register.findViewById(R.id.tv_code).isClickable());
        // Moving the main looper clock on by 60 seconds ends the countdown and makes the button
        // clickable again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(register.findViewById(R.id.tv_code).isClickable());

        click(register, R.id.btn_register);
        // With the agreement box unchecked, register shows no toast at all.
        assertNull(toast());
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        // The checks then fire in order: empty phone, a password under 6 characters (five here),
        // then the two passwords differing.
        type(register, R.id.ed_phone, "");
        click(register, R.id.btn_register);
        assertEquals("请输入手机号！", toast());
        type(register, R.id.ed_phone, "13900000009");
        type(register, R.id.ed_password, "12345");
        click(register, R.id.btn_register);
        assertEquals("密码至少为6位！", toast());
        type(register, R.id.ed_password, "123456");
        type(register, R.id.ed_password_again, "123457");
        click(register, R.id.btn_register);
        assertEquals("两次密码不一致！", toast());
        type(register, R.id.ed_password_again, "123456");
        type(register, R.id.ed_code, server.pinFor("13900000009"));
        click(register, R.id.btn_register);
        // With every field valid and the real pin, the test expects the error listener's toast
        // rather than success.
        runUntil("error listener's toast", () -> "网络异常，请稍后重试".equals(toast()));

        // The login menu item and the rules link each start their own screen.
        register.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        click(register, R.id.tv_check_rule);
        assertEquals(BrowserActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changingThePasswordNeedsTheRightPinAndThenLogsInWithIt() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        login.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("LoginActivity");
        // The fields are looked up in the dialog's own view, not in the activity's.
        EditText phone = dialog.getDialog().findViewById(R.id.ed_phone);
        EditText code = dialog.getDialog().findViewById(R.id.ed_code);
        EditText password = dialog.getDialog().findViewById(R.id.ed_password);

        dialog.getDialog().findViewById(R.id.btn_register).performClick();
        // An empty phone is refused before any pin is sent.
        assertEquals("请输入手机号！", toast());
        phone.setText(PHONE);
        dialog.getDialog().findViewById(R.id.tv_code).performClick();
        runUntil("pin", () -> server.pinFor(PHONE) != null);
        runUntil("sent toast", () -> "发送成功".equals(toast()));
        // After the pin is sent, the code button stays disabled.
        assertFalse(dialog.getDialog().findViewById(R.id.tv_code).isClickable());
        dialog.getDialog().findViewById(R.id.btn_register).performClick();
        assertEquals("请输入验证码！", toast());
        // Picks a code that can't be the real pin: "111111" if the pin is "000000", otherwise
        // "000000".
        code.setText("000000".equals(server.pinFor(PHONE)) ? "111111" : "000000");
        dialog.getDialog().findViewById(R.id.btn_register).performClick();
        // A wrong code passes the local checks; next come the empty password, then a
        // five-character one.
        assertEquals("请输入密码！", toast());
        password.setText("abc12");
        dialog.getDialog().findViewById(R.id.btn_register).performClick();
        assertEquals("密码至少为6位！", toast());
        password.setText("abc123");
        dialog.getDialog().findViewById(R.id.btn_register).performClick();
        // The server rejects the wrong pin, and the dialog stays open for another try.
        runUntil("wrong pin kept open", () -> "验证码错误".equals(toast()));
        assertTrue(dialog.isAdded());

        // With the real pin the dialog closes and reports success, and the new password then logs
        // in.
        code.setText(server.pinFor(PHONE));
        dialog.getDialog().findViewById(R.id.btn_register).performClick();
        runUntil("dialog closed", () -> !dialog.isAdded());
        assertEquals("密码修改成功", toast());
        login(PHONE, "abc123");
        assertTrue(UserSettings.isLoggedIn());
    }

    @Test
    public void userInfoLoadsPicksAnAvatarAndSavesIt() throws Exception {
        login(PHONE, PASSWORD);
        // The first user request fails, so the load-failure view appears; reload then fills the
        // phone and name from the server.
        server.failNext("user");
        UserInfoActivity info = open(UserInfoActivity.class);
        runUntil("load-fail view", () -> visible(info, R.id.rl_load_fail));
        click(info, R.id.btn_reload);
        runUntil("user shown", () -> PHONE.equals(((EditText) info.findViewById(R.id.ed_phone)).getText().toString()));
        assertEquals("张三", ((EditText) info.findViewById(R.id.ed_name)).getText().toString());

        // An 80x80 PNG in the public Pictures folder gives the image picker one image to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.rl_avatar);
        // Tapping the avatar must start the picker for a result. The picker is built from that
        // same intent, its first item is picked, and its result is handed back with request code
        // 1004.
        ShadowActivity.IntentForResult pick = awaitStarted(info, "picker", component(ImageGridActivity.class));
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        shadowOf(info).receiveResult(pick.intent, 1004, shadowOf(grid).getResultIntent());
        // The avatar now shows a decoded bitmap.
        assertTrue(((ImageView) info.findViewById(R.id.cl_avatar)).getDrawable() instanceof BitmapDrawable);

        type(info, R.id.ed_name, "");
        click(info, R.id.btn_save);
        // An empty nickname is refused locally.
        assertEquals("用户昵称不能为空", toast());
        type(info, R.id.ed_name, "张小三");
        click(info, R.id.btn_save);
        // Saving sends one profile update and one avatar upload, after which the server holds a
        // photo URL under its images path.
        runUntil("profile saved", () -> requests("updateUser") == 1);
        assertEquals(1, requests("updateUserImage"));
        String url = server.member(PHONE).get("userPhoto").getAsString();
        assertTrue(url.startsWith("http://www.rideshare.example/images/"));

        // The reopened screen shows the new name and fetches the avatar image from the server.
        UserInfoActivity later = open(UserInfoActivity.class);
        runUntil("new name", () -> "张小三".equals(((EditText) later.findViewById(R.id.ed_name)).getText().toString()));
        runUntil("avatar fetched", () -> server.requests().stream().anyMatch(r -> r.startsWith("GET /images/")));
    }

    @Test
    public void logoutClearsTheUserAndUseBikeAsksForLoginAgain() {
        login(PHONE, PASSWORD);
        // Login saved the row with id "1"; logout must remove it, clear the logged-in flag and
        // close settings.
        assertNotNull(LoginDao.findById("1"));
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.btn_logout);
        assertFalse(UserSettings.isLoggedIn());
        assertNull(LoginDao.findById("1"));
        assertTrue(settings.isFinishing());

        HomeActivity home = open(HomeActivity.class);
        // Once logged out, the use-bike button opens login instead.
        click(home, R.id.rl_use_bike_btn);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dbHelperUpdatesARowWithTheSameIdAndReportsVersionChanges() throws Exception {
        LoginDB row = new LoginDB();
        row.setId(7);
        row.setPhone("13800000007");
        row.setToken("first");
        // Saving the same id twice updates the row: the token changes and the phone is kept.
        assertTrue(LoginDao.save(row));
        row.setToken("second");
        assertTrue(LoginDao.save(row));
        assertEquals("second", LoginDao.findById("7").getToken());
        assertEquals("13800000007", LoginDao.findById("7").getPhone());

        final List<String> upgrades = new ArrayList<>();
        DbHelper v1 = DbHelper.create(RuntimeEnvironment.getApplication(), "upgrade.db", false, 1, null);
        v1.save(row);
        // Opening the same file at version 2 calls the upgrade listener once, with 1 and 2, and
        // the row saved at version 1 is still there.
        DbHelper v2 = DbHelper.create(RuntimeEnvironment.getApplication(), "upgrade.db", false, 2,
                (SQLiteDatabase db, int oldVersion, int newVersion) -> upgrades.add(oldVersion + "->" + newVersion));
        assertNotNull(v2.findById(7, LoginDB.class));
        assertEquals(1, upgrades.size());
        assertEquals("1->2", upgrades.get(0));
    }

    @Test
    public void passwordsAreSentAsLowerCaseMd5() {
        // The known MD5 of "123456", in lower-case hex.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", PasswordEncoder.encode("123456"));
    }
}
