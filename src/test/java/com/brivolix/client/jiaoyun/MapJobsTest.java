/*
 * Tests for the map screens: the launcher's bike and car tabs, station markers and their icons,
 * the marker dialog, the station list, place search and the rule that stations load only after the
 * camera rests. Most tests start from home(), which waits for the seeded stations, then read
 * marker icons by station name through icons() and count server calls with requests(). Two tests
 * call SiteMarkerManager and LocationPresenter directly on a bare AMap to pin down icon thresholds
 * and load timing without the network. HomeActivity.currentTab is static and shared, so icon()
 * sets it before each call.
 */
package com.brivolix.client.jiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.brivolix.client.jiaoyun.activity.HomeActivity;
import com.brivolix.client.jiaoyun.activity.InputTipsActivity;
import com.brivolix.client.jiaoyun.activity.NearSiteActivity;
import com.brivolix.client.jiaoyun.bean.SiteBean;
import com.brivolix.client.jiaoyun.view.ElecCarsDialogFragment;
import com.brivolix.client.jiaoyun.view.MarkerDialogFragment;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.brivolix.client.jiaoyun.activity.AboutActivity;
import com.brivolix.client.jiaoyun.callback.MapCallback;
import com.brivolix.client.jiaoyun.map.LocationPresenter;
import com.brivolix.client.jiaoyun.map.SiteMarkerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubrun.AppHarness;

public class MapJobsTest extends AppTestBase {

    /** Station name to its marker's icon. */
    private static Map<String, Integer> icons(AMap map) {
        // Keyed by station name, so two markers with the same name would keep only the last icon.
        Map<String, Integer> icons = new HashMap<>();
        for (Marker marker : siteMarkers(map)) {
            icons.put(((SiteBean) marker.getObject()).getStationName(), marker.getIcon().getResourceId());
        }
        return icons;
    }

    private static Fragment tab(HomeActivity home, String tab) {
        return home.getSupportFragmentManager().findFragmentByTag(tab);
    }

    private static void tapMarker(HomeActivity home, String tab, Marker marker) {
        // The marker's position in the map's screen-marker list is used as the index of the map
        // view's child to click. This relies on the view's children being in the same order as
        // those markers.
        SupportMapFragment map = (SupportMapFragment) tab(home, tab).getChildFragmentManager().findFragmentById(R.id.map);
        int index = map.getMap().getMapScreenMarkers().indexOf(marker);
        ((ViewGroup) map.getView()).getChildAt(index).performClick();
    }

    @Test
    public void launcherOpensOnBikeTabWithMapAndButtons() {
        // Opened without granting location, so this checks the layout alone, before any stations
        // load.
        HomeActivity home = open(HomeActivity.class);
        assertEquals(HomeActivity.TAB_BIKE, HomeActivity.currentTab);
        assertNotNull(tab(home, HomeActivity.TAB_BIKE).getChildFragmentManager().findFragmentById(R.id.map));
        for (int id : new int[]{R.id.iv_search, R.id.iv_location, R.id.iv_site_list, R.id.fl_refresh, R.id.rl_use_bike_btn}) {
            assertTrue(visible(home, id));
        }
    }

    @Test
    public void bikeTabLoadsStationsWithIconsByShareAndSwitchesModes() {
        HomeActivity home = home();
        AMap map = map(home, HomeActivity.TAB_BIKE);
        // Ten stations come from the server seed. Icons follow each station's share, so three
        // stations with different counts each get a different bike icon.
        Map<String, Integer> bikes = icons(map);
        assertEquals(10, bikes.size());
        assertEquals(R.drawable.ic_map_bike_all, (int) bikes.get("五四广场站"));
        assertEquals(R.drawable.ic_map_bike_empty, (int) bikes.get("青岛大学站"));
        assertEquals(R.drawable.ic_map_bike_low, (int) bikes.get("中山公园站"));

        click(home, R.id.iv_stake);
        // Waiting for any stake_all icon is the sign that the markers were redrawn in stake mode.
        runUntil("stake icons", () -> icons(map).containsValue(R.drawable.ic_map_stake_all));
        Map<String, Integer> stakes = icons(map);
        assertEquals(R.drawable.ic_map_stake_empty, (int) stakes.get("五四广场站"));
        assertEquals(R.drawable.ic_map_stake_high, (int) stakes.get("中山公园站"));

        // Counted before the click, so the wait below needs a new site request, not one left over
        // from the first load.
        long loads = requests("site");
        click(home, R.id.fl_refresh);
        runUntil("reload", () -> requests("site") > loads);

        // Captured before the first click and asserted afterwards, so the panel is known to start
        // expanded at 180 degrees and the toggle is checked both ways.
        float rotation = home.findViewById(R.id.iv_arrow_down).getRotation();
        click(home, R.id.rl_show_btn);
        runUntil("panel collapsed", () -> home.findViewById(R.id.iv_arrow_down).getRotation() == 0f);
        assertEquals(180f, rotation, 0f);
        click(home, R.id.rl_show_btn);
        runUntil("panel expanded", () -> home.findViewById(R.id.iv_arrow_down).getRotation() == 180f);

        AppHarness.placeDevice(36.0860, 120.3560);
        click(home, R.id.iv_location);
        // LatLng equality is exact, so the camera must land on the new device position itself, not
        // just near it.
        runUntil("camera at the new fix", () -> new LatLng(36.0860, 120.3560).equals(map.getCameraPosition().target));
    }

    @Test
    public void deniedLocationStillLoadsStationsWhereTheMapRests() {
        HomeActivity home = open(HomeActivity.class);
        // With no grant, the launcher asks for location through an intent that is started for a
        // result; the request is awaited and then answered as a denial.
        ShadowActivity.IntentForResult ask = awaitStarted(home, "location request",
                intent -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // Literal first in equals, so the check works even before any toast text exists.
        runUntil("denied toast", () -> "定位失败，请稍后再试".equals(toast()));
        // Moving the camera by hand stands in for a user panning; the stations must then load for
        // the map's center even without a location.
        map(home, HomeActivity.TAB_BIKE).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.07, 120.38), 15));
        runUntil("stations where the map rests", () -> siteMarkers(map(home, HomeActivity.TAB_BIKE)).size() > 0);
    }

    @Test
    public void fixOutsideQingdaoLoadsNothing() {
        // The device is placed far outside the seeded area before the launcher opens, so the first
        // location reading is rejected.
        AppHarness.placeDevice(39.9087, 116.3975);
        AppHarness.grant(android.Manifest.permission.ACCESS_FINE_LOCATION);
        open(HomeActivity.class);
        runUntil("locate-failed toast", () -> "定位失败，请重新定位".equals(toast()));
        // Idling five seconds gives any delayed station load time to run, so the zero count below
        // is not just an early read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, requests("site"));
    }

    @Test
    public void carTabLoadsParkingIconsAndShowsUseCarDialog() {
        HomeActivity home = home();
        // currentTab changes as soon as the tab is clicked, before the car tab's view exists.
        click(home, R.id.tv_tab_car);
        assertEquals(HomeActivity.TAB_CAR, HomeActivity.currentTab);
        // The car tab's fragment view may not exist yet right after the switch, so the wait checks
        // for it before reading the map.
        runUntil("car stations", () -> tab(home, HomeActivity.TAB_CAR).getView() != null
                && siteMarkers(map(home, HomeActivity.TAB_CAR)).size() > 0);
        Map<String, Integer> icons = icons(map(home, HomeActivity.TAB_CAR));
        // The same two stations get parking icons here, showing that car mode picks icons from its
        // own set rather than the bike ones.
        assertEquals(R.drawable.ic_map_p_empty, (int) icons.get("五四广场站"));
        assertEquals(R.drawable.ic_map_p_all, (int) icons.get("青岛大学站"));

        tab(home, HomeActivity.TAB_CAR).getView().findViewById(R.id.btn_use_car).performClick();
        // The use-car dialog is a child of the car tab fragment and is looked up by the tag it is
        // shown with.
        runUntil("use-car dialog", () -> tab(home, HomeActivity.TAB_CAR).getChildFragmentManager()
                .findFragmentByTag("ElecCarsHomeFragment") instanceof ElecCarsDialogFragment);
        DialogFragment useCar = (DialogFragment) tab(home, HomeActivity.TAB_CAR).getChildFragmentManager()
                .findFragmentByTag("ElecCarsHomeFragment");
        assertEquals(android.view.View.GONE, useCar.getDialog().findViewById(R.id.tv_refresh).getVisibility());
    }

    @Test
    public void tappingAMarkerShowsTheStationAndRefreshesItsCounts() {
        HomeActivity home = home();
        AMap map = map(home, HomeActivity.TAB_BIKE);
        Marker marker = siteMarkers(map).stream()
                .filter(m -> "中山公园站".equals(((SiteBean) m.getObject()).getStationName())).findFirst().get();
        tapMarker(home, HomeActivity.TAB_BIKE, marker);
        Fragment bikeTab = tab(home, HomeActivity.TAB_BIKE);
        runUntil("marker dialog", () -> bikeTab.getChildFragmentManager().findFragmentByTag("BikeHomeFragment") != null);
        DialogFragment dialog = (DialogFragment) bikeTab.getChildFragmentManager().findFragmentByTag("BikeHomeFragment");
        assertTrue(dialog instanceof MarkerDialogFragment);
        // The pressed variant replaces the marker's icon while its dialog is open.
        assertEquals(R.drawable.ic_map_bike_low_press, marker.getIcon().getResourceId());
        TextView name = dialog.getDialog().findViewById(R.id.tv_site);
        assertEquals("中山公园站", name.getText().toString());
        assertEquals("青岛市市南区文登路28号", ((TextView) dialog.getDialog().findViewById(R.id.tv_address)).getText().toString());
        // Bike and stake counts come from the seed for this station: 1 bike and 9 stakes.
        assertEquals("1", ((TextView) dialog.getDialog().findViewById(R.id.tv_bike_count)).getText().toString());
        assertEquals("9", ((TextView) dialog.getDialog().findViewById(R.id.tv_stake_count)).getText().toString());
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.tv_distance)).getText().toString().endsWith(" km"));
        // Opening the dialog makes exactly one station request to refresh the counts; a second
        // request would keep this wait from ever passing.
        runUntil("counts refreshed from the station", () -> requests("station") == 1);

        dialog.dismiss();
        // Dismissing the dialog puts back the unpressed icon for the same share.
        runUntil("icon restored", () -> R.drawable.ic_map_bike_low == marker.getIcon().getResourceId());
    }

    @Test
    public void siteListShowsStationsEmptyAndFailedStates() {
        HomeActivity home = home();
        click(home, R.id.iv_site_list);
        // follow only peeks the started intent, so it stays queued for the failed-load screen
        // below.
        NearSiteActivity list = follow(home, NearSiteActivity.class).get();
        PullLoadMoreRecyclerView recycler = list.findViewById(R.id.recyclerview);
        runUntil("station rows", () -> recycler.getRecyclerView().getAdapter().getItemCount() == 10);

        // Both the map center and the location are placed where the seed has no stations in range,
        // so the list shows its empty state.
        Intent far = new Intent(home, NearSiteActivity.class)
                .putExtra("param_latlng", new LatLng(36.9, 120.9)).putExtra("param_latlng_loc", new LatLng(36.9, 120.9))
                .putExtra("param_type", "bike");
        NearSiteActivity empty = Robolectric.buildActivity(NearSiteActivity.class, far).setup().get();
        runUntil("no-content view", () -> visible(empty, R.id.rl_no_content));

        // Only the next site call fails; the reload below gets a normal response.
        server.failNext("site");
        // getNextStartedActivity takes the same intent that follow peeked, so this second list
        // asks for the same stations but meets the failure.
        NearSiteActivity failed = Robolectric.buildActivity(NearSiteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        runUntil("load-fail view", () -> visible(failed, R.id.rl_load_fail));
        click(failed, R.id.btn_reload);
        PullLoadMoreRecyclerView reloaded = failed.findViewById(R.id.recyclerview);
        runUntil("rows after reload", () -> reloaded.getRecyclerView().getAdapter().getItemCount() == 10);
    }

    @Test
    public void searchingAPlaceMovesTheMapAndLoadsStationsThere() {
        HomeActivity home = home();
        click(home, R.id.iv_search);
        // The request intent is kept before follow, so the picked place can be delivered back to
        // the launcher as a result later.
        Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
        InputTipsActivity tips = follow(home, InputTipsActivity.class).get();
        type(tips, R.id.ed_search, "五四");
        ListView list = tips.findViewById(R.id.lv_tips);
        // One tip for this query shows that the tips are limited to the device's city.
        runUntil("tips in Qingdao", () -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        // 1001 is the result code the tips screen sets when a place is picked, and the launcher is
        // given that same code below.
        assertEquals(1001, shadowOf(tips).getResultCode());

        shadowOf(home).receiveResult(request, 1001, shadowOf(tips).getResultIntent());
        // Exact string match: the query parameter order, the distance and the picked place's
        // coordinates must all match for the wait to end.
        runUntil("stations around the place", () -> server.requests().contains(
                "GET /sharevehicles/api/site?longitude=120.3847&latitude=36.0617&distance=10000&token="));
    }

    private static SiteBean site(int total, int free) {
        // Only the two stake counts are set; every other SiteBean field keeps the default that
        // Gson gives it.
        return new com.google.gson.Gson().fromJson("{\"stakeTotalCounts\":" + total + ",\"stakeFreeCounts\":" + free + "}", SiteBean.class);
    }

    private static int icon(String tab, String mode, int total, int free) {
        // Set first because the icon is chosen under the current tab; the car cases below pass
        // "tab_car".
        HomeActivity.currentTab = tab;
        AMap map = new AMap();
        Marker marker = map.addMarker(new com.amap.api.maps.model.MarkerOptions().position(new LatLng(36, 120)));
        // A bare AMap with null collaborators is enough, since only setMarkerIcon is exercised
        // here.
        new SiteMarkerManager(map, null, null, mode).setMarkerIcon(site(total, free), marker);
        return marker.getIcon().getResourceId();
    }

    @Test
    public void markerIconsFollowTheShareThresholds() {
        // The icon level falls as stakeFreeCounts rises. With a total of 10, free counts of 0, 1,
        // 5, 9 and 10 give all, high, middle, low and empty, and a total of 0 also gives empty.
        assertEquals(R.drawable.ic_map_bike_all, icon("tab_bike", "bike", 10, 0));
        assertEquals(R.drawable.ic_map_bike_high, icon("tab_bike", "bike", 10, 1));
        assertEquals(R.drawable.ic_map_bike_middle, icon("tab_bike", "bike", 10, 5));
        assertEquals(R.drawable.ic_map_bike_low, icon("tab_bike", "bike", 10, 9));
        assertEquals(R.drawable.ic_map_bike_empty, icon("tab_bike", "bike", 10, 10));
        assertEquals(R.drawable.ic_map_bike_empty, icon("tab_bike", "bike", 0, 0));
        // Stake mode reads the same counts the other way: 9 free of 10 gives high, and 1 free
        // gives low.
        assertEquals(R.drawable.ic_map_stake_high, icon("tab_bike", "stake", 10, 9));
        assertEquals(R.drawable.ic_map_stake_low, icon("tab_bike", "stake", 10, 1));
        // On the car tab, car mode with 0 free gives car_all, while any other mode gives parking
        // icons, with 10 free of 10 giving p_all.
        assertEquals(R.drawable.ic_map_car_all, icon("tab_car", "car", 10, 0));
        assertEquals(R.drawable.ic_map_p_all, icon("tab_car", "", 10, 10));
    }

    @Test
    public void stationsLoadOnlyOnceTheCameraRestsForTwoSeconds() {
        final List<LatLng> loads = new ArrayList<>();
        AMap map = new AMap();
        // AboutActivity serves only as a host activity. The callback records each center passed to
        // loadMarkers, so the test can count loads and see where they happened.
        LocationPresenter presenter = new LocationPresenter(open(AboutActivity.class), map, new MapCallback() {
            @Override
            public void loadMarkers(AMap m, LatLng center, LatLng location) {
                loads.add(center);
            }

            @Override
            public void onMoveFinished() {
            }

            @Override
            public void onMarkerSelected(Marker marker) {
            }
        });
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.07, 120.38), 15));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Before any location result arrives, camera moves load nothing, even after the camera has
        // rested three seconds.
        assertTrue("moves while locating are not loads", loads.isEmpty());

        // Any location result, even a failed one, ends the locating phase, so camera moves after
        // this can trigger loads.
        presenter.onLocationChanged(new AMapLocation(4, "no fix"));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.08, 120.38), 15));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The second move comes one second after the first, which restarts the two-second rest
        // window.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.09, 120.38), 15));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // At 1.5 seconds after the last move, the camera has not yet rested two seconds, so
        // nothing loads.
        assertTrue("a camera that moved on loads nothing", loads.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // At 2.5 seconds after the last move, exactly one load has run, and it used the last
        // camera center; the earlier position never loaded.
        assertEquals(Collections.singletonList(new LatLng(36.09, 120.38)), loads);
    }
}
