/*
 * Logs in by posting the device id and game id, stores the resulting user in LoginManager, then
 * either shows the real-name certification view or starts the anti-addiction countdown. The
 * countdown is one Runnable posted on a main-thread handler: startTime arms it, pauseTime and
 * resumeTime carry elapsed uptime across interruptions, and stopTime resets it. All timing state
 * is static and shared, and the timer methods read the user from LoginManager, so a login must
 * finish first.
 */
package com.dalreno.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dalreno.sdk.UserInfo;
import com.dalreno.sdk.coupon.CouponManager;
import com.dalreno.sdk.http.HttpUrl;
import com.dalreno.sdk.http.JsonCallBack;
import com.dalreno.sdk.http.LoginListener;
import com.dalreno.sdk.login.view.CertificationTimeView;
import com.dalreno.sdk.login.view.CertificationView;
import com.dalreno.sdk.utils.DeviceUtils;
import com.dalreno.sdk.utils.Encrypt;

import org.json.JSONObject;

/**
 * 设备登录（设备id + gameid）与防沉迷游戏时长计时
 */
public class LoginFunc {
    /**
     * The activity from the latest login call; the time-up dialog is shown on it.
     */
    private static Activity activity;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean counting;
    /**
     * Milliseconds played before the current running stretch.
     */
    private static long played;
    /**
     * Uptime at which the current stretch began, or 0 while paused or stopped.
     */
    private static long resumedAt;
    private static final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            // Resetting counting here keeps a later resumeTime from arming the countdown again.
            stopTime();
            new CertificationTimeView(activity).show();
        }
    };

    public static void login(final Activity activity, final LoginListener listener) {
        LoginFunc.activity = activity;
        byte[] bytes = Encrypt.bytesWithABC(DeviceUtils.getDeviceId(activity), DeviceUtils.gameid);
        HttpUrl.Post("http://v3.gameportal.example/api/account/device_login", new JsonCallBack() {
            @Override
            public void onData(JSONObject data) {
                UserInfo userInfo = new UserInfo(data);
                LoginManager.getInstance().setUserInfo(userInfo);
                listener.LoginSuccess(data.toString(), userInfo.getMemberid(), userInfo.getUsername(), data.optString("logintime"), data.optString("sign"));
                CouponManager.Init();
                // Only a restricted user who has not been verified gets the certification view;
                // everyone else goes to startTime, which ignores unrestricted users.
                if (userInfo.getLimit().getLimit_status() == 1 && userInfo.getLimit().getIdentify() == 1) {
                    new CertificationView(activity).show();
                } else {
                    startTime();
                }
            }

            @Override
            public void onFailure(String errorID) {
                listener.LoginFailure(errorID);
            }
        }, bytes);
    }

    /**
     * 受限用户（limit_status==1）游戏满 day_time_limit 秒后显示防沉迷提示
     */
    public static void startTime() {
        UserInfo.Limit limit = LoginManager.getInstance().getUserInfo().getLimit();
        // Clearing first means a repeated call never leaves two posts pending and starts counting
        // again from zero.
        stopTime();
        if (limit.getLimit_status() == 1 && limit.getDay_time_limit() > 0) {
            counting = true;
            resumeTime();
        }
    }

    public static void resumeTime() {
        // The resumedAt check stops a second post when resume is called while the countdown is
        // already running.
        if (counting && resumedAt == 0) {
            resumedAt = SystemClock.uptimeMillis();
            // The delay is the time still allowed: a 3600 s limit with 600000 ms played gives
            // 3000000 ms.
            handler.postDelayed(timeUp, LoginManager.getInstance().getUserInfo().getLimit().getDay_time_limit() * 1000L - played);
        }
    }

    public static void pauseTime() {
        if (resumedAt != 0) {
            handler.removeCallbacks(timeUp);
            // Uptime does not advance in deep sleep, so time asleep is not counted as play.
            played += SystemClock.uptimeMillis() - resumedAt;
            resumedAt = 0;
        }
    }

    public static void stopTime() {
        handler.removeCallbacks(timeUp);
        counting = false;
        played = 0;
        resumedAt = 0;
    }
}
