/*
 * Shows a checkout screen for an order passed in by Intent and lets the user pick a coupon and a
 * payment mode before handing the order to PayFunc. Amounts arrive as a cent string; onCreate
 * derives a VIP-discounted amount, and onResume chooses a coupon, fills payMoney (yuan) and
 * refreshes the price labels through setText. The fields payMoney, useCoupon, choosedCoupon and
 * mode are shared state that Pay reads when building the request. Results from the payment plugin
 * come back through onIpaynowTransResult and are passed on to the SDK pay listener. Daily and
 * per-payment limits are fetched asynchronously in XE and checked in Pay.
 */
package com.dalreno.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.dalreno.sdk.UserInfo;
import com.dalreno.sdk.VqsManager;
import com.dalreno.sdk.coupon.ChooseCouponAdapter;
import com.dalreno.sdk.coupon.CouponActivity;
import com.dalreno.sdk.coupon.CouponItem;
import com.dalreno.sdk.coupon.CouponManager;
import com.dalreno.sdk.http.HttpCallBackInterface;
import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.login.LoginManager;
import com.dalreno.sdk.utils.ChannelUtil;
import com.dalreno.sdk.utils.DialogUtils;
import com.dalreno.sdk.utils.Encrypt;
import com.dalreno.sdk.utils.OtherUtils;
import com.dalreno.sdk.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every control wired in initData and as the receiver of
 * payment results started from Pay.
 */
public class PayCouponActivity extends Activity implements OnClickListener,ReceivePayResult {
    private TextView  vqs_vqspay_activity_back_tv, per_price, vqs_vqspay_coin_tv, need_price, final_price, final_price_dw, to_pay, coupon_describe_left, coupon_describe_right, vip_info, vqs_pay_activity_service_tv;
    /**
     * mhtOrderAmt is the order amount in cents as a string, while payMoney holds the amount
     * actually due in yuan, e.g. "25.0".
     */
    private String payMoney, paygameorder, mhtOrderAmt, customparameter;
    private RelativeLayout coupon_select_rl, vqs_coin_rl, vqs_vqspay_ali_rl, vqs_vqspay_wx_rl;
    private ImageView xe_icon, vqs_vqspay_456_iv, vqs_vqspay_ali_iv, vqs_vqspay_wechat_iv, coupon_select_iv;
    /**
     * jian_mian_hou is the VIP-discounted order amount in the same cent unit as mhtOrderAmt, since
     * setCoupon divides it by 100 to get yuan.
     */
    private double vip_discount;
    private double jian_mian_hou;
    /**
     * today_remain and danci_limit are in yuan, compared against the order amount divided by 100;
     * both stay 0 until the XE request returns.
     */
    private int mode = 0, today_remain = 0, danci_limit = 0;
    private boolean  isXiane = false;
    private String mhtOrderName = "demo游戏";
    /**
     * True only while a coupon is applied; Pay then reports a zero reduction amount.
     */
    boolean useCoupon;

    /**
     * Kept across onResume calls, so AutoChooseCoupon only replaces it with a coupon of higher
     * price.
     */
    private CouponItem choosedCoupon = null;
    private Dialog chooseCouponDialog;
    private Dialog xeDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run right after the layout is set, because initData and setMode
        // dereference the views it looks up.
        setContentView(ViewUtils.getLayout(this, "vqs_coupon_pay_activity"));
        initView();
        Intent intent = getIntent();
        paygameorder = intent.getStringExtra("paygameorder");
        mhtOrderAmt = intent.getStringExtra("money");
        mhtOrderName = intent.getStringExtra("name");
        vip_discount = LoginManager.getInstance().getUserInfo().getVipDiscount();
        try {
            // A non-numeric or missing amount throws here; jian_mian_hou then stays 0 and only a
            // toast is shown.
            jian_mian_hou = UserInfo.getVipDiscount(this, Float.parseFloat(mhtOrderAmt), vip_discount);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "支付金额异常", Toast.LENGTH_SHORT).show();
        }
        customparameter = intent.getStringExtra("customparameter");
        initData();
        getQQ();
        // Selects mode 12 as the default; payMoney is still unset at this point, and onResume
        // later recomputes it and calls setText again.
        setMode(12);

    }

    private void initData() {
        vqs_vqspay_coin_tv.setText("(余额:" + LoginManager.getInstance().getUserInfo().getUsercoin() + "币)");
        vip_info.setText(UserInfo.getVipDiscount(vip_discount));
        vqs_vqspay_activity_back_tv.setOnClickListener(this);
        vqs_coin_rl.setOnClickListener(this);
        vqs_vqspay_ali_rl.setOnClickListener(this);
        vqs_vqspay_wx_rl.setOnClickListener(this);
        xe_icon.setOnClickListener(this);
        to_pay.setOnClickListener(this);
    }

    /**
     * Marks each unused coupon usable when its getMaxPrice threshold is at or below the order
     * amount in yuan, and keeps the usable one with the largest getPrice. Example: order 3000
     * cents is 30 yuan; a coupon with threshold 20 and price 5 is usable, one with threshold 50 is
     * not.
     */
    private void AutoChooseCoupon() {
        for (CouponItem item : CouponManager.getUnused()) {

            if (item.getMaxPrice() <= Float.parseFloat(mhtOrderAmt) / 100) {
                item.setCanUse(true);
                if (OtherUtils.isEmpty(choosedCoupon)) {
                    choosedCoupon = item;
                } else {
                    // A coupon with a price equal to the current choice does not replace it, so
                    // the earlier one in list order wins ties.
                    if (item.getPrice() > choosedCoupon.getPrice()) {
                        choosedCoupon = item;
                    }
                }
            } else {
                item.setCanUse(false);
            }
        }
    }

    /**
     * With no coupon, payMoney is the VIP-discounted amount; with a coupon, it is the full order
     * amount minus the coupon price, so the two discounts are not combined. Example: 3000 cents
     * and a coupon of 5 gives "25.0".
     */
    private void setCoupon(CouponItem item, boolean hasCoupon) {

        if (OtherUtils.isEmpty(item)) {
            coupon_describe_left.setText("");
            if (hasCoupon) {
                // hasCoupon separates "unused coupons exist but none fits" from "no unused coupons
                // at all".
                coupon_describe_right.setText("暂无可用优惠券");
            } else {
                coupon_describe_right.setText("暂无优惠券");
            }
            coupon_select_iv.setVisibility(View.INVISIBLE);
            useCoupon = false;
            payMoney = String.valueOf(jian_mian_hou / 100);
            // The row opens CouponActivity only when there are coupons still to receive; otherwise
            // no new listener is set here.
            if (OtherUtils.isEmpty(CouponManager.getUnreceived()) || !(CouponManager.getUnreceived().size() > 0)) {
            } else {
                coupon_select_rl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PayCouponActivity.this, CouponActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }

        } else {
            useCoupon = true;
            coupon_select_iv.setVisibility(View.VISIBLE);
            // The label appends ".00" directly to getPrice, which reads as an amount only when the
            // price is a whole number.
            coupon_describe_left.setText("-￥" + item.getPrice() + ".00");
            coupon_describe_right.setText(">");
            payMoney = "" + (Float.parseFloat(mhtOrderAmt) / 100 - item.getPrice());
            coupon_select_rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseCouponDialog();
                }
            });
        }


    }

    /**
     * Mode 666 shows the due amount as coins at 100 per yuan, e.g. payMoney "25.0" gives 2500;
     * every other mode shows yuan.
     */
    private void setText() {
        try {
            per_price.setText(Float.parseFloat(mhtOrderAmt) / 100 + "元");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (mode == 666) {
            // Float.parseFloat throws if payMoney is still null, so this branch needs setCoupon to
            // have run first.
            need_price.setText(Math.round(Float.parseFloat(payMoney) * 100) + "币");
            final_price.setText("" + Math.round(Float.parseFloat(payMoney) * 100));
            final_price_dw.setText("币");
        } else {
            need_price.setText(payMoney + "元");
            final_price.setText(payMoney);
            final_price_dw.setText("元");
        }


    }

    /**
     * Looks views up by resource name through ViewUtils rather than generated ids; each name must
     * exist in the vqs_coupon_pay_activity layout.
     */
    private void initView() {
        xe_icon = ViewUtils.find(this, "id", "xe_icon");
        vqs_vqspay_activity_back_tv = ViewUtils.find(this, "id", "vqs_vqspay_activity_back_tv");
        per_price = ViewUtils.find(this, "id", "per_price");
        coupon_select_iv = ViewUtils.find(this, "id", "coupon_select_iv");
        coupon_describe_right = ViewUtils.find(this, "id", "coupon_describe_right");
        coupon_describe_left = ViewUtils.find(this, "id", "coupon_describe_left");
        need_price = ViewUtils.find(this, "id", "need_price");
        final_price = ViewUtils.find(this, "id", "final_price");
        to_pay = ViewUtils.find(this, "id", "to_pay");
        coupon_select_rl = ViewUtils.find(this, "id", "coupon_select_rl");
        vqs_coin_rl = ViewUtils.find(this, "id", "vqs_coin_rl");
        vqs_vqspay_ali_rl = ViewUtils.find(this, "id", "vqs_vqspay_ali_rl");
        vqs_vqspay_wx_rl = ViewUtils.find(this, "id", "vqs_vqspay_wx_rl");
        vqs_pay_activity_service_tv = ViewUtils.find(this, "id", "vqs_pay_activity_service_tv");
        vqs_vqspay_456_iv = ViewUtils.find(this, "id", "vqs_vqspay_456_iv");
        vqs_vqspay_ali_iv = ViewUtils.find(this, "id", "vqs_vqspay_ali_iv");
        vqs_vqspay_wechat_iv = ViewUtils.find(this, "id", "vqs_vqspay_wechat_iv");
        vqs_vqspay_coin_tv = ViewUtils.find(this, "id", "vqs_vqspay_coin_tv");
        final_price_dw = ViewUtils.find(this, "id", "final_price_dw");
        vip_info = ViewUtils.find(this, "id", "vip_info");


    }

    /**
     * Clears all three check marks so that setMode can show exactly one.
     */
    private void setChooseModeImageInvisible() {
        vqs_vqspay_456_iv.setVisibility(View.INVISIBLE);
        vqs_vqspay_ali_iv.setVisibility(View.INVISIBLE);
        vqs_vqspay_wechat_iv.setVisibility(View.INVISIBLE);
    }

    // Modes: 12 = Alipay, 13 = WeChat, 666 = platform coins
    private void setMode(int mode) {
        setChooseModeImageInvisible();
        switch (mode) {
            case 12:
                vqs_vqspay_ali_iv.setVisibility(View.VISIBLE);
                break;
            case 13:
                vqs_vqspay_wechat_iv.setVisibility(View.VISIBLE);
                break;
            case 666:
                vqs_vqspay_456_iv.setVisibility(View.VISIBLE);
                break;


        }
        // The field is stored before setText because setText picks its unit from mode.
        this.mode = mode;
        setText();

    }

    @Override
    public void onClick(View v) {
        if (OtherUtils.isclicked(v, vqs_vqspay_activity_back_tv)) {
            // Leaving by the back label reports a cancel to the SDK listener, the same as
            // onBackPressed.
            VqsManager.getInstance().getPayListener().PayCancel("cancel");
            finish();
        } else if (OtherUtils.isclicked(v, xe_icon)) {
            showXeDialog(false);
        } else if (OtherUtils.isclicked(v, vqs_coin_rl)) {
            setMode(666);
        } else if (OtherUtils.isclicked(v, vqs_vqspay_ali_rl)) {
            setMode(12);
        } else if (OtherUtils.isclicked(v, vqs_vqspay_wx_rl)) {
            setMode(13);
        } else if (OtherUtils.isclicked(v, to_pay)) {
            Pay();
        }

    }

    /**
     * When limits apply, the full order amount in yuan must not exceed either the remaining daily
     * quota or the single-payment limit, otherwise the limit dialog is shown and nothing is sent.
     */
    private void Pay() {
        if (isXiane) {
            float temmoney = Float.parseFloat(mhtOrderAmt) / 100;
            if ((temmoney > today_remain) || (temmoney > danci_limit)) {
                showXeDialog(true);
                return;
            }
        }
        String pay_platform = "";
        switch (mode) {
            case 12:
                pay_platform = VqsManager.PAY_STYLE_ZFB;
                break;
            case 13:
                pay_platform = VqsManager.PAY_STYLE_WX;
                break;
            case 666:
                // Coin payments send "0" as the platform; a mode outside 12, 13 and 666 would
                // leave it empty.
                pay_platform = "0";
                break;
        }
        float yuan_jia=Float.parseFloat(mhtOrderAmt);
        float ying_fu=Float.parseFloat(payMoney)*100;
        // Sends the amount due in cents and, without a coupon, the VIP reduction in cents.
        // Example: order 3000 with payMoney "27.0" gives ying_fu 2700 and jian_mian 300; with a
        // coupon jian_mian is 0.
        float jian_mian=useCoupon?0:(yuan_jia-ying_fu);
        PayFunc.goToPay(this, this, mhtOrderName, "" + Math.round(ying_fu), "" + Math.round(jian_mian), "" + mode, paygameorder, "1", customparameter, pay_platform,choosedCoupon);

    }

    @Override
    protected void onResume() {

        // Runs on every return to the screen, including after CouponActivity, so newly received
        // coupons are picked up.
        if (OtherUtils.isEmpty(CouponManager.getUnused()) || !(CouponManager.getUnused().size() > 0)) {
            setCoupon(null, false);

        } else {
            AutoChooseCoupon();
            if (OtherUtils.isEmpty(choosedCoupon)) {
                setCoupon(null, true);
            } else {
                setCoupon(choosedCoupon, true);
            }

        }
        setText();
        // Queried on each resume, alongside a fresh limit lookup in XE.
        PayFunc.QueryPayState(this);
        XE();

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        VqsManager.getInstance().getPayListener().PayCancel("cancel");
        super.onBackPressed();
    }

    private void getQQ() {
        // The channel id is encrypted with Encrypt and posted as the request body; the response is
        // decrypted before parsing.
        byte[] entity = Encrypt.bytesWithABC(ChannelUtil.getChannelId(this, "vqs"));
        HttpUrl.Post("http://v3.gamesdk.example/qqserver", new HttpCallBackInterface() {

            @Override
            public void onSuccess(String response) {
                JSONObject json = null;
                String result = "";

                try {
                    // Decrypt response body
                    result = Encrypt.decode(response);
                    // Parse response
                    json = new JSONObject(result);
                    // Get error code
                    String error = json.getString("error");
                    // Only error "0" fills the service text; any other code or a parsing exception
                    // leaves the layout's default text.
                    if (!OtherUtils.isEmpty(error)) {
                        if (error.equals("0")) {
                            // Get data object
                            JSONObject data = json.getJSONObject("data");
                            // Get customer service QQ numbers

                            JSONArray qq = data.getJSONArray("qq");
                            String qq1 = "";
                            String qq2 = "";
                            // Up to two QQ entries are shown; missing ones stay as empty strings.
                            if (!OtherUtils.isEmpty(qq) && qq.length() > 0) {
                                qq1 = qq.getJSONObject(0).getString("qq");
                                if (qq.length() > 1) {
                                    qq2 = qq.getJSONObject(1).getString("qq");
                                }
                            }
                            String phone = data.getString("hotline");
                            vqs_pay_activity_service_tv.setText("温馨提示：\n支付成功后，可能会有5-10分钟延迟，如有问题请联系客服\n客服QQ1：" + qq1 + "   客服QQ2：" + qq2 + " \n24小时热线: " + phone);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorID) {

            }
        }, entity);
    }



    /**
     * respCode "00" reports success and closes the screen, "02" reports cancel, and both "01" and
     * "03" report failure with the error code and message in the toast.
     */
    @Override
    public void onIpaynowTransResult(ResponseParams resp) {
        String respCode = resp.respCode;
        String errorCode = resp.errorCode;
        String errorMsg = resp.respMsg;
        StringBuilder temp = new StringBuilder();
        if (respCode.equals("00")) {
            temp.append("交易状态:成功");
            VqsManager.getInstance().getPayListener().PaySuccess("success");
            finish();
        }
        if (respCode.equals("02")) {
            temp.append("交易状态:取消");
            VqsManager.getInstance().getPayListener().PayCancel("cancel");
        }
        if (respCode.equals("01")) {
            temp.append("交易状态:失败").append("\n");
            temp.append("错误码:").append(errorCode).append("原因:").append(errorMsg);
            VqsManager.getInstance().getPayListener().PayFailure("failure");
        }
        if (respCode.equals("03")) {
            temp.append("交易状态:未知").append("\n");
            temp.append("错误码:").append(errorCode).append("原因:").append(errorMsg);
            VqsManager.getInstance().getPayListener().PayFailure("failure");
        }

        // Any other respCode still shows a toast, with empty text.
        Toast.makeText(this, temp.toString(), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Limits apply only when the status is 1 and the type is 1 or 3; isXiane is set before the
     * request, so until the response arrives both limits are 0 and any positive amount opens the
     * limit dialog in Pay.
     */
    private void XE() {
        int status = LoginManager.getInstance().getUserInfo().getLimit().getLimit_status();
        int type = LoginManager.getInstance().getUserInfo().getLimit().getLimit_type();
        if (status == 1) {
            if ((type == 1) || (type == 3)) {
                isXiane = true;
                PayFunc.IsXianE(new HttpCallBackInterface() {
                    @Override
                    public void onSuccess(String response) {
                        //设置限额信息
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt yields 0 for a missing key, which blocks every positive
                            // payment in Pay.
                            today_remain = json.optInt("today_remain");
                            danci_limit = json.optInt("danci_limit");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(String errorID) {

                    }
                });
            }

        }




    }

    private void showChooseCouponDialog() {
        View view = View.inflate(this, ViewUtils.getIdByName(this, "layout", "vqs_choose_coupon_dialog"), null);
        // The adapter is given the current choice so it can mark it; item clicks index straight
        // into CouponManager.getUnused(), so the adapter must show that list in the same order.
        final ChooseCouponAdapter adapter = new ChooseCouponAdapter(this, CouponManager.getUnused(), choosedCoupon);
        ListView choose_coupon_lv = ViewUtils.find(view, "id", "choose_coupon_lv");
        TextView finish_tv = ViewUtils.find(view, "id", "finish_tv");
        choose_coupon_lv.setAdapter(adapter);
        chooseCouponDialog = DialogUtils.buildMatch(this, view, true);
        choose_coupon_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CouponManager.getUnused().get(position).isCanUse()) {
                    choosedCoupon = CouponManager.getUnused().get(position);
                    // Re-running setCoupon recomputes payMoney and rebinds the row, and setText
                    // then refreshes the labels in the current mode's unit.
                    setCoupon(choosedCoupon,true);
                    adapter.Choose(choosedCoupon);
                    adapter.notifyDataSetChanged();
                    setText();
                } else {
                    Toast.makeText(PayCouponActivity.this, "此券不可用", Toast.LENGTH_SHORT).show();
                }

            }
        });
        finish_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCouponDialog.cancel();
            }
        });
        chooseCouponDialog.show();


    }

    /**
     * The parameter shadows the field: false retitles the dialog for the info icon, while true
     * keeps the layout's own title for a blocked payment.
     */
    private void showXeDialog(boolean isXiane) {
        View view = View.inflate(this, ViewUtils.getIdByName(this, "layout", "vqs_xe_dialog"), null);
        TextView xe_title = ViewUtils.find(view, "id", "xe_title");
        if (!isXiane) {
            xe_title.setText("限额提醒");
        }
        TextView close_btn = ViewUtils.find(view, "id", "close_btn");
        close_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xeDialog.cancel();
            }
        });
        // Built after the close listener refers to xeDialog; the listener reads the field only
        // when clicked, by which time it is assigned.
        xeDialog = DialogUtils.build(this, view, false);
        xeDialog.show();

    }

}
