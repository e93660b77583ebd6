/*
 * Robolectric tests of the pay screen PayCouponActivity opened from the demo's pay button. They
 * cover price and coupon display, paying through the plugin, by coins or through an order the
 * server later reports paid, the minors' quota and money validation. checkout logs in, edits the
 * stub account's age and received coupons, and logs in again so the edits take effect. It then
 * taps pay and starts the screen from the intent the demo launched.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalreno.sdk.coupon.CouponActivity;
import com.dalreno.sdk.coupon.CouponManager;
import com.dalreno.sdk.pay.PayCouponActivity;
import com.dalreno.stub.SdkServer;
import com.ipaynow.plugin.api.IpaynowPlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private List<String> results;
    private MainActivity demo;
    private SdkServer.Account account;

    /**
     * Logs the demo in, with these coupons already received, and taps its pay button.
     */
    private ActivityController<PayCouponActivity> checkout(int age, String... coupons) throws Exception {
        // Each call makes a new demo and pay screen, so one test can check out several times.
        demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        account = rule.account();
        account.age = age;
        for (String coupon : coupons) {
            // 0 marks a coupon as received but not yet used on the stub.
            account.coupons.put(coupon, 0);
        }
        // The second login loads the age and coupons just set.
        rule.tap(demo, 0);
        rule.tap(demo, 1);
        Intent intent = shadowOf(demo).getNextStartedActivity();
        ActivityController<PayCouponActivity> pay = Robolectric.buildActivity(PayCouponActivity.class, intent).setup();
        rule.settle();
        return pay;
    }

    private String text(PayCouponActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(PayCouponActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        rule.settle();
    }

    @Test
    public void payButtonPaysWithTheBestCouponThroughThePlugin() throws Exception {
        PayCouponActivity activity = checkout(30, "1", "2", "3").get();
        // With coupons 1, 2 and 3 received, coupon 2's 3.00 off is applied: 10.0 less 3.00 gives
        // 7.0.
        assertEquals("10.0元", text(activity, R.id.per_price));
        assertEquals("(余额:0币)", text(activity, R.id.vqs_vqspay_coin_tv));
        assertTrue(text(activity, R.id.vqs_pay_activity_service_tv).contains("客服QQ1：800010001"));
        assertEquals("-￥3.00", text(activity, R.id.coupon_describe_left));
        assertEquals("7.0", text(activity, R.id.final_price));

        // With the plugin answering "00" the payment succeeds, the screen finishes, coupon 2 moves
        // to used and the stub marks it 1.
        IpaynowPlugin.setAnswer("00");
        tap(activity, R.id.to_pay);
        assertTrue(ShadowToast.showedToast("PaySuccess"));
        assertTrue(activity.isFinishing());
        assertEquals("2", CouponManager.getUsed().get(0).getId());
        assertEquals(Integer.valueOf(1), account.coupons.get("2"));
        assertEquals("产品名称", rule.server.order("D1").name);
    }

    @Test
    public void anUnusableCouponIsRefusedAndWithoutUsableOnesTheRowOpensTheCouponCentre() throws Exception {
        // Coupon 3 alone is unusable, so the row reports none usable; with no coupons at all the
        // row opens the coupon centre instead.
        PayCouponActivity activity = checkout(30, "3").get();
        assertEquals("暂无可用优惠券", text(activity, R.id.coupon_describe_right));
        activity = checkout(30).get();
        tap(activity, R.id.coupon_select_rl);
        assertEquals(CouponActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = checkout(30, "1", "3").get();
        tap(activity, R.id.coupon_select_rl);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.choose_coupon_lv);
        // With coupons 1 and 3, picking the unusable one is refused and coupon 1's 2 off stays:
        // 10.0 less 2 gives 8.0.
        shadowOf(list).performItemClick(1);
        assertEquals("此券不可用", ShadowToast.getTextOfLatestToast());
        assertEquals("8.0", text(activity, R.id.final_price));
    }

    @Test
    public void aMinorPastTheQuotaGetsTheQuotaDialogInsteadOfPaying() throws Exception {
        // At age 7, pressing pay shows the quota dialog and places no order.
        PayCouponActivity activity = checkout(7).get();
        tap(activity, R.id.to_pay);
        assertEquals("超出支付限额", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.xe_title)).getText().toString());
        assertEquals(null, rule.server.order("D1"));
    }

    @Test
    public void coinsPayOnlyWhenTheAccountHoldsEnough() throws Exception {
        PayCouponActivity activity = checkout(30).get();
        results = rule.recordPayResults(demo);
        // Paying by coins shows a price of 1000 coins; the attempt with 0 coins fails, and with
        // 1500 it succeeds, leaving 1500 - 1000 = 500.
        tap(activity, R.id.vqs_coin_rl);
        assertEquals("1000", text(activity, R.id.final_price));
        assertEquals("币", text(activity, R.id.final_price_dw));
        tap(activity, R.id.to_pay);
        account.coins = 1500;
        tap(activity, R.id.to_pay);
        assertEquals(Arrays.asList("failure", "success"), results);
        assertEquals(500, account.coins);
    }

    @Test
    public void anUnpaidOrderReturnsItsCouponAndIsHandedOnOnceTheServerReportsItPaid() throws Exception {
        ActivityController<PayCouponActivity> pay = checkout(30, "2");
        results = rule.recordPayResults(demo);
        // A WeChat order stays unpaid: the result is failure, and coupon 2 returns to 0 on the
        // stub and to the unused list.
        tap(pay.get(), R.id.vqs_vqspay_wx_rl);
        tap(pay.get(), R.id.to_pay);
        assertEquals(Arrays.asList("failure"), results);
        assertEquals(Integer.valueOf(0), account.coupons.get("2"));
        assertEquals("2", CouponManager.getUnused().get(0).getId());

        // Once the server reports D1 paid, pause and resume make the screen check again and report
        // success; going back adds cancel.
        rule.server.paid(rule.server.order("D1"));
        pay.pause().resume();
        rule.settle();
        pay.get().onBackPressed();
        assertEquals(Arrays.asList("failure", "success", "cancel"), results);
    }

    @Test
    public void theMoneyValueIsOrderedToTheCentOrReportedWhenNotANumber() throws Exception {
        checkout(30);
        // The money string reaches the order unchanged, so "210" gives amount 210, while "ten" is
        // refused with a toast as the screen starts.
        VqsManager.getInstance().Pay("210", "产品名称", "order-1", "customparameter");
        tap(Robolectric.buildActivity(PayCouponActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get(), R.id.to_pay);
        assertEquals(210, rule.server.order("D1").amount);
        VqsManager.getInstance().Pay("ten", "产品名称", "order-1", "customparameter");
        Robolectric.buildActivity(PayCouponActivity.class, shadowOf(demo).getNextStartedActivity()).setup();
        assertEquals("支付金额异常", ShadowToast.getTextOfLatestToast());
    }
}
