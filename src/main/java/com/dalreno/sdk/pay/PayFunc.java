/*
 * Places an order with the server, then settles it either with a platform-coin charge on the
 * server or through the payment plugin, and reports the outcome to the caller's ReceivePayResult.
 * Each outcome after an order is created goes through a wrapper from result() that uses or
 * releases the coupon before passing it on. The last order id stays in static pendingOrder until a
 * success code arrives, so QueryPayState can ask the server about it later. Every request reads
 * the member id from LoginManager, so a user must be logged in.
 */
package com.dalreno.sdk.pay;

import android.app.Activity;

import com.dalreno.sdk.coupon.CouponItem;
import com.dalreno.sdk.coupon.CouponManager;
import com.dalreno.sdk.http.HttpCallBackInterface;
import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.http.JsonCallBack;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.sdk.utils.DeviceUtils;
import com.dalreno.sdk.utils.Encrypt;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import org.json.JSONObject;

/**
 * 下单并支付：12 支付宝、13 微信经现在支付插件，666 平台币由服务器扣除
 */
public class PayFunc {
    private static final String HOST = "http://v3.gamesdk.example/api/pay/";
    /**
     * 未确认支付结果的订单
     */
    private static String pendingOrder;

    public static void goToPay(Activity activity, ReceivePayResult receiver, String name, String amount, String reduction, String mode, String gameorder, String pay_style, String customparameter, String pay_platform) {
        goToPay(activity, receiver, name, amount, reduction, mode, gameorder, pay_style, customparameter, pay_platform, null);
    }

    public static void goToPay(Activity activity, final ReceivePayResult receiver, String name, String amount, String reduction, final String mode, String gameorder, String pay_style, String customparameter, String pay_platform, final CouponItem coupon) {
        // Values go out as fields a to k in this order; with no coupon, k is sent empty.
        byte[] bytes = Encrypt.bytesWithABC(memberid(), DeviceUtils.gameid, name, amount, reduction, mode, gameorder,
                pay_style, customparameter, pay_platform, coupon == null ? "" : coupon.getId());
        HttpUrl.Post(HOST + "order", new JsonCallBack() {
            @Override
            public void onData(JSONObject data) {
                String orderid = data.optString("orderid");
                // Stored before any payment step so QueryPayState can ask about it if no result
                // comes back.
                pendingOrder = orderid;
                ReceivePayResult result = result(receiver, orderid, coupon);
                // Mode 666 is settled on the server; any other mode passes the whole order data to
                // the plugin as its request text.
                if ("666".equals(mode)) {
                    payWithCoin(orderid, result);
                } else {
                    IpaynowPlugin.pay(data.toString(), result);
                }
            }

            @Override
            public void onFailure(String errorID) {
                // An order that was never created reports code 01 with the server's error code; no
                // coupon is touched here.
                receiver.onIpaynowTransResult(response("01", errorID, "下单失败"));
            }
        }, bytes);
    }

    /**
     * 支付结果：已支付的订单用掉优惠券，未支付的退回优惠券
     */
    private static ReceivePayResult result(final ReceivePayResult receiver, final String orderid, final CouponItem coupon) {
        return new ReceivePayResult() {
            @Override
            public void onIpaynowTransResult(ResponseParams resp) {
                // Only 00 counts as paid; any other code keeps pendingOrder for a later query.
                if ("00".equals(resp.respCode)) {
                    pendingOrder = null;
                }
                if (coupon != null) {
                    if ("00".equals(resp.respCode)) {
                        CouponManager.UseCoupon(coupon);
                    } else {
                        // Releasing is done by order id, while using passes the coupon itself.
                        CouponManager.CouponFailure(orderid);
                    }
                }
                // The caller is told last, after the coupon has been handled.
                receiver.onIpaynowTransResult(resp);
            }
        };
    }

    private static void payWithCoin(String orderid, final ReceivePayResult result) {
        HttpUrl.Post(HOST + "coin", new JsonCallBack() {
            @Override
            public void onData(JSONObject data) {
                result.onIpaynowTransResult(response("00", "", ""));
            }

            @Override
            public void onFailure(String errorID) {
                // An empty error code, which JsonCallBack sends for unreadable replies, becomes
                // 03; a code from the server becomes 01.
                result.onIpaynowTransResult(response(errorID.isEmpty() ? "03" : "01", errorID, "平台币支付失败"));
            }
        }, Encrypt.bytesWithABC(memberid(), orderid));
    }

    /**
     * 查询待确认订单，已支付的交给当前支付页面
     */
    public static void QueryPayState(final Activity activity) {
        // With no order waiting, after a confirmed payment or before any order, nothing is sent.
        if (pendingOrder == null) {
            return;
        }
        HttpUrl.Post(HOST + "query", new JsonCallBack() {
            @Override
            public void onData(JSONObject data) {
                // Only status 1 clears the order and reports a 00 success; the activity is cast to
                // ReceivePayResult, so it must implement that interface.
                if (data.optInt("status") == 1) {
                    pendingOrder = null;
                    ((ReceivePayResult) activity).onIpaynowTransResult(response("00", "", ""));
                }
            }

            // Failures are ignored; the order stays pending for the next query.
            @Override
            public void onFailure(String errorID) {
            }
        }, Encrypt.bytesWithABC(memberid(), pendingOrder));
    }

    /**
     * 未成年人支付限额：onSuccess 得到含 today_remain 与 danci_limit（元）的 JSON
     */
    public static void IsXianE(final HttpCallBackInterface callBack) {
        HttpUrl.Post(HOST + "limit", new JsonCallBack() {
            @Override
            public void onData(JSONObject data) {
                // Passes the data object on as JSON text.
                callBack.onSuccess(data.toString());
            }

            @Override
            public void onFailure(String errorID) {
                callBack.onFailure(errorID);
            }
        }, Encrypt.bytesWithABC(memberid(), DeviceUtils.gameid));
    }

    /**
     * Requires a logged-in user; before login getUserInfo returns null and this throws
     * NullPointerException.
     */
    private static String memberid() {
        return LoginManager.getInstance().getUserInfo().getMemberid();
    }

    /**
     * Builds a result object so that order failures and coin payments reach the caller in the same
     * form as plugin results.
     */
    private static ResponseParams response(String respCode, String errorCode, String respMsg) {
        ResponseParams params = new ResponseParams();
        params.respCode = respCode;
        params.errorCode = errorCode;
        params.respMsg = respMsg;
        return params;
    }
}
