/*
 * Keeps the current user's coupons in three in-memory lists (unreceived, unused, used) on a lazily
 * created singleton and syncs them with a coupon server. Init reports the coupon ids stored in the
 * local price file. That report, like an order cancel sent by CouponFailure, ends in getCouponList
 * on either outcome, which clears and refills all three lists from the server reply. Every request
 * body is built by Encrypt.bytesWithABC from the logged-in member id, so the user must be logged
 * in first. Server replies arrive through HttpUrl callbacks, which replace the contents of lists
 * that the getters hand out by reference.
 */
package com.dalreno.sdk.coupon;

import com.dalreno.sdk.http.HttpCallBackInterface;
import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.sdk.utils.DeviceUtils;
import com.dalreno.sdk.utils.Encrypt;
import com.dalreno.sdk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponManager {
    /**
     * Single shared instance, created on the first getInstance call; the static list methods reach
     * their lists through it.
     */
    private static CouponManager manager;

    public static CouponManager getInstance() {
        if (OtherUtils.isEmpty(manager)) {
            manager = new CouponManager();
        }
        return manager;
    }

    /**
     * Filled only by getCouponList; the static getters return these same list objects, so changes
     * made by callers or by a refresh are seen by everyone holding them.
     */
    private List<CouponItem> unreceived = new ArrayList<>();
    private List<CouponItem> unused = new ArrayList<>();
    private List<CouponItem> used = new ArrayList<>();


    /**
     * 初始化，请在登录之后调用
     */
    public static void Init() {
        // Starts the report-then-refresh chain; getCouponItems reads the logged-in user's member
        // id immediately, which is why this must follow login.
        getInstance().getCouponItems();
    }

    /**
     * 获取未领取的优惠券
     */
    public static List<CouponItem> getUnreceived() {
        return getInstance().unreceived;
    }

    /**
     * 移除未领取的优惠券
     */
    public static void removeUnreceived(CouponItem item) {
        // Matches by id rather than by reference, so a different CouponItem object with the same
        // id removes the stored one; only the first match goes.
        for (CouponItem couponItem : getInstance().unreceived) {
            if (couponItem.getId().equals(item.getId())) {
                // Returning right after the removal ends the for-each loop before it advances over
                // the modified list, where the iterator could throw
                // ConcurrentModificationException.
                getInstance().unreceived.remove(couponItem);
                return;
            }
        }
    }


    /**
     * 使用优惠券
     */
    public static void UseCoupon(CouponItem item) {
        try {
            // Removes the first unused coupon whose id matches; break stops the loop before the
            // iterator touches the list it just changed.
            for (CouponItem couponItem : getInstance().unused) {
                if (couponItem.getId().equals(item.getId())) {
                    getInstance().unused.remove(couponItem);
                    break;
                }
            }
            // The passed item, not the removed one, is appended to used, and this happens even
            // when no unused coupon matched. Any exception, such as from a null id, is only
            // printed and leaves the lists as they were at that point.
            getInstance().used.add(item);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static List<CouponItem> getUnused() {
        return getInstance().unused;
    }

    public static List<CouponItem> getUsed() {
        return getInstance().used;
    }


    /**
     * 获取优惠券id，并且上报服务器，待服务器验证是否能使用
     */
    private void getCouponItems() {
        // Raw text of the local price file, or null when it cannot be read; it is sent together
        // with the member id as the report body.
        String knights = getKnightCoupons();
        byte[] bytes = Encrypt.bytesWithABC(
                LoginManager.getInstance().getUserInfo().getMemberid(),
                knights);
        // Both the success and the failure callback continue with getCouponList, so the lists
        // refresh whatever the report's outcome.
        HttpUrl.Post("http://api.coupon-host.example/api/coupon/report", new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                boolean isSuccess = false;
                try {
                    JSONObject json = new JSONObject(Encrypt.decode(result));
                    isSuccess = json.optString("error").equals("0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getCouponList();
            }

            @Override
            public void onFailure(String errorID) {
                getCouponList();
            }
        }, bytes);
    }

    /**
     * Sends an order id with the member id to the cancel endpoint, then refreshes the coupon lists
     * on either outcome, as getCouponItems does.
     */
    public static void CouponFailure(String orderid) {
        byte[] bytes = Encrypt.bytesWithABC(
                LoginManager.getInstance().getUserInfo().getMemberid(),
                orderid);
        HttpUrl.Post("http://api.coupon-host.example/api/coupon/cancel", new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                boolean isSuccess = false;
                try {
                    JSONObject json = new JSONObject(Encrypt.decode(result));
                    isSuccess = json.optString("error").equals("0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getCouponList();
            }

            @Override
            public void onFailure(String errorID) {
                getCouponList();
            }
        }, bytes);

    }

    /**
     * 获取要验证的优惠券id
     */
    public String getKnightCoupons() {
        // Delegates to PriceUtils, so the ids to check are the stored JSON array text of price
        // entries, e.g. [{"priceid":"p1","gameid":"g1"}].
        return PriceUtils.getSDcardPricesToString();
    }

    /**
     * 请求优惠券列表
     */
    public static void getCouponList() {

        // The list request body is built from the member id and DeviceUtils.gameid.
        byte[] bytes = Encrypt.bytesWithABC(
                LoginManager.getInstance().getUserInfo().getMemberid(),
                DeviceUtils.gameid);

        HttpUrl.Post("http://api.coupon-host.example/api/coupon/lists", new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(Encrypt.decode(result));
                    int error = json.optInt("error");
                    // If the reply cannot be decoded into JSON the lists stay unchanged; once it
                    // parses, all three lists are cleared before the error code is checked, so a
                    // reply with a nonzero error leaves them empty.
                    getUnreceived().clear();
                    getUsed().clear();
                    getUnused().clear();

                    // Only error 0 fills the lists; each of data's arrays unreceived, used and
                    // unused becomes CouponItems in server order, and a missing or empty array
                    // leaves its list empty.
                    if (error == 0) {
                        JSONObject data = json.optJSONObject("data");
                        JSONArray unreceived = data.optJSONArray("unreceived");
                        if (!OtherUtils.isEmpty(unreceived) && unreceived.length() > 0) {
                            for (int i = 0; i < unreceived.length(); i++) {
                                JSONObject job = unreceived.optJSONObject(i);
                                CouponItem item = new CouponItem();
                                item.setData(job);
                                getUnreceived().add(item);
                            }
                        }
                        JSONArray used = data.optJSONArray("used");
                        if (!OtherUtils.isEmpty(used) && used.length() > 0) {
                            for (int i = 0; i < used.length(); i++) {
                                JSONObject job = used.optJSONObject(i);
                                CouponItem item = new CouponItem();
                                item.setData(job);
                                getUsed().add(item);
                            }
                        }
                        JSONArray unused = data.optJSONArray("unused");
                        if (!OtherUtils.isEmpty(unused) && unused.length() > 0) {
                            for (int i = 0; i < unused.length(); i++) {
                                JSONObject job = unused.optJSONObject(i);
                                CouponItem item = new CouponItem();
                                item.setData(job);
                                getUnused().add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed list request keeps whatever the lists held before.
            @Override
            public void onFailure(String errorID) {

            }
        }, bytes);
    }

}
