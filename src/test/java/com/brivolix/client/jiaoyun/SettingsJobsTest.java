/*
 * Tests for the settings and side screens: the image cache size and clearing, the push choice, the
 * About screen, the user guide browser, NFC tag reading, crash logging, cache size formatting and
 * query parameter parsing. The UI tests open screens through the base helpers and check views,
 * toasts and shadow state. NFC tags are built through Tag's hidden createMockTag by reflection,
 * and System.out is captured to check what the NFC screen prints. The crash test swaps the
 * process-wide default uncaught-exception handler and restores it in finally, so later tests keep
 * the installed CrashHandler.
 */
package com.brivolix.client.jiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.activity.AboutActivity;
import com.brivolix.client.jiaoyun.activity.BrowserActivity;
import com.brivolix.client.jiaoyun.activity.HomeActivity;
import com.brivolix.client.jiaoyun.activity.NfcActivity;
import com.brivolix.client.jiaoyun.activity.SettingActivity;
import com.brivolix.client.jiaoyun.activity.UserGuideActivity;
import com.brivolix.client.jiaoyun.application.CrashHandler;
import com.brivolix.client.jiaoyun.application.JiaoYunApplication;
import com.brivolix.client.jiaoyun.util.CacheUtils;
import com.brivolix.client.jiaoyun.util.ImageUtils;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.UserSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingsJobsTest extends AppTestBase {

    @Test
    public void settingsShowAndClearTheImageCacheAndKeepThePushChoice() {
        File cache = new File(CacheUtils.getImageCacheDir());
        // Loading one image fills the image cache directory, so the settings screen has a nonzero
        // size to show.
        ImageUtils.displayImage(new ImageView(RuntimeEnvironment.getApplication()),
                "http://www.share-ride.example/images/station-3.png");
        runUntil("image cached", () -> cache.list() != null && cache.list().length > 0);

        SettingActivity settings = open(SettingActivity.class);
        TextView size = settings.findViewById(R.id.tv_cache_size);
        runUntil("cache size", () -> size.length() > 0);
        // The screen's text must equal CacheUtils' own formatting of the same directory.
        assertEquals(CacheUtils.getFileSize(cache.getPath()), size.getText().toString());
        assertNotEquals("0B", size.getText().toString());
        click(settings, R.id.rl_clear_cache);
        // Checked straight after the click, so clearing the files happens on the click itself;
        // hiding the size label comes later, after the looper idles.
        assertEquals(0, cache.list().length);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(visible(settings, R.id.tv_cache_size));

        SwitchCompat push = settings.findViewById(R.id.switch_messge);
        // Push messages start enabled in a fresh test.
        assertTrue(push.isChecked());
        click(settings, R.id.rl_message);
        assertFalse(push.isChecked());
        // One click updates three places: the switch, the stored setting and the push agent.
        assertFalse(UserSettings.isPushMessageEnabled());
        assertFalse(JiaoYunApplication.getPushAgent().isEnabled());
        SettingActivity reopened = open(SettingActivity.class);
        // A newly opened settings screen reads the stored choice, so the switch state survives
        // across screens.
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.switch_messge)).isChecked());

        click(reopened, R.id.tv_about);
        AboutActivity about = follow(reopened, AboutActivity.class).get();
        assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
    }

    @Test
    public void userGuideOpensTheBrowserWhichTitlesFailsAndReloads() {
        UserGuideActivity guide = open(UserGuideActivity.class);
        click(guide, R.id.rl_beycle);
        BrowserActivity browser = follow(guide, BrowserActivity.class).get();
        WebView web = browser.findViewById(R.id.webview);
        String url = "http://www.citytransit.example/bus/explain.html";
        // The guide row opens the browser at a fixed page; the shadow records the last URL loaded.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户指南");
        // The activity title follows whatever title the page reports.
        assertEquals("用户指南", browser.getTitle().toString());

        // An error reported after the page starts swaps in the load-fail view.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
        assertTrue(visible(browser, R.id.rl_load_fail));
        ConnectivityManager network = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the second reload.
        android.net.NetworkInfo up = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        click(browser, R.id.btn_reload);
        assertEquals("网络异常，请稍后重试", toast());
        // With no active network, the reload button shows a toast and does not reload.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        shadowOf(network).setActiveNetworkInfo(up);
        click(browser, R.id.btn_reload);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Opened with no URL extra, the browser shows the empty-link toast instead of loading
        // anything.
        open(BrowserActivity.class);
        assertEquals("链接为空，无法加载", toast());
    }

    private static Tag ultralightTag(byte[] id, boolean ndefFormatted) throws Exception {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean("isulc", false);
        Bundle ndef = new Bundle();
        ndef.putInt("ndefmaxlength", 46);
        ndef.putInt("ndefcardstate", 2);
        ndef.putInt("ndeftype", 2);
        // Tag's createMockTag is hidden, so it is called by reflection. Each tech entry pairs with
        // the bundle at the same position; the formatted flag adds a third tech and its bundle,
        // which makes Ndef.get return a tech for the tag.
        return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class).invoke(null,
                id, ndefFormatted ? new int[]{1, 9, 6} : new int[]{1, 9},
                ndefFormatted ? new Bundle[]{nfcA, ultralight, ndef} : new Bundle[]{nfcA, ultralight}, 0L);
    }

    @Test
    public void nfcDispatchesInTheForegroundAndReadsATag() throws Exception {
        // Opening the NFC screen with no hardware must not throw; no assertion is needed beyond
        // that.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        open(NfcActivity.class);

        ShadowNfcAdapter.setNfcHardwareExists(true);
        // The package manager feature is set as well as the hardware flag before the launcher
        // opens, so its menu can start the NFC screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        HomeActivity home = open(HomeActivity.class);
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_nfc));
        ActivityController<NfcActivity> controller = follow(home, NfcActivity.class);
        NfcActivity nfc = controller.get();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(nfc));
        // Foreground dispatch is enabled for this activity with three intent filters.
        assertSame(nfc, adapter.getEnabledActivity());
        assertEquals(3, adapter.getFilters().length);

        Tag tag = ultralightTag(new byte[]{0x04, (byte) 0xA2, 0x3C, 0x11}, true);
        assertEquals(MifareUltralight.TYPE_ULTRALIGHT, MifareUltralight.get(tag).getType());
        assertTrue(NfcA.get(tag) != null && Ndef.get(tag) != null);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is replaced to capture what the screen prints for the tag, and it is put back
        // in finally even if newIntent throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        } finally {
            System.setOut(out);
        }
        // The tag id is printed one byte per line in upper-case hex.
        assertEquals("04\nA2\n3C\n11\n", printed.toString("UTF-8"));
        // The hint shows the id as joined hex, then a line with the NDEF maximum size, 46, taken
        // from the tag's bundle.
        assertEquals("04A23C11\nUltralight最大数据尺寸:46\n",
                ((TextView) nfc.findViewById(R.id.tv_nfc_hint)).getText().toString());
        Tag blank = ultralightTag(new byte[]{0x04, 0x01}, false);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, blank));
        // A tag with no NDEF tech leaves out the size line, so the hint ends with no trailing
        // newline.
        assertEquals("0401\nUltralight", ((TextView) nfc.findViewById(R.id.tv_nfc_hint)).getText().toString());
        controller.pause();
        // Pausing the screen disables foreground dispatch for it.
        assertSame(nfc, adapter.getDisabledActivity());
    }

    @Test
    public void uncaughtExceptionsAreWrittenToTheLogDir() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application installs CrashHandler as the process default, so the test reads it from
        // Thread instead of building one.
        assertTrue(handler instanceof CrashHandler);
        File logDir = new File(CacheUtils.getLogDir());
        int before = logDir.list().length;
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] logs = logDir.listFiles();
        // Each crash adds exactly one file. Its name is digits plus .txt, and its content holds
        // the exception's class and message.
        assertEquals(before + 1, logs.length);
        File log = logs[logs.length - 1];
        assertTrue(log.getName().matches("\\d+\\.txt"));
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: boom"));

        List<Throwable> handedOn = new ArrayList<>();
        // A temporary default handler is installed before the second CrashHandler is built, so
        // that is the handler it passes the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        Throwable crash = new IllegalStateException("crash");
        try {
            new CrashHandler(null, "").uncaughtException(Thread.currentThread(), crash);
        } finally {
            // Restored in finally so later tests still see the application's CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // The same Throwable instance must arrive at the previous handler, exactly once.
        assertEquals(Collections.singletonList(crash), handedOn);
    }

    @Test
    public void cacheSizesAreFormattedByUnit() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sizes");
        new File(dir, "nested").mkdirs();
        // Empty directories add nothing, so the size is "0B".
        assertEquals("0B", CacheUtils.getFileSize(dir.getPath()));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "nested/a"))) {
            out.write(new byte[1536]);
        }
        // Files in subdirectories count: 1536 bytes / 1024 = 1.5, shown with two decimals as
        // "1.50KB".
        assertEquals("1.50KB", CacheUtils.getFileSize(dir.getPath()));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "b"))) {
            out.write(new byte[2 * 1048576]);
        }
        // 1536 + 2097152 = 2098688 bytes, and 2098688 / 1048576 ≈ 2.0015, so the result switches
        // to MB and rounds to "2.00MB".
        assertEquals("2.00MB", CacheUtils.getFileSize(dir.getPath()));
    }

    @Test
    public void queryParamsAreReadFromLinks() {
        assertEquals("1000035", MiscUtils.getQueryParam("http://x.example/bike?code=1000035&v=2", "code"));
        assertEquals("2", MiscUtils.getQueryParam("http://x.example/bike?code=1000035&v=2", "v"));
        // A key missing from a present query gives null, while a link with no query, or an empty
        // link, gives an empty string.
        assertNull(MiscUtils.getQueryParam("http://x.example/bike?code=1", "v"));
        assertEquals("", MiscUtils.getQueryParam("http://x.example/bike", "code"));
        assertEquals("", MiscUtils.getQueryParam("", "code"));
        // A bare flag with no '=' does not break parsing, and a key with nothing after '=' gives
        // an empty value.
        assertEquals("", MiscUtils.getQueryParam("http://x.example/bike?flag&code=", "code"));
    }
}
