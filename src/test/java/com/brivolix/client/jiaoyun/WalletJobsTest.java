/*
 * Exercises the wallet, payment, coupon and ride-history screens against the test server. Every
 * list is a paged PullLoadMoreRecyclerView and is checked by the shared helper pages: a first page
 * of 20 rows, a scroll that loads the rest, a no-more toast, then a pull-down refresh that reloads
 * only the first page. Payments go through PayTask and WXAPIFactory, whose static paid flags the
 * tests set and the @After method clears. Because loads finish asynchronously, row counts,
 * per-path request counts and toasts are all polled with runUntil.
 */
package com.brivolix.client.jiaoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivolix.client.jiaoyun.activity.CheckMyCouponActivity;
import com.brivolix.client.jiaoyun.activity.MyRouteActivity;
import com.brivolix.client.jiaoyun.activity.PayActivity;
import com.brivolix.client.jiaoyun.activity.RouteDetailActivity;
import com.brivolix.client.jiaoyun.activity.WalletActivity;
import com.brivolix.client.jiaoyun.bean.RouteBean;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.google.gson.JsonElement;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WalletJobsTest extends AppTestBase {

    @After
    public void unpaid() {
        // The paid flags are static and outlive a test, so they are reset here to keep one test's
        // paid result out of the next.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
    }

    private static int rows(View list) {
        // Counts the adapter's items, not the laid-out children, so rows that are off screen still
        // count.
        RecyclerView.Adapter adapter = ((PullLoadMoreRecyclerView) list).getRecyclerView().getAdapter();
        return adapter.getItemCount();
    }

    /**
     * 100000 pixels is far past any content; RecyclerView stops at the end, which is where pages
     * expects the list to load more.
     */
    private static void scrollToEnd(View list) {
        ((PullLoadMoreRecyclerView) list).getRecyclerView().scrollBy(0, 100000);
    }

    /** A pull on the list: the refresh layout tells its listener, as at the end of the gesture. */
    private static void pullDown(View list) {
        try {
            // Calls the refresh layout's private listener directly, the same call it makes when a
            // real pull-down gesture ends.
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener)
                    listener.get(((PullLoadMoreRecyclerView) list).getSwipeRefreshLayout())).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View firstRow(View list) {
        RecyclerView recycler = ((PullLoadMoreRecyclerView) list).getRecyclerView();
        // Scrolling and then polling until a holder exists waits for layout; before layout,
        // findViewHolderForAdapterPosition returns null.
        recycler.scrollToPosition(0);
        runUntil("first row", () -> recycler.findViewHolderForAdapterPosition(0) != null);
        return recycler.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The list job shared by the wallet pages, coupons and rides: pages, no more, refresh. */
    private void pages(View list, String api, int total) {
        // Worked case for total 25: first 20 rows, then 25 after one scroll; a second scroll gives
        // the no-more toast. The refresh must cost exactly one request and bring the list back to
        // 20 rows.
        runUntil("first page", () -> rows(list) == 20);
        scrollToEnd(list);
        runUntil("second page", () -> rows(list) == total);
        scrollToEnd(list);
        runUntil("no-more toast", () -> "没有更多数据了".equals(toast()));
        long loads = requests(api);
        pullDown(list);
        runUntil("refresh", () -> requests(api) == loads + 1 && rows(list) == 20);
    }

    @Test
    public void walletShowsTheMemberAndLoadsEachPageWhenShown() {
        login(PHONE, PASSWORD);
        WalletActivity wallet = open(WalletActivity.class);
        runUntil("balance", () -> "3.5".equals(((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString()));
        assertEquals("0.0", ((TextView) wallet.findViewById(R.id.tv_deposit)).getText().toString());
        View consume = ((ViewPager) wallet.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.recyclerview);
        // This member has 25 consumption bills, which come in as two pages.
        pages(consume, "chargebill", 25);

        long before = requests("chargebill");
        // The deposit tab is the pager's second child; showing it sends one more chargebill
        // request, which returns 3 rows.
        click(wallet, R.id.tv_tab_deposit);
        runUntil("deposit bills", () -> requests("chargebill") == before + 1);
        ViewPager pager = wallet.findViewById(R.id.view_pager);
        View deposits = pager.getChildAt(1).findViewById(R.id.recyclerview);
        runUntil("deposit rows", () -> rows(deposits) == 3);
    }

    @Test
    public void walletListShowsEmptyAndFailedStates() {
        // A second member whose lists are empty; failNext makes only the first chargebill load
        // fail.
        login("13800000002", "654321");
        server.failNext("chargebill");
        WalletActivity wallet = open(WalletActivity.class);
        View page = ((ViewPager) wallet.findViewById(R.id.view_pager)).getChildAt(0);
        runUntil("load-fail view", () -> page.findViewById(R.id.rl_load_fail).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btn_reload).performClick();
        // The reload succeeds but returns nothing, so the no-content view replaces the load-fail
        // view.
        runUntil("no-content view", () -> page.findViewById(R.id.rl_no_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.rl_load_fail).getVisibility());
    }

    @Test
    public void rechargeRefusesBadAmountsAndPaysOnlyWhenThePaymentAppSaysSo() {
        login(PHONE, PASSWORD);
        WalletActivity wallet = open(WalletActivity.class);
        runUntil("member", () -> ((TextView) wallet.findViewById(R.id.tv_balance)).length() > 0);
        click(wallet, R.id.btn_deposit);
        Intent deposit = shadowOf(wallet).getNextStartedActivity();
        // The deposit button opens payment with pay_type "1" and a deposit of 99; recharge uses
        // "0" and passes the current balance of 3.5.
        assertEquals("1", deposit.getStringExtra("pay_type"));
        assertEquals(99f, deposit.getFloatExtra("deposit_num", 0), 0f);
        click(wallet, R.id.btn_recharge);
        Intent recharge = shadowOf(wallet).getNextStartedActivity();
        assertEquals("0", recharge.getStringExtra("pay_type"));
        assertEquals(3.5f, recharge.getFloatExtra("balance_num", 0), 0f);

        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, recharge).setup();
        PayActivity pay = controller.get();
        // Empty, zero and non-numeric amounts are tried; neither they nor the 7 below may post a
        // charge, as asserted after the 7.
        for (String bad : new String[]{"", "0", "abc"}) {
            type(pay, R.id.ed_pay_input, bad);
            click(pay, R.id.btn_pay);
        }
        // 7 + 3.5 = 10.5 goes over the limit, and the sum-limit toast appears at once.
        type(pay, R.id.ed_pay_input, "7");
        click(pay, R.id.btn_pay);
        assertEquals("充值金额+余额必须小于10元", toast());
        assertFalse(server.requests().contains("POST /sharevehicles/api/chargebill"));

        // 5 + 3.5 = 8.5 is accepted and the order info carries total_amount=5.0; without the paid
        // flag the screen is still open two seconds later.
        type(pay, R.id.ed_pay_input, "5");
        click(pay, R.id.btn_pay);
        runUntil("alipay asked", () -> PayTask.getLastOrderInfo() != null && PayTask.getLastOrderInfo().contains("total_amount=5.0"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(pay.isFinishing());

        click(pay, R.id.rl_wxpay);
        click(pay, R.id.btn_pay);
        runUntil("wechat asked", () -> WXAPIFactory.getLastReq() instanceof PayReq);
        assertTrue(((PayReq) WXAPIFactory.getLastReq()).prepayId.startsWith("wx"));
        // Passing the started activity's intent back as a new intent is how the payment app's
        // return reaches this screen; unpaid, it stays open.
        controller.newIntent(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        WXAPIFactory.setPaidForTest(true);
        click(pay, R.id.btn_pay);
        runUntil("wechat asked again", () -> shadowOf(pay).peekNextStartedActivity() != null);
        controller.newIntent(shadowOf(pay).getNextStartedActivity());
        assertTrue(pay.isFinishing());
        // Once paid, the screen finishes with result code 1000; the PayTask path below ends the
        // same way.
        assertEquals(1000, shadowOf(pay).getResultCode());

        PayTask.setPaidForTest(true);
        PayActivity alipay = Robolectric.buildActivity(PayActivity.class, recharge).setup().get();
        type(alipay, R.id.ed_pay_input, "5");
        click(alipay, R.id.btn_pay);
        runUntil("paid by alipay", alipay::isFinishing);
        assertEquals(1000, shadowOf(alipay).getResultCode());

        // With the balance set to 0, the preset 10 button pays total_amount=10.0 and the screen
        // finishes.
        PayActivity preset = Robolectric.buildActivity(PayActivity.class, new Intent(recharge).putExtra("balance_num", 0f)).setup().get();
        click(preset, R.id.tv_pay_10);
        click(preset, R.id.btn_pay);
        runUntil("preset amount paid", () -> PayTask.getLastOrderInfo().contains("total_amount=10.0") && preset.isFinishing());
    }

    @Test
    public void amountInputKeepsAtMostTwoDecimals() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("pay_type", "0")).setup().get();
        EditText input = pay.findViewById(R.id.ed_pay_input);
        // Trace: the leading "." is dropped, then "1", ".", "2" and "5" give "1.25", and the third
        // decimal "9" is refused.
        for (String key : new String[]{".", "1", ".", "2", "5", "9"}) {
            input.getText().append(key);
        }
        assertEquals("1.25", input.getText().toString());
    }

    @Test
    public void couponsPageRefreshAndShowEmptyAndFailedStates() {
        login(PHONE, PASSWORD);
        CheckMyCouponActivity coupons = open(CheckMyCouponActivity.class);
        View list = coupons.findViewById(R.id.recyclerview);
        // 22 coupons make two pages; the first row carries the used label.
        pages(list, "coupon", 22);
        assertEquals("已使用", ((TextView) firstRow(list).findViewById(R.id.tv_used)).getText());

        // Logging in as the empty member switches the session before the failing load.
        login("13800000002", "654321");
        server.failNext("coupon");
        CheckMyCouponActivity none = open(CheckMyCouponActivity.class);
        runUntil("load-fail view", () -> visible(none, R.id.rl_load_fail));
        click(none, R.id.btn_reload);
        runUntil("no-content view", () -> visible(none, R.id.rl_no_content));
    }

    @Test
    public void ridesListOpensTheDetailWhoseExceptionTheServerKeeps() {
        login(PHONE, PASSWORD);
        MyRouteActivity routes = open(MyRouteActivity.class);
        View list = routes.findViewById(R.id.recyclerview);
        // 25 rides make two pages; the first row is the ride on bike 1000001.
        pages(list, "cyclingbill", 25);
        firstRow(list).performClick();
        Intent open = shadowOf(routes).getNextStartedActivity();
        RouteBean route = (RouteBean) open.getSerializableExtra("param_info");
        assertEquals("1000001", route.getBikeCode());

        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, open).setup().get();
        assertEquals("1000001", ((TextView) detail.findViewById(R.id.tv_bike_id)).getText().toString());
        // The ride lasts 300 seconds, which formatDuration renders as 5 minutes 0 seconds.
        assertEquals("5分0秒", ((TextView) detail.findViewById(R.id.tv_route_time)).getText().toString());
        assertEquals("2026-11-01 08:00:00", ((TextView) detail.findViewById(R.id.tv_route_begin_time)).getText().toString());
        assertEquals("2026-11-01 08:05:00", ((TextView) detail.findViewById(R.id.tv_route_end_time)).getText().toString());
        assertEquals("五四广场站", ((TextView) detail.findViewById(R.id.tv_route_start)).getText().toString());
        assertEquals("中山公园站", ((TextView) detail.findViewById(R.id.tv_route_end)).getText().toString());

        // With no reason typed, submitting sends no request.
        click(detail, R.id.btn_submit);
        assertEquals(0, requests("exceptionCyclingbill"));
        type(detail, R.id.ed_reason, "车锁未关");
        click(detail, R.id.btn_submit);
        runUntil("exception sent", () -> requests("exceptionCyclingbill") == 1);
        runUntil("loading hidden", () -> !visible(detail, R.id.rl_loading));
        // The server keeps the reason as the problem of the member's first ride.
        JsonElement first = server.member(PHONE).getAsJsonArray("rides").get(0);
        assertEquals("车锁未关", first.getAsJsonObject().get("problem").getAsString());
    }

    @Test
    public void durationsAndPageCountsUseTheirUnits() {
        // Traced from these cases: up to 60 stays in seconds, minutes begin at 61, and 3600 is
        // still 60 minutes; hours show at 3661 and days at 90061 = 86400 + 3600 + 60 + 1.
        assertEquals("59秒", MiscUtils.formatDuration(59));
        assertEquals("60秒", MiscUtils.formatDuration(60));
        assertEquals("1分1秒", MiscUtils.formatDuration(61));
        assertEquals("60分0秒", MiscUtils.formatDuration(3600));
        assertEquals("1小时1分1秒", MiscUtils.formatDuration(3661));
        assertEquals("1天1小时1分1秒", MiscUtils.formatDuration(90061));
        // These cases fit a page size of 20: 0 gives 0 pages, 20 gives 1 and 21 gives 2.
        assertEquals(0, MiscUtils.pageCount(0));
        assertEquals(1, MiscUtils.pageCount(20));
        assertEquals(2, MiscUtils.pageCount(21));
    }
}
