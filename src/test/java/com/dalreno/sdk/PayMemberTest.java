/*
 * Robolectric tests of the member card screen PayMemberActivity: the account label, choosing a
 * card and a pay method, ordering, and the card state taken from the stub account. Every open
 * builds a new screen and settles, so state() always shows what the stub holds at that moment. Pay
 * results are the ones rule.recordPayResults records after login.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreno.sdk.pay.PayMemberActivity;
import com.dalreno.sdk.utils.OtherUtils;
import com.dalreno.stub.SdkServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayMemberTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private List<String> results;

    /**
     * Logs in through the demo's first button and starts recording pay results on that demo.
     */
    private SdkServer.Account login() throws Exception {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        results = rule.recordPayResults(demo);
        return rule.account();
    }

    private ActivityController<PayMemberActivity> open() throws Exception {
        ActivityController<PayMemberActivity> controller = Robolectric.buildActivity(PayMemberActivity.class).setup();
        rule.settle();
        return controller;
    }

    /**
     * Opens a new screen on each call, so changes to the stub account show up.
     */
    private String state() throws Exception {
        return text(open().get().getWindow().getDecorView(), R.id.vqs_user_member_tv);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so assertSame on it tells which
     * resource backs a view.
     */
    private static Drawable.ConstantState drawable(View view, int id) {
        return view.getContext().getDrawable(id).getConstantState();
    }

    @Test
    public void aChosenCardIsOrderedAndPaidOnceTheServerReportsIt() throws Exception {
        SdkServer.Account account = login();
        ActivityController<PayMemberActivity> controller = open();
        PayMemberActivity activity = controller.get();
        assertEquals("账号:" + account.username, text(activity.getWindow().getDecorView(), R.id.vqs_member_userid_tv));
        GridView grid = activity.findViewById(R.id.pay_member_gridview);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("¥30", text(first, R.id.vqs_paymember_item_price));
        assertEquals("价值¥59.90", text(first, R.id.vqs_paymember_item_oldprice));
        // The first card starts out selected.
        assertSame(drawable(first, R.drawable.vqs_vqspay_item_clicked_bg), first.getBackground().getConstantState());

        // Clicking the second card moves the selected background to it and resets the first.
        grid.getAdapter().getView(1, null, grid).performClick();
        View second = grid.getAdapter().getView(1, null, grid);
        assertSame(drawable(second, R.drawable.vqs_vqspay_item_clicked_bg), second.getBackground().getConstantState());
        assertSame(drawable(first, R.drawable.vqs_vqspay_item_unclick_bg), grid.getAdapter().getView(0, null, grid).getBackground().getConstantState());
        activity.findViewById(R.id.vqs_vqsmember_wechat_tv).performClick();
        ImageView wechat = activity.findViewById(R.id.vqs_vqsmember_wechat_iv);
        assertSame(drawable(wechat, R.drawable.vqs_new_pay_select), wechat.getDrawable().getConstantState());

        // Ordering the second card with WeChat creates order D1 with amount 30000 and pay style
        // "32".
        activity.findViewById(R.id.vqs_memberpay_topay_tv).performClick();
        rule.settle();
        SdkServer.Order order = rule.server.order("D1");
        assertEquals(30000, order.amount);
        assertEquals("32", order.payStyle);
        // After the order is marked paid, pause and resume make the screen check again; the
        // results read failure, success, then cancel on back, and the vip type becomes 2.
        rule.server.paid(order);
        controller.pause().resume();
        rule.settle();
        activity.findViewById(R.id.vqs_vqsmember_activity_back_tv).performClick();
        assertEquals(Arrays.asList("failure", "success", "cancel"), results);
        assertEquals(2, account.vipType);
    }

    @Test
    public void theCardStateIsShownAsNoneRunningOrExpired() throws Exception {
        SdkServer.Account account = login();
        assertEquals("暂未开通", state());
        account.vipType = 1;
        // The expiry is in seconds; appending "000" turns it into milliseconds for stampToDate, so
        // one day ahead shows the date and two days back shows expired.
        account.vipExpire = System.currentTimeMillis() / 1000 + 86400;
        assertEquals("有效期至：" + OtherUtils.stampToDate(account.vipExpire + "000"), state());
        account.vipExpire -= 2 * 86400;
        assertEquals("已过期", state());
        // With the server stopped, loading the card fails with a toast.
        rule.server.stop();
        state();
        assertEquals("获取会员卡失败,请重试", ShadowToast.getTextOfLatestToast());
    }
}
