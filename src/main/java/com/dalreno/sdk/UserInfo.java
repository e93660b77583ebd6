/*
 * Builds the logged-in user's profile from the login response's data object, using defaults for
 * missing fields, and keeps the anti-addiction settings in a nested Limit. Two static helpers turn
 * a discount ratio into a discounted price and into display text.
 */
package com.dalreno.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * 登录用户信息
 */
public class UserInfo {
    private String memberid;
    private String username;
    private String usercoin;
    private double vipDiscount;
    private Limit limit = new Limit();

    /**
     * 由登录接口返回的 data 生成
     */
    public UserInfo(JSONObject data) {
        // optString returns an empty string for an absent key, so these getters never return null.
        memberid = data.optString("memberid");
        username = data.optString("username");
        usercoin = data.optString("usercoin");
        // An absent or non-numeric vip_discount falls back to 1, which means full price.
        vipDiscount = data.optDouble("vip_discount", 1);
        JSONObject jo = data.optJSONObject("limit");
        // Without a limit object every Limit field stays 0, so LoginFunc treats the user as
        // unrestricted and starts no countdown.
        if (jo != null) {
            limit.setLimit_status(jo.optInt("limit_status"));
            limit.setLimit_type(jo.optInt("limit_type"));
            limit.setIdentify(jo.optInt("identify"));
            limit.setDay_time_limit(jo.optInt("day_time_limit"));
        }
    }

    public String getMemberid() {
        return memberid;
    }

    public String getUsername() {
        return username;
    }

    public String getUsercoin() {
        return usercoin;
    }

    /**
     * VIP 折扣：实付比例，1 为无折扣
     */
    public double getVipDiscount() {
        return vipDiscount;
    }

    public Limit getLimit() {
        return limit;
    }

    /**
     * VIP 折扣后的价格（分）
     */
    public static double getVipDiscount(Context context, float fen, double discount) {
        // Multiplies the price in fen by the ratio, e.g. 1000 × 0.8 gives 800.0; the float is
        // widened to double.
        return fen * discount;
    }

    /**
     * vip_info 显示的折扣说明
     */
    public static String getVipDiscount(double discount) {
        // Converts the ratio to tenths: 0.85 gives round(85) / 10.0 = 8.5 and 0.8 gives 8.0. A
        // ratio of 1 or more returns an empty string, so no text is shown.
        return discount < 1 ? "VIP会员享" + Math.round(discount * 100) / 10.0 + "折" : "";
    }

    /**
     * 防沉迷限制：limit_type 1 支付限额，2 游戏时长，3 两者；identify 1 未实名认证
     */
    public static class Limit {
        private int limit_status;
        private int limit_type;
        private int identify;
        /**
         * Seconds of play allowed per day; LoginFunc multiplies it by 1000 for its countdown, and
         * 0 means no countdown.
         */
        private int day_time_limit;

        public int getLimit_status() {
            return limit_status;
        }

        public void setLimit_status(int limit_status) {
            this.limit_status = limit_status;
        }

        public int getLimit_type() {
            return limit_type;
        }

        public void setLimit_type(int limit_type) {
            this.limit_type = limit_type;
        }

        public int getIdentify() {
            return identify;
        }

        public void setIdentify(int identify) {
            this.identify = identify;
        }

        public int getDay_time_limit() {
            return day_time_limit;
        }

        public void setDay_time_limit(int day_time_limit) {
            this.day_time_limit = day_time_limit;
        }
    }
}
