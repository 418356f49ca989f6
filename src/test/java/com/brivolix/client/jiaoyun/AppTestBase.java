/*
 * Shared base for the Robolectric app tests. Before each test it takes the harness's API server,
 * clears stored logins and places the device; after each test it checks that no token was recorded
 * in the clear. Subclasses drive screens with the static helpers (open, type, click, follow) and
 * wait on asynchronous work with runUntil, which fails the test on timeout. The map helpers reach
 * a tab's map fragment and pick out station markers, and requests counts server calls by API path.
 */
package com.brivolix.client.jiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.brivolix.client.jiaoyun.activity.HomeActivity;
import com.brivolix.client.jiaoyun.activity.LoginActivity;
import com.brivolix.client.jiaoyun.database.LoginDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubrun.AppHarness;
import stubserver.ApiServer;

/**
 * Each test starts with the server at its seed, no user logged in, and the device in Qingdao.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";

    protected ApiServer server;

    @Before
    public void resetWorld() throws Exception {
        // Taken first, so the helpers below never count requests from an earlier test.
        server = AppHarness.server();
        LoginDao.clearAll();
        AppHarness.placeDevice(36.0661, 120.3694);
    }

    /**
     * Runs after every test, including failing ones. A test that made the app send a token in the
     * clear fails here even if its own assertions passed; comparing against an empty list puts the
     * offending tokens in the failure message.
     */
    @After
    public void noTokenTravelsInTheClear() {
        assertEquals(Collections.emptyList(), server.tokensInTheClear());
    }

    /**
     * Every wait in the tests goes through here; the label names what was awaited, so a timeout
     * says which step stalled.
     */
    protected static void runUntil(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, AppHarness.runUntil(condition));
    }

    /**
     * Reads only the latest toast, so once a newer toast appears an earlier one can no longer be
     * seen.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The id must name an EditText, or the cast throws ClassCastException.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setup() moves the activity through create, start and resume before returning it, so its
     * views and listeners are ready to click.
     */
    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the activity that the given one started last, as Android would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // peek leaves the intent queued, so a test can still take the same intent later with
        // getNextStartedActivity.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // The started activity is built with the original intent, so it receives the extras its
        // starter put there.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits for the activity to start another one for a result that matches, skipping others. */
    protected static ShadowActivity.IntentForResult awaitStarted(Activity from, String what, Predicate<Intent> match) {
        // A one-element array holds the match because the lambda cannot assign a local variable.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        runUntil(what, () -> {
            // Each poll drains the queue: intents that do not match are consumed and dropped, not
            // kept for later waits.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (match.test(next.intent)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static Predicate<Intent> component(Class<?> type) {
        // Intents with no component, such as the permission request, never match.
        return intent -> intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** Logs in through the login screen. */
    protected void login(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.ed_phone, phone);
        type(login, R.id.ed_password, password);
        click(login, R.id.btn_login);
        // Login counts as done only when the login screen finishes itself; a rejected login leaves
        // it open and the wait times out.
        runUntil("login", login::isFinishing);
    }

    /** The launcher with location granted, once the bike tab shows its stations. */
    protected HomeActivity home() {
        // Granted before the launcher opens, so the screen goes straight to locating instead of
        // asking.
        AppHarness.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = open(HomeActivity.class);
        // Returns only after at least one station marker is on the bike tab, so callers can read
        // icons at once.
        runUntil("stations on the map", () -> siteMarkers(map(home, HomeActivity.TAB_BIKE)).size() > 0);
        return home;
    }

    protected static AMap map(HomeActivity home, String tab) {
        // Walks tab fragment, then its child manager, then the map fragment by id; it throws
        // NullPointerException if the tab has not been created yet.
        return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentByTag(tab)
                .getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    protected static List<Marker> siteMarkers(AMap map) {
        List<Marker> sites = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            // Only markers carrying an attached object count as stations; any other marker on the
            // map is skipped.
            if (marker.getObject() != null) {
                sites.add(marker);
            }
        }
        return sites;
    }

    protected long requests(String api) {
        // The query string is cut off before matching. For example, "GET
        // /sharevehicles/api/site?longitude=..." becomes "GET /sharevehicles/api/site", which ends
        // with the path for "site", while a "station" call does not count as "site".
        return server.requests().stream().filter(r -> r.split("\\?")[0].endsWith("/sharevehicles/api/" + api)).count();
    }

    protected static boolean visible(Activity activity, int id) {
        // INVISIBLE and GONE both count as not visible.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
