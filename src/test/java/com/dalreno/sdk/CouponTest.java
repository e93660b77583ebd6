/*
 * Robolectric tests of the coupon centre and the price file. In the stub account's coupon map the
 * tests treat 0 as received and 1 as used, and they edit the map and log in again to reload the
 * lists. PriceUtils keeps price entries in a file under Constants.SDCARD_PATH, newest first and
 * one per id, and an entry there shows up in CouponManager's used list after login.
 */
package com.dalreno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalreno.sdk.coupon.CouponActivity;
import com.dalreno.sdk.coupon.CouponManager;
import com.dalreno.sdk.coupon.PriceEntity;
import com.dalreno.sdk.coupon.PriceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private static ViewGroup list(CouponActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theCouponCentreListsReceivesAndFoldsCoupons() throws Exception {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        // Marking coupon 2 as used and logging in again moves it out of the three to receive: 2
        // stay to receive, and the history's first row reads used.
        rule.account().coupons.put("2", 1);
        rule.tap(demo, 0);
        CouponActivity activity = Robolectric.setupActivity(CouponActivity.class);
        ViewGroup toReceive = list(activity, R.id.vqs_not_receive_ll);
        assertEquals(2, toReceive.getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vqs_no_coupon_ll).getVisibility());
        assertEquals("已使用", ((TextView) list(activity, R.id.vqs_history_coupon_ll).getChildAt(0).findViewById(R.id.bnt_tv)).getText().toString());

        // Receiving the first row, coupon 1, leaves 1 to receive, puts 1 in my coupons and sets
        // the stub's entry for 1 to 0.
        toReceive.getChildAt(0).findViewById(R.id.get_btn).performClick();
        rule.settle();
        assertEquals(1, list(activity, R.id.vqs_not_receive_ll).getChildCount());
        assertEquals(1, list(activity, R.id.vqs_my_coupon_ll).getChildCount());
        assertEquals(Integer.valueOf(0), rule.account().coupons.get("1"));

        // The fold control toggles the my-coupon list between GONE and VISIBLE on each tap.
        activity.findViewById(R.id.my_coupon_todown).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.vqs_my_coupon_ll).getVisibility());
        activity.findViewById(R.id.my_coupon_todown).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vqs_my_coupon_ll).getVisibility());
        activity.findViewById(R.id.vqs_coupon_activity_back_tv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedReceiveIsShown() throws Exception {
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        CouponActivity activity = Robolectric.setupActivity(CouponActivity.class);
        // The lists load before the server stops, so only the receive request fails.
        rule.settle();
        rule.server.stop();
        list(activity, R.id.vqs_not_receive_ll).getChildAt(0).findViewById(R.id.get_btn).performClick();
        rule.settle();
        assertEquals("领取优惠券失败!请咨询客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponsOfThePriceFileAreReportedBeforeTheListsAreLoaded() throws Exception {
        // A price entry for id 4 in game 1001 is written before login; after login it is the first
        // used coupon, with type 2, and the history shows it expired.
        PriceUtils.setSDcardPriceFromString("{\"priceid\":\"4\",\"gameid\":\"1001\"}");
        MainActivity demo = Robolectric.setupActivity(MainActivity.class);
        rule.tap(demo, 0);
        assertEquals("4", CouponManager.getUsed().get(0).getId());
        assertEquals(2, CouponManager.getUsed().get(0).getCoupon_type());
        CouponActivity activity = Robolectric.setupActivity(CouponActivity.class);
        assertEquals("已过期", ((TextView) list(activity, R.id.vqs_history_coupon_ll).getChildAt(0).findViewById(R.id.bnt_tv)).getText().toString());
    }

    @Test
    public void thePriceFileKeepsNewestFirstAndRemovesEntries() throws Exception {
        PriceUtils.UpdataPrice("a", 1);
        // Adding a, b, then a again keeps one a and moves it to the front; adding c from JSON then
        // gives c a b, three entries, newest first.
        for (String id : new String[]{"a", "b", "a"}) {
            PriceEntity entity = new PriceEntity();
            entity.setPriceid(id);
            entity.setGameid("1001");
            PriceUtils.setSDcardPrice(entity);
        }
        PriceUtils.setSDcardPriceFromString("{\"priceid\":\"c\",\"gameid\":\"1002\"}");
        List<PriceEntity> prices = PriceUtils.getSDcardPrices();
        assertEquals("c a b", prices.get(0).getPriceid() + " " + prices.get(1).getPriceid() + " " + prices.get(2).getPriceid());
        assertEquals(3, prices.size());
        assertEquals("1002", prices.get(0).getGameid());
        assertTrue(PriceUtils.getSDcardPricesToString().contains("\"priceid\":\"b\""));

        // deleteID removes by id and deletePrice by position: removing a leaves c b, index 0 then
        // leaves b, and one more call empties the list.
        PriceUtils.deleteID("a");
        PriceUtils.deletePrice(0);
        prices = PriceUtils.getSDcardPrices();
        assertEquals(1, prices.size());
        assertEquals("b", prices.get(0).getPriceid());
        PriceUtils.deletePrice(0);
        assertEquals(0, PriceUtils.getSDcardPrices().size());
        // Writing the file by hand puts two entries with one id in it; deleteID removes both.
        Files.write(Paths.get(Constants.SDCARD_PATH, "vqsgame/price/prices.txt"), "[{\"priceid\":\"d\",\"gameid\":\"1\"},{\"priceid\":\"d\",\"gameid\":\"2\"}]".getBytes());
        PriceUtils.deleteID("d");
        assertEquals(0, PriceUtils.getSDcardPrices().size());
    }
}
